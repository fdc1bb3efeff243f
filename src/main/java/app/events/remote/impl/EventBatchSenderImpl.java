package app.events.remote.impl;

import api.service.ScopedServiceCall;
import app.sdk.config.DefaultApiConfig;
import app.sdk.state.StateStore;
import tracking.AnalyticsEvent;
import app.events.remote.api.EventBatchApi;

import i.b.i_2;
import i.b.j_2;
import i.b.r.f_2;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Sends queued event batches through the batch endpoint, using the default API configuration.
 */
public class EventBatchSenderImpl extends ScopedServiceCall<EventBatchApi> implements EventBatchSender {

  /**
   * Holds the shared sender; getInstance creates it on first use.
   */
  public static EventBatchSender instance;

  public EventBatchSenderImpl() {
    super(DefaultApiConfig.getInstance(), EventBatchApi.class);
  }

  /**
   * The first call creates the sender; every later call returns that same object.
   */
  public static EventBatchSender getInstance() {
    if (instance == null) {
      instance = new EventBatchSenderImpl();
    }
    return instance;
  }

  /**
   * The list must stay unchanged until the request body is built, because it is captured here
   * rather than copied.
   */
  @Override public i_2<Response<ResponseBody>> sendBatch(final List<AnalyticsEvent> events) {
    return scope.observeState()
        .j(new f_2<StateStore, j_2<? extends Response<ResponseBody>>>() {
          @Override public j_2<? extends Response<ResponseBody>> apply(StateStore stateStore) {
            // The StateStore argument is not read; only the captured events become the request
            // body.
            return api.sendBatch(events);
          }
        });
  }


}
