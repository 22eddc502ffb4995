/*
 * The codes success and fail, read through getCode, are the two possible test results.
 */
package kd.ebg.receipt.common.constant.monitor;

/**
 * 回单连接监控的测试结果
 */
public enum ConnectMonitorStatusEnum {
    SUCCESS("success"),
    FAIL("fail");

    private final String code;

    ConnectMonitorStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
