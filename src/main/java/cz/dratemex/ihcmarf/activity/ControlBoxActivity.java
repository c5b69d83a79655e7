/*
 * Base activity that configures a two-slot control bar, where the left and right slots each have a
 * text, an image and a clickable container. Subclasses call these setup methods after
 * setContentView so that the IDs resolve. Clicks then reach the subclass's own onClick, except on
 * a help slot, which opens the manual through HelpClickListener.
 */
package cz.dratemex.ihcmarf.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;

public abstract class ControlBoxActivity extends android.support.v4.app.FragmentActivity implements View.OnClickListener
{
	/**
	 * true targets the left slot and false the right one; the slot gets the help label and icon
	 * and its own listener instead of this activity.
	 */
	protected void setupHelpButton(final boolean whichOne) {
		((TextView)this.findViewById(whichOne ? R.id.controlBoxLeftText : R.id.controlBoxRightText)).setText(this.getString(R.string.help));
		((ImageView)this.findViewById(whichOne ? R.id.controlBoxLeftImage : R.id.controlBoxRightImage)).setImageResource(R.drawable.help_btn);
		this.findViewById(whichOne ? R.id.controlBoxLeft : R.id.controlBoxRight).setOnClickListener(new HelpClickListener(this));
	}
	
	protected void setupSaveButton() {
		((TextView)this.findViewById(R.id.controlBoxRightText)).setText(this.getString(R.string.save));
		((ImageView)this.findViewById(R.id.controlBoxRightImage)).setImageResource(R.drawable.next_btn);
		this.findViewById(R.id.controlBoxRight).setOnClickListener(this);
	}
	
	/**
	 * Uses the same right slot as setupSaveButton, with the add text and a different icon; the
	 * last setup call made on a slot wins.
	 */
	protected void setupAddButton() {
		((TextView)this.findViewById(R.id.controlBoxRightText)).setText(this.getString(R.string.add));
		((ImageView)this.findViewById(R.id.controlBoxRightImage)).setImageResource(R.drawable.ulozit_btn);
		this.findViewById(R.id.controlBoxRight).setOnClickListener(this);
	}
	
	protected void setRightButton(final int text) {
		((TextView)this.findViewById(R.id.controlBoxRightText)).setText(this.getString(text));
		((ImageView)this.findViewById(R.id.controlBoxRightImage)).setImageResource(R.drawable.next_btn);
		this.findViewById(R.id.controlBoxRight).setOnClickListener(this);
	}
	
	/**
	 * text is a string resource ID; clicks reach this activity's onClick with the controlBoxLeft
	 * ID.
	 */
	protected void setLeftBackButton(final int text) {
		((TextView)this.findViewById(R.id.controlBoxLeftText)).setText(this.getString(text));
		((ImageView)this.findViewById(R.id.controlBoxLeftImage)).setImageResource(R.drawable.back_btn);
		this.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
	}
	
	/**
	 * Like setLeftBackButton, but it takes literal text instead of a resource ID.
	 */
	protected void setLeftButtonText(final String text) {
		((TextView)this.findViewById(R.id.controlBoxLeftText)).setText(text);
		((ImageView)this.findViewById(R.id.controlBoxLeftImage)).setImageResource(R.drawable.back_btn);
		this.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
	}
}
