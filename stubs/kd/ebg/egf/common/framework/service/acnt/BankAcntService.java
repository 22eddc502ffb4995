// Stand-in for the gateway framework's bank account service, over this program's database.
package kd.ebg.egf.common.framework.service.acnt;

import jakarta.persistence.EntityManager;

import java.util.List;

import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class BankAcntService {

    private static final BankAcntService INSTANCE = new BankAcntService();

    public static BankAcntService getInstance() {
        return INSTANCE;
    }

    public List<BankAcnt> selectReconciliationByCustomIdAndBankVersion(String customId, String bankVersionId) {
        return SpringContextUtil.getBean(EntityManager.class)
                .createQuery("select a from BankAcnt a where a.customId = ?1 and a.bankVersionId = ?2", BankAcnt.class)
                .setParameter(1, customId).setParameter(2, bankVersionId).getResultList();
    }
}
