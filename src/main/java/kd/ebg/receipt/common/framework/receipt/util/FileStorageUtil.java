/*
 * Joins the required receipt.backup-root property with slashes, so root r, version v, account a
 * and date d give r/v/a/d. A missing property makes getRequiredProperty throw.
 */
package kd.ebg.receipt.common.framework.receipt.util;

import org.springframework.core.env.Environment;

import kd.ebg.receipt.common.utils.SpringContextUtil;

public class FileStorageUtil {

    /**
     * 回单文件本地备份目录：<receipt.backup-root>/<bankVersionId>/<accNo>/<transDate>
     */
    public static String getFileBakPathByAccNoAndDate(String bankVersionId, String accNo, String transDate) {
        String root = SpringContextUtil.getBean(Environment.class).getRequiredProperty("receipt.backup-root");
        return String.join("/", root, bankVersionId, accNo, transDate);
    }
}
