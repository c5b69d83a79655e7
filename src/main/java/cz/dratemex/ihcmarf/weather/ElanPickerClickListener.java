/*
 * Opens an item picker that lists the selected Elans of type "rf" as "ip:port" strings, tagged
 * DataType.elanList. The choice goes to an ElanSelectionListener built from this listener, which
 * also holds the TextView to fill. The dialog is shown on the adapter owner's support fragment
 * manager under the tag "picker".
 */
package cz.dratemex.ihcmarf.weather;

import android.view.View;
import android.widget.TextView;

import cz.dratemex.ihcmarf.dispatch.DataType;
import cz.dratemex.ihcmarf.model.Elan;
import cz.dratemex.ihcmarf.provider.ElanTable;
import cz.dratemex.ihcmarf.view.ItemPickerDialogFragment;

import java.util.List;

class ElanPickerClickListener implements View.OnClickListener {
    final WeatherSettingsAdapter adapter;
    final TextView elanView;

    ElanPickerClickListener(WeatherSettingsAdapter weatherSettingsAdapter, TextView textView) {
        this.adapter = weatherSettingsAdapter;
        this.elanView = textView;
    }

    @Override
    public void onClick(View view) {
        List<Elan> selectedRF = ElanTable.getSelectedByType("rf");
        // With no matching Elans, the picker gets an empty array.
        String[] list = new String[selectedRF.size()];
        for (int i = 0; i < selectedRF.size(); i++) {
            list[i] = selectedRF.get(i).ip + ":" + selectedRF.get(i).port;
        }
        ItemPickerDialogFragment picker = ItemPickerDialogFragment.newInstance(list, DataType.elanList);
        picker.setSelectionListener(new ElanSelectionListener(this));
        picker.show(this.adapter.owner.getSupportFragmentManager(), "picker");
    }
}
