/*
 * Serves the server time through a shared ConfigSource and runs each API call only after a session
 * check.
 */
package app.config.repository;

import api.model.response.ServerTimeResponse;
import api.service.ScopedServiceCall;
import app.auth.api.ServerTimeApi;
import app.sdk.config.DefaultApiConfig;
import app.sdk.state.StateStore;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

public class CachedConfigRepository extends ScopedServiceCall<ServerTimeApi> implements ConfigSource {
  public static ConfigSource instance;

  public CachedConfigRepository() {
    super(DefaultApiConfig.getInstance(), ServerTimeApi.class);
  }

  /**
   * Builds the instance on the first call and returns that object afterwards. The field is public
   * and static, so any assignment to it changes what later calls return.
   */
  public static ConfigSource getInstance() {
    if (instance == null) {
      instance = new CachedConfigRepository();
    }

    return instance;
  }

  @Override
  public Single<ServerTimeResponse> observeConfig() {
    return scope.checkSession().flatMap(
      new Function<StateStore, SingleSource<ServerTimeResponse>>() {
        @Override
        public SingleSource<ServerTimeResponse> apply(StateStore stateStore) {
          // The StateStore from the session check goes unused and only orders the request after a
          // successful check. A failed check ends the Single with its error, and the service is
          // not called.
          return CachedConfigRepository.this.service.getServerTime();
        }
      }
    );
  }
}
