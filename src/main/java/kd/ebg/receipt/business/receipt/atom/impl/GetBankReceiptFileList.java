/*
 * Asks the front proxy for the files in a directory and turns its JSON reply into a list of file
 * names. pack saves the context charset under the running parameter "charsetName" and switches to
 * UTF-8, and parse must follow to restore it. Response logging is left unchanged here. A null or
 * empty reply yields a failure result, and a reply that cannot be read as a file list becomes a
 * ReceiptException.
 */
package kd.ebg.receipt.business.receipt.atom.impl;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

public class GetBankReceiptFileList extends AbstractBankReceiptImpl implements IBankReceipt {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(GetBankReceiptFileList.class);

    @Override
    public String pack(BankReceiptRequest request) {
        Map<String, Object> paramMap = request.getParamsMap();
        String name = (String) paramMap.get("name");
        String frontProxyPath = (String) paramMap.get("frontProxyPath");
        String suffix = (String) paramMap.get("suffix");
        //返回的列表
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "list");
        jsonObject.put("path", frontProxyPath);
        jsonObject.put("name", name);
        // "fileType" is sent only when a suffix is given. For example, suffix "pdf" produces
        // {"type":"list","path":…,"name":…,"fileType":"pdf"}, while a null or empty suffix leaves
        // the key out.
        if (!EBGStringUtils.isEmpty(suffix)) {
            jsonObject.put("fileType", suffix);
        }
        String requestStr = jsonObject.toJSONString();
        RequestContextUtils.setRunningParam("charsetName", EBContext.getContext().getCharsetName());
        EBContext.getContext().setCharsetName("UTF-8");
        return requestStr;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String bankReturn) {
        // The charset is restored before the empty check, so it is reset on every path through
        // parse.
        EBContext.getContext().setCharsetName(RequestContextUtils.getRunningParam("charsetName"));
        if (!EBGStringUtils.isEmpty(bankReturn)) {
            try {
                JSONObject result = JSONObject.parseObject(bankReturn);
                // The reply must hold a "files" array, and each entry is converted to a String. A
                // missing key throws and falls into the catch.
                return BankReceiptResponseEB.success(JSONObject.parseArray(result.get("files").toString()).toJavaList(String.class));
            } catch (Exception e) {
                // On any parse failure, the raw reply is read from GBK bytes as UTF-8 and becomes
                // the exception message. If that conversion itself fails, the reply is kept as
                // received.
                try {
                    bankReturn = new String(bankReturn.getBytes("GBK"), "UTF-8");
                } catch (Exception ex) {
                }
                throw new ReceiptException(bankReturn);
            }

        } else return BankReceiptResponseEB.fail();
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CMD_DC_FRONT_DOWNLOAD";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("招行前置机获取回单文件列表。", "GetBankReceiptFileList_0", "ebg-receipt-business");
    }

    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        // This class also uses the front-proxy connection factory.
        super.setFrontProxyConnectFactory(connectionFactory);
    }

}
