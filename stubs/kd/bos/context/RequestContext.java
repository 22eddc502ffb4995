// Stand-in for the platform's request context: the tenant and account the start fills from the settings.
package kd.bos.context;

public class RequestContext {

    private static RequestContext current;

    private final String tenantId;
    private final String accountId;

    private RequestContext(String tenantId, String accountId) {
        this.tenantId = tenantId;
        this.accountId = accountId;
    }

    public static void set(String tenantId, String accountId) {
        current = new RequestContext(tenantId, accountId);
    }

    public static RequestContext get() {
        return current;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }
}
