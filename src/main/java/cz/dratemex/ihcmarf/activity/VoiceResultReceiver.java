/*
 * Receiver for the "VOICE_ACTION" broadcast that RoomMainActivity registers while voice control is
 * on. It passes the "results_recognition" string list from the intent extras to
 * handleVoiceCommands.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class VoiceResultReceiver extends BroadcastReceiver
{
	final RoomMainActivity activity;
	
	VoiceResultReceiver(final RoomMainActivity roomActivity) {
		super();
		this.activity = roomActivity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		this.activity.handleVoiceCommands(intent.getExtras().getStringArrayList("results_recognition"));
	}
}
