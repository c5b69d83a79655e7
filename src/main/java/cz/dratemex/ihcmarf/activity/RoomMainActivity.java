/*
 * Main room browser: a pager over all rooms, with a dot indicator, the names of the neighbouring
 * rooms, a slide-in side menu and optional voice control. onCreate picks the starting page by
 * matching the intent's "actualRoom" label against RoomTable's rooms. It then hands the label
 * views and dots to RoomPageChangeListener. When the voice preference is on, onResume starts
 * VoicePopUp and registers VoiceResultReceiver, which feeds recognition results into
 * handleVoiceCommands; onPause undoes both. handleVoiceCommands parses on/off keywords and
 * switches the first device whose label matches each spoken name.
 */
package cz.dratemex.ihcmarf.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.AppPreferences;
import cz.dratemex.ihcmarf.common.ManualOpener;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.Room;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.dratemex.ihcmarf.provider.RoomTable;
import cz.dratemex.ihcmarf.view.CustomViewPager;
import cz.dratemex.ihcmarf.view.RoomFragmentAdapter;
import cz.dratemex.ihcmarf.voice.VoicePopUp;
import cz.mitalor.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RoomMainActivity extends BaseConnectedActivity implements View.OnClickListener
{
	public CustomViewPager pager;
	/**
	 * currentIndex is an index into this list, and it is also used as the starting pager page.
	 */
	List rooms;
	private int currentIndex;
	private String actualRoom;
	private String actualRoomId;
	private RoomFragmentAdapter pagerAdapter;
	LinearLayout sideMenu;
	LinearLayout slideDots;
	private RelativeLayout.LayoutParams sideMenuParams;
	private BroadcastReceiver voiceReceiver;
	
	public RoomMainActivity() {
		super();
		// Created once, in the constructor, so that the same instance is registered in onResume
		// and unregistered in onPause.
		voiceReceiver = new VoiceResultReceiver(this);
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_room_main);
		// The left slot gets the literal text "Menu" with the back icon; its clicks reach onClick
		// as controlBoxLeft.
		this.setLeftButtonText("Menu");
		this.setupSideMenu();
		this.findViewById(R.id.signOutBtn).setOnClickListener(this);
		this.findViewById(R.id.helpBtn).setOnClickListener(this);
		this.findViewById(R.id.settingsBtn).setOnClickListener(this);
		this.findViewById(R.id.eshopBtn).setOnClickListener(this);
		this.findViewById(R.id.historyBtn).setOnClickListener(this);
		this.rooms = RoomTable.getRooms();
		final Intent in = this.getIntent();
		this.actualRoom = in.getStringExtra("actualRoom");
		this.actualRoomId = in.getStringExtra("actualRoomId");
		// If several rooms share the label, the last one wins. If none matches, including when the
		// extra is null and equals returns false for every room, currentIndex stays 0.
		for (int i = 0; i < this.rooms.size(); ++i) {
			if (((Room)this.rooms.get(i)).label.equals(this.actualRoom)) {
				this.currentIndex = i;
			}
		}
		this.sideMenuParams = new RelativeLayout.LayoutParams(-2, -2);
		this.pagerAdapter = new RoomFragmentAdapter(this.getSupportFragmentManager());
		(this.pager = (CustomViewPager)this.findViewById(R.id.fragmentPager)).setAdapter(this.pagerAdapter);
		this.pager.setCurrentItem(this.currentIndex);
		this.slideDots = (LinearLayout)this.findViewById(R.id.slideTecky);
		// one page indicator dot per room, tagged with its page index
		final List dots = new ArrayList();
		// Tags run in reverse: with 3 rooms, dots 0, 1 and 2 get tags 2, 1 and 0. Because each dot
		// is inserted at position 0 below, the row ends up ordered as tags 0, 1, 2 from left to
		// right, so child i carries page index i.
		for (int n = 0; n <= this.rooms.size() - 1; ++n) {
			dots.add(new ImageView(this));
			((ImageView)dots.get(n)).setTag(Integer.valueOf(this.rooms.size() - 1 - n));
		}
		// Each dot is 50 pixels wide and wraps its height.
		final LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(50, -2);
		final Iterator iterator = dots.iterator();
		while (iterator.hasNext()) {
			final ImageView dot = (ImageView)iterator.next();
			// The tag is an Integer and equals autoboxes currentIndex, so only the dot whose tag
			// equals the starting page is lit.
			if (dot.getTag().equals(this.currentIndex)) {
				dot.setImageResource(R.drawable.tecky_stranky_on);
			}
			else {
				dot.setImageResource(R.drawable.tecky_stranky_off);
			}
			this.slideDots.addView(dot, 0, dotParams);
		}
		final TextView currentText = (TextView)this.findViewById(R.id.actual);
		final TextView prevText = (TextView)this.findViewById(R.id.nextLeft);
		final TextView nextText = (TextView)this.findViewById(R.id.nextRight);
		// The three header labels show the current, previous and next room names in upper case; on
		// the first or last page the missing neighbour is left blank.
		currentText.setText(((Room)this.rooms.get(this.currentIndex)).label.toUpperCase());
		if (this.currentIndex > 0) {
			prevText.setText(((Room)this.rooms.get(this.currentIndex - 1)).label.toUpperCase());
		}
		else {
			prevText.setText("");
		}
		if (this.currentIndex < this.rooms.size() - 1) {
			nextText.setText(((Room)this.rooms.get(this.currentIndex + 1)).label.toUpperCase());
		}
		else {
			nextText.setText("");
		}
		this.pager.setOnPageChangeListener(new RoomPageChangeListener(this, currentText, dots, dotParams, prevText, nextText));
		// The neighbour labels are set again through fresh lookups, with the same values as above;
		// the current label is then taken from the intent's actualRoom rather than from the list
		// entry.
		if (this.currentIndex > 0) {
			((TextView)this.findViewById(R.id.nextLeft)).setText(((Room)this.rooms.get(this.currentIndex - 1)).label.toUpperCase());
		}
		else {
			((TextView)this.findViewById(R.id.nextLeft)).setText("");
		}
		if (this.currentIndex < this.rooms.size() - 1) {
			((TextView)this.findViewById(R.id.nextRight)).setText(((Room)this.rooms.get(this.currentIndex + 1)).label.toUpperCase());
		}
		else {
			((TextView)this.findViewById(R.id.nextRight)).setText("");
		}
		((TextView)this.findViewById(R.id.actual)).setText(this.actualRoom.toUpperCase());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume starts with the side menu hidden and the left slot visible, which matches
		// SideMenuToggleListener's closed state.
		this.sideMenu.setVisibility(8);
		this.findViewById(R.id.controlBoxLeft).setVisibility(0);
		// onPause rereads this same preference to decide whether to unregister, so the preference
		// must not change while the activity is resumed.
		if (AppPreferences.INSTANCE.getBoolean(this.getString(R.string.voiceControl))) {
			this.startService(new Intent(this, VoicePopUp.class));
			this.registerAppReceiver(this.voiceReceiver, new IntentFilter("VOICE_ACTION"));
		}
	}
	
	private void registerAppReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
		// On Android 13 and later the receiver is registered as not exported, so other apps can't
		// send to it; older versions use the plain overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			this.registerReceiver(receiver, filter);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (AppPreferences.INSTANCE.getBoolean(this.getString(R.string.voiceControl))) {
			this.unregisterReceiver(this.voiceReceiver);
			this.stopService(new Intent(this, VoicePopUp.class));
		}
	}
	
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		default: {
			break;
		}
		case R.id.controlBoxLeft: {
			super.onBackPressed();
			break;
		}
		case R.id.signOutBtn: {
			// Only the positive button finishes the activity, through ExitDialogListener; the
			// negative button has no listener and only closes the dialog.
			new AlertDialog.Builder(this).setMessage(R.string.confirm_exit_dialog_title).setNegativeButton(android.R.string.no, null).setPositiveButton(android.R.string.yes, new ExitDialogListener(this)).create().show();
			break;
		}
		case R.id.settingsBtn: {
			this.startActivity(new Intent(this, SettingsActivity2.class));
			break;
		}
		case R.id.historyBtn: {
			this.startActivity(new Intent(this, HistoryActivity.class));
			break;
		}
		case R.id.eshopBtn: {
			this.startActivity(new Intent(this, EshopActivity.class));
			break;
		}
		case R.id.helpBtn: {
			ManualOpener.INSTANCE.openManual(this);
			break;
		}
		}
	}
	
	public void setupSideMenu() {
		(this.sideMenu = (LinearLayout)this.findViewById(R.id.sideMenu)).setVisibility(8);
		((TextView)this.findViewById(R.id.versionCode)).setText(this.getString(R.string.version) + " 2.0.005");
		final Animation slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_left);
		final Animation slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_right);
		final ImageView menuButton = (ImageView)this.findViewById(R.id.sideMenuBtn);
		// Raised above its siblings so that it draws over, and receives touches before, the views
		// that overlap it.
		menuButton.bringToFront();
		final RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(-2, -2);
		// The animations and params are created once here and shared by every toggle.
		menuButton.setOnClickListener(new SideMenuToggleListener(this, slideInAnimation, menuButton, menuParams, slideOutAnimation));
	}
	
	public void handleVoiceCommands(final List results) {
		// An empty result list returns at once; otherwise only the first entry is logged, shown
		// and parsed.
		if (results.size() == 0) {
			return;
		}
		Logger.info(null, (String)results.get(0));
		if (results.size() > 0) {
			// Duration 0 is Toast.LENGTH_SHORT.
			Toast.makeText(this, (CharSequence)results.get(0), 0).show();
		}
		final String[] words = ((String)results.get(0)).split(" ");
		// A single word is ignored, since a command needs a keyword and at least one name.
		if (words.length >= 2) {
			final ArrayList<VoiceCommand> list = new ArrayList<VoiceCommand>();
			// every word after an on/off keyword is taken as a device name
			boolean state = false;
			int pos = -1;
			// For "zapni svetlo a lampa vypni topeni", zapni sets state to true, svetlo and lampa
			// become on-commands, "a" is skipped, vypni sets state to false and topeni becomes an
			// off-command. Words before the first keyword are dropped while pos is -1. Keywords
			// ignore case, but the "a" test is case-sensitive.
			for (int i = 0; i < words.length; ++i) {
				if (!words[i].equalsIgnoreCase("zapnout") && !words[i].equalsIgnoreCase("zapni") && !words[i].equalsIgnoreCase("on")) {
					if (words[i].equalsIgnoreCase("vypnout") || words[i].equalsIgnoreCase("vypni") || words[i].equalsIgnoreCase("off")) {
						state = false;
						pos = i;
					}
					else {
						if (!words[i].equals("a") && pos != -1) {
							final VoiceCommand command = new VoiceCommand();
							command.deviceName = words[i];
							command.switchOn = state;
							list.add(command);
						}
					}
				}
				else {
					state = true;
					pos = i;
				}
			}
			if (list.size() != 0) {
				for (final VoiceCommand command : list) {
					Device match = null;
					// Devices are fetched from the provider again for each command.
					for (final Device device : DeviceProvider.getAll(this.getContentResolver())) {
						final String comparableName = org.apache.commons.lang3.StringUtils.stripAccents(device.label);
						// A device matches if the name equals or is contained in its label, raw or
						// accent-stripped, ignoring case. Since any test ends the search, an exact
						// match later in the list loses to an earlier partial one.
						if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(device.label, command.deviceName) || org.apache.commons.lang3.StringUtils.equalsIgnoreCase(comparableName, command.deviceName) || org.apache.commons.lang3.StringUtils.containsIgnoreCase(device.label, command.deviceName) || org.apache.commons.lang3.StringUtils.containsIgnoreCase(comparableName, command.deviceName)) {
							match = device;
							break;
						}
					}
					// A name with no matching device is skipped without notice.
					if (match != null) {
						Device.executeWithState(match, command.switchOn);
					}
				}
			}
		}
	}
}
