/*
 * Carries an account number, a transaction date and a params map into a front proxy request. The
 * Builder writes into a single instance and build returns that same object, so each Builder yields
 * one request. Fields that are never set stay null. The callers shown use the map keys name,
 * frontProxyPath and suffix for listing, and fileName, frontProxyPath and bakFilePath for
 * downloading.
 */
package kd.ebg.receipt.business.receipt.bank.frontProxy;

import java.time.LocalDate;
import java.util.Map;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

/**
 * A front proxy request: the account, the date and the params that pack reads.
 */
public class BankReceiptRequest extends BankRequest {

    private String accNo;
    private LocalDate transDate;
    private Map<String, Object> paramsMap;

    public String getAccNo() {
        return accNo;
    }

    public LocalDate getTransDate() {
        return transDate;
    }

    public Map<String, Object> getParamsMap() {
        return paramsMap;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final BankReceiptRequest request = new BankReceiptRequest();

        public Builder accNo(String accNo) {
            request.accNo = accNo;
            return this;
        }

        public Builder transDate(LocalDate transDate) {
            request.transDate = transDate;
            return this;
        }

        public Builder paramsMap(Map<String, Object> paramsMap) {
            request.paramsMap = paramsMap;
            return this;
        }

        public BankReceiptRequest build() {
            return request;
        }
    }
}
