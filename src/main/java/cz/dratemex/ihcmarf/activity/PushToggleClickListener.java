/*
 * On click, toggles a checkable row and registers or unregisters push notifications to match its
 * new state, passing the application context.
 */
package cz.dratemex.ihcmarf.activity;

import android.view.View;
import android.widget.CheckedTextView;

import cz.mitalor.pushnotifications.PushRegistration;

class PushToggleClickListener implements View.OnClickListener {
    final OtherSettingsActivity activity;
    final CheckedTextView checkedView;
    final PushRegistration pushManager;

    PushToggleClickListener(OtherSettingsActivity activity, CheckedTextView checkedView, PushRegistration pushManager) {
        this.activity = activity;
        this.checkedView = checkedView;
        this.pushManager = pushManager;
    }

    @Override
    public void onClick(View v) {
        // The check state is flipped before it is read, so a row that is checked after the click
        // means register and an unchecked one means unregister.
        checkedView.setChecked(!checkedView.isChecked());
        if (checkedView.isChecked()) {
            pushManager.register(activity.getApplicationContext());
        } else {
            pushManager.unregister(activity.getApplicationContext());
        }
    }
}
