/*
 * A JPA entity for one connection target used to fetch receipts, either an SFTP server or a front
 * proxy, together with its credentials and the outcome of the last connection test.
 * ReceiptConnectMonitorRepository looks it up by id or by way, ip and port. The tests show a test
 * writing "success" or "fail" into monitor_status and the exception text into error_msg.
 */
package kd.ebg.receipt.common.model.monitor;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import java.time.LocalDateTime;

/**
 * 回单连接监控记录：一个前置机或SFTP地址及其最近一次测试结果
 */
@Entity
public class ReceiptConnectMonitorInfo {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * The repository's JPQL uses this property name with ip and port, so renaming it means
     * changing that query.
     */
    private String receipt_way;//sftp 或 bank_login
    private String ip;
    /**
     * The port is kept as text; the tests store String.valueOf of the numeric port.
     */
    private String port;
    /**
     * The explicit column name avoids "user", a reserved word in many SQL dialects.
     */
    @Column(name = "user_name")
    private String user;
    /**
     * Used as the SFTP password when testing; in the tests, changing it to a wrong value turns the
     * result to "fail".
     */
    private String cipher;
    private String private_cert_path;
    private LocalDateTime monitor_time;
    /**
     * The tests expect "success" or "fail" here after a connection test.
     */
    private String monitor_status;
    /**
     * On failure the tests find the exception name here, such as ConnectException or a HostKey
     * error.
     */
    private String error_msg;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getReceipt_way() {
        return receipt_way;
    }

    public void setReceipt_way(String receipt_way) {
        this.receipt_way = receipt_way;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getCipher() {
        return cipher;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }

    public String getPrivate_cert_path() {
        return private_cert_path;
    }

    public void setPrivate_cert_path(String private_cert_path) {
        this.private_cert_path = private_cert_path;
    }

    public LocalDateTime getMonitor_time() {
        return monitor_time;
    }

    public void setMonitor_time(LocalDateTime monitor_time) {
        this.monitor_time = monitor_time;
    }

    public String getMonitor_status() {
        return monitor_status;
    }

    public void setMonitor_status(String monitor_status) {
        this.monitor_status = monitor_status;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }
}
