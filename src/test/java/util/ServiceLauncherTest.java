package util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceLauncherTest {

    /** A context in the background on Android 8+, where a plain service start is refused. */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContextWrapper background = new ContextWrapper(app) {
        @Override
        public ComponentName startService(Intent service) {
            throw new IllegalStateException("Not allowed to start service: app is in background");
        }
    };

    @Test
    public void aRefusedStartFallsBackToAForegroundStartOnlyWhenAllowed() {
        Intent intent = new Intent().setClassName(app, "some.Service");
        ServiceLauncher.startService(background, intent, true);
        assertEquals(intent, shadowOf(app).getNextStartedService());

        try {
            ServiceLauncher.startService(background, intent, false);
        } catch (IllegalStateException expected) {
            assertEquals(null, shadowOf(app).getNextStartedService());
            return;
        }
        throw new AssertionError("refused start not reported");
    }
}
