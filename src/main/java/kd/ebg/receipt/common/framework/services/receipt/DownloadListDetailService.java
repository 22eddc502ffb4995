/*
 * A Spring Data JPA repository for receipt details with Long ids. update and updateAll simply call
 * save and saveAll, which insert or merge by id and return the saved entities. selectByRefId
 * returns a task's details in ascending id order, and an empty list when there are none.
 */
package kd.ebg.receipt.common.framework.services.receipt;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

public interface DownloadListDetailService extends JpaRepository<DownloadListDetail, Long> {

    /**
     * 下载任务的全部回单明细
     */
    @Query("select d from DownloadListDetail d where d.refId = ?1 order by d.id")
    List<DownloadListDetail> selectByRefId(long taskId);

    default DownloadListDetail update(DownloadListDetail detail) {
        return save(detail);
    }

    default List<DownloadListDetail> updateAll(List<DownloadListDetail> details) {
        return saveAll(details);
    }
}
