/*
 * Hands each received broadcast to RefreshFinishedTask on the owning activity's UI thread.
 */
package cz.dratemex.ihcmarf.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;

public class RefreshReceiver extends BroadcastReceiver {

    /**
     * Both fields must be set before a broadcast arrives, since onReceive and the task dereference
     * them.
     */
    SwipeRefreshLayout refreshLayout;
    Activity activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.runOnUiThread(new RefreshFinishedTask(this, intent));
    }
}
