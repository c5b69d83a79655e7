/*
 * On click, toggles a checkable row and stores its new state as a boolean preference under the key
 * held in the favouritesAfterStartKey string resource.
 */
package cz.dratemex.ihcmarf.activity;

import android.view.View;
import android.widget.CheckedTextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.AppPreferences;

class FavouritesClickListener implements View.OnClickListener {
    final OtherSettingsActivity activity;
    final CheckedTextView checkedView;

    FavouritesClickListener(OtherSettingsActivity activity, CheckedTextView checkedView) {
        this.activity = activity;
        this.checkedView = checkedView;
    }

    @Override
    public void onClick(View v) {
        // The view is flipped first, so the value saved below is the state after the click.
        checkedView.setChecked(!checkedView.isChecked());
        AppPreferences.INSTANCE.putBoolean(activity.getString(R.string.favouritesAfterStartKey), Boolean.valueOf(checkedView.isChecked()));
    }
}
