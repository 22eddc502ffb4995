package kd.ebg.receipt.common.framework.receipt.exception;

public class ReceiptExceptionUtil {

    /**
     * The exception and its causes, outermost first, cut to maxLength characters.
     */
    public static String formatException(Exception e, int maxLength) {
        StringBuilder msg = new StringBuilder();
        for (Throwable t = e; t != null; t = t.getCause()) {
            msg.append(msg.length() == 0 ? "" : " <- ").append(t);
        }
        return msg.length() > maxLength ? msg.substring(0, maxLength) : msg.toString();
    }
}
