/*
 * Pairs a listener with the action it is registered for. Both fields can be replaced through the
 * setters, so every holder of the same item sees the change. The constructor takes the listener
 * first, then the action.
 */
package com.welnovan.sdk.config;

class ResponseListenerItem {
    WelnovanAction mWelnovanAction;
    ResponseListener mResponseListener;

    ResponseListenerItem(ResponseListener aResponseListener, WelnovanAction aWelnovanAction) {
        mResponseListener = aResponseListener;
        mWelnovanAction = aWelnovanAction;
    }

    public WelnovanAction getWelnovanAction() {
        return mWelnovanAction;
    }

    ResponseListener getResponseListener() {
        return mResponseListener;
    }

    public void setWelnovanAction(WelnovanAction aWelnovanAction) {
        mWelnovanAction = aWelnovanAction;
    }

    public void setResponseListener(ResponseListener aResponseListener) {
        mResponseListener = aResponseListener;
    }
}
