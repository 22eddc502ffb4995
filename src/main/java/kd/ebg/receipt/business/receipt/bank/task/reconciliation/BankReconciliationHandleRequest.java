/*
 * Holds the inputs for one reconciliation run: account, transaction date, task id and status, bank
 * version, login method, type, detail rows and the task info. It can be filled through setters or
 * through the nested Builder, whose build copies every field into a new instance via those
 * setters. details and task start as an empty list and a new ReconciliationInfo, so their getters
 * return non-null values unless null is set explicitly.
 */
package kd.ebg.receipt.business.receipt.bank.task.reconciliation;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;

public class BankReconciliationHandleRequest extends BankRequest {

    private LocalDate transDate;
    private String accNo;
    private Long taskId;//关联任务id
    private Integer taskStatus;//任务状态
    private String bankVersionId;//银行版本
    private String bankLoginId;//登录方式
    private String type;
    /**
     * The list starts empty with capacity 16.
     */
    private List<ReconciliationDetail> details = new ArrayList<>(16);

    private ReconciliationInfo task = new ReconciliationInfo();//对账任务信息

    public LocalDate getTransDate() {
        return transDate;
    }

    public void setTransDate(LocalDate transDate) {
        this.transDate = transDate;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }


    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Integer getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(Integer taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getBankVersionId() {
        return bankVersionId;
    }

    public void setBankVersionId(String bankVersionId) {
        this.bankVersionId = bankVersionId;
    }

    public String getBankLoginId() {
        return bankLoginId;
    }

    public void setBankLoginId(String bankLoginId) {
        this.bankLoginId = bankLoginId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<ReconciliationDetail> getDetails() {
        return details;
    }

    public void setDetails(List<ReconciliationDetail> details) {
        // The given list is stored by reference, so later changes the caller makes to it show up
        // in this request.
        this.details = details;
    }

    public ReconciliationInfo getTask() {
        return task;
    }

    public void setTask(ReconciliationInfo task) {
        this.task = task;
    }

    public static Builder builder() {
        return new Builder();
    }
    /**
     * Fields that are never set stay null, except details and task, which keep the defaults below.
     */
    public static class Builder {
        String bankLoginId;//登录方式
        String bankVersionId;
        String type;
        LocalDate transDate;
        String accNo;
        Long taskId;//关联任务id
        Integer taskStatus;//任务状态
        private List<ReconciliationDetail> details = new ArrayList<>(16);
        /**
         * This default ReconciliationInfo is created once per Builder. Every request built from
         * the same Builder therefore shares this object and the details list.
         */
        private ReconciliationInfo task = new ReconciliationInfo();

        public Builder bankLoginId(String bankLoginId) {
            this.bankLoginId = bankLoginId;
            return this;
        }

        public Builder bankVersionId(String bankVersionId) {
            this.bankVersionId = bankVersionId;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder accNo(String accNo) {
            this.accNo = accNo;
            return this;
        }

        /**
         * The builder takes a primitive long, so taskId cannot be set to null through it. It stays
         * null only if this method is never called.
         */
        public Builder taskId(long taskId) {
            this.taskId = taskId;
            return this;
        }

        public Builder taskStatus(Integer taskStatus) {
            this.taskStatus = taskStatus;
            return this;
        }

        public Builder transDate(LocalDate transDate) {
            this.transDate = transDate;
            return this;
        }

        public Builder details(List<ReconciliationDetail> details) {
            this.details = details;
            return this;
        }
        public Builder task(ReconciliationInfo task) {
            this.task = task;
            return this;
        }

        /**
         * Each build makes a new request, but the list and object references are copied, not
         * duplicated.
         */
        public BankReconciliationHandleRequest build() {
            BankReconciliationHandleRequest req = new BankReconciliationHandleRequest();
            req.setBankLoginId(bankLoginId);
            req.setBankVersionId(bankVersionId);
            req.setType(type);
            req.setAccNo(accNo);
            req.setTaskId(taskId);
            req.setTaskStatus(taskStatus);
            req.setTransDate(transDate);
            req.setDetails(details);
            req.setTask(task);
            return req;
        }
    }
}
