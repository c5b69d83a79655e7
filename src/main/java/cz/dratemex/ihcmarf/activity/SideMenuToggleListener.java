/*
 * Toggles RoomMainActivity's side menu on each click of the menu button, with GONE as the closed
 * state. Opening shows the menu with the slide-in animation and hides the left control slot.
 * Closing plays the slide-out animation, hides the menu and shows the slot again.
 */
package cz.dratemex.ihcmarf.activity;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cz.dratemex.ihc_marfpromo.R;

class SideMenuToggleListener implements View.OnClickListener
{
	final RoomMainActivity activity;
	final Animation slideInAnimation;
	final ImageView menuButton;
	final RelativeLayout.LayoutParams menuParams;
	final Animation slideOutAnimation;
	
	SideMenuToggleListener(final RoomMainActivity roomActivity, final Animation anim, final ImageView iv, final RelativeLayout.LayoutParams params, final Animation slideOut) {
		super();
		this.activity = roomActivity;
		this.slideInAnimation = anim;
		this.menuButton = iv;
		this.menuParams = params;
		this.slideOutAnimation = slideOut;
	}
	
	@Override
	public void onClick(final View v) {
		// 8 is View.GONE, 0 is VISIBLE and 4 is INVISIBLE; INVISIBLE hides the left slot but keeps
		// its space in the layout.
		if (this.activity.sideMenu.getVisibility() == 8) {
			this.activity.sideMenu.setVisibility(0);
			this.activity.sideMenu.startAnimation(this.slideInAnimation);
			this.menuButton.bringToFront();
			this.activity.findViewById(R.id.test).bringToFront();
			this.activity.findViewById(R.id.controlBoxLeft).setVisibility(4);
			// 9 is RelativeLayout.ALIGN_PARENT_LEFT, and the rule is added to these shared params
			// on every open.
			this.menuParams.addRule(9);
		}
		else {
			this.activity.sideMenu.startAnimation(this.slideOutAnimation);
			this.activity.sideMenu.setVisibility(8);
			this.activity.findViewById(R.id.controlBoxLeft).setVisibility(0);
		}
	}
}
