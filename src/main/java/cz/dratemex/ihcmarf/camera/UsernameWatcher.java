/*
 * Copies the username field's text into the settings screen's current camera after each edit;
 * buildCameraUrls later puts it into some audio URLs.
 */
package cz.dratemex.ihcmarf.camera;

import android.text.Editable;
import android.text.TextWatcher;

class UsernameWatcher implements TextWatcher {
    
    final CameraSettingsActivity settings;
    
    UsernameWatcher(CameraSettingsActivity settings) {
    	
        this.settings = settings;
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Needs settings.camera to be set before the field's text changes.
        settings.camera.user = s.toString();
    }
}
