/*
 * Feeds the weather settings list with two fixed groups, each holding one child form. Group rows
 * take their titles from the weather_settings string array and restyle themselves when expanded.
 * Child rows are inflated per group, pre-filled from the owning activity's openWeatherConfig or
 * giomConfig, and wired to an Elan picker and a save listener. The adapter reads and creates those
 * configs directly on the owner, so the activity and the adapter share them.
 */
package cz.dratemex.ihcmarf.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.model.WeatherData;

public class WeatherSettingsAdapter extends BaseExpandableListAdapter {
    final WeatherSettingsActivity owner;
    private LayoutInflater inflater;
    private String[] groupTitles;

    public WeatherSettingsAdapter(WeatherSettingsActivity weatherSettingsActivity, Context context) {
        super();
        this.owner = weatherSettingsActivity;
        inflater = LayoutInflater.from(context);
        groupTitles = context.getResources().getStringArray(R.array.weather_settings);
    }

    @Override
    public int getGroupCount() {
        // Fixed at two: index 0 is the openweathermap form and index 1 the giom 3000 form,
        // matching the activity's onClick.
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group holds exactly one settings form.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Groups and children carry no data objects or distinct ids; the views read the owner's
        // configs directly.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        // Reuses the recycled row; both branches below reset every styled view, so nothing carries
        // over from the row's previous group.
        if (view == null) {
            view = inflater.inflate(R.layout.item_room_group, parent, false);
        }
        ((TextView) view.findViewById(R.id.roomItemText)).setText(groupTitles[groupPosition]);
        if (isExpanded) {
            // Expanded rows show the open arrow, the highlighted background and the side borders;
            // only the first group also shows the top border.
            ImageView indicator = (ImageView) view.findViewById(R.id.roomGroupIndicator);
            indicator.setImageResource(R.drawable.sipka_rozbalena);
            ((RelativeLayout) view.findViewById(R.id.rLayout)).setBackgroundResource(R.drawable.pozadi);
            view.findViewById(R.id.viewLeft).setVisibility(View.VISIBLE);
            view.findViewById(R.id.viewRight).setVisibility(View.VISIBLE);
            if (groupPosition == 0) {
                view.findViewById(R.id.viewUpper).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.viewUpper).setVisibility(View.GONE);
            }
        } else {
            ImageView indicator = (ImageView) view.findViewById(R.id.roomGroupIndicator);
            indicator.setImageResource(R.drawable.sipka_zabalena);
            ((RelativeLayout) view.findViewById(R.id.rLayout)).setBackgroundResource(R.drawable.pruh_modry_on);
            view.findViewById(R.id.viewLeft).setVisibility(View.GONE);
            view.findViewById(R.id.viewRight).setVisibility(View.GONE);
            view.findViewById(R.id.viewUpper).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (groupPosition == 0) {
            // Always inflates a fresh view and ignores the recycled one, because the two groups
            // use different layouts and one form's fields would be missing from the other.
            view = inflater.inflate(R.layout.weather_openweather_child, parent, false);
            final EditText latitude = (EditText) view.findViewById(R.id.latitude);
            final EditText longtitude = (EditText) view.findViewById(R.id.longtitude);
            final TextView elanView = (TextView) view.findViewById(R.id.selectElan);

            // Creating the config here means onClick later finds it non-null even when nothing was
            // stored.
            if (owner.openWeatherConfig == null) {
                owner.openWeatherConfig = new WeatherData();
            }
            if (owner.openWeatherConfig.tempUnit != null) {
                latitude.setText(owner.openWeatherConfig.tempUnit);
            }
            if (owner.openWeatherConfig.region != null) {
                longtitude.setText(owner.openWeatherConfig.region);
            }
            if (owner.openWeatherConfig.timezone != null) {
                elanView.setText(owner.openWeatherConfig.timezone);
            }
            view.findViewById(R.id.findGPS).setVisibility(View.GONE);
            // findViewById also matches the view's own id, so this listener is set on elanView
            // itself.
            elanView.findViewById(R.id.selectElan).setOnClickListener(new ElanPickerClickListener(this, elanView));
            view.findViewById(R.id.save).setOnClickListener(new OpenWeatherSaveListener(this, latitude, longtitude));
        } else if (groupPosition == 1) {
            view = inflater.inflate(R.layout.weather_giom_child, parent, false);
            final EditText ip = (EditText) view.findViewById(R.id.ipAddress);
            final EditText port = (EditText) view.findViewById(R.id.ipPort);
            final TextView elanView = (TextView) view.findViewById(R.id.selectElan);

            if (owner.giomConfig == null) {
                owner.giomConfig = new WeatherData();
            }
            if (owner.giomConfig.sensorName != null) {
                ip.setText(owner.giomConfig.sensorName + "");
            }
            // A port of 0, the default, leaves the field empty.
            if (owner.giomConfig.refreshInterval > 0) {
                port.setText(owner.giomConfig.refreshInterval + "");
            }
            if (owner.giomConfig.timezone != null) {
                elanView.setText(owner.giomConfig.timezone);
            }
            elanView.findViewById(R.id.selectElan).setOnClickListener(new ElanPickerClickListener(this, elanView));
            view.findViewById(R.id.save).setOnClickListener(new GiomSaveListener(this, ip, port));
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable; their own widgets take the clicks.
        return false;
    }
}
