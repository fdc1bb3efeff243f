/*
 * ServiceCall that also captures the AuthManager singleton at construction, so callers reach the
 * Retrofit service and the auth state together.
 */
package api.service;

import app.account.AuthManager;
import app.sdk.config.ApiConfig;

public class ScopedServiceCall<T> extends ServiceCall<T> {

    public final AuthManager scope;

    public ScopedServiceCall(ApiConfig apiConfig, Class<T> service) {
        super(apiConfig, service);
        this.scope = AuthManager.getInstance();
    }
}
