package app.events.remote.api;

import tracking.AnalyticsEvent;

import io.reactivex.Single;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Api endpoint holder for event batch communication
 */
public interface EventBatchApi {

  /**
   * Endpoint for event-batch
   *
   * @param events - Batch of Analytics events
   * @return Observable with response body
   */
  @POST("v4/events/batch") Single<Response<ResponseBody>> sendBatch(@Body List<AnalyticsEvent> events);
}
