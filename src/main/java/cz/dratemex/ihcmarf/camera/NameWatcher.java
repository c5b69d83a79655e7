/*
 * Keeps the current camera's name equal to the name field's text after each edit; validateAndSave
 * later checks that name for emptiness and duplicates.
 */
package cz.dratemex.ihcmarf.camera;

import android.text.Editable;
import android.text.TextWatcher;

class NameWatcher implements TextWatcher {

    final CameraSettingsActivity settings;

    NameWatcher(CameraSettingsActivity settings) {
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
        // Also fires when the form is cleared, leaving an empty name.
        settings.camera.name = s.toString();
    }
}
