/*
 * Callbacks for failed requests, device notifications and replies, each bringing its action along.
 */
package com.welnovan.sdk.config;

public interface ResponseListener {

    void onError(ResponseError responseError);

    void onNotify(ResponseData responseData);

    void onResponse(ResponseData responseData);
}
