/*
 * Batch sender built on the event-batch Retrofit API with the default API configuration.
 * getInstance creates one shared instance on its first call and reuses it.
 */
package app.events.remote.impl;

import api.service.ScopedServiceCall;
import app.sdk.config.DefaultApiConfig;
import app.sdk.state.StateStore;
import tracking.AnalyticsEvent;
import app.events.remote.api.EventBatchApi;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class EventBatchSenderImpl extends ScopedServiceCall<EventBatchApi> implements EventBatchSender {

  public static EventBatchSender instance;

  public EventBatchSenderImpl() {
    super(DefaultApiConfig.getInstance(), EventBatchApi.class);
  }

  public static EventBatchSender getInstance() {
    if (instance == null) {
      instance = new EventBatchSenderImpl();
    }
    return instance;
  }

  @Override public Single<Response<ResponseBody>> sendBatch(final List<AnalyticsEvent> events) {
    // The session check runs first. Its StateStore result is not used, but the POST happens only
    // after the check succeeds. A failed check becomes the Single's error and no request is sent.
    return scope.checkSession()
        .flatMap(new Function<StateStore, SingleSource<? extends Response<ResponseBody>>>() {
          @Override public SingleSource<? extends Response<ResponseBody>> apply(StateStore stateStore) {
            return service.sendBatch(events);
          }
        });
  }


}
