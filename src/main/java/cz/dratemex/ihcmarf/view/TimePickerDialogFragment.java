/*
 * Shows a dialog with a NumberPicker for choosing a duration in seconds and reports the choice to
 * a DataRequester. newInstance stores the DataType and the starting seconds in the arguments, and
 * onCreate reads them back. onCreateDialog builds a transparent dialog without a title, whose
 * content view limits the picker to 0 to 86400 seconds and sets its value. Pressing save sends the
 * type and the picker's seconds to the listener if setListener provided one, then dismisses the
 * dialog.
 */
package cz.dratemex.ihcmarf.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.dispatch.DataRequester;
import cz.dratemex.ihcmarf.dispatch.DataType;

/**
 * Dialog with wheel for picking time.
 * */
public class TimePickerDialogFragment extends android.support.v4.app.DialogFragment implements View.OnClickListener{

    private DataType type;
    private DataRequester listener;
    private NumberPicker numberPicker;
    private int seconds;
    private String timeText = "";

    public static TimePickerDialogFragment newInstance(DataType type, int seconds){
        TimePickerDialogFragment dialog = new TimePickerDialogFragment();
        Bundle b = new Bundle();
        b.putSerializable("type", type);
        b.putInt("seconds", seconds);
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = (DataType) getArguments().getSerializable("type");
        seconds = getArguments().getInt("seconds");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnDismissListener(this);
        // This runs after onCreate, so seconds already holds the argument value when the picker is
        // set.
        dialog.setContentView(createContentView());
        return dialog;
    }

    public View createContentView(){
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.time_picker_dialog, null, false);
        numberPicker = (NumberPicker) view.findViewById(R.id.numberPicker);
        numberPicker.setMinSeconds(0);
        // 24*3600 = 86400, one full day in seconds.
        numberPicker.setMaxSeconds(24*3600);
        numberPicker.setSeconds(seconds);
        view.findViewById(R.id.save).setOnClickListener(this);
        return view;
    }

    public void setListener(DataRequester listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.save:
                if(listener != null) {
                    int hours = numberPicker.getSeconds() / 3600;
                    // For example, 3725 seconds gives hours 1 and minutes (3725-3600)/60 = 2,
                    // which makes "1:2"; the minutes are not zero-padded.
                    timeText = String.format(hours + ":" + (numberPicker.getSeconds() - hours * 3600) / 60);
                    listener.executeWithValue(type, numberPicker.getSeconds());
                }
                // Dismisses even when no listener is set, so in that case the dialog closes
                // without sending anything.
                dismiss();
                break;
        }
    }
}
