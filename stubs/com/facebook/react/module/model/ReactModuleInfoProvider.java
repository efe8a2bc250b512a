// Stand-in for React Native's ReactModuleInfoProvider: module name -> ReactModuleInfo.
package com.facebook.react.module.model;

import java.util.Map;

public interface ReactModuleInfoProvider {
    Map<String, ReactModuleInfo> getReactModuleInfos();
}
