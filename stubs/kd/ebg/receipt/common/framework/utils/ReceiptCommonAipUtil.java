// Stand-in for the platform's receipt info hand-over: the platform is not here, so it only logs.
package kd.ebg.receipt.common.framework.utils;

import java.time.LocalDate;

import kd.ebg.receipt.common.framework.frame.EBGLogger;

public class ReceiptCommonAipUtil {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptCommonAipUtil.class);

    public static void handleReceiptInfo(String customId, String bankVersion, String batchSeqId, LocalDate transDate) {
        logger.info("回单信息交给平台处理（本环境无平台）：{}-{}-{}-{}", customId, bankVersion, batchSeqId, transDate);
    }
}
