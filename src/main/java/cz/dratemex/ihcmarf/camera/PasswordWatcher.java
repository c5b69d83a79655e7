/*
 * Ties the password field of the camera settings screen to activity.camera; the text is not
 * validated or trimmed.
 */
package cz.dratemex.ihcmarf.camera;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Copies the edited text into activity.camera.password after every change; the other two callbacks
 * do nothing.
 */
class PasswordWatcher implements TextWatcher
{
    final CameraSettingsActivity activity;

    PasswordWatcher(CameraSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence symbol, int start, int before,
                              int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence symbol, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable symbol) {
        // activity.camera must be set before the first edit; toString gives a new String, so later
        // edits don't change what was stored until this runs again.
        activity.camera.password = symbol.toString();
    }
}
