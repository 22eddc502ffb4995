/*
 * A narrow repository: it extends the bare Repository, so only the methods declared here exist,
 * and save and deleteById have to be listed explicitly.
 */
package kd.ebg.receipt.common.model.repository.monitor;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.Repository;

import kd.ebg.receipt.common.model.monitor.ReceiptConnectMonitorInfo;

public interface ReceiptConnectMonitorRepository extends Repository<ReceiptConnectMonitorInfo, Long> {

    /**
     * 记录不存在时返回null
     */
    @Query("select i from ReceiptConnectMonitorInfo i where i.id = ?1")
    ReceiptConnectMonitorInfo findById(Long id);

    /**
     * A single-result query: no match gives null, and more than one row with the same way, ip and
     * port makes Spring Data throw.
     */
    @Query("select i from ReceiptConnectMonitorInfo i where i.receipt_way = ?1 and i.ip = ?2 and i.port = ?3")
    ReceiptConnectMonitorInfo findInfoByWayAndIpAndPort(String way, String ip, String port);

    ReceiptConnectMonitorInfo save(ReceiptConnectMonitorInfo info);

    void deleteById(Long id);

    /**
     * Delegates to save, which merges when the id is set.
     */
    default ReceiptConnectMonitorInfo update(ReceiptConnectMonitorInfo info) {
        return save(info);
    }
}
