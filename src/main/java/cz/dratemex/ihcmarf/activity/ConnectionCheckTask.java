/*
 * Runs MainActivity.checkConnection on a worker thread and reports the outcome through a
 * broadcast: connecting before the check, then connected or failure after it. The steps before and
 * after the check run on the UI thread.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.Intent;
import android.os.AsyncTask;

import cz.dratemex.ihcmarf.model.Elan;

/**
 * Checks the controller connection off the UI thread and broadcasts the result as
 * <pkg>ELAN_CONNECTION_CHANGED with the CONNECTION_STATE extra.
 */
class ConnectionCheckTask extends AsyncTask<Elan, Void, Boolean>
{
	/**
	 * Does the check and is also the Context that sends the broadcasts.
	 */
	final MainActivity activity;
	
	ConnectionCheckTask(final MainActivity main) {
		super();
		this.activity = main;
	}
	
	/**
	 * Connecting turns the icon red unless the result arrives within 2 s.
	 */
	@Override
	protected void onPreExecute() {
		this.broadcast(ConnectionStateEvent.CONNECTION_EVENT_CONNECTING);
	}
	
	@Override
	protected Boolean doInBackground(final Elan... params) {
		// execute must be given at least one Elan; only the first one is checked.
		return this.activity.checkConnection(params[0]);
	}
	
	@Override
	protected void onPostExecute(final Boolean result) {
		this.broadcast(result.booleanValue() ? ConnectionStateEvent.CONNECTION_EVENT_CONNECTED : ConnectionStateEvent.CONNECTION_EVENT_FAILURE);
	}
	
	private void broadcast(final ConnectionStateEvent event) {
		this.activity.sendBroadcast(new Intent(this.activity.getPackageName() + "ELAN_CONNECTION_CHANGED").putExtra("CONNECTION_STATE", event));
	}
}
