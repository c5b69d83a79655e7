/*
 * Shows the stored Elans in a list. The loader hands a cursor to this adapter, newView inflates an
 * item_elan row and caches its views in an ElanListViewHolder tag, and bindView fills that holder
 * from ElanTable.fromCursor. Tapping a row's container goes to an ElanCheckListener built with
 * this adapter, the row's holder and its Elan.
 */
package cz.dratemex.ihcmarf.elan;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.TextFormatter;
import cz.dratemex.ihcmarf.model.Elan;
import cz.dratemex.ihcmarf.provider.ElanTable;

/**
 * Cursor-backed rows of stored Elans. Each row shows selection by icon and checkbox and toggles it
 * when its container is tapped.
 */
class ElanListAdapter extends CursorAdapter {
    final ElanListFragment fragment;
    private LayoutInflater inflater;

    public ElanListAdapter(ElanListFragment fragment, Context context) {
        // The adapter has no cursor at construction and no automatic requery; the cursor arrives
        // through the loader.
        super(context, null, false);
        this.inflater = LayoutInflater.from(context);
        this.fragment = fragment;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // CursorAdapter moves the cursor to this row's position before calling bindView, so
        // fromCursor reads the current row.
        Elan elan = ElanTable.fromCursor(cursor);
        // newView always sets this tag, so every bound view carries an ElanListViewHolder.
        ElanListViewHolder holder = (ElanListViewHolder) view.getTag();

        holder.image.setImageResource(elan.selected ? R.drawable.elan_modry : R.drawable.elan_bily);
        holder.checkBox.setChecked(elan.selected);
        // The name is wrapped in "##" markers so styleBetweenMarkers draws it 1.5 times larger;
        // the second line joins ip and port with a colon at normal size.
        holder.text.setText(TextFormatter.styleBetweenMarkers("##" + elan.name + "##" + "\n" + elan.ip + ":" + elan.port, "##", new RelativeSizeSpan(1.5f)));
        // A new listener is set on each bind, so a recycled row acts on the Elan it currently
        // shows.
        holder.container.setOnClickListener(new ElanCheckListener(this, holder, elan));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list itself adds the returned row to parent.
        View v = inflater.inflate(R.layout.item_elan, parent, false);
        ElanListViewHolder holder = new ElanListViewHolder();
        holder.image = (ImageView) v.findViewById(R.id.elan_image);
        holder.text = (TextView) v.findViewById(R.id.elan_text);
        holder.checkBox = (CheckBox) v.findViewById(R.id.elan_cbx);
        holder.container = (FrameLayout) v.findViewById(R.id.container);
        v.setTag(holder);
        return v;
    }
}
