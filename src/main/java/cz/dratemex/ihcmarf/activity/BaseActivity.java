/*
 * Wires a screen's left and right control boxes to the activity's own onClick each time a content
 * view is set, then offers setters that change a box's label and icon. Every setter except the
 * help one also sets the activity back as the box's click listener, so clicks reach onClick again.
 * The help setter instead installs its own listener that opens the manual. The setters look the
 * boxes up in the current layout, so they must run after setContentView.
 */
package cz.dratemex.ihcmarf.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.ManualOpener;

/**
 * Base for screens with a left and a right control box. Clicks on either box reach the
 * subclass's onClick, which switches on R.id.controlBoxLeft and R.id.controlBoxRight.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener
{
	/**
	 * Each new content view gets its control boxes wired to onClick; the setup methods below
	 * then change their text and icon.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// Runs on every setContentView, so a new layout's boxes are wired again and any earlier
		// help listener is replaced.
		this.initControlBox();
	}
	
	/**
	 * Routes clicks on the boxes that the layout has to onClick.
	 */
	protected void initControlBox() {
		// A missing box is skipped, so layouts with one box or none still work.
		View left = this.findViewById(R.id.controlBoxLeft);
		if (left != null) {
			left.setOnClickListener(this);
		}
		View right = this.findViewById(R.id.controlBoxRight);
		if (right != null) {
			right.setOnClickListener(this);
		}
	}
	
	protected void setHeaderTitle(final int title) {
		this.setTitle(title);
	}
	
	/**
	 * true configures the left box and false the right. Its click opens the manual instead of
	 * reaching onClick.
	 */
	protected void setupHelpButton(final boolean whichOne) {
		((TextView)this.findViewById(whichOne ? R.id.controlBoxLeftText : R.id.controlBoxRightText)).setText(this.getString(R.string.help));
		((ImageView)this.findViewById(whichOne ? R.id.controlBoxLeftImage : R.id.controlBoxRightImage)).setImageResource(R.drawable.help_btn);
		// This replaces the box's listener; a later setter for the same side, or a new content
		// view, puts the activity back as listener.
		this.findViewById(whichOne ? R.id.controlBoxLeft : R.id.controlBoxRight).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				ManualOpener.INSTANCE.openManual(BaseActivity.this);
			}
		});
	}
	
	protected void setupSaveButton() {
		this.setRightBox(R.string.save, R.drawable.next_btn);
	}
	
	/**
	 * Same wiring as save, but with the ulozit_btn icon and the "add" text.
	 */
	protected void setupAddButton() {
		this.setRightBox(R.string.add, R.drawable.ulozit_btn);
	}
	
	protected void setRightButton(final int text) {
		this.setRightBox(text, R.drawable.next_btn);
	}
	
	/**
	 * Changes only the right box's text; its icon stays.
	 */
	protected void setRightButtonText(final int text) {
		((TextView)this.findViewById(R.id.controlBoxRightText)).setText(this.getString(text));
		this.findViewById(R.id.controlBoxRight).setOnClickListener(this);
	}
	
	protected void setLeftBackButton(final int text) {
		// Has the same effect as setLeftButtonText with an id: both resolve the string and set the
		// back_btn icon.
		this.setLeftButtonText(this.getString(text));
	}
	
	protected void setLeftButtonText(final int text) {
		this.setLeftButtonText(this.getString(text));
	}
	
	/**
	 * Clicks reach onClick, which must handle R.id.controlBoxLeft.
	 */
	protected void setLeftButtonText(final String text) {
		((TextView)this.findViewById(R.id.controlBoxLeftText)).setText(text);
		((ImageView)this.findViewById(R.id.controlBoxLeftImage)).setImageResource(R.drawable.back_btn);
		this.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
	}
	
	/**
	 * Unlike initControlBox, this needs the layout to contain the right box together with its text
	 * and image views.
	 */
	private void setRightBox(final int text, final int icon) {
		((TextView)this.findViewById(R.id.controlBoxRightText)).setText(this.getString(text));
		((ImageView)this.findViewById(R.id.controlBoxRightImage)).setImageResource(icon);
		this.findViewById(R.id.controlBoxRight).setOnClickListener(this);
	}
}
