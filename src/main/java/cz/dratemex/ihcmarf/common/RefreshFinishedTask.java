/*
 * Runs on the UI thread after a refresh broadcast, stopping the swipe-refresh spinner and
 * reporting failure with a toast.
 */
package cz.dratemex.ihcmarf.common;

import android.content.Intent;
import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;

class RefreshFinishedTask implements Runnable {

    final RefreshReceiver receiver;
    final Intent intent;

	RefreshFinishedTask(RefreshReceiver broadcastReceiver, Intent aIntent)
    {
        receiver = broadcastReceiver;
        intent = aIntent;
    }

    @Override
    public void run()
    {
        receiver.refreshLayout.setRefreshing(false);
        // The spinner is already stopped above, so it stops whatever the outcome; a null intent or
        // any other action counts as an error.
        if (intent == null ||
                !intent.getAction().equals("loadingFinished"))
        {
            Toast.makeText(receiver.activity, R.string.unexpectedError, Toast.LENGTH_LONG).show();
        }
    }
}
