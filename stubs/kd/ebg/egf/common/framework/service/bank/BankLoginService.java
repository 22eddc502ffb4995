// Stand-in for the gateway framework's bank login service, over this program's database.
package kd.ebg.egf.common.framework.service.bank;

import jakarta.persistence.EntityManager;

import java.util.List;

import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class BankLoginService {

    private static final BankLoginService INSTANCE = new BankLoginService();

    public static BankLoginService getInstance() {
        return INSTANCE;
    }

    public List<BankLogin> getNotDeleteByCustomId(String customId) {
        return SpringContextUtil.getBean(EntityManager.class)
                .createQuery("select l from BankLogin l where l.customId = ?1 and l.deleted = false", BankLogin.class)
                .setParameter(1, customId).getResultList();
    }
}
