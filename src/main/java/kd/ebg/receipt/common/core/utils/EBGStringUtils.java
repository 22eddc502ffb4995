/*
 * Null and zero-length strings count as empty, but a string made only of spaces does not.
 */
package kd.ebg.receipt.common.core.utils;

public class EBGStringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
