package cz.dratemex.ihcmarf.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.dispatch.DataRequester;

/**
 * BrightnessDialogFragment serves as dialog for choosing brightness value for light device.
 * */
public class BrightnessDialogFragment extends android.support.v4.app.DialogFragment implements DialogInterface.OnClickListener, View.OnClickListener {

    /**
     * Starts as the value from newInstance divided by 10. The seek bar starts at brightness and onDestroy() sends
     * brightness * 10.
     */
    int brightness = 0;

    private DataRequester listener;

    CircularSeekBar seekBar;
    TextView brightnessText;
    Drawable thumb;

    public static BrightnessDialogFragment newInstance(int brightness){
        BrightnessDialogFragment dialog = new BrightnessDialogFragment();
        Bundle b = new Bundle();
        b.putInt("brightness", brightness);
        dialog.setArguments(b);
        return dialog;
    }
    /**
     * Creates fragment and reads passed arguments.
     * */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        brightness = getArguments().getInt("brightness") / 10;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnDismissListener(this);

        return dialog;
    }

    /**
     * Inflates the brightness picker layout and sets up the seek bar.
     * */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.light_picker_dialog, null, false);
        setupBackButton(view, R.string.back);
        // GONE removes the name from layout. INVISIBLE hides the buttons but keeps their space.
        view.findViewById(R.id.deviceName).setVisibility(View.GONE);
        view.findViewById(R.id.bottomButtons).setVisibility(View.INVISIBLE);

        brightnessText = (TextView) view.findViewById(R.id.brightnessValue);
        brightnessText.setText(getArguments().getInt("brightness")+"");

        Paint arcPaint = new Paint();
        arcPaint.setColor(getResources().getColor(android.R.color.white));
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3);
        // Dashes of 3 px with 30 px gaps draw the unfilled track as dots.
        arcPaint.setPathEffect(new DashPathEffect(new float[]{3, 30}, 0));

        Paint progressPaint = new Paint();
        progressPaint.setColor(getResources().getColor(android.R.color.white));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3);

        thumb = getResources().getDrawable(R.drawable.white_thumb);

        seekBar = (CircularSeekBar) view.findViewById(R.id.brightness);
        // The arc starts at 50 degrees and sweeps 260, leaving a 100 degree gap, and the whole arc
        // is rotated 90 degrees.
        seekBar.setStartAngle(50);
        seekBar.setSweepAngle(260);
        seekBar.setArcRotation(90);
        seekBar.setTouchInSide(true);
        seekBar.setmArcPaint(arcPaint);
        seekBar.setmProgressPaint(progressPaint);
        seekBar.setmMax(10);
        // Ten steps. Integer division in onCreate drops the remainder, so 47 becomes progress 4.
        seekBar.setProgress(brightness);
        thumb = seekBar.getmThumb();
        // Only GradientDrawable thumbs are recoloured white; other thumb types keep their colours.
        if (thumb instanceof GradientDrawable) {
            ((GradientDrawable)thumb).setColor(Color.WHITE);
        }
        seekBar.setmThumb(thumb);
        seekBar.setOnSeekArcChangeListener(new PercentSeekListener(this));

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends brightness times 10 with a null type, for example 5 becomes 50, or the starting
        // value while the seek bar is where it started. Without a listener nothing is sent.
        if(listener != null) {
            int start = getArguments().getInt("brightness");
            listener.executeWithValue(null, brightness == start / 10 ? start : brightness*10);
        }
    }

    public void setListener(DataRequester listener){
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.controlBoxLeft: getDialog().dismiss();break;
        }
    }

    /**
     * Sets string for back button.
     * @param view View containing back button.
     * @param textRes String for text in back button.
     * */
    private void setupBackButton(View view, int textRes){
        ((TextView) view.findViewById(R.id.controlBoxLeftText)).setText(getString(textRes));
        ((ImageView) view.findViewById(R.id.controlBoxLeftImage)).setImageResource(R.drawable.back_btn);
        // Clicks land in onClick(View), where controlBoxLeft is the only id handled.
        view.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }
}
