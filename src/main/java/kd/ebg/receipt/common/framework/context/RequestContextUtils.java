/*
 * The thread must already have an EBContext. setRunningParam creates the map on first write, with
 * capacity 8. getRunningParam returns null both when the map is absent and when the key is
 * missing, and AbstractBankReceiptImpl treats that null as unset.
 */
package kd.ebg.receipt.common.framework.context;

import java.util.HashMap;

import kd.ebg.egf.common.context.EBContext;

/**
 * Reads and writes the running params of the current thread's EBContext.
 */
public class RequestContextUtils {

    public static void setRunningParam(String key, String value) {
        EBContext context = EBContext.getContext();
        if (context.getRunningParams() == null) {
            context.setRunningParams(new HashMap<>(8));
        }
        context.getRunningParams().put(key, value);
    }

    public static String getRunningParam(String key) {
        EBContext context = EBContext.getContext();
        return context.getRunningParams() == null ? null : context.getRunningParams().get(key);
    }
}
