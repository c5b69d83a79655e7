/*
 * Supplies one row per string in the owning SettingsActivity's menuItems array, each shown in
 * lower case in an item_settings row. Rows are recycled: a new row gets an ItemHolder stored as
 * its view tag, and a reused row takes that holder back instead of searching its views again.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;

class SettingsAdapter2 extends BaseAdapter {
    final SettingsActivity owner;

    private LayoutInflater inflater;
    private ItemHolder holder;

    public SettingsAdapter2(SettingsActivity owner, Context context) {
        this.owner = owner;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return owner.menuItems.length;
    }

    @Override
    public Object getItem(int position) {
        return getOption(position);
    }

    public String getOption(int position) {
        return owner.menuItems[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_settings, parent, false);
            holder = new ItemHolder(this);
            holder.label = (TextView) convertView.findViewById(R.id.itemSettingsText);
            convertView.setTag(holder);
        }
        holder = (ItemHolder) convertView.getTag();
        holder.label.setText(getOption(position).toLowerCase());

        return convertView;
    }
}
