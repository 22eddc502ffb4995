/*
 * A JPA entity for one transaction detail, identified by account, bank version and day and
 * carrying a receipt number. DetailInfoRepository looks these rows up over a date range, and a
 * receipt file's detailId holds this entity's id once it is matched.
 */
package kd.ebg.receipt.common.model;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import java.time.LocalDate;

/**
 * 交易明细
 */
@Entity
public class DetailInfo {

    /**
     * IDENTITY generation leaves id null until the insert has run, so a new instance has no id
     * before it is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String accNo;
    /**
     * The property name bankVersionID is part of the derived method name in DetailInfoRepository;
     * renaming it breaks that query when the repository starts.
     */
    private String bankVersionID;
    private LocalDate transDate;
    private String receiptNo;//回单编号

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public LocalDate getTransDate() {
        return transDate;
    }

    public void setTransDate(LocalDate transDate) {
        this.transDate = transDate;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }
}
