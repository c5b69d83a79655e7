/*
 * Backs a list with the settings names held by SettingsActivity2, one row per name, shown in lower
 * case. Each row's text view is kept in a SettingsViewHolder stored in the view's tag, so a
 * recycled row skips findViewById.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;

class SettingsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    final SettingsActivity2 owner;
    private SettingsViewHolder holder;

    public SettingsAdapter(SettingsActivity2 owner, Context context) {
        this.owner = owner;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count follows the owner's array, so that array must be set before the list asks
        // for it.
        return owner.settingsNames.length;
    }

    @Override
    public Object getItem(int position) {
        return getLabel(position);
    }

    public String getLabel(int position) {
        return owner.settingsNames[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.item_settings, parent, false);
            holder = new SettingsViewHolder(this);
            holder.text = (TextView) convertView.findViewById(R.id.itemSettingsText);
            convertView.setTag(holder);
        } else {
            holder = (SettingsViewHolder) convertView.getTag();
        }

        // toLowerCase without a Locale uses the device's default locale.
        holder.text.setText(getLabel(position).toLowerCase());

        return convertView;
    }


}
