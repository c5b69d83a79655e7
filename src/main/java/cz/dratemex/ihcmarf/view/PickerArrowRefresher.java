/*
 * Runnable that resets the image of a NumberPicker arrow button: the top buttons for hour, minute
 * and seconds get the upward arrow drawable, and every other button gets the plain arrow.
 */
package cz.dratemex.ihcmarf.view;

import android.view.View;
import android.widget.ImageButton;

import cz.dratemex.ihc_marfpromo.R;

class PickerArrowRefresher implements Runnable
{
	final NumberPicker picker;
	final View button;

	PickerArrowRefresher(NumberPicker widget, View view)
	{
		picker = widget;
		button = view;
	}

	public void run()
	{

		// The view must be an ImageButton, since both branches cast it before setting the image.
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
