// Stand-in for React Native's Promise: the bridge passes one as a method's last argument and the
// first resolve/reject settles it in JS (see JsBridge).
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String code, Throwable throwable);

    void reject(Throwable throwable);
}
