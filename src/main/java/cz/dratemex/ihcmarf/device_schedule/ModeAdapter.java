/*
 * Adapter for the output levels shown in the schedule fragment. For dimming, rgb and white groups,
 * it drops level 1 and shows each row's value label and colour swatch. Levels 2 to 5 also get
 * click listeners that open pickers. colorFor maps a white value to a colour from a fixed table.
 * selectedIndex holds the colour int last written by the pick listeners.
 */
package cz.dratemex.ihcmarf.device_schedule;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.UiResources;
import cz.dratemex.ihcmarf.model.OutputLevel;
import cz.dratemex.ihcmarf.model.OutputType;
import cz.dratemex.ihcmarf.view.RoundRect;

class ModeAdapter extends BaseAdapter {
	final DeviceScheduleFragment owner;
    /**
     * Holds the colour int last written by ColorPickListener or WhitePickListener.
     */
    int selectedIndex = 0;
    @Override
	public Object getItem(int position) {
		return this.itemAt(position);
	}

	private OutputLevel[] items;
	private LayoutInflater inflater;

	public ModeAdapter(DeviceScheduleFragment owner, Context context, OutputLevel[] modes) {
        this.owner=owner;
		this.inflater = LayoutInflater.from(context);
        // The array has one slot fewer, so modes must contain exactly one level-1 entry. With
        // none, the last slot stays null; with two, the copy runs past the end.
        if (owner.deviceGroup == OutputType.diming_type || owner.deviceGroup == OutputType.rgb||owner.deviceGroup == OutputType.white){
			this.items = new OutputLevel[modes.length - 1];

			int e = 0;
			for (OutputLevel level : modes) {
				if (level.level != 1) {
					this.items[e] = level;
					e++;
				}
			}

		} else{
            this.items = modes;
        }
	}

    /**
     * Values up to 8 map to entry 0. For i from 1 to 28, values in [8i, 8(i+1)] map to entry i,
     * and the first match wins at the shared edges. Anything else (above 232) maps to the last
     * entry. For example, 20 fails 8..16, matches 16..24, and gives barvy[2].
     */
    public int colorFor(int value){
        int color=0;
        // each color covers a range of 8 white values
        int rozsah=8;
        int[] barvy = {-1473228, -1275082, -1208521, -1075910, -942788, -744641, -742847, -1003454, -1263805,
                -1524156, -1653946, -1914554, -1913270, -1781682, -1650351, -1453226, -1387431, -1190048, -1386383,
                -2240386, -858465, -924000, -791629, -659255, -461610, -329756, -131852, -66059, -1, -1};

        for (int i=0; i<barvy.length;i++){
            if (i==0) {
                if (value<rozsah+1) {
                    color = barvy[i];
                    return color;
                }
                continue;
            }

            if(i<barvy.length-1) {
                if((value >= (i * rozsah)) && (value <= ((i + 1) * rozsah))) {
                    color = barvy[i];
                    return color;
                }
            }else if (i>=barvy.length -1){
                color = barvy[i];
                return color;
                }
        }
        return color;

    }

	@Override
	public int getCount() {
		return this.items.length;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * No bounds check; position must be below getCount().
	 */
	public OutputLevel itemAt(int position) {
		return items[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View version;
		// Reuses the recycled row when one is given.
		if (convertView != null) {
			version = convertView;
		} else {
            version = inflater.inflate(R.layout.device_schedule_add_mode_item,
					parent, false);
		}

		OutputLevel model = this.itemAt(position);
		((TextView) version.findViewById(R.id.mode))
                .setText(owner.getString(
						UiResources.deviceModeName(
								model.level, owner.deviceGroup))
						.toUpperCase());

		// The bottom divider is shown only on the last row.
		if (position == this.getCount() - 1)
			version.findViewById(R.id.viewBottom).setVisibility(
					View.VISIBLE);
		else
			version.findViewById(R.id.viewBottom).setVisibility(View.GONE);
        final RoundRect color = (RoundRect) version
                .findViewById(R.id.mode_color);
        final TextView min=((TextView) version.findViewById(R.id.mode_min));
        min.setText(model.value);
        if (owner.deviceGroup == OutputType.diming_type
                || owner.deviceGroup == OutputType.rgb
                || owner.deviceGroup == OutputType.white) {
            min.setVisibility(View.VISIBLE);
            if(owner.deviceGroup == OutputType.diming_type) {
                color.setVisibility(View.GONE);
            }else
            if(owner.deviceGroup== OutputType.white){
                color.setVisibility(View.VISIBLE);
                // Swatch colour from colorFor, with alpha forced to 255.
                int whiteColor =  colorFor(model.white);
                color.setPaintColor(Color.argb(
                        ((int) 255),
                        Color.red(whiteColor), Color.green(whiteColor),
                        Color.blue(whiteColor)));
            }else{
                color.setVisibility(View.VISIBLE);
                // Swatch colour from the mode's stored red, green and blue.
                color.setPaintColor(Color.argb(((int) 255), model.red,
                        model.green, model.blue));
            }


            // Only levels 2 to 5 are editable: tapping the value label opens ModeClickListener's
            // dialog, and tapping the swatch opens ColorPickerClickListener.
            if (model.level == 5 || model.level == 2 || model.level == 3 ||model.level == 4) {

                min.setOnClickListener(new ModeClickListener(this, model, color, min));

                    color.setOnClickListener(new ColorPickerClickListener(this, model, color, min )) ;
            }
        }
        else {
			// Other groups show neither a value label nor a swatch.
			min.setVisibility(View.GONE);
			color.setVisibility(View.GONE);
		}

		final ImageView icon = (ImageView) version.findViewById(R.id.mode_icon);

        // The icon is set from the first entry of the group's icons and then hidden.
        icon.setImageResource(UiResources.outputIcons(owner.deviceGroup)[0]);
        icon.setVisibility(View.GONE);

		return version;
	}
}
