/*
 * Takes the value chosen in the elan picker through the DataRequester callback, shows it in the
 * picker's elanView and writes it into the timezone field of the weather config for the group
 * expanded in WeatherSettingsActivity.
 */
package cz.dratemex.ihcmarf.weather;

import cz.dratemex.ihcmarf.dispatch.DataRequester;
import cz.dratemex.ihcmarf.dispatch.DataType;

/**
 * Shows the picked "host:port" in the elan view and stores it as the host (timezone) of the config
 * whose group is expanded: group 0 is openweathermap, group 1 is giom.
 */
class ElanSelectionListener implements DataRequester {
    final ElanPickerClickListener owner;

    ElanSelectionListener(ElanPickerClickListener elanPickerClickListener) {
        this.owner = elanPickerClickListener;
    }

    @Override
    public void executeWithValue(DataType type, Object value) {
        // A null value (nothing picked) leaves the view and the configs unchanged.
        if (value != null) {
            this.owner.elanView.setText((String) value);
            WeatherSettingsActivity activity = this.owner.adapter.owner;
            // Only groups 0 and 1 are handled, and a config that has not been loaded yet (null) is
            // skipped, so in any other case only the view changes.
            if (activity.selectedGroup == 0 && activity.openWeatherConfig != null) {
                activity.openWeatherConfig.timezone = (String) value;
            } else if (activity.selectedGroup == 1 && activity.giomConfig != null) {
                activity.giomConfig.timezone = (String) value;
            }
        }
    }

    @Override
    public void executeWithValues(DataType type, Object... values) {
    }
}
