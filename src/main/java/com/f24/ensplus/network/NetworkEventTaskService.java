package com.f24.ensplus.network;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

/**
 * Runs the JS task "NetworkEventTask" with the intent extras ("connected") as its arguments, given
 * five seconds to finish.
 */
public class NetworkEventTaskService extends HeadlessJsTaskService {
    @Override
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            return new HeadlessJsTaskConfig(
                    "NetworkEventTask",
                    Arguments.fromBundle(bundle),
                    5000, // timeout in ms
                    true // allow task execution while the app is in foreground
            );
        }

        // An intent without extras starts no JS task.
        return null;
    }
}
