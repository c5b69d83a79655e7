/*
 * Handles taps on the device-name view of the schedule form. A device list only makes sense for
 * one elan, so the fragment's device picker opens only once the schedule has an elan stored in its
 * comment. If none is stored, it copies one from the elan field when that field has text, and
 * otherwise shows a toast asking for an elan.
 */
package cz.dratemex.ihcmarf.device_schedule;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;

class DevicePickerClickListener implements View.OnClickListener {

    final DeviceScheduleFragment fragment;
    final TextView view;

    DevicePickerClickListener(DeviceScheduleFragment fragment, TextView deviceNameView) {
        this.fragment = fragment;
        view = deviceNameView;
    }

    @Override
    public void onClick(View v) {

        // An unset comment is filled from the elan field only if the field has text, so an empty
        // field leaves the comment null and the toast branch runs.
        if (fragment.schedule.comment == null && !TextUtils
                .isEmpty(fragment.elanField.getText().toString())) {
            fragment.schedule.comment = fragment.elanField.getText().toString();
        }
        if (fragment.schedule.comment != null) {
            fragment.showDevicePicker(view);
        } else {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.pleaseSelectElan),
                    Toast.LENGTH_SHORT).show();
        }

    }
}
