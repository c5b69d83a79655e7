/*
 * Self-rescheduling Runnable on ActivityPromo's handler: each run starts a ConnectionCheckTask2
 * against the promo server address plus "/api", then reposts itself.
 */
package cz.dratemex.ihcmarf.activity;

import android.os.AsyncTask;

import cz.dratemex.ihc_marfpromo.R;

class PromoPinger implements Runnable
{
	final ActivityPromo activity;
	
	PromoPinger(final ActivityPromo promo) {
		super();
		this.activity = promo;
	}
	
	@Override
	public void run() {
		// The thread-pool executor lets a check start even while an earlier one is still running.
		new ConnectionCheckTask2(this.activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { this.activity.getString(R.string.promoElanIP) + "/api" });
		// repeat the check every 30 seconds
		this.activity.handler.postDelayed(this, 30000L);
	}
}
