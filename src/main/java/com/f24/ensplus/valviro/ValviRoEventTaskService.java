/*
 * Headless JS service that CancelAlert starts with the PAUSE lone worker event as its only extra.
 */
package com.f24.ensplus.valviro;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;

import com.facebook.react.jstasks.HeadlessJsTaskConfig;

/**
 * Runs "ValviRoEventTask" in JS with the intent extras as its arguments.
 */
public class ValviRoEventTaskService extends HeadlessJsTaskService {
    @Override
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        Bundle extras = intent.getExtras();
        // Without extras no task runs; otherwise the task has 5000 ms before it times out and may
        // also run while the app is in the foreground.
        if (extras != null) {
            return new HeadlessJsTaskConfig(
                    "ValviRoEventTask",
                    Arguments.fromBundle(extras),
                    5000L,
                    true
            );
        }
        return null;
    }
}
