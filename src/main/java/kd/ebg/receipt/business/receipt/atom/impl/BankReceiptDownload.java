/*
 * Requests one file's content from the front proxy, then decodes the returned Base64 payload and
 * writes it into a local backup directory. pack and parse must run in that order on the same
 * request context. pack saves the current charset under the running parameter "charsetName",
 * switches the context to UTF-8 and turns off response logging. parse restores both before it
 * reads the reply. parse rejects an empty response, empty file data, and any file name that
 * resolves outside the backup directory, and it wraps every failure in ReceiptException.
 */
package kd.ebg.receipt.business.receipt.atom.impl;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.utils.FileCommonUtils;

public class BankReceiptDownload extends AbstractBankReceiptImpl implements IBankReceipt {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownload.class);

    @Override
    public String pack(BankReceiptRequest request) {
        Map<String, Object> paramMap = request.getParamsMap();
        String name = (String) paramMap.get("fileName");
        String frontProxyPath = (String) paramMap.get("frontProxyPath");
        //返回的内容
        JSONObject jsonObject = new JSONObject();
        // The front proxy receives {"type":"content","path":…,"name":…}, and the "data" field of
        // its reply is read in parse.
        jsonObject.put("type", "content");
        jsonObject.put("path", frontProxyPath);
        jsonObject.put("name", name);
        String requestStr = jsonObject.toJSONString();
        // The reply carries the whole file as Base64, so response logging stays off until parse
        // turns it back on.
        EBContext.getContext().setRemoveWriteResponseLog(true);
        // The charset must be saved before it is overwritten, because parse reads this running
        // parameter to put it back.
        RequestContextUtils.setRunningParam("charsetName", EBContext.getContext().getCharsetName());
        EBContext.getContext().setCharsetName("UTF-8");
        return requestStr;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        // Both context settings are restored first, ahead of every check that can throw, so a
        // rejected response still leaves the context reset.
        EBContext.getContext().setCharsetName(RequestContextUtils.getRunningParam("charsetName"));
        EBContext.getContext().setRemoveWriteResponseLog(false);
        Map<String, Object> paramMap = request.getParamsMap();
        String fileName = (String) paramMap.get("fileName");
        String bakFilePath = (String) paramMap.get("bakFilePath");
        try {
            // Only the length of the response is logged, and only for responses shorter than 1000
            // characters.
            if (StringUtils.isNotEmpty(responseStr) && responseStr.length() < 1000) {
                logger.info("文件名：{}-收到的下载响应：{}", fileName, responseStr.length());
            }
            if (EBGStringUtils.isEmpty(responseStr)) {
                throw new ReceiptException(ResManager.loadKDString("响应报文为空", "BankReceiptDownload_1", "ebg-receipt-business"));
            }
            // The string is turned into GBK bytes and read back as UTF-8 before JSON parsing.
            responseStr = new String(responseStr.getBytes("GBK"), "UTF-8");
            JSONObject result = JSONObject.parseObject(responseStr);
            // A missing "data" key makes toString throw NullPointerException, which the catch
            // below wraps like any other failure.
            String fileContent = result.get("data").toString();
            if (EBGStringUtils.isEmpty(fileContent)) {
                throw new ReceiptException(ResManager.loadKDString("响应报文中文件内容为空。", "BankReceiptDownload_0", "ebg-receipt-business"));
            }
            File receiptFilePath = FileCommonUtils.getFileByPath(bakFilePath);
            // Canonical paths resolve ".." and links. For example, fileName "../x.pdf" lands
            // outside baseDir and fails startsWith, and "." resolves to baseDir itself and fails
            // the equals test.
            File baseDir = receiptFilePath.getCanonicalFile();
            File targetFile = new File(bakFilePath + "/" + fileName).getCanonicalFile();
            if (!targetFile.toPath().startsWith(baseDir.toPath()) || targetFile.equals(baseDir)) {
                throw new ReceiptException("文件名不合法：" + fileName);
            }
            // The directory is created only after the name has passed the check.
            if (!receiptFilePath.exists()) {
                receiptFilePath.mkdirs();
            }
            // The file is written through the raw path string, which the check above has shown
            // resolves inside the backup directory.
            FileCommonUtils.base64ToFile(fileContent, bakFilePath + "/" + fileName);
        } catch (Exception e) {
            logger.error("下载文件" + fileName + "失败：", e);
            // Every exception is logged and wrapped again, including the ReceiptExceptions thrown
            // above.
            throw new ReceiptException(e);
        }
        return BankReceiptResponseEB.success();
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "FRONT_DOWNLOAD";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("前置机回单文件下载", "BankReceiptDownload_2", "ebg-receipt-business");
    }

    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        // Connections for this operation go through the front-proxy factory.
        super.setFrontProxyConnectFactory(connectionFactory);
    }

}
