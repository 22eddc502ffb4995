/*
 * A JPA entity for one reconciliation task per account and day, with an upload flag.
 * ReconciliationDownloadTaskService returns the rows whose flag is not UPLOAD_SUCCESS, optionally
 * filtered by day and account.
 */
package kd.ebg.receipt.common.model.reconciliation;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import java.time.LocalDate;

/**
 * 对账任务
 */
@Entity
public class ReconciliationInfo {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * customId, bankVersionId, transDate, accNo and uploadFlag are named in the repository's JPQL,
     * so renaming any of them means changing that query.
     */
    private String customId;
    private String bankVersionId;
    private String bankLoginId;
    private String accNo;
    private LocalDate transDate;
    /**
     * Starts at 0 so a new task counts as not uploaded; a null would fail the <> filter and drop
     * the row from the results.
     */
    private Integer uploadFlag = 0;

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

    public Integer getUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(Integer uploadFlag) {
        this.uploadFlag = uploadFlag;
    }
}
