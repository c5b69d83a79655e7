/*
 * Finishes the screen on a left-box click; right-box clicks do nothing unless a subclass overrides
 * onClick.
 */
package cz.dratemex.ihcmarf.activity;

import android.view.View;

import cz.dratemex.ihc_marfpromo.R;

/**
 * A screen whose left box closes it.
 */
public abstract class BackActivity extends BaseActivity
{
	@Override
	public void onClick(final View v) {
		if (v.getId() == R.id.controlBoxLeft) {
			this.finish();
		}
	}
}
