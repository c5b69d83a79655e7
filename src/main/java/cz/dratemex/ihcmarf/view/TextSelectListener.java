/*
 * Callback for handing a chosen text string to a listener.
 */
package cz.dratemex.ihcmarf.view;

public interface TextSelectListener
{
	public abstract void onTextSelected(String text);
}
