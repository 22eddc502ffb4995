/*
 * A Spring Data JPA repository for ReconciliationInfo rows. It finds reconciliation tasks whose
 * upload has not succeeded, using the same query shape as the receipt download tasks.
 */
package kd.ebg.receipt.common.framework.services.reconciliation;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;

public interface ReconciliationDownloadTaskService extends JpaRepository<ReconciliationInfo, Long> {

    /**
     * 未上传成功的对账任务；transDate、accNo为null时不作为条件
     */
    @Query("select t from ReconciliationInfo t where t.customId = ?1 and t.bankVersionId = ?2"
            + " and (?3 is null or t.transDate = ?3) and (?4 is null or t.accNo = ?4)"
            + " and t.uploadFlag <> ?5")
    List<ReconciliationInfo> findByUploadFlagOtherThan(String customId, String bankVersion, LocalDate transDate, String accNo, int uploadFlag);

    default List<ReconciliationInfo> findUnUploadCompleteTaskByBankVersionAndCustomId(String customId, String bankVersion, LocalDate transDate, String accNo) {
        // The excluded flag is fixed to UPLOAD_SUCCESS; for example, with accNo null and a given
        // date, every account's unfinished tasks for that day are returned. Rows with a null
        // uploadFlag fail <> and are omitted.
        return findByUploadFlagOtherThan(customId, bankVersion, transDate, accNo, UploadStatusEnum.UPLOAD_SUCCESS.getId());
    }
}
