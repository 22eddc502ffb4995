/*
 * ReceiptApplication.schedule looks for each name as a --option and puts the comma-joined values
 * into the handler's params map under that name.
 */
package kd.ebg.receipt.business.receipt.entity;

/**
 * 调度参数：逗号分隔的银行版本，限定本次调度处理哪些银行
 */
public enum ScheduleParameterEnum {
    EXECUTE_BANK_VERSION("executeBankVersion"),
    UN_EXECUTE_BANK_VERSION("unExecuteBankVersion");

    private final String name;

    ScheduleParameterEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
