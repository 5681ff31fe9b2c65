/*
 * Completes an HTTP request without acting on its result: both the success and the failure
 * callbacks return at once and ignore the status, headers and body.
 */
package com.valriza;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

final class EmptyResponseHandler extends AsyncHttpResponseHandler {

    final ServiceMessageHandler service;

    EmptyResponseHandler(ServiceMessageHandler valriZaService) {
        this.service = valriZaService;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] header, byte[] bResponse) {
    }

    @Override
    public final void onFailure(int statusCode, Header[] header, byte[] bResponse, Throwable error) {
    }
}
