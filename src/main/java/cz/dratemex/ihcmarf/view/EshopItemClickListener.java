/*
 * Opens a web page for one e-shop grid cell. The adapter creates one listener per cell and passes
 * that cell's position. A click looks up the string resource matched to the position, parses it as
 * a Uri and starts an ACTION_VIEW activity from the adapter's context. Positions 0 to 8 each map
 * to their own resource, and any other position does nothing.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cz.dratemex.ihc_marfpromo.R;

/**
 * OnClickListener for Eshop items.
 * */
class EshopItemClickListener implements View.OnClickListener {

    /**
     * Supplies the context used both to read the string resources and to start the activity.
     */
    final EshopAdapter adapter;
    /**
     * The link for a cell is picked by this index alone, so the resource order in the switch has
     * to match the order of the titles and icons arrays passed to the adapter.
     */
    final int position;

    EshopItemClickListener(EshopAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The intent local declared in case 0 stays in scope for the whole switch block, which is
        // why the later cases assign it without declaring it.
        switch (position) {
            case 0:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adapter.context.getResources().getString(R.string.eshop_drivers)));
                adapter.context.startActivity(intent);
                break;
            case 1:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adapter.context.getResources().getString(R.string.eshop_system_features)));
                adapter.context.startActivity(intent);
                break;
            case 2:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adapter.context.getResources().getString(R.string.eshop_dimmer)));
                adapter.context.startActivity(intent);
                break;
            case 3:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adapter.context.getResources().getString(R.string.eshop_switches)));
                adapter.context.startActivity(intent);
                break;
            case 4:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adapter.context.getResources().getString(R.string.eshop_temperature_control)));
                adapter.context.startActivity(intent);
                break;
            case 5:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adapter.context.getResources().getString(R.string.eshop_lighting)));
                adapter.context.startActivity(intent);
                break;
            case 6:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adapter.context.getResources().getString(R.string.eshop_monitoring_features)));
                adapter.context.startActivity(intent);
                break;
            case 7:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adapter.context.getResources().getString(R.string.eshop_rf_sets)));
                adapter.context.startActivity(intent);
                break;
            case 8:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adapter.context.getResources().getString(R.string.eshop_accessories)));
                adapter.context.startActivity(intent);
                break;
        }
    }
}
