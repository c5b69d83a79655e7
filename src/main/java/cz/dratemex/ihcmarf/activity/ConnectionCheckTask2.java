/*
 * Runs ActivityPromo's connection check on the first string parameter off the UI thread, then back
 * on the UI thread shows the warning layout on failure, or hides it and starts installation.
 */
package cz.dratemex.ihcmarf.activity;

import android.os.AsyncTask;

class ConnectionCheckTask2 extends AsyncTask
{
	final ActivityPromo activity;
	
	ConnectionCheckTask2(final ActivityPromo promo) {
		super();
		this.activity = promo;
	}
	
	@Override
	protected Object doInBackground(final Object... params) {
		return this.checkConnection((String[])params);
	}
	
	@Override
	protected void onPostExecute(final Object result) {
		this.showResult((String)result);
	}
	
	protected String checkConnection(final String... params) {
		// Only params[0] is used, so a call with no arguments throws before the check runs.
		return this.activity.checkConnection(params[0]).booleanValue() ? "ok" : "fail";
	}
	
	protected void showResult(final String result) {
		if (result.equalsIgnoreCase("fail")) {
			this.activity.warningLayout.setVisibility(0);
		}
		else {
			this.activity.warningLayout.setVisibility(8);
			this.activity.startInstall();
		}
	}
}
