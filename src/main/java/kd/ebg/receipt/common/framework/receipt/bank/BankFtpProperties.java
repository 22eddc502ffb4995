package kd.ebg.receipt.common.framework.receipt.bank;

/**
 * A bank login's receipt configs, filled by EBConfigBuilder: each field from the config whose id is
 * its name in snake_case, for example bankFtpIp from bank_ftp_ip.
 */
public class BankFtpProperties {

    private String receiptAchieveWay;//sftp 或 bank_login
    private String ftpPath;
    private String bankFtpIp;
    private String bankFtpPort;
    private String ftpUserName;
    private String ftpPassword;
    private String frontProxyIp;
    private String frontProxyPort;

    public String getReceiptAchieveWay() {
        return receiptAchieveWay;
    }

    public String getFtpPath() {
        return ftpPath;
    }

    public String getBankFtpIp() {
        return bankFtpIp;
    }

    public String getBankFtpPort() {
        return bankFtpPort;
    }

    public String getFtpUserName() {
        return ftpUserName;
    }

    public String getFtpPassword() {
        return ftpPassword;
    }

    public String getFrontProxyIp() {
        return frontProxyIp;
    }

    public String getFrontProxyPort() {
        return frontProxyPort;
    }
}
