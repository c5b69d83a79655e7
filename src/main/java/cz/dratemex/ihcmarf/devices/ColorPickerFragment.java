/*
 * Shows a device's colour on a circular hue arc and its brightness on a second arc, and sends
 * actions for the on/off, demo and automat buttons. onCreate reads the device from the arguments,
 * onCreateView builds both seek bars through initViews and loads the scheduled-device list, and
 * onResume starts loader 0, whose SceneListLoader result replaces the device and drives
 * updateViews. updateViews turns the red, green and blue channels into a position on the hue arc
 * through findHueIndex, which searches the 1531-step palette that hueIndexToColor defines. onPause
 * destroys the loader, so refreshes arrive only between onResume and onPause.
 */
package cz.dratemex.ihcmarf.devices;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.model.Channel;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.DeviceCommand;
import cz.dratemex.ihcmarf.model.Parameter;
import cz.dratemex.ihcmarf.network.RequestSender;
import cz.dratemex.ihcmarf.provider.DeviceScheduleTable;
import cz.dratemex.ihcmarf.provider.loaders.SceneListLoader;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

import java.util.List;

public class ColorPickerFragment extends Fragment implements LoaderManager.LoaderCallbacks<Device>, View.OnClickListener {

    /**
     * ARGB colour from hueIndexToColor for the current hue; onResume paints the hue thumb with it,
     * and it stays 0 until updateViews first runs.
     */
    int thumbColor;
    /**
     * Devices from DeviceScheduleTable, loaded on each view creation; the automat button sends its
     * action only when this list contains the current device.
     */
    private List scheduledDevices;
    /**
     * Mirrors the automat channel; while true, the on/off and demo buttons show a toast and send
     * nothing.
     */
    boolean automatEnabled = false;

    Drawable rgbThumb, brightnessThumb;

    private Paint progressPaint;
    private Paint arcPaint;
    CircularSeekBar rgbSeekBar, brightnessSeekBar;
    /**
     * Mirrors the demo channel; the demo button sends its negation, so each press toggles the
     * stored state.
     */
    private boolean demoEnabled;

    /**
     * Starts as the device from the arguments and is replaced by each non-null loader result.
     */
    Device device;
    /**
     * Brightness as a percentage, matching the brightness arc's maximum of 100.
     */
    int brightnessLevel;

    TextView brightnessValueView;
    private TextView onOffTextView;
    private TextView nameView;

    /**
     * Last channel values seen; channels missing from a later state list keep their old values.
     */
    int redValue, blueValue, greenValue;

    /**
     * Stores the device under "device", the key onCreate reads back.
     */
    public static ColorPickerFragment newInstance(final Device device) {

        final ColorPickerFragment fragment = new ColorPickerFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("device", device);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = (Device) getArguments().getSerializable("device");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.color_picker_dialog2, container, false);

        initViews(view);

        scheduledDevices = DeviceScheduleTable.loadDevices(Application.getAppContentResolver());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loader 0 is started here and destroyed in onPause, so the device is refreshed only while
        // the fragment is resumed; results arrive through onLoadFinished.
        getLoaderManager().initLoader(0, null, this);

        try {
            // Reapplies thumb colours on every resume: white for brightness, and for the hue arc
            // the thumbColor left by the latest updateViews. Any failure is printed and skipped so
            // resuming goes on.
            brightnessThumb = brightnessSeekBar.getmThumb();
            if (brightnessThumb instanceof GradientDrawable) {
                ((GradientDrawable) brightnessThumb).setColor(Color.WHITE);
            }
            brightnessSeekBar.setmThumb(brightnessThumb);

            rgbThumb = rgbSeekBar.getmThumb();
            if (rgbThumb instanceof GradientDrawable) {
                ((GradientDrawable) rgbThumb).setColor(thumbColor);
            }
            rgbSeekBar.setmThumb(rgbThumb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getLoaderManager().destroyLoader(0);
    }

    @Override
    public Loader<Device> onCreateLoader(int id, Bundle args) {
        // The loader is keyed by the device's serverId, from the arguments-based device on first
        // use.
        return new SceneListLoader(getActivity(), device.serverId);
    }

    @Override
    public void onLoadFinished(Loader<Device> loader, Device device) {
        // A null result is ignored, keeping the previous device and views.
        if (device != null) {
            this.device = device;
            updateViews();
        }
    }

    @Override
    public void onLoaderReset(Loader<Device> loader) {
    }

    /**
     * device must already be set by onCreate, since the name view reads its label here.
     */
    public void initViews(View view){
        setupBackButton(view,R.string.back);

        view.findViewById(R.id.circus).setOnClickListener(this);
        view.findViewById(R.id.onOff).setOnClickListener(this);
        view.findViewById(R.id.automat).setOnClickListener(this);

        brightnessValueView = (TextView) view.findViewById(R.id.brightnessValue);
        nameView = (TextView) view.findViewById(R.id.deviceName);
        nameView.setText(device.label);
        onOffTextView = (TextView) view.findViewById(R.id.txtOnOff);

        // Brightness seek bar
        arcPaint = new Paint();
        arcPaint.setColor(getResources().getColor(android.R.color.white));
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3);
        // Dashed track: 3 px drawn, 30 px skipped, repeating along the arc.
        arcPaint.setPathEffect(new DashPathEffect(new float[]{3, 30}, 0));

        progressPaint = new Paint();
        progressPaint.setColor(getResources().getColor(android.R.color.white));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3);

        brightnessSeekBar = (CircularSeekBar) view.findViewById(R.id.brightness);
        brightnessSeekBar.setStartAngle(50);
        brightnessSeekBar.setSweepAngle(260);
        brightnessSeekBar.setArcRotation(90);
        brightnessSeekBar.setTouchInSide(true);
        brightnessSeekBar.setmArcPaint(arcPaint);
        brightnessSeekBar.setmProgressPaint(progressPaint);
        // Maximum 100 so progress equals the brightness percentage set in updateViews.
        brightnessSeekBar.setmMax(100);

        brightnessThumb = brightnessSeekBar.getmThumb();
        if (brightnessThumb instanceof GradientDrawable) {
            ((GradientDrawable) brightnessThumb).setColor(Color.WHITE);
        }
        brightnessSeekBar.setmThumb(brightnessThumb);

        brightnessSeekBar.setOnTouchListener(new PanelTouchListener(this));
        brightnessSeekBar.setOnSeekArcChangeListener(new BrightnessSeekListener(this));


        // Rgb seek bar
        arcPaint = new Paint();
        // The paint fields are reused here, so after initViews they hold the hue arc's paints.
        arcPaint.setColor(getResources().getColor(android.R.color.white));
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(15);
        // Colour stops run white, magenta, blue, cyan, green, yellow, red, the same order as the
        // segments of hueIndexToColor; null positions spread them evenly around the sweep.
        arcPaint.setShader(new SweepGradient(dpToPixels(103), dpToPixels(83), new int[] { Color.WHITE, Color.WHITE, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED, Color.RED }, null));

        progressPaint = new Paint();
        // Transparent so the progress stroke does not cover the gradient track.
        progressPaint.setColor(getResources().getColor(android.R.color.transparent));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(15);

        brightnessThumb = getResources().getDrawable(R.drawable.white_thumb);


        rgbSeekBar = (CircularSeekBar) view.findViewById(R.id.rgb);
        rgbSeekBar.setStartAngle(50);
        rgbSeekBar.setSweepAngle(260);
        rgbSeekBar.setArcRotation(90);
        rgbSeekBar.setTouchInSide(true);
        rgbSeekBar.setmArcPaint(arcPaint);
        rgbSeekBar.setmProgressPaint(progressPaint);
        // Maximum 1530 is the highest index hueIndexToColor maps to a colour, so progress equals a
        // hue index.
        rgbSeekBar.setmMax(1530);
        rgbSeekBar.setRoundedEdges(true);

        rgbThumb = rgbSeekBar.getmThumb();
        if (rgbThumb instanceof GradientDrawable) {
            ((GradientDrawable) rgbThumb).setColor(Color.WHITE);
        }
        rgbSeekBar.setmThumb(rgbThumb);

        rgbSeekBar.setOnTouchListener(new PanelTouchListenerAlt(this));
        rgbSeekBar.setOnSeekArcChangeListener(new ColorSeekListener(this));

    }

    @Override
    public void onClick(View view) {
        // Buttons are wired in initViews and setupBackButton.
        switch(view.getId()) {
            case R.id.onOff:
                if (automatEnabled) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.automat_is_on), Toast.LENGTH_SHORT).show();
                } else {
                        Device.execute(device);
                }
                break;
            case R.id.circus:

                if (automatEnabled) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.automat_is_on), Toast.LENGTH_SHORT).show();
                } else {
                    // A device without a "demo" action sends nothing.
                    Parameter demo = device.getActionByName("demo");
                    if (demo != null) {
                        RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[]{demo}, !demoEnabled);
                    }
                }
                break;
            case R.id.automat:
                // contains relies on Device equality with the loaded schedule entries; the action
                // value is the negated automat state, toggling it.
                if (scheduledDevices.contains(device)) {
                    Parameter param = device.getActionByParam(DeviceCommand.automat);
                    RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[]{param}, !automatEnabled);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.need_to_add_dev_to_sched), Toast.LENGTH_LONG).show();
                }
                break;
            // The back control wired in setupBackButton closes the hosting activity.
            case R.id.controlBoxLeft:
                getActivity().finish();
                break;
        }
    }

    public void updateViews(){

        // Reads every channel, then refreshes text, both arcs and button backgrounds; nothing
        // changes while primaryStates is null.
        if (device.primaryStates != null) {

            for (final Channel channel : device.primaryStates) {
                switch (channel.type) {
                    case red:
                        redValue = channel.intValue;
                        break;
                    case green:
                        greenValue = channel.intValue;
                        break;
                    case blue:
                        blueValue = channel.intValue;
                        break;
                    case brightness:
                        final Parameter smoothBrightness = device.getActionByParam(DeviceCommand.brightness);
                        // Scales the raw value by the action's span: 128 with intMin 0 and intMax
                        // 255 gives round(50.2) = 50.
                        brightnessLevel = (int) Math.round(((double) channel.intValue) / (smoothBrightness.intMax - smoothBrightness.intMin) * 100);
                        break;

                    case demo:
                        demoEnabled = channel.active;
                        break;
                    case automat:
                        automatEnabled = channel.active;
                        break;
                }
            }

            brightnessValueView.setText(String.valueOf(brightnessLevel));
            // findHueIndex matches only exact palette colours; e.g. (0, 90, 255) gives 600, while
            // a colour off the palette lands on 1530.
            thumbColor = hueIndexToColor(findHueIndex(redValue, greenValue, blueValue));

            brightnessSeekBar.setProgress(brightnessLevel);
            rgbSeekBar.setProgress(findHueIndex(redValue, greenValue, blueValue));

            if (demoEnabled) {
                getView().findViewById(R.id.circus).setBackgroundResource(R.drawable.blue_solid_button);
            } else {
                getView().findViewById(R.id.circus).setBackgroundResource(R.drawable.blue_button);
            }

            // Zero or negative brightness labels the switch with R.string.on, any higher level
            // with R.string.off.
            if (brightnessLevel <= 0) {
                onOffTextView.setText(getString(R.string.on));
            } else {
                onOffTextView.setText(getString(R.string.off));
            }

            RelativeLayout automatedButton = (RelativeLayout) getView().findViewById(R.id.automat);
            automatedButton.setBackgroundResource(automatEnabled ? R.drawable.blue_solid_button : R.drawable.blue_button);
        }
    }

    // Returns the last index when no hue index matches the color
    public int findHueIndex(final int _red, final int _green, final int _blue) {

        Log.d("updateColor", "Update color running...");
        int hueIndex = 0;
        // Exclusive bound: one past 1530, the highest index with a colour.
        int maxHueIndex = 1531;

        // Scans in order and stops at the first index whose colour equals Color.rgb of the inputs;
        // white returns 0 and magenta 255. Each call can run 1531 conversions, and updateViews
        // calls it twice.
        for (int i = 0; i < maxHueIndex; i++) {
            hueIndex = i;
            if (hueIndexToColor(i) == Color.rgb(_red, _green, _blue)) {
                break;
            }
        }
        return hueIndex;
    }

    /**
     * Maps 0 to 1530 onto six 255-step segments: white to magenta (0 to 255), magenta to blue,
     * blue to cyan, cyan to green, green to yellow, and yellow to red (1276 to 1530); e.g. 600
     * falls in the third with offset 90, giving (0, 90, 255). Indexes above 1530 give black.
     */
    public int hueIndexToColor(final int hueIndex) {

        int red = 0, green = 0, blue = 0;

        if (hueIndex < 256) {
            red = 255;
            green = 255 - hueIndex;
            blue = 255;

        } else if (hueIndex < 511) {

            int offset = hueIndex - 255;
            red = 255 - offset;
            green = 0;
            blue = 255;

        } else if (hueIndex < 766) {

            int offset = hueIndex - 510;
            red = 0;
            green = offset;
            blue = 255;
        } else if (hueIndex < 1021) {

            // For 766 to 1020 the remainder equals the index minus 765, so 1020 gives offset 255
            // and pure green.
            int offset = hueIndex % 765;
            red = 0;
            green = 255;
            blue = 255 - offset;

        } else if (hueIndex < 1276) {

            int offset = hueIndex % 1020;
            red = offset;
            green = 255;
            blue = 0;
        } else if (hueIndex < 1531) {

            // Remainder equals the index minus 1275; 1530 gives (255, 0, 0), the last colour on
            // the arc.
            int offset = hueIndex % 1275;
            red = 255;
            green = 255 - offset;
            blue = 0;
        } else {

            red = 0;
            green = 0;
            blue = 0;
        }

        return Color.rgb(red, green, blue);

    }

    /**
     * Labels the back control with labelId and routes its clicks to onClick, which finishes the
     * activity.
     */
    private void setupBackButton(View view, int labelId) {
        ((TextView) view.findViewById(R.id.controlBoxLeftText)).setText(getString(labelId));
        ((ImageView) view.findViewById(R.id.controlBoxLeftImage)).setImageResource(R.drawable.back_btn);
        view.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }


    /**
     * Converts dp to pixels for the current screen; at density 2, 103 dp becomes 206 px.
     */
    private float dpToPixels(float dpValue) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }
}
