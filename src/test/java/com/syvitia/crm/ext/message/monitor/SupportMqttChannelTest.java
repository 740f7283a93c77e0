/*
 * Tests the message monitor service's MQTT path end to end against a mosquitto broker that runs
 * once for the whole class. startBroker picks a free port, writes a config, launches the process
 * and polls until the broker accepts TCP connections. start feeds the service a bundle and runs
 * its START work directly on the test thread. publishUntil keeps publishing on the client's topic,
 * draining the main looper, until the test's condition holds. stop runs the STOP work and polls
 * the started preference. Both tests share the broker and the static port, and each uses its own
 * client id (c1, c2), so their topics and publisher ids never collide.
 */
package com.syvitia.crm.ext.message.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The CRM MQTT channel against a real local broker. Each run starts Debian's mosquitto
 * (/usr/sbin/mosquitto) on a free loopback port; the bundle given to actionStart names host
 * localhost and that port.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportMqttChannelTest {
    /**
     * Goes into the bundle, the topic path and the broadcast action; the assertions rebuild those
     * strings from it, so all of them must use this one value.
     */
    private static final String GAME_ID = "1034229902";
    private static Process broker;
    private static int port;

    @BeforeClass
    public static void startBroker() throws Exception {
        // Binding port 0 makes the OS pick a free port; the socket is closed when the block ends
        // so that mosquitto can bind the same port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        File conf = File.createTempFile("mosquitto", ".conf");
        try (FileWriter w = new FileWriter(conf)) {
            w.write("listener " + port + " 127.0.0.1\nallow_anonymous true\n");
        }
        // Merging stderr into stdout and discarding both means no pipe can fill up and block the
        // broker process.
        broker = new ProcessBuilder("/usr/sbin/mosquitto", "-c", conf.getPath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Up to 50 tries 100 ms apart, about five seconds in all; the first connection that
        // succeeds returns, and a refused one sleeps and retries.
        for (int i = 0; i < 50; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("mosquitto did not start");
    }

    @AfterClass
    public static void stopBroker() {
        // Null only when startBroker threw before the process was launched.
        if (broker != null) {
            broker.destroy();
        }
    }

    /** Starts the channel through actionStart's bundle and the service's own work handler. */
    private IGGMessageMonitorService start(String clientId) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        bundle.putString(IGGMessageMonitorService.CLIENT_ID, clientId);
        bundle.putString(IGGMessageMonitorService.BROKER_HOST_NAME, "localhost");
        // The standby host is also localhost, so a fallback connection reaches the same broker.
        bundle.putString(IGGMessageMonitorService.STANDBY_BROKER_HOST_NAME, "localhost");
        bundle.putInt(IGGMessageMonitorService.BROKER_PORT_NUM, port);
        bundle.putString(IGGMessageMonitorService.GAME_ID, GAME_ID);
        bundle.putString(IGGMessageMonitorService.USERNAME, "player");
        bundle.putString(IGGMessageMonitorService.PASSWORD, "secret");
        // Queued as job 10112 (JobIntentService keeps its scheduler statically, so the work is
        // handed to the service here as the job would hand it).
        IGGMessageMonitorService.actionStart(app, bundle);
        // create() runs the service's onCreate, so onHandleWork below finds whatever state
        // onCreate sets up.
        IGGMessageMonitorService service = Robolectric.buildService(IGGMessageMonitorService.class).create().get();
        service.onHandleWork(new Intent(app, IGGMessageMonitorService.class).setAction("MQTT.START").putExtras(bundle));
        return service;
    }

    /** Publishes on the client's topic until the condition holds (the subscription may still be on its way). */
    private void publishUntil(String clientId, String payload, java.util.function.BooleanSupplier done) throws Exception {
        // The "publisher" prefix keeps this client id apart from the service's own id on the same
        // broker; MemoryPersistence keeps QoS state off the disk.
        MqttClient publisher = new MqttClient("tcp://127.0.0.1:" + port, "publisher" + clientId, new MemoryPersistence());
        publisher.connect();
        try {
            // Publishes at most 50 times, and after each one waits up to 5 × 50 ms, so about 12.5
            // seconds at most. The messages are not retained, so any sent before the service
            // subscribed are lost, which is why the publish is repeated.
            for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
                publisher.publish("/igg/crm/" + GAME_ID + "/" + clientId, payload.getBytes("UTF-8"), 1, false);
                for (int j = 0; j < 5 && !done.getAsBoolean(); j++) {
                    Thread.sleep(50);
                    // Robolectric's main looper is paused, so work the service posts to it, such
                    // as sending the broadcast or the notification, runs only when it is idled
                    // here.
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        } finally {
            // Runs even when the condition never holds; the caller's assertion then reports the
            // failure.
            publisher.disconnect();
            publisher.close();
        }
    }

    @Test
    public void messageOnTheClientTopicIsBroadcastAndStopDisconnects() throws Exception {
        final List<Intent> received = new ArrayList<>();
        // Registered before the service starts, so the first delivered message cannot be broadcast
        // before anyone is listening.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("message.received." + GAME_ID), Context.RECEIVER_NOT_EXPORTED);

        IGGMessageMonitorService service = start("c1");
        publishUntil("c1", "{\"content\":\"hello\"}", () -> !received.isEmpty());

        assertTrue("no broadcast", !received.isEmpty());
        assertEquals("/igg/crm/" + GAME_ID + "/c1", received.get(0).getStringExtra(IGGMessageMonitorService.TOPIC));
        assertEquals("{\"content\":\"hello\"}", received.get(0).getStringExtra(IGGMessageMonitorService.PAYLOAD));

        // The channel must also shut down cleanly: stop returns true only once the started flag
        // reads false.
        assertTrue("stopped", stop(service));
    }

    /** actionStop's work: the connection is dropped and the started flag cleared. */
    private static boolean stop(IGGMessageMonitorService service) throws InterruptedException {
        service.onHandleWork(new Intent().setAction("MQTT.STOP"));
        // The default is true, so a preference that is missing counts as still started; the loop
        // polls up to 50 × 50 ms.
        for (int i = 0; i < 50 && service.getSharedPreferences(IGGMessageMonitorService.PREF_NAME, 0)
                .getBoolean(IGGMessageMonitorService.PREF_STARTED, true); i++) {
            Thread.sleep(50);
        }
        // True only when the preference exists and is false.
        return !service.getSharedPreferences(IGGMessageMonitorService.PREF_NAME, 0)
                .getBoolean(IGGMessageMonitorService.PREF_STARTED, true);
    }

    @Test
    public void messageContentBecomesTheGameNotification() throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        IGGMessageMonitorService service = start("c2");
        // The condition is any notification at all having been posted.
        publishUntil("c2", "{\"content\":\"Your ticket was answered\"}",
                () -> !shadowOf(manager).getAllNotifications().isEmpty());

        // Looks up the notification posted with id 0 and no tag, so this passes only if the
        // service posts under that id.
        Notification n = shadowOf(manager).getNotification(0);
        assertNotNull("no notification", n);
        assertEquals("Your ticket was answered", shadowOf(n).getContentText().toString());
        assertEquals("Clash of Lords 2", shadowOf(n).getContentTitle().toString());
        // Here the result of stop is not asserted; the call only shuts the channel down.
        stop(service);
    }
}
