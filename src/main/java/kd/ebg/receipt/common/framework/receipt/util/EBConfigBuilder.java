package kd.ebg.receipt.common.framework.receipt.util;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.model.receipt.EBConfig;
import kd.ebg.receipt.common.model.repository.receipt.EBConfigRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * Builds a properties object from the tenant's EBConfig rows of one bank login. A String field
 * takes the value of the config whose id is the field name in snake_case; fields with no config
 * stay null.
 */
public class EBConfigBuilder {

    private static final EBConfigBuilder INSTANCE = new EBConfigBuilder();

    public static EBConfigBuilder getInstance() {
        return INSTANCE;
    }

    public <T> T buildConfig(Class<T> clazz, String bankLoginId) {
        String customId = RequestContext.get().getTenantId();
        Map<String, String> configs = SpringContextUtil.getBean(EBConfigRepository.class)
                .findByCustomIdAndBankLoginID(customId, bankLoginId).stream()
                .filter(o -> o.getValue() != null)
                .collect(Collectors.toMap(EBConfig::getConfigId, EBConfig::getValue, (a, b) -> b));
        try {
            T config = clazz.getDeclaredConstructor().newInstance();
            for (Field field : clazz.getDeclaredFields()) {
                String configId = field.getName().replaceAll("([A-Z])", "_$1").toLowerCase();
                if (field.getType() == String.class && configs.containsKey(configId)) {
                    field.setAccessible(true);
                    field.set(config, configs.get(configId));
                }
            }
            return config;
        } catch (ReflectiveOperationException e) {
            throw new ReceiptException(e);
        }
    }
}
