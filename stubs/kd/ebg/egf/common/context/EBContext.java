// Stand-in for the gateway framework's per-thread context of one bank request.
package kd.ebg.egf.common.context;

import java.util.HashMap;
import java.util.Map;

import kd.ebg.egf.common.model.bank.BankAcnt;

public class EBContext {

    private static final ThreadLocal<EBContext> CONTEXT = new ThreadLocal<>();

    private String customID;
    private String bankLoginID;
    private String bankVersionID;
    private String logBizSeqID;
    private String logRequestSeqID;
    private String bizName;
    private String charsetName;
    private boolean removeWriteResponseLog;
    private Map<String, String> runningParams;
    private BankAcnt bankAcnt;
    private String type;

    public static EBContext getContext() {
        return CONTEXT.get();
    }

    public static void setContext(EBContext context) {
        CONTEXT.set(context);
    }

    public static void destroy() {
        CONTEXT.remove();
    }

    /**
     * Starts the current context's parameters afresh: empty running params.
     */
    public static void initParameter() {
        getContext().setRunningParams(new HashMap<>(8));
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getCharsetName() {
        return charsetName;
    }

    public void setCharsetName(String charsetName) {
        this.charsetName = charsetName;
    }

    public boolean isRemoveWriteResponseLog() {
        return removeWriteResponseLog;
    }

    public void setRemoveWriteResponseLog(boolean removeWriteResponseLog) {
        this.removeWriteResponseLog = removeWriteResponseLog;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public Map<String, String> getRunningParams() {
        return runningParams;
    }

    public void setRunningParams(Map<String, String> runningParams) {
        this.runningParams = runningParams;
    }

    public BankAcnt getBankAcnt() {
        return bankAcnt;
    }

    public void setBankAcnt(BankAcnt bankAcnt) {
        this.bankAcnt = bankAcnt;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public static class Builder {
        private final EBContext context = new EBContext();

        public Builder customID(String customID) {
            context.customID = customID;
            return this;
        }

        public Builder bankLoginID(String bankLoginID) {
            context.bankLoginID = bankLoginID;
            return this;
        }

        public Builder bankVersionID(String bankVersionID) {
            context.bankVersionID = bankVersionID;
            return this;
        }

        public Builder logBizSeqID(String logBizSeqID) {
            context.logBizSeqID = logBizSeqID;
            return this;
        }

        public Builder logRequestSeqID(String logRequestSeqID) {
            context.logRequestSeqID = logRequestSeqID;
            return this;
        }

        public Builder bizName(String bizName) {
            context.bizName = bizName;
            return this;
        }

        public EBContext build() {
            return context;
        }
    }
}
