// Stand-in for React Native's JavaScriptModule: an interface whose calls go to JS (see JsBridge).
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
