/*
 * Callback for code that reports a changed value as an int.
 */
package cz.dratemex.ihcmarf.view;

public interface OnIntValueListener {
	void onIntValueChanged(int value);
}
