/*
 * Repeats a held picker step: while picker.pressed stays true, each run steps toward touchedId and
 * posts repeatRunnable again after 300 ms.
 */
package cz.dratemex.ihcmarf.view;

class PickerRepeater implements Runnable
{
	final NumberPicker picker;

	PickerRepeater(NumberPicker widget)
	{
		picker = widget;
	}

	public void run()
	{
		if(picker.pressed)
		{
			picker.step(picker.touchedId);
			picker.handler.postDelayed(picker.repeatRunnable, 300);
		}
	}
}
