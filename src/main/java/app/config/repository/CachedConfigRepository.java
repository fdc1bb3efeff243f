package app.config.repository;

import api.model.response.ServerTimeResponse;
import api.service.ScopedServiceCall;
import app.auth.api.ServerTimeApi;
import app.sdk.config.DefaultApiConfig;
import app.sdk.state.StateStore;

import i.b.i_2;
import i.b.j_2;
import i.b.r.f_2;

public class CachedConfigRepository extends ScopedServiceCall<ServerTimeApi> implements ConfigSource {
  public static ConfigSource instance;

  public CachedConfigRepository() {
    super(DefaultApiConfig.getInstance(), ServerTimeApi.class);
  }

  /**
   * Creates the shared instance on the first call and returns that same instance afterwards.
   */
  public static ConfigSource getInstance() {
    if (instance == null) {
      instance = new CachedConfigRepository();
    }

    return instance;
  }

  @Override
  public i_2<ServerTimeResponse> observeConfig() {
    // The store argument is ignored; every call of apply issues a new server time request through
    // the service.
    return StateProvider.getObservableStateStore().j(
      new f_2<StateStore, j_2<ServerTimeResponse>>() {
        @Override
        public j_2<ServerTimeResponse> apply(StateStore stateStore) {
          return CachedConfigRepository.this.service.getServerTime();
        }
      }
    );
  }
}
