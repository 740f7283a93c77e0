/*
 * Keeps a long-lived MQTT subscription alive in the background and rebroadcasts each incoming
 * message as an app-local broadcast. Callers use the static action helpers, which queue an intent
 * as job work (Android O and later) or start the service directly; onHandleWork then runs each
 * action on its own thread. A start action saves the broker and user settings to shared
 * preferences, resolves the primary and standby hosts into one address list, and connects to the
 * addresses in turn. Connection state is shared through isStarted, mqttConnection and a preference
 * holding the current instance's string, so older instances ignore later reconnect and
 * lost-connection events. Reconnects are driven by a Timer, by connectivity broadcasts and by the
 * lost-connection callback.
 */
package com.syvitia.crm.ext.message.monitor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.syvitia.crm.common.utils.IGGLogUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class IGGMessageMonitorService extends JobIntentService {
	public static final String TAG = "MessageMonitorService";

	public static final String MESSAGE = "message";
	public static final String TOPIC = "topic";
	public static final String PAYLOAD = "payload";

	public static final String ACTION_RECEIVED = "message.received";
	public static final String ACTION_FAILURE = "message.failure";

	public static final String STANDBY_BROKER_HOST_NAME = "standby_broker_host_name";
	public static final String BROKER_HOST_NAME = "broker_host_name";
	public static final String BROKER_PORT_NUM = "broker_port_num";
	public static final String CLIENT_ID = "client_id";
	public static final String GAME_ID = "game_id";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";

	public static final String PREF_NAME = "IGGMessageMonitorService";
	public static final String PREF_STARTED = "isStarted";
	public static final String PREF_RETRY = "retryInterval";
	public static final String PREF_CURRENT_SERVICE_HASH = "current_service_hash";

	// Send a KEEP ALIVE message every 28 minutes
	private static final long KEEP_ALIVE_INTERVAL = 1000 * 60 * 28;

	/**
	 * Passed to setKeepAliveInterval, which Paho reads as seconds, so the client pings the broker
	 * on its own every 30 seconds.
	 */
	private static short MQTT_KEEP_ALIVE = 30;
	/**
	 * True makes every connect start a new session with no subscriptions, which is why connect
	 * subscribes again after each successful connection.
	 */
	private static boolean MQTT_CLEAN_START = true;

	// Set quality of services to 1 (at least once delivery)
	private static int[] MQTT_QUALITIES_OF_SERVICE = { 1 };

	private static final String ACTION_START = "MQTT.START";
	private static final String ACTION_STOP = "MQTT.STOP";
	private static final String ACTION_SUBSCRIBE = "MQTT.SUBSCRIBE";
	private static final String ACTION_PUBLISH = "MQTT.PUBLISH";

	private static final String ACTION_KEEPALIVE = "MQTT.KEEP_ALIVE";
	private static final String ACTION_RECONNECT = "MQTT.RECONNECT";

	// Connectivity manager to determining, when the phone loses connection
	private ConnectivityManager connectivityManager;

	// Whether instance of this service has been started
	private boolean isStarted;

	private FileLogger log;
	private SharedPreferences preferences;
	private long startTime;

	private int brokerPortNum;
	private String username;
	private String gameId;
	private String password;
	private String clientId;
	private String brokerHostName;
	private String standbyBrokerHostName;
	/**
	 * Null whenever no live connection exists; reconnectIfNecessary treats null as the signal that
	 * a new connection is needed.
	 */
	private MqttConnection mqttConnection;
	/**
	 * Resolved addresses, primary host's first and standby host's after them; rebuilt by
	 * setMqttServerIPs when the list wraps around or turns out empty.
	 */
	private List<String> mqttServers = new ArrayList<String>();
	/**
	 * Index of the address the next connect will use; connect moves it forward before the attempt
	 * so that a retry tries the next address.
	 */
	private int currentMqttServerIndex = 0;
	private static final long INITIAL_RETRY_INTERVAL = 1000 * 10;
	private static final long MAXIMUM_RETRY_INTERVAL = 1000 * 60 * 30;

	// Service start job id
	private static final int JOB_ID = 10112;

	/**
	 * The bundle is expected to carry the client, host, port, game and credential extras that the
	 * ACTION_START branch of onHandleWork reads.
	 */
	public static void actionStart(Context ctx, Bundle bundle) {
		Intent i = new Intent(ctx, IGGMessageMonitorService.class);
		i.setAction(ACTION_START);
		i.putExtras(bundle);
		startService(ctx, i);
	}

	public static void actionStop(Context ctx) {
		Intent i = new Intent(ctx, IGGMessageMonitorService.class);
		i.setAction(ACTION_STOP);
		startService(ctx, i);
	}

	/**
	 * The bundle is expected to carry a "topic" extra.
	 */
	public static void actionSubscribe(Context ctx, Bundle bundle) {
		Intent i = new Intent(ctx, IGGMessageMonitorService.class);
		i.setAction(ACTION_SUBSCRIBE);
		i.putExtras(bundle);
		startService(ctx, i);

	}

	public static void actionPublish(Context ctx, Bundle bundle) {
		Intent i = new Intent(ctx, IGGMessageMonitorService.class);
		i.setAction(ACTION_PUBLISH);
		i.putExtras(bundle);
		startService(ctx, i);
	}

	public static void actionPing(Context ctx) {
		Intent i = new Intent(ctx, IGGMessageMonitorService.class);
		i.setAction(ACTION_KEEPALIVE);
		startService(ctx, i);

	}

	/**
	 * Every public action goes through here, so the choice between job work and a plain service
	 * start is made in one place.
	 */
	private static void startService(Context ctx, Intent i) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// In Android O and above, work with background limitations
			// In older versions, you can still use startService method
			enqueueWork(ctx, i);
		} else {
			ctx.startService(i);
		}
	}

	private static void enqueueWork(Context ctx, Intent i) {
		enqueueWork(ctx, IGGMessageMonitorService.class, JOB_ID, i);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The log file is not open yet at this point, so this line goes to logcat only.
		log("Creating service" + this);
		startTime = System.currentTimeMillis();

		// The instance string saved here is compared later in reconnectIfNecessary and
		// connectionLost; only the most recently created instance passes that check.
		this.preferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		// Register the current service instance
		preferences.edit().putString(PREF_CURRENT_SERVICE_HASH, this.toString()).commit();

		// Open logger
		try {
			log = new FileLogger();
			Log.i(TAG, "Opened log at " + log.getPath());
		} catch (IOException e) {
			Log.e(TAG, "Failed to open log", e);
		}

		// Get the connectivity manager
		connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	}

	/**
	 * Runs when work arrives with a null intent: if the preferences still say the service was
	 * started, the saved settings are reloaded and the connection is rebuilt. A missing client ID
	 * reloads as null, and connect then only logs "Client ID not found". The port falls back to
	 * 1883.
	 */
	private void handleCrashedService() {
		if (wasStarted() == true) {
			log("Handling crashed service...");
			// Do a clean start
			// Stop the keep alives
			stopKeepAlives();

			clientId = preferences.getString(CLIENT_ID, null);
			standbyBrokerHostName = preferences.getString(STANDBY_BROKER_HOST_NAME, "");
			brokerHostName = preferences.getString(BROKER_HOST_NAME, "");
			username = preferences.getString(USERNAME, "");
			password = preferences.getString(PASSWORD, "");
			gameId = preferences.getString(GAME_ID, "");
			brokerPortNum = preferences.getInt(BROKER_PORT_NUM, 1883);
			setMqttServerIPs(brokerHostName, standbyBrokerHostName);
			start();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		// stop() returns early when isStarted is false, so the check below only avoids its warning
		// log.
		log("Service destroyed (started=" + isStarted + ")");

		// Stop the services, if it has been started
		if (isStarted == true) {
			stop();
		}

		try {
			if (log != null) log.close();
		} catch (IOException e) {
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Below Android O this returns no binder at all instead of the JobIntentService binder.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
			// This service should only be executed in Android O and above versions
			return null;
		}
		return super.onBind(intent);
	}

	@Override
	protected void onHandleWork(final Intent intent) {
		// JobIntentService treats the work as done once this method returns; the commands below
		// run on their own thread and may still be going after that.
		log("Service started with intent=" + intent);
		// Do an appropriate action based on the intent.
		if (intent == null) {
			// Service started with no intent indicates service has been shut down.
			// Restart the service in that case.
			handleCrashedService();
			return;
		}
		// Support the commands on a separate thread
		new Thread(new Runnable() {
			@Override
			public void run() {
              /*
              Stop service (Stop the whole service, also kill long time pushed connection.)
               */
				if (intent.getAction().equals(ACTION_STOP) == true) {
					IGGMessageMonitorService.this.stop();
					IGGMessageMonitorService.this.stopSelf();
					/*
                    Start long time pushed connection
                     */
				} else if (intent.getAction().equals(ACTION_START) == true) {
					// The settings are stored in the service fields first because connect,
					// topicName and nextMqttToConnect read them from there, not from the intent.
					clientId = intent.getStringExtra(CLIENT_ID);
					standbyBrokerHostName = intent.getStringExtra(STANDBY_BROKER_HOST_NAME);
					brokerHostName = intent.getStringExtra(BROKER_HOST_NAME);
					gameId = intent.getStringExtra(GAME_ID);
					username = intent.getStringExtra(USERNAME);
					password = intent.getStringExtra(PASSWORD);
					brokerPortNum = intent.getIntExtra(BROKER_PORT_NUM, 1883);

					//Save broker and user information
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString(CLIENT_ID, clientId);
					editor.putString(STANDBY_BROKER_HOST_NAME, standbyBrokerHostName);
					editor.putString(BROKER_HOST_NAME, brokerHostName);
					editor.putString(GAME_ID, gameId);
					editor.putString(USERNAME, username);
					editor.putString(PASSWORD, password);
					editor.putInt(BROKER_PORT_NUM, brokerPortNum);
					// commit writes synchronously, so the values are already on disk if the
					// process dies before handleCrashedService needs them.
					editor.commit();

					// Host names are resolved here on the worker thread, since DNS lookups block.
					setMqttServerIPs(brokerHostName, standbyBrokerHostName);
					IGGMessageMonitorService.this.start();
				} else if (intent.getAction().equals(ACTION_KEEPALIVE) == true) {
					IGGMessageMonitorService.this.keepAlive();
				} else if (intent.getAction().equals(ACTION_RECONNECT) == true) {
					IGGMessageMonitorService.this.reconnectIfNecessary();
				} else if (intent.getAction().equals(ACTION_SUBSCRIBE) == true) {
					String topic = intent.getStringExtra("topic");
					Log.i(TAG, "topicName:" + topic);
					IGGMessageMonitorService.this.subscribeToTopic(topic);
				} else if (intent.getAction().equals(ACTION_PUBLISH) == true) {
					String topic = intent.getStringExtra("topic");
					String message = intent.getStringExtra(MESSAGE);
					Log.i(TAG, "topicName:" + topic);
					Log.i(TAG, "message:" + message);
					IGGMessageMonitorService.this.publishToTopic(topic, message);
				}
			}
		}).start();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	// Log helper function
	private void log(String message) {
		log(message, null);
	}

	/**
	 * Each message always goes to logcat; it goes to the file as well only when the file logger
	 * opened, and file write errors are dropped.
	 */
	private void log(String message, Throwable e) {
		if (e != null) {
			Log.e(TAG, message, e);

		} else {
			Log.i(TAG, message);
		}
		if (log != null) {
			try {
				log.println(message);
			} catch (IOException ex) {
			}
		}
	}

	// Reads whether or not the service has been started from the preferences
	private boolean wasStarted() {
		return preferences.getBoolean(PREF_STARTED, false);
	}

	// Sets whether or not the services has been started in the preferences.
	private void setStarted(boolean started) {
		// The flag is both persisted and kept in memory: the preference lets a recreated instance
		// know it should reconnect, and the field gates this instance's own operations.
		preferences.edit().putBoolean(PREF_STARTED, started).commit();
		this.isStarted = started;
	}

	/**
	 * isStarted only becomes true later, on the connect thread, so this guard only catches calls
	 * made after a connection attempt has finished.
	 */
	private synchronized void start() {
		log("Starting service...");
		// Do nothing, if the service is already running.
		if (isStarted == true) {
			Log.w(TAG, "Attempt to start connection that is already active");
			return;
		}

		// Establish an MQTT connection
		connect();

		// Register a connectivity listener
		registerReceiver(connectivityChangedListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}


    private synchronized void stop() {
        // Do nothing, if the service is not running.
        if (isStarted == false) {
            Log.w("MessageMonitorService","Attempt to stop connection not active.");
            return;
        }

        // Save stopped state in the preferences
        setStarted(false);

        // Remove the connectivity receiver
        unregisterReceiver(connectivityChangedListener);

        // Stop the reconnect timer
        cancelReconnect();

        if (mqttConnection != null) {
            log("disconnect...");
            mqttConnection.disconnect();
            mqttConnection = null;
        }
    }

  /**
   * Spawns a thread that takes the address at currentMqttServerIndex, moves the index forward,
   * connects synchronously and subscribes to this client's topic. isStarted is set to true even
   * when the attempt fails, so that reconnectIfNecessary's isStarted check passes and stop() will
   * do its cleanup.
   */
  private synchronized void connect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //运行在子线程中的代码
                log("Connecting...");

                if (clientId == null) {
                    log("Client ID not found.");
                } else {
                    try {

                        Log.i("MessageMonitorService",
                                "clientId:" + clientId + ", currentBrokerHostName:" + ", standbyBrokerHostName:" + standbyBrokerHostName + ", brokerHostName:" + brokerHostName + ", brokerPortNum:"
                                + brokerPortNum);
                        Log.i("MessageMonitorService", "username:" + username);
                        Log.i("MessageMonitorService", "gameId:" + gameId);

                        // When the list is empty this throws IndexOutOfBoundsException, which the
                        // general catch handles by resolving the hosts again before scheduling a
                        // retry.
                        String currentMqttServer = mqttServers.get(currentMqttServerIndex);
                        Log.i("MessageMonitorService", "currentMqttServer(" + currentMqttServerIndex + "):" + currentMqttServer);
                        nextMqttToConnect();
                        // The MQTT client ID is the game ID followed by the client ID; for example
                        // gameId "7" and clientId "u1" give "7u1".
                        mqttConnection = new MqttConnection(gameId + clientId, currentMqttServer, brokerPortNum, username, password);
                        setStarted(true);

                        // Run on the connect thread after setStarted(true), so the isStarted and
                        // mqttConnection checks in subscribeToTopic both pass.
                        subscribeToTopic(topicName());
                    } catch (MqttException e) {
                        e.printStackTrace();
                        log("MqttException: " + (e.getMessage() != null ? e.getMessage() : "NULL"));
                        int reason = e.getReasonCode();
                        log("connect fail:" + reason);
                        // Set before reconnect or stop: reconnectIfNecessary needs it true to
                        // retry, and stop returns at once while it is false.
                        setStarted(true);
                        // Reason code 4 stops the service instead of retrying
                        if (reason != 4) {
                            reconnect();
                        } else {
                            stop();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        log("connect fail: " + e);
                        setStarted(true);
                        if (mqttServers.isEmpty()) {
                            setMqttServerIPs(brokerHostName, standbyBrokerHostName);
                        }
                        reconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Moves forward through the address list and wraps to 0, refreshing DNS on each wrap. Example
     * with three addresses: a connect at index 2 moves the index to 3, which equals the size, so
     * it becomes 0 and the hosts are resolved again.
     */
    private void nextMqttToConnect() {
        currentMqttServerIndex++;
        if (currentMqttServerIndex == mqttServers.size()) {
            currentMqttServerIndex = 0;
            setMqttServerIPs(brokerHostName, standbyBrokerHostName);
        }
    }

    /**
     * Without a network nothing is scheduled; the connectivity listener calls reconnectIfNecessary
     * once the network comes back.
     */
    private void reconnect() {
        if (isNetworkAvailable()) {
            this.scheduleReconnect();
        }
    }


    /**
     * Reached through the keep-alive alarm; MqttConnection.sendKeepAlive only writes a log line,
     * and broker pings come from the client's own keep-alive interval.
     */
    private synchronized void keepAlive() {
        try {
            if (isStarted == true && mqttConnection != null) {
                mqttConnection.sendKeepAlive();
            }
        } catch (MqttException e) {
            log("MqttException: " + (e.getMessage() != null ? e.getMessage() : "NULL"), e);
            // Dropping the connection and setting the field to null leaves it to a connectivity
            // change or the lost-connection callback to reconnect.
            if (mqttConnection != null) {
                mqttConnection.disconnect();
                mqttConnection = null;
                cancelReconnect();
            }
        }
    }

    /**
     * Does nothing unless a connection exists; an MQTT failure closes it and sets the field to
     * null without scheduling a retry.
     */
    private synchronized void subscribeToTopic(String topicName) {
        try {
            Log.i("MessageMonitorService", "isStarted:" + isStarted + ", " + (this.mqttConnection != null ? this.mqttConnection.toString() : "null"));
            if (isStarted == true && mqttConnection != null) {
                Log.i("MessageMonitorService", "subscribeToTopic");
                mqttConnection.subscribeToTopic(topicName);
            }
        } catch (MqttException e) {
            e.printStackTrace();
            log("MqttException: " + (e.getMessage() != null ? e.getMessage() : "NULL"), e);
            Log.i("MessageMonitorService", "MqttException: " + (e.getMessage() != null ? e.getMessage() : "NULL"));
            if (mqttConnection != null) {
                mqttConnection.disconnect();
                mqttConnection = null;
                cancelReconnect();
            }
        }
    }

    /**
     * Follows the same rules as subscribeToTopic: nothing is sent without a live connection, and a
     * failure discards the connection.
     */
    private synchronized void publishToTopic(String topicName, String message) {
        try {
            Log.i("MessageMonitorService", "isStarted:" + isStarted + ", " + (this.mqttConnection != null ? this.mqttConnection.toString() : "null"));
            if (isStarted == true && mqttConnection != null) {
                Log.i("MessageMonitorService", "publishToTopic");
                Log.i("MessageMonitorService", "publishToTopic:" + topicName);
                mqttConnection.publishToTopic(topicName, message);
            }
        } catch (MqttException e) {
            e.printStackTrace();
            log("MqttException: " + (e.getMessage() != null ? e.getMessage() : "NULL"), e);
            Log.i("MessageMonitorService", "MqttException: " + (e.getMessage() != null ? e.getMessage() : "NULL"));
            if (mqttConnection != null) {
                mqttConnection.disconnect();
                mqttConnection = null;
                cancelReconnect();
            }
        }
    }

    /**
     * Sets a repeating wall-clock alarm that wakes the device and delivers ACTION_KEEPALIVE to
     * this service every KEEP_ALIVE_INTERVAL, first firing one interval from now.
     */
    private void startKeepAlives() {
        Intent i = new Intent();
        i.setClass(this, IGGMessageMonitorService.class);
        i.setAction(ACTION_KEEPALIVE);
        PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + KEEP_ALIVE_INTERVAL, KEEP_ALIVE_INTERVAL, pi);
    }

    /**
     * Builds a PendingIntent that matches the one in startKeepAlives (same class, action and
     * request code 0), which is what lets AlarmManager find and cancel the alarm.
     */
    private void stopKeepAlives() {
        Intent i1 = new Intent();
        i1.setClass(this, IGGMessageMonitorService.class);
        i1.setAction(ACTION_KEEPALIVE);
        PendingIntent pi = PendingIntent.getService(this, 0, i1, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmMgr1 = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmMgr1.cancel(pi);
    }


    /**
     * A zero delay means the failed attempt was not the last address in the list, so the next
     * address is tried at once; after a full pass the index is back at 0 and the next round waits
     * 30 seconds. Example with addresses A and B: A fails with index 1, so B is tried at once; B
     * fails with index 0, so the retry waits 30000 ms.
     */
    public void scheduleReconnect() {
        long retryInterval = currentMqttServerIndex == 0 ? 30000L : 0;
        this.scheduleReconnectByTimer(retryInterval);
    }

    private Timer reconnectTimer = new Timer();

    /**
     * Runs reconnectIfNecessary on the Timer's thread after the delay, so the retry still depends
     * on network, started state, a null connection and being the current instance.
     */
    private void scheduleReconnectByTimer(long retryInterval) {
        reconnectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                reconnectIfNecessary();
            }
        }, retryInterval);
    }


    /**
     * Sets a one-shot wake-up alarm that delivers ACTION_RECONNECT to this service once
     * retryInterval has passed after now.
     */
    private void scheduleReconnectByAlarmManager(long retryInterval, long now) {
        Intent i = new Intent();
        i.setClass(this, IGGMessageMonitorService.class);
        i.setAction(ACTION_RECONNECT);
        PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);

        long firstTime = now + retryInterval;
        alarmMgr.set(AlarmManager.RTC_WAKEUP, firstTime, pi);
    }


    /**
     * Only the Timer is cancelled; alarms set through scheduleReconnectByAlarmManager are not
     * touched here.
     */
    public void cancelReconnect() {
        cancelReconnectForTimer();
    }

    private void cancelReconnectForTimer() {
        reconnectTimer.cancel();
        // A cancelled Timer cannot schedule again, so keep a fresh one for later reconnects
        reconnectTimer = new Timer();
    }

    private void cancelReconnectForAlarmManager() {
        Intent i = new Intent();
        i.setClass(this, IGGMessageMonitorService.class);
        i.setAction(ACTION_RECONNECT);
        PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmMgr.cancel(pi);
    }


    /**
     * Reconnects only when all four conditions hold: a network is up, the service is started, no
     * connection exists, and this instance is the one last recorded in the preferences.
     */
    private synchronized void reconnectIfNecessary() {
        if (isNetworkAvailable() && isStarted && mqttConnection == null && preferences.getString(PREF_CURRENT_SERVICE_HASH, "").equals(this.toString())) {
            log("Reconnecting...");
            connect();
        }
    }

    @SuppressWarnings("deprecation")
    private boolean isNetworkAvailable() {
        // No active network gives null, which counts as unavailable.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        if (null == info) {
            return false;
        } else {
            return info.isConnected();
        }
    }

    @SuppressWarnings("deprecation")
	private BroadcastReceiver connectivityChangedListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the network info carried in the connectivity broadcast, so the decision uses
            // the network that changed, not a fresh query.
            NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            boolean hasConnectivity = (info != null && info.isConnected()) ? true : false;

            log("Connectivity changed: connected=" + hasConnectivity);

            if (hasConnectivity) {
                reconnectIfNecessary();
            } else if (mqttConnection != null) {
                // if there no connectivity, make sure MQTT connection is destroyed
                mqttConnection.disconnect();
                // The Timer is cancelled so that a retry queued before the loss does not fire
                // while offline.
                cancelReconnect();
                mqttConnection = null;
            }
        }
    };


    /**
     * Broadcasts each message with the action "message.received." followed by the game ID, for
     * example "message.received.7" for gameId "7", and with the topic and payload as extras.
     */
    public void onRecieve(String topic, String payload) {
        IGGLogUtils.printInfo("MessageMonitorService", "topic:" + topic);
        IGGLogUtils.printInfo("MessageMonitorService", "payload:" + payload);
        Intent intent = new Intent();
        intent.setAction(ACTION_RECEIVED + "." + gameId);
        intent.putExtra(TOPIC, topic);
        intent.putExtra(PAYLOAD, payload);
        // Android 8+ delivers to manifest receivers (the game's notification) only when addressed
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Builds the subscription topic from the game and client IDs; gameId "7" and clientId "u1"
     * give "/igg/crm/7/u1".
     */
    public String topicName() {
        String topic = "/igg/crm/" + gameId + "/" + clientId;
        log("topicName:" + topic);
        return topic;
    }


    /**
     * Replaces the address list in place; a host that does not resolve adds nothing, so the list
     * may end up empty.
     */
    private void setMqttServerIPs(String brokerHostName, String standbyBrokerHostName) {
        List<String> brokerIPs = getAllByName(brokerHostName);
        List<String> standbyBrokerIPs = getAllByName(standbyBrokerHostName);
        mqttServers.clear();
        if (brokerIPs != null) {
            mqttServers.addAll(brokerIPs);
        }
        if (standbyBrokerIPs != null) {
            mqttServers.addAll(standbyBrokerIPs);
        }

    }

    /**
     * Returns every address the host resolves to as text, or an empty list when resolution fails,
     * never null.
     */
    private List<String> getAllByName(String hostName) {
        List<String> tmpIpList = new ArrayList<>();
        try {
            InetAddress[] addrs = InetAddress.getAllByName(hostName);
            for (InetAddress addr : addrs) {
                String ip = addr.getHostAddress();
                Log.d("MessageMonitorService", "IP(form " + hostName + "):" + ip);
                tmpIpList.add(ip);
            }
        } catch (UnknownHostException e) {
            Log.e("MessageMonitorService", "", e);
        }
        return tmpIpList;
    }




    /**
     * Wraps a single Paho client connected to one address and receives its callbacks; the
     * constructor connects at once and throws on failure, so a built instance has always connected
     * at least once.
     */
    private class MqttConnection implements MqttCallback {
        String clientId;
        MqttClient client = null;



        public MqttConnection(String clientId, String brokerHostName, int brokerPortNum, String username, String password) throws MqttException {
            // Create connection spec
            String mqttConnSpec = "tcp://" + brokerHostName + ":" + brokerPortNum;
            this.clientId = clientId;
            // Create the client and connect
            client = new MqttClient(mqttConnSpec, clientId, new MemoryPersistence());
            client.setCallback(this);

            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(username);
            options.setPassword(password.toCharArray());
            options.setCleanSession(MQTT_CLEAN_START);
            options.setKeepAliveInterval(MQTT_KEEP_ALIVE);
            // Blocks until the broker accepts or rejects the connection; a rejection is thrown as
            // MqttException to connect.
            client.connect(options);

            // Writes the outer service's startTime, recording when the latest connection was made.
            startTime = System.currentTimeMillis();
            // The keep-alive alarm is tied to the connection's lifetime: set here once connected
            // and cancelled in disconnect and connectionLost.
            startKeepAlives();
        }

        public void disconnect() {
            try {
                stopKeepAlives();
                // A quiesce timeout of zero closes the connection without waiting for in-flight
                // work; any error is only logged, so callers can always set the reference to null
                // afterwards.
                client.disconnect(0);
            } catch (Exception e) {
                log("MqttException" + (e.getMessage() != null ? e.getMessage() : " NULL"), e);
            }
        }

        private void subscribeToTopic(String topicName) throws MqttException {
            if ((client == null) || (client.isConnected() == false)) {
                // quick sanity check - don't try and subscribe if we
                // don't have a connection

                log("Connection error" + "No connection");
                Log.i("MessageMonitorService", "Connection error" + "No connection");
            } else {

                Log.i("MessageMonitorService", "topicName:" + topicName);
                String[] topics = { topicName };
                // The QoS array has one entry per topic, so the single topic is subscribed with
                // QoS 1.
                client.subscribe(topics, MQTT_QUALITIES_OF_SERVICE);
            }
        }

        // Publishing does nothing
        private void publishToTopic(String topicName, String message) throws MqttException {
        }

        public void sendKeepAlive() throws MqttException {
            log("Sending keep alive");
        }

        @Override
        public void connectionLost(Throwable cause) {
            // Paho runs this callback on its own thread when the connection drops without a call
            // to disconnect.
            log("Loss of connection" + "connection downed" + IGGMessageMonitorService.this.toString());
            cause.printStackTrace();
            // A connection owned by an instance that is no longer the recorded one stops here, so
            // only the current instance reconnects.
            if (preferences.getString(PREF_CURRENT_SERVICE_HASH, "").equals(IGGMessageMonitorService.this.toString()) == false) {
                log("duplication service ");
                return;
            }
            stopKeepAlives();
            // Setting the field to null is what lets reconnectIfNecessary's null check pass.
            mqttConnection = null;
            reconnectIfNecessary();
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            // MqttMessage.toString returns the payload bytes decoded as a string.
            IGGMessageMonitorService.this.onRecieve(topic, message.toString());
        }
    }
}
