/*
 * Holds a settings row's text view so SettingsAdapter can reuse rows.
 */
package cz.dratemex.ihcmarf.activity;

import android.widget.TextView;

class SettingsViewHolder {
    final SettingsAdapter adapter;
    TextView text;

    SettingsViewHolder(SettingsAdapter adapter) {
        this.adapter = adapter;
    }
}
