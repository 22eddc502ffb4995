/*
 * Runs one front proxy exchange: doBiz packs the request, lets the subclass configure a new
 * connection, sends the packed string in the context charset, logs the reply unless the context
 * says removeWriteResponseLog, and parses it.
 */
package kd.ebg.receipt.business.receipt.atom;

import java.io.IOException;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

public abstract class AbstractBankReceiptImpl implements IBankReceipt {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractBankReceiptImpl.class);

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptRequest request) {
        String requestStr = pack(request);
        ConnectionFactory connectionFactory = new ConnectionFactory();
        configFactory(connectionFactory);
        String responseStr;
        try {
            responseStr = connectionFactory.send(requestStr, EBContext.getContext().getCharsetName());
        } catch (IOException e) {
            throw new ReceiptException(e);
        }
        if (!EBContext.getContext().isRemoveWriteResponseLog()) {
            logger.info("{}-收到的响应：{}", getBizCode(), responseStr);
        }
        return parse(request, responseStr);
    }

    /**
     * The running params front_proxy_ip and front_proxy_port win where set (the connection test
     * sets them); otherwise the current bank login's configs of those ids are used.
     */
    public void setFrontProxyConnectFactory(ConnectionFactory connectionFactory) {
        String ip = RequestContextUtils.getRunningParam("front_proxy_ip");
        String port = RequestContextUtils.getRunningParam("front_proxy_port");
        if (EBGStringUtils.isEmpty(ip) || EBGStringUtils.isEmpty(port)) {
            BankFtpProperties properties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, EBContext.getContext().getBankLoginID());
            ip = properties.getFrontProxyIp();
            port = properties.getFrontProxyPort();
        }
        connectionFactory.setHost(ip);
        connectionFactory.setPort(Integer.parseInt(port));
    }
}
