/*
 * Handles the reply to posting a single log entry. Success is only logged; on failure the same key
 * and value go to the service's file logger.
 */
package com.valriza;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

final class PostLogResponseHandler extends AsyncHttpResponseHandler {

    final ServiceMessageHandler service;

    /**
     * The key and value are kept exactly as sent, so a failed post can be stored unchanged.
     */
    PostLogResponseHandler(ServiceMessageHandler valriZaService, String key, String value) {
        this.service = valriZaService;
        this.logValue = value;
        this.logKey = key;
    }

    private final String logKey;

    private final String logValue;

    @Override
    public final void onSuccess(int statusCode, Header[] header, byte[] bResponse) {
        LogTag.verbose("post log success");
    }

    @Override
    public final void onFailure(int statusCode, Header[] header, byte[] bResponse, Throwable error) {
        LogTag.verbose("post log fail");
        // keep the log locally so it can be posted again later
        this.service.service.fileLogger.saveLog(this.logKey, this.logValue);
    }
}
