/*
 * Runs the game's start under Robolectric, then lets a caller drive it by hand. It starts the
 * BackendStandIn server, installs the key store hook, reports a connected mobile network and sets
 * up col. It then invokes each semicolon-separated entry of the engine.calls property through
 * reflection and prints the result of each call. settle runs after setup and after every call, so
 * that work posted to the main looper runs before the next step. The activity is torn down last,
 * and the server's received list is printed.
 */
package com.syvitia.android.clashoflords2_pt;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.security.keystore2.AndroidKeyStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

import standin.server.BackendStandIn;

/**
 * The host's part of the program's start: boots ColApplication and col in Robolectric with the
 * backend stand-in on loopback, then makes the engine's calls given in -Dengine.calls
 * ("Class.method(arg,...);..." on the game's static entry points). What the engine receives is
 * printed as "engine <- ...". Run: mvn -q test -Dtest=Launcher [-Dengine.calls=...]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        BackendStandIn server = BackendStandIn.ensureStarted();
        AndroidKeyStoreStandIn.install();
        // The host's network, named as on a device.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // Writes the field by reflection so that getTypeName on this info returns "MOBILE".
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is made active before col is built, so any connectivity check made during
        // startup sees it.
        shadowOf(cm).setActiveNetworkInfo(mobile);
        ActivityController<col> game = Robolectric.buildActivity(col.class).setup();
        settle();
        // An unset or empty property splits to a single blank entry, which is skipped, and a
        // trailing ";" is skipped the same way.
        for (String call : System.getProperty("engine.calls", "").split(";")) {
            if (!call.isBlank()) {
                System.out.println("engine -> " + call.trim() + " = " + invoke(call.trim()));
                settle();
            }
        }
        game.pause().stop().destroy();
        System.out.println("backend stand-in received: " + server.received);
    }

    /**
     * Splits "Type.method(a,b)" at the last dot before the first "(" and resolves Type in col's
     * package. For example, "payV2.setIggID(u42)" calls payV2.setIggID with the String "u42". The
     * call must contain parentheses. Arguments are split on commas, so a string argument cannot
     * itself contain one. The first public method whose name and parameter count match is used,
     * and it is invoked with a null receiver, so it must be static. int and boolean parameters are
     * parsed from the text, and every other parameter gets the String.
     */
    private static Object invoke(String call) throws Exception {
        int open = call.indexOf('(');
        int dot = call.lastIndexOf('.', open);
        Class<?> type = Class.forName(col.class.getPackage().getName() + "." + call.substring(0, dot));
        String name = call.substring(dot + 1, open);
        String inner = call.substring(open + 1, call.lastIndexOf(')')).trim();
        String[] args = inner.isEmpty() ? new String[0] : inner.split(",");
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    Class<?> p = m.getParameterTypes()[i];
                    String a = args[i].trim();
                    values[i] = p == int.class ? (Object) Integer.parseInt(a)
                            : p == boolean.class ? (Object) Boolean.parseBoolean(a) : a;
                }
                return m.invoke(null, values);
            }
        }
        throw new NoSuchMethodException(call);
    }

    /**
     * Runs 20 rounds of idling the main looper with a 50 ms sleep after each, about one second in
     * all. This gives posted callbacks and server replies time to arrive.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
