// Stand-in for the gateway framework's bank version service, over this program's database.
package kd.ebg.egf.common.framework.service.bank;

import jakarta.persistence.EntityManager;

import java.util.List;

import kd.ebg.egf.common.model.bank.BankListEntity;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class BankVersionService {

    private static final BankVersionService INSTANCE = new BankVersionService();

    public static BankVersionService getInstance() {
        return INSTANCE;
    }

    public List<BankListEntity> findByCustomId(String customId) {
        return SpringContextUtil.getBean(EntityManager.class)
                .createQuery("select b from BankListEntity b where b.customId = ?1", BankListEntity.class)
                .setParameter(1, customId).getResultList();
    }
}
