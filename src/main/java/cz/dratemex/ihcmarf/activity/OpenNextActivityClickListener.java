/*
 * On click, opens the license screen, building the intent from the application context rather than
 * from the activity itself.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.Intent;
import android.view.View;

class OpenNextActivityClickListener implements View.OnClickListener {
    final OtherSettingsActivity activity;

    OpenNextActivityClickListener(OtherSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity.getApplicationContext(), LicenseActivity.class));
    }
}
