/*
 * Pairs a success flag with a list of file names. The success() and fail() factories use an empty
 * List.of(), so getFiles returns an empty list there. success(List) keeps whatever list it is
 * given, including null.
 */
package kd.ebg.receipt.business.receipt.bank.frontProxy;

import java.util.List;

/**
 * The result of a front proxy request; files holds the names a list request returned.
 */
public class BankReceiptResponseEB {

    private final boolean success;
    private final List<String> files;

    private BankReceiptResponseEB(boolean success, List<String> files) {
        this.success = success;
        this.files = files;
    }

    public static BankReceiptResponseEB success() {
        return new BankReceiptResponseEB(true, List.of());
    }

    public static BankReceiptResponseEB success(List<String> files) {
        return new BankReceiptResponseEB(true, files);
    }

    public static BankReceiptResponseEB fail() {
        return new BankReceiptResponseEB(false, List.of());
    }

    public boolean isSuccess() {
        return success;
    }

    public List<String> getFiles() {
        return files;
    }
}
