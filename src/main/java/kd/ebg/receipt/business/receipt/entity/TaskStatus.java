/*
 * Each id equals the constant's position, from 0 to 6, so a later stage always has a larger id.
 */
package kd.ebg.receipt.business.receipt.entity;

/**
 * 回单下载任务的状态，按处理顺序排列
 */
public enum TaskStatus {
    CREATE(0),
    COMPLETED(1),
    DOWNLOADED(2),
    CHECKING(3),
    CHECKED(4),
    MATCHING(5),
    FINISH(6);

    private final int id;

    TaskStatus(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
