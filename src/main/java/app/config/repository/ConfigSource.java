/*
 * Contract for anything that supplies the server time as a single-value RxJava stream.
 */
package app.config.repository;

import api.model.response.ServerTimeResponse;

import io.reactivex.Single;

public interface ConfigSource {
  Single<ServerTimeResponse> observeConfig();
}
