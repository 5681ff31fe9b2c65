/*
 * Receives the reply to reporting an update result and only writes a debug line for success or
 * failure. The status, headers and body are not read.
 */
package com.valriza;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

final class UpdateResultResponseHandler extends AsyncHttpResponseHandler {

    final ServiceMessageHandler service;

    UpdateResultResponseHandler(ServiceMessageHandler valriZaService) {
        this.service = valriZaService;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] header, byte[] bResponse) {
        LogTag.debug("update result success");
    }

    @Override
    public final void onFailure(int statusCode, Header[] header, byte[] bResponse, Throwable error) {
        LogTag.debug("update result fail");
    }
}
