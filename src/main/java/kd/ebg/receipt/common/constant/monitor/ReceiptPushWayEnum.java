/*
 * getCode gives the lowercase string form, and BankFtpProperties keeps the configured value in
 * receiptAchieveWay.
 */
package kd.ebg.receipt.common.constant.monitor;

/**
 * 回单获取方式，与登录配置receipt_achieve_way的取值相同
 */
public enum ReceiptPushWayEnum {
    SFTP("sftp"),
    BANK_LOGIN("bank_login");//前置机

    private final String code;

    ReceiptPushWayEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
