/*
 * Runs as a service that shows a draggable floating icon over other apps and drives speech
 * recognition from it. onCreate builds the icon, the recognizer and an overlay window at the last
 * saved position, and hands the layout to a touch listener that starts listening on tap.
 * Recognizer callbacks arrive here and switch the icon image between recording, analyzing, ok and
 * steady. Results are broadcast as a "VOICE_ACTION" intent carrying the recognizer's result
 * bundle, and onDestroy removes the icon and tears down the recognizer.
 */
package cz.dratemex.ihcmarf.voice;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.AppPreferences;

public class VoicePopUp extends Service implements RecognitionListener {

	/**
	 * One shared instance, so the touch listener can cancel a pending reset when a new recording
	 * starts.
	 */
	Runnable resetIconTask = new ResetIconRunnable(this);
    SpeechRecognizer recognizer;
    WindowManager windowManager; 
    /**
     * Package-private so the touch listener and ResetIconRunnable can reach the icon, window
     * manager and recognizer.
     */
    ImageView icon;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

    @Override
    public void onCreate() {
        super.onCreate();
    
        icon = new ImageView(this);  
        icon.setImageResource(R.drawable.hlas_steady);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        recognizer = SpeechRecognizer.createSpeechRecognizer(this);
        recognizer.setRecognitionListener(this);
        // TYPE_PHONE puts the icon in an overlay window above other apps, and FLAG_NOT_FOCUSABLE
        // keeps key input with the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
        		WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Top-left gravity makes x and y plain pixel offsets from the screen's top-left corner.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // restore the last saved position of the floating icon
        params.x = AppPreferences.INSTANCE.getInt("lastX");
        params.y = AppPreferences.INSTANCE.getInt("lastY");
        // The same params object goes to the listener so drags update the window that was added
        // here.
        icon.setOnTouchListener(new VoicePopUpTouchListener(this, this, params));
        windowManager.addView(icon, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The icon is removed from the window manager before the recognizer is stopped, cancelled
        // and released.
        if (icon != null) windowManager.removeView(icon);
        recognizer.stopListening();
        recognizer.cancel();
        recognizer.destroy();
    }

    @Override
    public void onBeginningOfSpeech() {}

    @Override
    public void onBufferReceived(byte[] buffer) {}

    @Override
    public void onEndOfSpeech() {
        icon.setImageResource(R.drawable.hlas_analyzing);
    }

    @Override
    public void onError(int error) {
        icon.setImageResource(R.drawable.hlas_steady);
        // The numeric error code is only logged; the icon returns to idle so another tap can
        // retry.
        Log.e("error", "" + error);
    }

    @Override
    public void onEvent(int eventType, Bundle params) {}

    @Override
    public void onPartialResults(Bundle partialResults) {}

    @Override
    public void onReadyForSpeech(Bundle params) {}

    @Override
    public void onResults(Bundle results) {
      Log.e(null, "results");
        icon.setImageResource(R.drawable.hlas_ok);
        Intent intent = new Intent("VOICE_ACTION");
        // The whole result bundle is copied into the broadcast, so receivers read the recognized
        // text from it under the recognizer's result keys.
        intent.putExtras(results);
        sendBroadcast(intent);
     
        // Shows the ok image for 2000 ms, then resetIconTask switches back to steady.
        icon.postDelayed(resetIconTask, 2000);
    }

    @Override
    public void onRmsChanged(float rmsdB) {}
    
}
