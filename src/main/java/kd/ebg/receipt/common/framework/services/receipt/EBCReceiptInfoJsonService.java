/*
 * A Spring Data JPA repository for EBCReceiptInfoJson rows, with one bulk delete keyed by receipt
 * detail id.
 */
package kd.ebg.receipt.common.framework.services.receipt;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

import kd.ebg.receipt.common.model.receipt.EBCReceiptInfoJson;

public interface EBCReceiptInfoJsonService extends JpaRepository<EBCReceiptInfoJson, Long> {

    @Transactional
    @Modifying
    @Query("delete from EBCReceiptInfoJson j where j.detailId in ?1")
    void deleteByDetailIdList(List<Long> detailIds);
}
