/*
 * Shows the license layout with a back button, and any click routed to onClick closes the
 * activity.
 */
package cz.dratemex.ihcmarf.activity;

import android.os.Bundle;
import android.view.View;

import cz.dratemex.ihc_marfpromo.R;

public class LicenseActivity extends BackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license);

                setLeftBackButton(R.string.back);
	}

    @Override
    public void onClick(View v) {
        finish();
    }

}
