/*
 * Wraps one POST of a JSON string to an API path as a Callable whose result is HttpConnector's
 * HTTP code; exceptions from the post reach the caller.
 */
package com.lanrero.logger.analytics.network;

import com.lanrero.logger.analytics.util.Logger;

import java.util.concurrent.Callable;

public class ServiceCallable implements Callable<Integer> {

    private String api = "";
    private String jsonData = "";

    public ServiceCallable(String api, String jsonData) {
        this.api = api;
        this.jsonData = jsonData;
    }

    @Override
    public Integer call() throws Exception {
        // Logging happens only after the request returns.
        final int serverResult = HttpConnector.httUrlConnectionPostData(api, jsonData);

        Logger.debug("=====SEND POST JSON=====" + "\n" + jsonData);
        Logger.debug("HTTP RESULT CODE : " + serverResult);
        Logger.debug("HTTPConnector URL : " + api);

        return serverResult;
    }

}
