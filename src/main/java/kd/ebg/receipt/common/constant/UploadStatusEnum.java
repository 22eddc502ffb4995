/*
 * The only constant, uploaded, has id 1, and 0 has no constant.
 */
package kd.ebg.receipt.common.constant;

/**
 * 回单上传状态；新建的回单明细和任务为0（未上传）
 */
public enum UploadStatusEnum {
    UPLOAD_SUCCESS(1);

    private final int id;

    UploadStatusEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
