/*
 * SUCCESS and FAIL map to ids 1 and 2, and 0 has no constant here.
 */
package kd.ebg.receipt.common.constant;

/**
 * 回单匹配交易明细的结果；未匹配的回单明细为0
 */
public enum MatchStatusEnum {
    SUCCESS(1),
    FAIL(2);

    private final int id;

    MatchStatusEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
