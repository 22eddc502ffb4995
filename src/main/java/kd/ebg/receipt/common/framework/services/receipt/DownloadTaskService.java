/*
 * A Spring Data JPA repository for DownloadListTask rows. It looks tasks up by id, by tenant, bank
 * version and a set of status codes, or by tenant and bank version where the upload has not
 * succeeded, optionally narrowed to one day and one account. Besides the inherited CRUD methods it
 * adds two default methods: one turns a missing row into null, and one fixes the success flag so
 * callers only pass filters.
 */
package kd.ebg.receipt.common.framework.services.receipt;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

public interface DownloadTaskService extends JpaRepository<DownloadListTask, Long> {

    /**
     * 任务不存在时返回null
     */
    default DownloadListTask findById(long id) {
        // Long.valueOf makes this resolve to the inherited findById(Long), which returns an
        // Optional; passing the primitive would pick this same overload and recurse without end.
        return findById(Long.valueOf(id)).orElse(null);
    }

    default DownloadListTask update(DownloadListTask task) {
        // save inserts when the id is null and otherwise merges onto the stored row; keep the
        // returned instance, since a merge may hand back a different object than the one passed
        // in.
        return save(task);
    }

    @Query("select t from DownloadListTask t where t.customId = ?1 and t.status in ?2 and t.bankVersionId = ?3")
    List<DownloadListTask> findByCustomIdAndStatusListAndBankVersion(String customId, List<Integer> statusList, String bankVersion);

    /**
     * 未上传成功的任务；transDate、accNo为null时不作为条件
     */
    @Query("select t from DownloadListTask t where t.customId = ?1 and t.bankVersionId = ?2"
            + " and (?3 is null or t.transDate = ?3) and (?4 is null or t.accNo = ?4)"
            + " and t.uploadFlag <> ?5")
    List<DownloadListTask> findByUploadFlagOtherThan(String customId, String bankVersion, LocalDate transDate, String accNo, int uploadFlag);

    default List<DownloadListTask> findUnUploadCompleteTaskByBankAndCustomId(String customId, String bankVersion, LocalDate transDate, String accNo) {
        // The excluded flag is UPLOAD_SUCCESS, so any other value, including the default 0, counts
        // as not uploaded; a row whose uploadFlag is null fails the SQL <> test and is left out.
        return findByUploadFlagOtherThan(customId, bankVersion, transDate, accNo, UploadStatusEnum.UPLOAD_SUCCESS.getId());
    }
}
