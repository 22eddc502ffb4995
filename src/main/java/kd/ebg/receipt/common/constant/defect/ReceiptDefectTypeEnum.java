/*
 * Each constant carries a lowercase snake_case code string, which is read through getCode.
 */
package kd.ebg.receipt.common.constant.defect;

/**
 * 回单任务的缺失类型
 */
public enum ReceiptDefectTypeEnum {
    PUSH_DEFECT_RECEIPT("push_defect_receipt"),//推送的回单少于交易明细
    FINISH("finish");

    private final String code;

    ReceiptDefectTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
