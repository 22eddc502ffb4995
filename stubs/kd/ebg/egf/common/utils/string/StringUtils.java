// Stand-in for the gateway framework's string utils.
package kd.ebg.egf.common.utils.string;

public class StringUtils {

    public static boolean isNotEmpty(String str) {
        return str != null && !str.isEmpty();
    }
}
