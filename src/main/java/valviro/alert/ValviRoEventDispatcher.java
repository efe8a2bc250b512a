/*
 * Sends events to the event task service and reads the current session id from stored preferences.
 */
package valviro.alert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.f24.ensplus.valviro.ValviRoEventTaskService;
import com.facebook.react.HeadlessJsTaskService;

import org.json.JSONException;
import org.json.JSONObject;

import platform.PreferencesStore;

public class ValviRoEventDispatcher
{

    /**
     * The event goes under "lone_worker_event", the same key the receiver and the notifications
     * use, and a wake lock is taken immediately after the service starts.
     */
    public static void sendValviRoEvent(Context context, ValviRoEvent event)
    {
        Intent myServiceIntent = new Intent(context, ValviRoEventTaskService.class);
        Bundle bundle = new Bundle();
        bundle.putString("lone_worker_event", event.name());
        myServiceIntent.putExtras(bundle);
        context.startService(myServiceIntent);

        HeadlessJsTaskService.acquireWakeLockNow(context);
    }

    /**
     * Returns null when nothing is stored, when the value is empty, or when it isn't a JSON object
     * with a "uuid" entry.
     */
    public static String getSessionUuid(Context context){
        try
        {
            String item = PreferencesStore.getItem(context, "CURRENT_LONE_WORKING_SESSION");
            if (item!= null && !item.isEmpty()){
                JSONObject jsonObject = new JSONObject(item);
                return  jsonObject.getString("uuid");
            }
        }
        catch (JSONException ignored) {}
        return null;
    }

}
