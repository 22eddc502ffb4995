/*
 * Describes one run of a task actuator. MatchHandler builds it per task, and TaskActuator keeps it
 * for its subclasses to read. The Builder writes into a single instance and build returns it.
 * Unset fields stay null, and taskId stays 0.
 */
package kd.ebg.receipt.business.receipt.entity;

/**
 * Holds the inputs for one task actuator run: the task, its tenant, bank version, login, account
 * and date (yyyy-MM-dd), and the handler type.
 */
public class ReceiptHandlerRequest {

    private long taskId;
    private String bankVersion;
    private String bankLoginId;
    private String customId;
    /**
     * No Builder method sets this field, so requests made through builder carry null here.
     */
    private String batchSeqId;
    /**
     * MatchHandler fills this with LocalDateUtil.formatDate of the task's LocalDate, so it is text
     * here rather than a date.
     */
    private String transDate;
    private String accNo;
    /**
     * MatchHandler sets this from HandlerType.MATCH.getName(), which gives match.
     */
    private String type;

    public long getTaskId() {
        return taskId;
    }

    public String getBankVersion() {
        return bankVersion;
    }

    public String getBankLoginId() {
        return bankLoginId;
    }

    public String getCustomId() {
        return customId;
    }

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public String getTransDate() {
        return transDate;
    }

    public String getAccNo() {
        return accNo;
    }

    public String getType() {
        return type;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ReceiptHandlerRequest request = new ReceiptHandlerRequest();

        public Builder taskId(long taskId) {
            request.taskId = taskId;
            return this;
        }

        public Builder bankVersion(String bankVersion) {
            request.bankVersion = bankVersion;
            return this;
        }

        public Builder bankLoginId(String bankLoginId) {
            request.bankLoginId = bankLoginId;
            return this;
        }

        public Builder customId(String customId) {
            request.customId = customId;
            return this;
        }

        public Builder transDate(String transDate) {
            request.transDate = transDate;
            return this;
        }

        public Builder accNo(String accNo) {
            request.accNo = accNo;
            return this;
        }

        public Builder type(String type) {
            request.type = type;
            return this;
        }

        public ReceiptHandlerRequest build() {
            return request;
        }
    }
}
