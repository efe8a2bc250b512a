/*
 * Broadcast receiver that answers any broadcast by starting the headless JS task service with a
 * PAUSE lone worker event in its extras, then stops the warning service.
 */
package com.f24.ensplus.valviro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.HeadlessJsTaskService;

import valviro.alert.ValviRoEvent;

public class CancelAlert extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent localIntent = new Intent(context, ValviRoEventTaskService.class);
        Bundle bundle = new Bundle();
        bundle.putString("lone_worker_event", ValviRoEvent.PAUSE.name());
        localIntent.putExtras(bundle);
        context.startService(localIntent);
        // Takes the headless JS wake lock so the device stays awake while that task starts.
        HeadlessJsTaskService.acquireWakeLockNow(context);
        Intent notificationService = new Intent(context, ValviRoWarningService.class);
        context.stopService(notificationService);
    }
}
