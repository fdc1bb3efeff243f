package app.auth.api;

import api.model.response.ServerTimeResponse;

import i.b.i_2;

import p.b0.f_2;

public interface ServerTimeApi {

    /**
     * Takes no arguments, and the result arrives as a ServerTimeResponse.
     */
    @f_2("v4/server/time")
    i_2<ServerTimeResponse> getServerTime();
}
