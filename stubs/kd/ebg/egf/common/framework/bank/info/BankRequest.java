// Stand-in for the gateway framework's base class of bank requests.
package kd.ebg.egf.common.framework.bank.info;

public class BankRequest {
}
