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
import cz.dratemex.ihcmarf.provider.DeviceLoader;
import cz.dratemex.ihcmarf.provider.DeviceScheduleTable;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

import java.util.List;

/**
 * Controls a white light device through two circular seek bars, one for brightness (0 to 100) and
 * one for white balance (max 235), and buttons for power, a default white and automatic mode. The
 * Device arrives through newInstance, initViews builds and styles both arcs, and each arc gets a
 * touch listener that stops page scrolling plus a seek listener that reads and writes the
 * package-private fields. Between onResume and onPause a DeviceLoader delivers devices; each
 * non-null one passes through updateDevice to refreshState, which turns channel values into bar
 * positions and labels. Manual commands are refused while automatic mode is on.
 */
public class WhiteLightFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {
    /**
     * These fields are package-private because WhiteBrightnessSeekListener reads and writes them
     * directly.
     */
    Device device;
    /**
     * After refreshState this holds a percentage from 0 to 100. WhiteBrightnessSeekListener stores the
     * stepped device value here before sending it.
     */
    int brightness;
    /**
     * Raw channel value; refreshState shows it as progress 255 - whiteBalance - 10, so 10 gives
     * 235 (the bar's max) and 245 gives 0.
     */
    int whiteBalance;
    CircularSeekBar brightnessBar;
    CircularSeekBar whiteBar;
    private Paint progressPaint;
    private Drawable brightnessThumb;
    private Paint arcPaint;
    /**
     * Set only by refreshState; it gates the onOff and whiteColor buttons.
     */
    boolean automatOn = false;
    Drawable whiteThumb;
    /**
     * Checked with contains() before automatic mode is toggled, so it depends on Device's
     * equality.
     */
    private List scheduledDevices;

    TextView brightnessValue;
    private TextView onOffText;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        updateDevice(loader, (Device) data);
    }

    public static WhiteLightFragment newInstance(Device dev) {

        WhiteLightFragment f = new WhiteLightFragment();

        // Supply the device as an argument.
        Bundle args = new Bundle();
        args.putSerializable("device", dev);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = (Device) getArguments().getSerializable("device");
   }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_white, container, false);
        initViews(v);
        scheduledDevices = DeviceScheduleTable.loadDevices(Application.getAppContentResolver());
        return v;
    }

    /**
     * Must run after onCreate because it reads device.label. The arcPaint and progressPaint fields
     * are reassigned partway, so afterwards they hold the white-balance bar's paints.
     */
    public void initViews(View v){
        setupLeftControl(v, R.string.back);
        v.findViewById(R.id.whiteColor).setOnClickListener(this);
        v.findViewById(R.id.onOff).setOnClickListener(this);
        v.findViewById(R.id.automat).setOnClickListener(this);
        brightnessValue = ((TextView)v.findViewById(R.id.brightnessValue ));

        TextView deviceName = ((TextView)v.findViewById(R.id.deviceName));
        deviceName.setText(device.label);

        onOffText = (TextView)v.findViewById(R.id.txtOnOff);

        arcPaint = new Paint();
        arcPaint.setColor(getResources().getColor(android.R.color.white));
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3);
        // 3 px dashes with 30 px gaps give the brightness track a dotted look.
        arcPaint.setPathEffect(new DashPathEffect(new float[]{3, 30}, 0));

        progressPaint = new Paint();
        progressPaint.setColor(getResources().getColor(android.R.color.white));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3);



        brightnessBar = (CircularSeekBar)v.findViewById(R.id.brightness);
        // Start 50°, sweep 260° and rotation 90° leave a 100° gap in the ring; the white bar uses
        // the same geometry.
        brightnessBar.setStartAngle(50);
        brightnessBar.setSweepAngle(260);
        brightnessBar.setArcRotation(90);
        brightnessBar.setTouchInSide(true);
        brightnessBar.setmArcPaint(arcPaint);
        brightnessBar.setmProgressPaint(progressPaint);
        // Max 100 matches the percentage refreshState computes.
        brightnessBar.setmMax(100);
        brightnessThumb = brightnessBar.getmThumb();
        // Only a GradientDrawable thumb can be recoloured; any other drawable is set back
        // unchanged.
        if (brightnessThumb instanceof GradientDrawable) {
            ((GradientDrawable) brightnessThumb).setColor(Color.WHITE);
        }
        brightnessBar.setmThumb(brightnessThumb);
        // The touch listener blocks parent scrolling during a drag; the seek listener handles the
        // progress changes.
        brightnessBar.setOnTouchListener(new BrightnessTouchListener(this));
        brightnessBar.setOnSeekArcChangeListener(new WhiteBrightnessSeekListener(this));

        arcPaint = new Paint();
        arcPaint.setColor(getResources().getColor(android.R.color.white));
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(15);
        // Positions are null, so the nine colours are spread evenly around the sweep; the centre
        // is given in dp and converted to pixels so it scales with screen density.
        arcPaint.setShader(new SweepGradient(dpToPx(105), dpToPx(83), new int[]{0xFFE67C30, 0xFFE67C30, 0xFFF5A840,
                0xFFE0CC47, 0xFFECD65C, 0xFFF4EFC7, Color.WHITE, Color.WHITE, Color.WHITE}, null));

        progressPaint = new Paint();
        // A transparent progress stroke leaves only the gradient track visible.
        progressPaint.setColor(getResources().getColor(android.R.color.transparent));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(15);

        whiteBar = (CircularSeekBar)v.findViewById(R.id.white);
        whiteBar.setStartAngle(50);
        whiteBar.setSweepAngle(260);
        whiteBar.setArcRotation(90);
        whiteBar.setTouchInSide(true);
        whiteBar.setmArcPaint(arcPaint);
        whiteBar.setmProgressPaint(progressPaint);
        whiteBar.setmMax(235);
        whiteBar.setRoundedEdges(true);
        whiteThumb = whiteBar.getmThumb();
        if (whiteThumb instanceof GradientDrawable) {
            ((GradientDrawable) whiteThumb).setColor(Color.WHITE);
        }
        whiteBar.setmThumb(whiteThumb);
        whiteBar.setOnTouchListener(new WhiteTouchListener(this));
        whiteBar.setOnSeekArcChangeListener(new WhiteBalanceSeekListener(this));
    }

    /**
     * Brightness becomes a percentage of the action's range, rounded. Example: intMin 0, intMax
     * 255, intValue 128 gives 128 / 255 * 100 = 50.2, shown as 50. A whiteBalance value with the
     * text "null" falls back to 10.
     */
    void refreshState() {
        if(device.primaryStates != null){
            for(Channel channel : device.primaryStates){
                switch (channel.type){
                    case brightness:
                        Parameter action = device.getActionByParam(DeviceCommand.brightness);
                        brightness = (int)Math.round((channel.intValue /(double) (action.intMax- action.intMin))*100);
                        break;
                    case whiteBalance:
                        whiteBalance = channel.rawValue.equalsIgnoreCase("null") ? 10 : Integer.parseInt(channel.rawValue);
                        break;
                    case automat:
                        automatOn = channel.active;
                        break;
                }
            }

            brightnessBar.setProgress(brightness);
            brightnessValue.setText(String.valueOf(brightness));
            whiteBar.setProgress(255 - whiteBalance - 10);
            // The label shows the on string when brightness is 0 or less and the off string
            // otherwise.
            if(brightness <= 0){
                onOffText.setText(getString(R.string.on));
            }else{
                onOffText.setText(getString(R.string.off));
            }
            ((RelativeLayout)getView().findViewById(R.id.automat)).setBackgroundResource(automatOn ? R.drawable.blue_solid_button : R.drawable.blue_button);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loader id 0 is started here and destroyed on pause, so each resume loads afresh.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getLoaderManager().destroyLoader(0);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new DeviceLoader(getActivity(), device.serverId);
    }

    /**
     * Null results are ignored, so the last known state stays on screen.
     */
    public void updateDevice(Loader loader, Device dev ){
        if(dev!= null){
            device = dev;
            refreshState();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.controlBoxLeft:
                // Back always closes the host activity; this fragment has no pages to step
                // through.
                getActivity().finish();
                break;
            case R.id.onOff:
                if(!automatOn) {
                    // Power switching is passed to Device.execute with the current device.
                    Device.execute(device);
                }else{
                    Toast.makeText(getActivity(), getActivity().getString(R.string.automat_is_on), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.whiteColor:
                if(!automatOn) {
                    Parameter action = device.getActionByParam(DeviceCommand.brightness);
                    Parameter actionWhiteBalance = device.getActionByParam(DeviceCommand.whiteBalance);
                    // Sends brightness 255 and white balance 10 in one request; by refreshState's
                    // mapping, a white balance of 10 puts the white bar at its max of 235.
                    RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[]{action, actionWhiteBalance}, 255, 10);
                }else{
                    Toast.makeText(getActivity(), getActivity().getString(R.string.automat_is_on), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.automat:
                if(scheduledDevices.contains(device)){
                    Parameter actionAutomat = device.getActionByParam(DeviceCommand.automat);
                    // Sends the opposite of the last known automatic state; the button's look
                    // changes only after the loader delivers the new state.
                    RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[]{actionAutomat}, !automatOn);
                }else{
                    Toast.makeText(getActivity(), getString(R.string.need_to_add_dev_to_sched), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void setupLeftControl(final View v, final int textId) {
        // Label
        final TextView fontTV = (TextView) v.findViewById(R.id.controlBoxLeftText);
        fontTV.setText(getString(textId));
        // Icon
        ImageView icon = (ImageView) v.findViewById(R.id.controlBoxLeftImage);
        icon.setImageResource(R.drawable.back_btn);
        //  click listener
        v.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }

    /**
     * Example: on a display with density 2, 105 dp becomes 210 px.
     */
    private float dpToPx(float dp){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());

    }




    /**
     * Maps progress to one of 30 ARGB colours. Anything below 9 gets the first entry, and each
     * entry i from 1 to 28 covers i*8 to (i+1)*8; shared edges go to the lower index. Example: 16
     * returns colours[1], 20 returns colours[2], and anything above 232 returns the last entry, so
     * the final return 0 is never reached.
     */
    public int colorForBrightness(int progress){
        int[] colors = {-1473228, -1275082, -1208521, -1075910, -942788, -744641, -742847, -1003454, -1263805,
                -1524156, -1653946, -1914554, -1913270, -1781682, -1650351, -1453226, -1387431, -1190048,
                -1386383, -2240386, -858465, -924000, -791629, -659255, -461610, -329756, -131852, -66059,
                -1, -1};



        for(int i = 0; i < colors.length; i++){
            if(i == 0){
                if(progress < 9){
                    return colors[i];
                }
            }else if(i < colors.length-1){
                if(progress >= i*8 && progress <= (i+1)*8){
                    return colors[i];
                }
            }else if(i >= colors.length-1){
                return colors[i];
            }
        }
        return 0;
    }

}
