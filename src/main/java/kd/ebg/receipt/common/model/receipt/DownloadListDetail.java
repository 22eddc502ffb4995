/*
 * A JPA entity for one receipt file belonging to a download task. refId points to
 * DownloadListTask.id, detailId to the matched DetailInfo, and uploadFlag records whether the file
 * has been uploaded. In the download tests, a file whose uploadFlag equals UPLOAD_SUCCESS is not
 * fetched again, while the others are copied into the backup folder under fileName.
 */
package kd.ebg.receipt.common.model.receipt;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * 回单明细：下载任务中的一个回单文件
 */
@Entity
public class DownloadListDetail {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * This is a plain Long with no JPA relationship, so nothing cascades: deleting a task leaves
     * its detail rows in place.
     */
    private Long refId;//所属下载任务id
    private String accNo;
    private LocalDate transDate;
    /**
     * The name of the file fetched from the SFTP folder or front proxy and written into the backup
     * folder.
     */
    private String fileName;
    private String detailNo;//回单编号
    private Long detailId;//匹配上的交易明细id
    /**
     * Starts at 0 rather than null, so a new detail has a defined match state before any matching
     * runs.
     */
    private Integer matchFlag = 0;
    /**
     * No default: stays null until set.
     */
    private Integer status;
    /**
     * Starts at 0, so a new file counts as not uploaded; in the tests, only UPLOAD_SUCCESS makes a
     * download skip it.
     */
    private Integer uploadFlag = 0;
    private LocalDateTime completeTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRefId() {
        return refId;
    }

    public void setRefId(Long refId) {
        this.refId = refId;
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

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDetailNo() {
        return detailNo;
    }

    public void setDetailNo(String detailNo) {
        this.detailNo = detailNo;
    }

    public Long getDetailId() {
        return detailId;
    }

    public void setDetailId(Long detailId) {
        this.detailId = detailId;
    }

    public Integer getMatchFlag() {
        return matchFlag;
    }

    public void setMatchFlag(Integer matchFlag) {
        this.matchFlag = matchFlag;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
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
