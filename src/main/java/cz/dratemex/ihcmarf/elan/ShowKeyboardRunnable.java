/*
 * Asks the input method manager to show the soft keyboard for the naming dialog's EditText.
 * ElanSearchFragment posts it with a short delay, and it reaches the system service through the
 * fragment's activity.
 */
package cz.dratemex.ihcmarf.elan;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class ShowKeyboardRunnable implements Runnable {
    final ElanSearchFragment fragment;
    final EditText editText;

    ShowKeyboardRunnable(ElanSearchFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public void run() {
        ((InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
    }
}
