/*
 * Declares one exchange with the front proxy. configFactory sets up the connection between pack
 * and parse, and the developer, bizCode and bizDesc getters label the implementation, with bizCode
 * prefixing the response log line.
 */
package kd.ebg.receipt.business.receipt.atom;

import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;

/**
 * 一次前置机请求：pack组装请求报文，parse解析响应报文，doBiz完成整个交互
 */
public interface IBankReceipt {

    String pack(BankReceiptRequest request);

    BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr);

    String getDeveloper();

    String getBizCode();

    String getBizDesc();

    void configFactory(ConnectionFactory connectionFactory);

    BankReceiptResponseEB doBiz(BankReceiptRequest request);
}
