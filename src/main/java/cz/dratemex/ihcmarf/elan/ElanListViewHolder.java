/*
 * Groups the icon, two-line text, checkbox and tappable container of one Elan row; ElanListAdapter
 * fills and reads every field.
 */
package cz.dratemex.ihcmarf.elan;

import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one item_elan row, looked up once in newView and reused through the view tag.
 */
class ElanListViewHolder {
    ImageView image;
    TextView text;
    CheckBox checkBox;
    FrameLayout container;
}
