/*
 * Copies the scene name field's text into the fragment's scene label after every edit; the other
 * two TextWatcher callbacks do nothing.
 */
package cz.dratemex.ihcmarf.scenes;

import android.text.Editable;
import android.text.TextWatcher;

class SceneNameWatcher implements TextWatcher {

    final SceneSettingsFragment fragment;

    SceneNameWatcher(SceneSettingsFragment fragment) {
        this.fragment = fragment;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void afterTextChanged(Editable s) {
        fragment.scene.label = s.toString();
    }
}
