// Stand-in for the gateway framework's bank login repository, over this program's database.
package kd.ebg.egf.common.repository.bank.login;

import jakarta.persistence.EntityManager;

import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.model.bank.login.BankLoginKey;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class BankLoginRepository {

    private static final BankLoginRepository INSTANCE = new BankLoginRepository();

    public static BankLoginRepository getInstance() {
        return INSTANCE;
    }

    /**
     * The login when it is enabled, else null.
     */
    public BankLogin findEnableBankLogin(BankLoginKey key) {
        return SpringContextUtil.getBean(EntityManager.class)
                .createQuery("select l from BankLogin l where l.customId = ?1 and l.bankLoginId = ?2 and l.enable = true", BankLogin.class)
                .setParameter(1, key.getCustomId()).setParameter(2, key.getBankLoginId())
                .getResultList().stream().findFirst().orElse(null);
    }
}
