/*
 * Carries one download task's id, account, date and bank version into ReceiptDownloadUtils.doBiz.
 * The download command fills it from the stored DownloadListTask. The Builder writes into a single
 * instance and build returns it, so one Builder yields one request. An unset taskId stays 0, and
 * unset object fields stay null.
 */
package kd.ebg.receipt.business.receipt.bank.task;

import java.time.LocalDate;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

/**
 * Holds the inputs for downloading one task's receipt files.
 */
public class BankReceiptHandleRequest extends BankRequest {

    private long taskId;//关联任务id
    private String accNo;
    private LocalDate transDate;
    private String bankVersionId;//银行版本

    public long getTaskId() {
        return taskId;
    }

    public String getAccNo() {
        return accNo;
    }

    public LocalDate getTransDate() {
        return transDate;
    }

    public String getBankVersionId() {
        return bankVersionId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final BankReceiptHandleRequest request = new BankReceiptHandleRequest();

        public Builder taskId(long taskId) {
            request.taskId = taskId;
            return this;
        }

        public Builder accNo(String accNo) {
            request.accNo = accNo;
            return this;
        }

        public Builder transDate(LocalDate transDate) {
            request.transDate = transDate;
            return this;
        }

        public Builder bankVersionId(String bankVersionId) {
            request.bankVersionId = bankVersionId;
            return this;
        }

        public BankReceiptHandleRequest build() {
            return request;
        }
    }
}
