/*
 * Caches a search row's icon and text views as that row's tag.
 */
package cz.dratemex.ihcmarf.elan;

import android.widget.ImageView;
import android.widget.TextView;

class ElanViewHolder {
    ImageView icon;
    TextView text;
}
