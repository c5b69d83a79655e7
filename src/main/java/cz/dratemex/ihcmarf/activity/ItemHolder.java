/*
 * View holder that keeps a row's label TextView together with its owning SettingsAdapter2.
 */
package cz.dratemex.ihcmarf.activity;

import android.widget.TextView;

class ItemHolder {
    final SettingsAdapter2 owner;
    TextView label;

    ItemHolder(SettingsAdapter2 owner) {
        this.owner = owner;
    }
}
