package com.valriza;

/**
 * Forwards each callback of ValriZaService to the matching static handler on ValriZaApi, together
 * with the api instance.
 */
final class PaymentCallback2 extends ICallback.Stub {

    final ValriZaApi api;

    PaymentCallback2(ValriZaApi valriZaApi) {
        this.api = valriZaApi;
    }

    @Override
    public final void onInitPaymentSdk() {
        ValriZaApi.handleInitPaymentSdk(this.api);
    }

    @Override
    public final void onPostAuth() {
        ValriZaApi.handlePostAuth(this.api);
    }

    @Override
    public final void onPostFirstActive() {
        ValriZaApi.handlePostFirstActive(this.api);
    }
}
