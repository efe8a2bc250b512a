package scratch;

import android.content.Context;
import com.google.android.gms.tasks.*;
import com.google.android.gms.wearable.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class ScratchWearTest {
    @Test
    public void probe() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ExecutorService ex = Executors.newSingleThreadExecutor();
        Future<?> f = ex.submit(() -> {
            try {
                Task<CapabilityInfo> t = Wearable.getCapabilityClient(ctx).getCapability("verify_remote_wear_app", 1);
                System.out.println("PROBE got task " + t);
                Object r = Tasks.await(t, 5, TimeUnit.SECONDS);
                System.out.println("PROBE result " + r);
            } catch (Throwable e) { System.out.println("PROBE exc " + e); e.printStackTrace(System.out); }
            try {
                Task<Void> t2 = Wearable.getMessageClient(ctx).addListener(ev -> {});
                System.out.println("PROBE add " + t2);
                Tasks.await(t2, 5, TimeUnit.SECONDS);
                System.out.println("PROBE add done");
            } catch (Throwable e) { System.out.println("PROBE exc2 " + e); }
            return null;
        });
        for (int i = 0; i < 100 && !f.isDone(); i++) { ShadowLooper.idleMainLooper(); Thread.sleep(100); }
        System.out.println("PROBE done " + f.isDone());
        f.get(10, TimeUnit.SECONDS);
    }
}
