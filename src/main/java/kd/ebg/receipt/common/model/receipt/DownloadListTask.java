/*
 * A JPA entity for one receipt download task, the unit DownloadTaskService queries. customId,
 * bankVersionId, status, transDate, accNo and uploadFlag appear by name in that repository's JPQL.
 * The receipt files of a task are DownloadListDetail rows whose refId holds this id. Counts,
 * defect type and the redo marker are plain columns with no logic of their own here.
 */
package kd.ebg.receipt.common.model.receipt;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * 回单下载任务：一个账号一天的回单
 */
@Entity
public class DownloadListTask {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * Tenant key, always part of the task queries.
     */
    private String customId;
    private String bankVersionId;
    /**
     * Links the task to a bank login; EBConfig settings such as receipt_achieve_way are keyed by
     * the same login id, which is how the tests configure the way a task downloads.
     */
    private String bankLoginId;
    private String accNo;
    private LocalDate transDate;
    /**
     * Matched against the status list in findByCustomIdAndStatusListAndBankVersion; it has no
     * default, so a null status never matches that IN list.
     */
    private Integer status;
    private Integer matchNum;
    private Integer receiptNum;
    private Integer txDetailNum;
    private String defectType;
    private Integer redo;
    /**
     * Starts at 0 so a new task is returned by the not-uploaded query; a null here would fail the
     * <> comparison and hide the task.
     */
    private Integer uploadFlag = 0;
    /**
     * Only stored here; no code in this class sets it.
     */
    private LocalDateTime completeTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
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

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public LocalDate getTransDate() {
        return transDate;
    }

    public void setTransDate(LocalDate transDate) {
        this.transDate = transDate;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getMatchNum() {
        return matchNum;
    }

    public void setMatchNum(Integer matchNum) {
        this.matchNum = matchNum;
    }

    public Integer getReceiptNum() {
        return receiptNum;
    }

    public void setReceiptNum(Integer receiptNum) {
        this.receiptNum = receiptNum;
    }

    public Integer getTxDetailNum() {
        return txDetailNum;
    }

    public void setTxDetailNum(Integer txDetailNum) {
        this.txDetailNum = txDetailNum;
    }

    public String getDefectType() {
        return defectType;
    }

    public void setDefectType(String defectType) {
        this.defectType = defectType;
    }

    public Integer getRedo() {
        return redo;
    }

    public void setRedo(Integer redo) {
        this.redo = redo;
    }

    public Integer getUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(Integer uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    public LocalDateTime getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(LocalDateTime completeTime) {
        this.completeTime = completeTime;
    }
}
