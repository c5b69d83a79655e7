/*
 * Inflates the alarm layout and schedules an ImageAnimationRunnable, built with this fragment and
 * the new view, on a Handler bound to the creating thread.
 */
package cz.dratemex.ihcmarf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.dratemex.ihc_marfpromo.R;

public class AlarmFragment extends BaseModuleFragment {

	Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_alarm, container, false);
		handler = new Handler();
		ImageAnimationRunnable r = new ImageAnimationRunnable(this, v);
		// The runnable runs 75 ms after posting, once the view has been returned and attached.
		handler.postDelayed(r, 75);
		return v;
	}

}
