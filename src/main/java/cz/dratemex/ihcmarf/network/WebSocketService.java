/*
 * Background service that keeps a WebSocket open to the configured server and turns each incoming
 * URL into a RequestService call. onCreate sets up handlers and calls connect, which reads the URL
 * and device list (the promo list when isPromo is true). connect stops the service when both are
 * empty and otherwise starts WebSocketConnectTask. onOpen and onClose broadcast the connection
 * state. A close that is not caused by onDestroy schedules a reconnect with growing delays, and
 * onDestroy sets stopped, drops pending reconnects and starts WebSocketDisconnectTask.
 */
package cz.dratemex.ihcmarf.network;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import cz.dratemex.ihcmarf.activity.ConnectionStateEvent;
import cz.dratemex.ihcmarf.common.AppPreferences;
import cz.dratemex.ihcmarf.provider.ElanTable;
import cz.mitalor.log.Logger;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class WebSocketService extends Service implements de.roderick.weberknecht.WebSocketEventHandler {

	de.roderick.weberknecht.WebSocket socket;
	private boolean started = false;
	private int retryCount;
	private Handler reconnectHandler;
	private String wsUrl;

	int connectionState = 0;

	List deviceList = new ArrayList<>();
	List pendingList = new ArrayList<String>();
	boolean stopped;
	private Handler workHandler;
	private boolean promo;

	@Override
	public void onCreate() {
		super.onCreate();
		reconnectHandler = new Handler();
		workHandler = new Handler();
		connect();
	}

	final void connect() {
		wsUrl = AppPreferences.INSTANCE.getString("WS_URL");
		deviceList = ElanTable.getSelected();

		// Promo mode is on only when the stored text equals "true", ignoring case.
		if (AppPreferences.INSTANCE.getString("isPromo").equalsIgnoreCase("true")) {
			promo = true;
		} else {
			promo = false;
		}

		if (promo == true) {
			deviceList = ElanTable.getPromoElanList();
		}

		Logger.log(getClass(), wsUrl);
		// The service stops only when both the URL and the device list are empty; either one alone
		// is enough to try a connection.
		if (TextUtils.isEmpty(wsUrl) && deviceList.isEmpty()) {
			stopSelf();
		} else {
			new WebSocketConnectTask(this).execute();
		}
	}

	@Override
	public void onDestroy() {
		// stopped is set before disconnecting so that the onClose fired by the disconnect does not
		// schedule a reconnect.
		stopped = true;
		reconnectHandler.removeCallbacksAndMessages(null);
		new WebSocketDisconnectTask(this).execute();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onOpen() {
		Logger.log(getClass(), "--open");
		sendBroadcast(new Intent(getPackageName() + "ELAN_CONNECTION_CHANGED").putExtra(
				"CONNECTION_STATE", ConnectionStateEvent.CONNECTION_EVENT_CONNECTED));
		// Resetting the counter makes the next reconnect after a later close start again at about
		// one second.
		retryCount = 0;
	}

	@Override
	public void onMessage(final de.roderick.weberknecht.WebSocketMessage message) {
		Logger.log(getClass(), "Message " + message.getText());
		// ignore messages that are not valid URIs
		try {
			URI.create(message.getText());
		} catch (IllegalArgumentException ignored) {
			return;
		}

		// A URL with "/api/devices" but no slash after it requests the device list, a URL
		// containing "/api/devices/" followed by an id requests one device, and any other valid
		// URI requests the configuration.
		if (message.getText().contains("/api/devices") && !message.getText().contains("/api/devices/")) {
			startService(new Intent(this, RequestService.class).putExtra("requestType", RequestType.devices)
					.putExtra("url", message.getText()));
			Log.w("-", " ----- RequestType.DEVICES ----- ");
		} else if (message.getText().contains("/api/devices/")) {
			startService(new Intent(this, RequestService.class).putExtra("requestType", RequestType.device)
					.putExtra("url", message.getText()));
			Log.w("-", " ----- RequestType.DEVICE ----- ");
		} else {
			startService(new Intent(this, RequestService.class).putExtra("requestType", RequestType.configuration)
					.putExtra("url", message.getText()));
			Log.w("-", " ----- RequestType.CONFIGURATION ----- ");
		}
	}

	@Override
	public void onClose() {
		Logger.log(getClass(), "--close");
		sendBroadcast(new Intent(getPackageName() + "ELAN_CONNECTION_CHANGED").putExtra(
				"CONNECTION_STATE", ConnectionStateEvent.CONNECTION_EVENT_FAILURE));

		if (!stopped) {
			this.scheduleReconnect();
		}
	}

	private void scheduleReconnect() {
		// exponential backoff with random jitter, capped at five minutes
		long timeout = (long) (Math.pow(2, retryCount) * 1000 + Math.random() * 1000 + 1);
		// Worked values: retryCount 0 gives 1001 to 2000 ms, and 3 gives 8001 to 9000 ms. From
		// retryCount 9 (512000 ms) on, the delay is capped at 300000 ms.
		if (timeout > 300000L) {
			timeout = 300000L;
		}

		reconnectHandler.postDelayed(new WebSocketReconnectRunnable(this), timeout);
		// The counter rises after each scheduled attempt, so each further close doubles the base
		// delay until the cap.
		retryCount++;
	}
}
