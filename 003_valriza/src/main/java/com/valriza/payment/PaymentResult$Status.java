package com.valriza.payment;

public enum PaymentResult$Status {
    OK,
    NO_CONNECT,
    NO_ITEM,
    ITEM_INVALID,
    SEND_MESSAGE_FAIL,
    PAY_TIME_OUT,
    PAY_FAIL,
    NO_SDK_CLASS,
    INVALID_ACTION,
    EXCEPTION
}
