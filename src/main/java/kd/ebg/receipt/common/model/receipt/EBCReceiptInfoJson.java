/*
 * A JPA entity that ties receipt-info rows to a receipt detail; only the generated id and the
 * owning detail id are mapped.
 */
package kd.ebg.receipt.common.model.receipt;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

/**
 * 回单明细的回单信息JSON，匹配成功后由EBCReceiptInfoJsonService删除
 */
@Entity
public class EBCReceiptInfoJson {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * EBCReceiptInfoJsonService.deleteByDetailIdList removes rows by matching this field against a
     * list.
     */
    private Long detailId;//回单明细id

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDetailId() {
        return detailId;
    }

    public void setDetailId(Long detailId) {
        this.detailId = detailId;
    }
}
