/*
 * Links the floating icon's gestures to the voice service: the DragTouchListener base reports
 * drags with new layout params and plain taps separately. A drag moves the overlay window, and a
 * tap starts free-form recognition in the device's language and shows the recording image.
 */
package cz.dratemex.ihcmarf.voice;

import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.WindowManager;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.dispatch.DragTouchListener;

import java.util.Locale;

class VoicePopUpTouchListener extends DragTouchListener {
	
	final VoicePopUp service;

	VoicePopUpTouchListener(VoicePopUp service, Context context,
			WindowManager.LayoutParams layout) {
		super(context, layout);
		this.service = service;
	}

	@Override
	public void onDrag(WindowManager.LayoutParams newLayout) {
      // move the floating icon
        service.windowManager.updateViewLayout(service.icon, newLayout);
	}

	@Override
	public void onTap() {
    	// Keeps only the language part of the default locale, e.g. "cs_CZ" becomes "cs".
    	String lang = Locale.getDefault().toString();
        if (lang.contains("_"))
        	lang = lang.substring(0, lang.indexOf("_"));
    	 Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
         intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang); 
 		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
 	            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
         intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, service.getPackageName());
	
 		service.icon.setImageResource(R.drawable.hlas_recording);
         service.recognizer.startListening(intent);
         // Cancels a reset still pending from the previous result, so it cannot replace the
         // recording image with the steady one mid-recording.
         service.icon.removeCallbacks(service.resetIconTask);
	}
	
}
