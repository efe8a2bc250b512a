/*
 * Reports earphone unplugging to the event task service. It starts the service with
 * EARPHONE_PLUG_OUT_DETECTED and takes a wake lock.
 */
package valviro.alert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.f24.ensplus.valviro.ValviRoEventTaskService;
import com.facebook.react.HeadlessJsTaskService;

public class EarphoneReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A sticky broadcast replays the last state when the receiver registers; skipping it
        // avoids reporting an unplug that happened earlier.
        if (!isInitialStickyBroadcast())
        {
            // A missing "state" extra defaults to 0 and so counts as unplugged; any other value is
            // ignored.
            int state = intent.getIntExtra("state", 0);
            switch (state)
            {
                case 0:
                    // Earphones disconnected
                    Intent myServiceIntent = new Intent(context, ValviRoEventTaskService.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("lone_worker_event", ValviRoEvent.EARPHONE_PLUG_OUT_DETECTED.name());
                    myServiceIntent.putExtras(bundle);
                    context.startService(myServiceIntent);
                    HeadlessJsTaskService.acquireWakeLockNow(context);
                    break;
            }
        }
    }
}
