package app.events.remote.impl;

import tracking.AnalyticsEvent;

import i.b.i_2;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Sends a whole batch of events as one request body.
 */
public interface EventBatchSender {
  public i_2<Response<ResponseBody>> sendBatch(List<AnalyticsEvent> events);
}
