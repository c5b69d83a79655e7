/*
 * Runnable that sets a NumberPicker arrow button's image, with the same switch as
 * PickerArrowRefresher: hour, minute and seconds top buttons get the upward arrow, all others the
 * plain one.
 */
package cz.dratemex.ihcmarf.view;

import android.view.View;
import android.widget.ImageButton;

import cz.dratemex.ihc_marfpromo.R;

class PickerArrowUpdater implements Runnable
{
	final NumberPicker picker;
	final View button;

	PickerArrowUpdater(NumberPicker widget, View view)
	{
		picker = widget;
		button = view;
	}

	public void run()
	{

		// Both branches cast the view to ImageButton, so it must be one.
		switch(button.getId())
		{
			case R.id.pickerHourTop:
			case R.id.pickerMinuteTop:
			case R.id.pickerSecondsTop:
				((ImageButton) button).setImageResource(R.drawable.sipka_modra_nahoru);
				break;

			default:
				((ImageButton) button).setImageResource(R.drawable.sipka_modra);
				break;
		}

	}
}
