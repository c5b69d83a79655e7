package cz.dratemex.ihcmarf;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import cz.dratemex.ihcmarf.common.AppPreferences;
import stubs.gateway.GatewayStandIn;

/**
 * What the tests need around the app: the gateway stand-in on 127.0.0.1:80, the system's part in
 * starting the services the app asks for, and waiting until the app has done something.
 */
public final class Jobs {

    private Jobs() {
    }

    public static GatewayStandIn startGateway() throws Exception {
        // With this overload the UDP discovery responder stays off.
        return startGateway(false);
    }

    /** The gateway stand-in on port 80, answering discovery on UDP 61696 when asked. */
    public static GatewayStandIn startGateway(boolean discovery) throws Exception {
        // AppPreferences keeps one settings object for the whole run, as in one app process:
        // each test starts with none set
        AppPreferences.INSTANCE.clear();
        // the addresses the code names outside this machine point at the stand-in
        AppPreferences.INSTANCE.putString("FIRMWARE_CATALOGUE_URL", "http://127.0.0.1/fw/files/fw.info.json");
        AppPreferences.INSTANCE.putString("PUSH_SERVER_URL", "http://127.0.0.1");
        AppPreferences.INSTANCE.putString("DISCOVERY_ADDRESS", "127.0.0.1");
        AppPreferences.INSTANCE.putString("ENERGY_FALLBACK_URL", "http://127.0.0.1");
        AppPreferences.INSTANCE.putString("ENERGY_DETAIL_FALLBACK_URL", "http://127.0.0.1");
        // Serves the data from stubs/gateway/home.json, a path relative to the directory the tests
        // run in.
        GatewayStandIn gateway = new GatewayStandIn(80, new File("stubs/gateway/home.json"));
        gateway.start(discovery);
        return gateway;
    }

    /** Runs each service the app has started since the last call, as the system would. */
    public static void runStartedServices() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Each getNextStartedService call takes an intent off Robolectric's queue, so every start
        // runs once, and services started during the loop are picked up in the same loop.
        for (Intent intent = app.getNextStartedService(); intent != null; intent = app.getNextStartedService()) {
            // The intent must name an explicit component, since its class is loaded by name.
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            Service service = (Service) Robolectric.buildService(type.asSubclass(Service.class), intent).create().get();
            if (service instanceof IntentService) {
                // getDeclaredMethod only looks at the concrete class, so that class must declare
                // onHandleIntent itself; it is protected, hence setAccessible, and it runs
                // synchronously on the test thread.
                Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            } else {
                // Other services get one start with flags 0 and startId 1.
                service.onStartCommand(intent, 0, 1);
            }
            // Runs whatever the service posted to the main looper before the next service starts.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the main looper, background tasks and started services run until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Each round moves Robolectric's clock on by 100 ms, so delayed tasks come due; with
            // 50 ms of real sleep per round there are at most 600 rounds, which covers up to 60 s
            // of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runStartedServices();
            // A null result counts as false.
            if (Boolean.TRUE.equals(condition.call())) return;
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached in 30 s");
    }
}
