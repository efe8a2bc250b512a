/*
 * Supplies the task settings for a headless React Native service: when the starting intent carries
 * extras, they become the arguments of the "PeriodicBackgroundTask" JS task, with a 5000 ms
 * timeout and permission to run while the app is in foreground; an intent without extras yields no
 * task.
 */
package com.f24.ensplus.timer;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;

import com.facebook.react.jstasks.HeadlessJsTaskConfig;

public class BackgroundHeadlessService extends HeadlessJsTaskService {
    @Override
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            return new HeadlessJsTaskConfig(
                    "PeriodicBackgroundTask",
                    Arguments.fromBundle(extras),
                    5000, // timeout for the task
                    true // whether the task is allowed in foreground
            );
        }
        return null;
    }
}
