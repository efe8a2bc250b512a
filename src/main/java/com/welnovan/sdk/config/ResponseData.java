/*
 * Pairs the action a response belongs to with its typed data item; only this package can construct
 * one, and listeners read both back.
 */
package com.welnovan.sdk.config;

public final class ResponseData<T> {
    private WelnovanAction mAction;
    private WelnovanDataItem<T> mData;

    ResponseData(WelnovanAction aAction, WelnovanDataItem<T> aData) {
        mAction = aAction;
        mData = aData;
    }

    public WelnovanAction getAction() {
        return mAction;
    }

    public WelnovanDataItem<T> getData() {
        return mData;
    }
}
