/*
 * Sends a list of analytics events in one request and returns the HTTP response asynchronously.
 */
package app.events.remote.impl;

import tracking.AnalyticsEvent;

import io.reactivex.Single;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

public interface EventBatchSender {
  public Single<Response<ResponseBody>> sendBatch(List<AnalyticsEvent> events);
}
