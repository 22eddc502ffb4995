/*
 * Wraps the front proxy download for one account and day. The constructor fixes the account and
 * date, and each downloadReceiptFile call reads the current EBContext login's configs, builds the
 * params map and sends one BankReceiptDownload request. The thread must already have an EBContext
 * with a bank login set.
 */
package kd.ebg.receipt.business.receipt.utils;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.receipt.business.receipt.atom.impl.BankReceiptDownload;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

/**
 * Fetches receipt files of one account and day through the current bank login's front proxy.
 */
public class BankReceiptApiUtil {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptApiUtil.class);

    private final String accNo;
    private final LocalDate transDate;

    public BankReceiptApiUtil(String accNo, LocalDate transDate) {
        this.accNo = accNo;
        this.transDate = transDate;
    }

    /**
     * Writes the file from the login's ftp_path folder on the front proxy into bakFilePath; false
     * when that failed.
     */
    public boolean downloadReceiptFile(String fileName, String bakFilePath) {
        try {
            // Config loading is inside the try, so a missing EBContext or a failed config read
            // also ends in false, not an exception.
            BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, EBContext.getContext().getBankLoginID());
            Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(4);
            paramsMap.put("fileName", fileName);
            // The remote folder comes from the login's ftp_path config; when that config is
            // absent, a null value goes into the map.
            paramsMap.put("frontProxyPath", bankFtpProperties.getFtpPath());
            paramsMap.put("bakFilePath", bakFilePath);
            // The response is not read, so true means doBiz returned without throwing.
            new BankReceiptDownload().doBiz(BankReceiptRequest.builder().accNo(accNo).transDate(transDate).paramsMap(paramsMap).build());
            return true;
        } catch (Exception e) {
            logger.error("前置机下载回单文件" + fileName + "失败：", e);
            return false;
        }
    }
}
