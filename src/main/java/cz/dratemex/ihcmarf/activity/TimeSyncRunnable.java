/*
 * Builds one JSON body with the current time and sends it to every selected controller that has a
 * configuration URL, using RequestSender.INSTANCE as both the success and the error listener.
 */
package cz.dratemex.ihcmarf.activity;

import android.os.Handler;

import cz.dratemex.ihcmarf.model.Elan;
import cz.dratemex.ihcmarf.network.RequestSender;
import cz.dratemex.ihcmarf.provider.ElanTable;
import cz.mitalor.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sets the clock of each selected controller to the phone's local time: a PUT of {"time": ...}
 * to the controller's configuration URL.
 */
class TimeSyncRunnable implements Runnable {
	final MainActivity activity;
	final Handler handler;

	TimeSyncRunnable(MainActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public void run() {
		JSONObject json = new JSONObject();
		try {
			// The time is formatted in the phone's default time zone with no offset in the text;
			// Locale.US keeps the digits ASCII whatever the device language.
			json.put("time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
		} catch (JSONException e) {
			Logger.error(getClass(), e.getMessage(), e);
			// If the body can't be built, nothing is sent to any controller.
			return;
		}
		for (Object selected : ElanTable.getSelected()) {
			Elan elan = (Elan) selected;
			// A controller whose configuration has not been loaded yet has no URL to send to.
			if (elan.configurationUrl != null) {
				RequestSender.INSTANCE.sendJson(2, json, elan.configurationUrl, RequestSender.INSTANCE, RequestSender.INSTANCE);
			}
		}
	}
}
