package com.valriza;

/**
 * Forwards each payment outcome to the matching static handler on ValriZaApi, together with the
 * api instance.
 */
final class PaymentCallback2 extends CallbackStub {

    final ValriZaApi api;

    PaymentCallback2(ValriZaApi valriZaApi) {
        this.api = valriZaApi;
    }

    @Override
    public final void onPaySuccess() {
        ValriZaApi.handlePaySuccess(this.api);
    }

    @Override
    public final void onPayFailure() {
        ValriZaApi.handlePayFailure(this.api);
    }

    @Override
    public final void onPayCancel() {
        ValriZaApi.handlePayCancel(this.api);
    }
}
