/*
 * Copies the address field's text into the settings screen's current camera after each edit; the
 * other two TextWatcher callbacks do nothing.
 */
package cz.dratemex.ihcmarf.camera;

import android.text.Editable;
import android.text.TextWatcher;

class AddressWatcher implements TextWatcher {
    
    final CameraSettingsActivity settings;
    
    AddressWatcher(CameraSettingsActivity settings) {
       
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
        // Runs on every change, including the setText calls made when the form is filled or
        // cleared.
        settings.camera.address = s.toString();
    }
}
