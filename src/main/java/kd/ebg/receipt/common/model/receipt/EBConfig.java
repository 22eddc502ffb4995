/*
 * A JPA entity for one setting, stored as text and scoped to tenant, bank version and bank login.
 * EBConfigRepository reads all of a login's settings, or finds the settings whose id and value
 * match, which shows which logins point at the same host. The tests use settings such as ftp_path,
 * bank_ftp_port and front_proxy_port to steer downloads and connection checks.
 */
package kd.ebg.receipt.common.model.receipt;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

/**
 * 银行登录的一项配置，例如 receipt_achieve_way、front_proxy_ip
 */
@Entity
public class EBConfig {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String customId;
    private String bankVersionID;
    /**
     * The derived finder findByCustomIdAndBankLoginID depends on this exact property name.
     */
    private String bankLoginID;
    private String configId;
    /**
     * The explicit column name avoids "value", a reserved word in several SQL dialects; numbers
     * such as ports are also stored here as strings.
     */
    @Column(name = "config_value")
    private String value;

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

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
    }

    public String getConfigId() {
        return configId;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
