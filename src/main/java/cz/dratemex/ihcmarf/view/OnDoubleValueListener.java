/*
 * Callback for code that reports a changed value as a double.
 */
package cz.dratemex.ihcmarf.view;

public interface OnDoubleValueListener {
	void onDoubleValueChanged(double value);
}
