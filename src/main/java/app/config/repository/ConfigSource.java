package app.config.repository;

import api.model.response.ServerTimeResponse;

import i.b.i_2;

/**
 * Source of server time responses, exposed as an observable stream that callers subscribe to.
 */
public interface ConfigSource {
  i_2<ServerTimeResponse> observeConfig();
}
