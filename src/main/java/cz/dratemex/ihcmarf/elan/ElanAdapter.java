/*
 * Fills the search result list with ElanItem rows. Each row shows an icon and a two-part text
 * chosen by the item's SyncState. Rows in the saved state are shown but cannot be selected. A view
 * holder stored as each row's tag lets a recycled row skip the findViewById lookups.
 */
package cz.dratemex.ihcmarf.elan;

import android.content.Context;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.TextFormatter;
import cz.dratemex.ihcmarf.common.UiResources;
import cz.dratemex.ihcmarf.model.SyncState;

class ElanAdapter extends ArrayAdapter {
    final ElanSearchFragment fragment;
    private LayoutInflater inflater;

    public ElanAdapter(ElanSearchFragment fragment, Context context) {
        // The layout resource id is never used, because getView inflates item_elan_search itself.
        super(context, -1);
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabled rows do not fire the list's item click, so an ELAN that is already saved cannot
        // be picked again.
        ElanItem elan = (ElanItem) getItem(position);
        return elan.status.getState() != SyncState.saved;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_elan_search, parent, false);
            ElanViewHolder holder = new ElanViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.elan_image);
            holder.text = (TextView) view.findViewById(R.id.elan_text);
            view.setTag(holder);
        }
        ElanItem elan = (ElanItem) getItem(position);
        ElanViewHolder holder = (ElanViewHolder) view.getTag();
        holder.icon.setImageResource(UiResources.elanIcon(elan.status.getState()));
        String subText = fragment.getString(UiResources.elanMessage(elan.status.getState()));

        switch (elan.status.getState()) {
            case saved:
                holder.text.setText(TextFormatter.styleBetweenMarkers("##" + elan.status.getName() + "##" + "\n" + subText, "##", new RelativeSizeSpan(1.5f)));
                break;
            case updated:
                holder.text.setText(TextFormatter.styleBetweenMarkers("##" + elan.status.getName() + " - " + elan.elan.ip + "##" + "\n" + subText, "##", new RelativeSizeSpan(1.5f)));
                break;
            case newest:
                holder.text.setText(TextFormatter.styleBetweenMarkers("##" + elan.elan.ip + "##" + "\n" + subText, "##", new RelativeSizeSpan(1.5f)));
                break;
        }
        return view;
    }
}
