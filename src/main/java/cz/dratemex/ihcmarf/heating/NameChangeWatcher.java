/*
 * Keeps the heating or cooling area's label in step with its name field, copying the full text
 * after every edit; only afterTextChanged does any work.
 */
package cz.dratemex.ihcmarf.heating;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Copies each edit of the name field into the area's label, which validateArea checks.
 */
class NameChangeWatcher implements TextWatcher {
    final HeatCoolAreaActivity owner;

    NameChangeWatcher(HeatCoolAreaActivity owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The whole text replaces the label each time, so an emptied field gives an empty label,
        // never the old one.
        owner.area.label = s.toString();
    }
}
