/*
 * A Spring Data JPA repository for EBConfig, adding a lookup by setting value and a lookup of one
 * login's settings.
 */
package kd.ebg.receipt.common.model.repository.receipt;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

import kd.ebg.receipt.common.model.receipt.EBConfig;

/**
 * Both finders need customId, so settings are never read across tenants.
 */
public interface EBConfigRepository extends JpaRepository<EBConfig, Long> {

    /**
     * 租户下取值为value的某项配置，例如引用某个前置机ip的所有登录
     */
    @Query("select c from EBConfig c where c.customId = ?1 and c.configId = ?2 and c.value = ?3")
    List<EBConfig> findReceiptConfigByConfigIdAndValue(String customId, String configId, String value);

    //EBConfigBuilder读取一个登录的全部配置
    List<EBConfig> findByCustomIdAndBankLoginID(String customId, String bankLoginID);
}
