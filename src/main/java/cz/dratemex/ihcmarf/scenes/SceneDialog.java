/*
 * Builds the scene-editing dialog for one device: it reads a device and a scene from the fragment
 * arguments, inflates a layout chosen by the device's category, and wires that layout's seek bars,
 * buttons and pickers to the device's action items. Each setup method scans
 * `device.filteredActions` by group label to find the action items it needs, falling back to fixed
 * indices when a label is missing. It then turns stored values that are null or String into
 * Integer, Boolean or Double defaults, and draws the controls from them. The listener objects
 * attached to the controls change those items in place. When the dialog is cancelled, the whole
 * device is handed back to the `DataRequester`. The helpers at the end map seek-bar positions to
 * colours, percentages and mode icons, and drive the two-page `ViewFlipper` through the left and
 * right control boxes.
 */
package cz.dratemex.ihcmarf.scenes;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.dispatch.DataRequester;
import cz.dratemex.ihcmarf.dispatch.DataType;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.DeviceCommand;
import cz.dratemex.ihcmarf.model.Scene;
import cz.dratemex.ihcmarf.model.WeeklySchedule;
import cz.dratemex.ihcmarf.provider.TempScheduleTable;
import cz.dratemex.ihcmarf.view.CircularSeekBar;
import cz.dratemex.ihcmarf.view.NumberPicker;

/**
 * Dialog fragment that also acts as the click listener for the left and right control boxes set up
 * by `setupLeftControlBox` and `setupRightControlBox`.
 */
public class SceneDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Receives the edited device in `onCancel`; while it is null, cancelling reports nothing.
     */
    private DataRequester listener;
    /**
     * Package-private and deserialized in `onCreate`; every setup method reads its action groups
     * and mutates their item values in place.
     */
    Device device;
    private Scene scene;
    /**
     * Assigned only by `setupDimmerView` and `setupShutterView`; for the other categories it stays
     * null, so the left control box always cancels and the right one does nothing.
     */
    private ViewFlipper flipper;
    /**
     * Root of the inflated layout, kept so `onClick` can show or hide the right control box after
     * flipping pages.
     */
    private View contentView;
    /**
     * Set to true by `setupShutterView` when the stored set-time value is above zero; nothing in
     * this class resets it.
     */
    boolean timerRunning = false;

    /**
     * The device and scene go into the argument bundle as Serializable values, so `onCreate` can
     * read them back. Creating the fragment any other way leaves `getArguments()` null, and
     * `onCreate` then throws a NullPointerException.
     */
    public static SceneDialog newInstance(Device device, Scene scene) {
        SceneDialog fragment = new SceneDialog();
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        args.putSerializable("scene", scene);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scene = (Scene) this.getArguments().getSerializable("scene");
        device = (Device) this.getArguments().getSerializable("device");
    }

    /**
     * The listener is held only in this field and not in the arguments, so a recreated fragment
     * has no listener until this is called again.
     */
    public void setListener(DataRequester listener) {
        this.listener = listener;
    }

    /**
     * The content view is built while the dialog is created, so every category's controls are
     * bound to the device's action items before the dialog is shown.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog frag = new Dialog(this.getActivity(), R.style.DialogTheme);
        // Touching outside the dialog or pressing back cancels it, and cancelling is the path that
        // reports the edited device through `onCancel`.
        frag.setCanceledOnTouchOutside(true);
        frag.setCancelable(true);
        frag.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // `DialogFragment` implements `DialogInterface.OnDismissListener`, so the fragment itself
        // receives the dismiss callback.
        frag.setOnDismissListener(this);
        frag.setContentView(buildContentView());
        return frag;
    }

    /**
     * Runs on every cancel, whether from back, an outside touch, or the left control box on the
     * first page. It sends the `device` object whose action item values the controls have been
     * changing.
     */
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            Log.e("dialog", "CANCEL");
            // The whole device is passed with `DataType.sceneActions`; the item values changed by
            // the listeners travel inside it.
            listener.executeWithValue(DataType.sceneActions, device);
        }
    }

    /**
     * `Device.detectCategory` decides both the layout and the setup method. Each setup method must
     * run after its own layout is inflated, because it looks up views by id inside that layout.
     */
    private View buildContentView() {
        switch (Device.detectCategory(device)) {
            case integer:
                contentView = LayoutInflater.from(this.getActivity()).inflate(R.layout.light_picker_dialog, null, false);
                setupDimmerView(contentView);
                break;
            case heatCollArea:
                contentView = LayoutInflater.from(this.getActivity()).inflate(R.layout.fragment_heat_mode, null, false);
                setupHeatView(contentView);
                break;
            case white:
                contentView = LayoutInflater.from(this.getActivity()).inflate(R.layout.fragment_white, null, false);
                setupWhiteView(contentView);
                break;
            case rgb:
                contentView = LayoutInflater.from(this.getActivity()).inflate(R.layout.color_picker_dialog2, null, false);
                setupRgbView(contentView);
                break;
            case shutters:
                contentView = LayoutInflater.from(this.getActivity()).inflate(R.layout.fragment_shutters, null, false);
                setupShutterView(contentView);
                break;
            case safeon:
                contentView = LayoutInflater.from(this.getActivity()).inflate(R.layout.fragment_safe_on, null, false);
                setupSafeOnView(contentView);
                break;
            // Any category not listed here, including one not yet handled, gets the boolean on/off
            // layout.
            default:
                contentView = LayoutInflater.from(this.getActivity()).inflate(R.layout.fragment_bool, null, false);
                setupBoolView(contentView);
                break;
        }

        // Every layout gets a left control box labelled with the back string; only the dimmer and
        // shutter setups also add a right one.
        setupLeftControlBox(contentView, R.string.back);
        return contentView;
    }

    /**
     * Sets up the RGB light layout: a demo-scene toggle, a 0–100 brightness arc, and a 0–1530 hue
     * arc whose position encodes the red, green and blue item values through `rgbForLevel`.
     */
    private void setupRgbView(View view) {
        final TextView brightnessValue = (TextView) view.findViewById(R.id.brightnessValue);
        final CircularSeekBar brightness = (CircularSeekBar) view.findViewById(R.id.brightness);
        final CircularSeekBar rgb = (CircularSeekBar) view.findViewById(R.id.rgb);
        final Drawable brightnessThumb = brightness.getmThumb();
        final Drawable rgbThumb = rgb.getmThumb();
        int i = 0;
        // Fallback group indices used when a label is absent. For example, with no "brightness"
        // group the brightness item is taken from `filteredActions.get(1)`.
        int brightnessID = 1, scenesID = 0, rgbID = 2;
        int redID = 0, greenID = 1, blueID = 2;

        // Labels match ignoring case, and a later group with the same label overwrites an earlier
        // index, so the last matching group wins.
        for (ActionGroup item : device.filteredActions) {
            if (item.label.equalsIgnoreCase("demo")) scenesID = i;
            if (item.label.equalsIgnoreCase("brightness")) brightnessID = i;
            if (item.label.equalsIgnoreCase("rgb")) {
                rgbID = i;
                int y = 0;
                // Within the "rgb" group, items are matched by action name instead of position.
                // The defaults of 0, 1 and 2 apply only when a name is missing.
                for (DeviceActionItem actionItem : item.items) {
                    if (actionItem.action.name.equalsIgnoreCase("red")) redID = y;
                    if (actionItem.action.name.equalsIgnoreCase("green")) greenID = y;
                    if (actionItem.action.name.equalsIgnoreCase("blue")) blueID = y;
                    y++;
                }
            }
            i++;
        }


        // Each control uses the first item of its group; the colour channels are picked from the
        // same "rgb" group by the indices found above.
        final DeviceActionItem circusAction = device.filteredActions.get(scenesID).items.get(0);
        final DeviceActionItem brightnessAction = device.filteredActions.get(brightnessID).items.get(0);
        final DeviceActionItem redAction = device.filteredActions.get(rgbID).items.get(redID);
        final DeviceActionItem greenAction = device.filteredActions.get(rgbID).items.get(greenID);
        final DeviceActionItem blueAction = device.filteredActions.get(rgbID).items.get(blueID);
        final int currentRed;
        final int currentGreen;
        final int currentBlue;

        // Values may arrive as null, as Strings or already typed. Nulls get defaults and Strings
        // are parsed; a non-numeric String makes `Integer.parseInt` throw `NumberFormatException`.
        // `Boolean.parseBoolean` gives true only for "true", ignoring case.
        if (circusAction.value == null) {
            circusAction.value = false;
        } else if (circusAction.value instanceof String) {
            circusAction.value = Boolean.parseBoolean((String) circusAction.value);
        }

        if (brightnessAction.value == null) {
            brightnessAction.value = 0;
        } else if (brightnessAction.value instanceof String) {
            brightnessAction.value = Integer.parseInt((String) brightnessAction.value);
        }

        // Missing channels default to 255 each, which is white; `findRgbLevel(255, 255, 255)` puts
        // the hue arc at position 0.
        if (redAction.value == null) {
            redAction.value = 255;
        } else if (redAction.value instanceof String) {
            redAction.value = Integer.parseInt((String) redAction.value);
        }

        if (greenAction.value == null) {
            greenAction.value = 255;
        } else if (greenAction.value instanceof String) {
            greenAction.value = Integer.parseInt((String) greenAction.value);
        }

        if (blueAction.value == null) {
            blueAction.value = 255;
        } else if (blueAction.value instanceof String) {
            blueAction.value = Integer.parseInt((String) blueAction.value);
        }

        ((TextView) view.findViewById(R.id.deviceName)).setText(device.label);

        // The layout's on/off button is hidden, and the scene button shows the demo state: solid
        // when true, outlined when false.
        view.findViewById(R.id.circusOnOff).setVisibility(View.GONE);
        view.findViewById(R.id.circusScene).setVisibility(View.VISIBLE);
        setBackgroundFor(view, R.id.circusScene, (Boolean) circusAction.value ? R.drawable.blue_solid_button : R.drawable.blue_button);

        // The toggle listener receives both arcs and the root view, so turning the demo scene on
        // or off can affect those controls.
        view.findViewById(R.id.circusScene).setOnClickListener(new SceneToggleListener(this, circusAction, brightness, rgb, view));


        // Brightness control
        final Paint arcColor = new Paint();
        arcColor.setColor(this.getResources().getColor(android.R.color.white));
        arcColor.setAntiAlias(true);
        arcColor.setStyle(Paint.Style.STROKE);
        arcColor.setStrokeWidth(3f);
        // Dash of 3 px and gap of 30 px draw the background track as a dotted arc; the progress
        // paint below stays solid.
        arcColor.setPathEffect(new DashPathEffect(new float[]{3, 30}, 0));

        final Paint progressColor = new Paint();
        progressColor.setColor(this.getResources().getColor(android.R.color.white));
        progressColor.setAntiAlias(true);
        progressColor.setStyle(Paint.Style.STROKE);
        progressColor.setStrokeWidth(3f);


        brightness.setStartAngle(50);
        brightness.setSweepAngle(260);
        brightness.setArcRotation(90);
        brightness.setTouchInSide(true);
        brightness.setmArcPaint(arcColor);
        brightness.setmProgressPaint(progressColor);
        // Brightness is stored as 0–255 but the arc runs 0–100, so it is converted with
        // `percentFromBrightness`; a stored 128 shows as 50.
        brightness.setmMax(100);

        brightness.setProgress(percentFromBrightness((Integer) brightnessAction.value));
        brightnessValue.setText(String.valueOf(percentFromBrightness((Integer) brightnessAction.value)));

        // The thumb is recoloured only when the drawable is a `GradientDrawable`. The same
        // drawable is set back afterwards so the bar uses the changed instance.
        if (brightnessThumb instanceof GradientDrawable) {
            ((GradientDrawable) brightnessThumb).setColor(Color.WHITE);
        }

        brightness.setmThumb(brightnessThumb);


        // The listener receives the brightness item, the value label and the thumb, so it can
        // write back to the item and update the label and thumb as the arc moves.
        brightness.setOnSeekArcChangeListener(new BrightnessSeekListener(this, circusAction, view, brightnessThumb, brightness, brightnessAction, brightnessValue));


        // RGB Scene control
        final Paint arcColorRGB = new Paint();
        arcColorRGB.setColor(this.getResources().getColor(android.R.color.white));
        arcColorRGB.setAntiAlias(true);
        arcColorRGB.setStyle(Paint.Style.STROKE);
        arcColorRGB.setStrokeWidth(15f);
        // The nine colours run white, magenta, blue, cyan, green, yellow, red, the same order as
        // the six segments of `rgbForLevel`. White and red are doubled at the ends. With null
        // positions the colours are spaced evenly around the sweep.
        Shader shader = new SweepGradient(Application.dimensionToPx(103), Application.dimensionToPx(83),
                new int[]{Color.WHITE, Color.WHITE, Color.MAGENTA, Color.BLUE, Color.CYAN,
                        Color.GREEN, Color.YELLOW, Color.RED, Color.RED},
                null);

        arcColorRGB.setShader(shader);


        final Paint progressColorRGB = new Paint();
        // A transparent progress paint leaves the gradient track fully visible; only the thumb
        // marks the chosen hue.
        progressColorRGB.setColor(this.getResources().getColor(android.R.color.transparent));
        progressColorRGB.setAntiAlias(true);
        progressColorRGB.setStyle(Paint.Style.STROKE);
        progressColorRGB.setStrokeWidth(15f);

        rgb.setStartAngle(50);
        rgb.setSweepAngle(260);
        rgb.setArcRotation(90);
        rgb.setTouchInSide(true);
        rgb.setmArcPaint(arcColorRGB);
        rgb.setmProgressPaint(progressColorRGB);
        // 1530 is the last position `rgbForLevel` maps to a colour (six segments of about 255
        // steps); 1531 and above give black.
        rgb.setmMax(1530);
        rgb.setRoundedEdges(true);

        currentRed = (Integer) redAction.value;
        currentGreen = (Integer) greenAction.value;
        currentBlue = (Integer) blueAction.value;

        // Converts the stored channels back to an arc position by searching; a colour not found on
        // the hue path lands at 1530.
        int calculatedLevel = findRgbLevel(currentRed, currentGreen, currentBlue);

        rgb.setProgress(calculatedLevel);
        rgb.setOnSeekArcChangeListener(new ColorSeekBarListener(this, circusAction, view, redAction, greenAction, blueAction, rgbThumb, rgb));

        // The thumb is painted with the colour of the position the bar reports after
        // `setProgress`, not the raw stored channels.
        if (rgbThumb instanceof GradientDrawable) {
            ((GradientDrawable) rgbThumb).setColor(rgbForLevel(rgb.getmProgress()));
        }

        rgb.setmThumb(rgbThumb);
    }

    /**
     * Sets up the tunable-white layout: a 0–100 brightness arc like the RGB one and a 0–245
     * white-balance arc, with the thumb coloured by `colorForProgress`.
     */
    private void setupWhiteView(View view) {
        final TextView brightnessValue = (TextView) view.findViewById(R.id.brightnessValue);
        final CircularSeekBar brightness = (CircularSeekBar) view.findViewById(R.id.brightness);
        final CircularSeekBar white = (CircularSeekBar) view.findViewById(R.id.white);
        final Drawable brightnessThumb = brightness.getmThumb();
        final Drawable whiteThumb = white.getmThumb();
        int i = 0;
        // Fallback indices used when the "brightness" or "white balance" label is missing; labels
        // match ignoring case and the last match wins.
        int brightnessID = 0, whiteID = 1;

        for (ActionGroup item : device.filteredActions) {
            if (item.label.equalsIgnoreCase("brightness")) brightnessID = i;
            if (item.label.equalsIgnoreCase("white balance")) whiteID = i;
            i++;
        }

        final DeviceActionItem brightnessAction = device.filteredActions.get(brightnessID).items.get(0);
        final DeviceActionItem whiteBalanceAction = device.filteredActions.get(whiteID).items.get(0);


        int brightnessActionValue;

        if (brightnessAction.value == null) {
            brightnessAction.value = 0;
        } else if (brightnessAction.value instanceof String) {
            brightnessAction.value = Integer.parseInt((String) brightnessAction.value);
        }


        if (whiteBalanceAction.value == null) {
            whiteBalanceAction.value = 10;  // default value for white balance start
        } else if (whiteBalanceAction.value instanceof String) {
            whiteBalanceAction.value = Integer.parseInt((String) whiteBalanceAction.value);
        }

        ((TextView) view.findViewById(R.id.deviceName)).setText(device.label);
        // Hides the layout's bottom button row.
        view.findViewById(R.id.bottomButtons).setVisibility(View.GONE);


        // Brightness control
        final Paint arcColor = new Paint();
        arcColor.setColor(this.getResources().getColor(android.R.color.white));
        arcColor.setAntiAlias(true);
        arcColor.setStyle(Paint.Style.STROKE);
        arcColor.setStrokeWidth(3f);
        arcColor.setPathEffect(new DashPathEffect(new float[]{3, 30}, 0));

        final Paint progressColor = new Paint();
        progressColor.setColor(this.getResources().getColor(android.R.color.white));
        progressColor.setAntiAlias(true);
        progressColor.setStyle(Paint.Style.STROKE);
        progressColor.setStrokeWidth(3f);


        brightness.setStartAngle(50);
        brightness.setSweepAngle(260);
        brightness.setArcRotation(90);
        brightness.setTouchInSide(true);
        brightness.setmArcPaint(arcColor);
        brightness.setmProgressPaint(progressColor);
        brightness.setmMax(100);

        brightnessActionValue = (Integer) brightnessAction.value;

        brightness.setProgress(percentFromBrightness((int) brightnessActionValue));
        brightnessValue.setText(String.valueOf(percentFromBrightness((int) brightnessActionValue)));

        if (brightnessThumb instanceof GradientDrawable) {
            ((GradientDrawable) brightnessThumb).setColor(Color.WHITE);
        }

        brightness.setmThumb(brightnessThumb);


        // Same brightness wiring as the RGB view but without the demo-scene item, so moving the
        // bar has nothing to switch off.
        brightness.setOnSeekArcChangeListener(new BrightnessSeekBarListener(this, brightnessThumb, brightness, brightnessAction, brightnessValue));

        // White balance control
        final Paint arcColorRGB = new Paint();
        arcColorRGB.setColor(this.getResources().getColor(android.R.color.white));
        arcColorRGB.setAntiAlias(true);
        arcColorRGB.setStyle(Paint.Style.STROKE);
        arcColorRGB.setStrokeWidth(15f);
        // The gradient runs from warm orange tones to white, with white repeated at the end,
        // following the direction in which `colorForProgress` moves from orange to white as
        // progress rises.
        Shader shader = new SweepGradient(Application.dimensionToPx(105), Application.dimensionToPx(83),
                new int[]{0xFFE67C30, 0xFFE67C30, 0xFFF5A840, 0xFFE0CC47, 0xFFECD65C, 0xFFF4EFC7, 0xFFFFFFFF, 0xFFFFFFFF, 0XFFFFFFFF},
                null);

        arcColorRGB.setShader(shader);


        final Paint progressColorRGB = new Paint();
        progressColorRGB.setColor(this.getResources().getColor(android.R.color.transparent));
        progressColorRGB.setAntiAlias(true);
        progressColorRGB.setStyle(Paint.Style.STROKE);
        progressColorRGB.setStrokeWidth(15f);

        white.setStartAngle(50);
        white.setSweepAngle(260);
        white.setArcRotation(90);
        white.setTouchInSide(true);
        white.setmArcPaint(arcColorRGB);
        white.setmProgressPaint(progressColorRGB);
        // 245 positions; `colorForProgress` assigns one colour per band of 8, and every position
        // above 232 gets the last colour.
        white.setmMax(245);
        white.setRoundedEdges(true);

        // The stored value is used directly as the arc position; a null value starts at 10, inside
        // `colorForProgress`'s first band (colors[1]).
        white.setProgress((Integer) whiteBalanceAction.value);
        white.setOnSeekArcChangeListener(new IndexSeekBarListener(this, whiteBalanceAction, whiteThumb, white));
        // Writes back the position the bar actually holds, so the item and the thumb colour follow
        // what the bar reports after `setProgress`.
        whiteBalanceAction.value = (Integer) white.getmProgress();

        if (whiteThumb instanceof GradientDrawable) {
            ((GradientDrawable) whiteThumb).setColor(colorForProgress((Integer) whiteBalanceAction.value));
        }
        white.setmThumb(whiteThumb);
    }

    /**
     * Sets up the heating-zone layout: the schedule's four temperatures as labels, an on/off
     * button, a correction arc in half-degree steps, four temperature-mode icons and four
     * switch-mode buttons. All are tied to the power, "controll", "mode" and "correction" action
     * items.
     */
    private void setupHeatView(View view) {
        // The schedule is looked up by the device's schedule id; when it is null, the four
        // temperature labels keep their layout text.
        final WeeklySchedule schedule = TempScheduleTable.getByServerId(device.schedule);
        final CircularSeekBar temp = (CircularSeekBar) view.findViewById(R.id.temp);
        final Drawable thumb = temp.getmThumb();
        final TextView tempValue = (TextView) view.findViewById(R.id.tempValue);
        final ImageView onOff = (ImageView) view.findViewById(R.id.onOff);
        // Indices 0 to 3 of `temperaturePoints` fill the minimum, attenuation, normal and comfort
        // labels in that order, so the array needs at least four entries.
        if (schedule != null) {
            ((TextView) view.findViewById(R.id.minimumTemp)).setText("" + schedule.temperaturePoints[0].x);
            ((TextView) view.findViewById(R.id.attentuationTemp)).setText("" + schedule.temperaturePoints[1].x);
            ((TextView) view.findViewById(R.id.normalTemp)).setText("" + schedule.temperaturePoints[2].x);
            ((TextView) view.findViewById(R.id.comfortTemp)).setText("" + schedule.temperaturePoints[3].x);
        }

        int counter = 0;
        // Fallback group indices used when labels are missing; the last matching group wins.
        int onOffID = 0, changeModeID = 2, onID = 1, tempID = 3;
        boolean isBoolean = false;  // it is integer for on_off

        // A group labelled "power" sets `isBoolean` to true; a group labelled "on" only sets the
        // index. That flag decides how the on/off value is normalized below.
        for (ActionGroup item : device.filteredActions) {
            if (item.label.equalsIgnoreCase("power") || item.label.equalsIgnoreCase("on")) {
                if (item.label.equalsIgnoreCase("power")) {
                    onOffID = counter;
                    isBoolean = true;
                } else {
                    onOffID = counter;
                }
            }
            if (item.label.equalsIgnoreCase("controll")) onID = counter;
            if (item.label.equalsIgnoreCase("mode")) changeModeID = counter;
            if (item.label.equalsIgnoreCase("correction")) tempID = counter;
            counter++;

        }

        final DeviceActionItem onOffAction = device.filteredActions.get(onOffID).items.get(0);
        final DeviceActionItem onAction = device.filteredActions.get(onID).items.get(0);
        final DeviceActionItem changeModeAction = device.filteredActions.get(changeModeID).items.get(0);
        final DeviceActionItem temperatureAction = device.filteredActions.get(tempID).items.get(0);

        // When `isBoolean` is true, a null becomes integer 0 and a String is parsed as int;
        // otherwise a null becomes false and a String is parsed as boolean.
        if (onOffAction.value == null) {
            if (isBoolean) {
                onOffAction.value = 0;
            } else {
                onOffAction.value = false;
            }
        } else if (onOffAction.value instanceof String) {
            if (isBoolean) {
                onOffAction.value = Integer.parseInt((String) onOffAction.value);
            } else {
                onOffAction.value = Boolean.parseBoolean((String) onOffAction.value);
            }
        }


        if (onAction.value == null) {
            onAction.value = 0;
        } else if (onAction.value instanceof String) {
            onAction.value = Integer.parseInt((String) onAction.value);
        }


        if (changeModeAction.value == null) {
            changeModeAction.value = 0;
        } else if (changeModeAction.value instanceof String) {
            changeModeAction.value = Integer.parseInt((String) changeModeAction.value);
        }


        // The correction is kept as a Double, because the arc maps it in 0.5 steps.
        if (temperatureAction.value == null) {
            temperatureAction.value = 0.0;
        } else if (temperatureAction.value instanceof String) {
            temperatureAction.value = Double.parseDouble((String) temperatureAction.value);
        }

        ((TextView) view.findViewById(R.id.deviceName)).setText(device.label);
        // Hides the actual-temperature title.
        view.findViewById(R.id.titleActualTemp).setVisibility(View.INVISIBLE);

        final Paint arc = new Paint();
        arc.setColor(this.getResources().getColor(android.R.color.white));
        arc.setAntiAlias(true);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(3f);
        arc.setPathEffect(new DashPathEffect(new float[]{3, 30}, 0));

        final Paint progress = new Paint();
        progress.setColor(this.getResources().getColor(android.R.color.white));
        progress.setAntiAlias(true);
        progress.setStyle(Paint.Style.STROKE);
        progress.setStrokeWidth(3f);

        // 21 positions (0–20), with 10 in the middle, so a correction of −5.0 to +5.0 maps in 0.5
        // steps.
        temp.setmMax(20);
        temp.setSmallThumb(false);
        temp.setStartAngle(50);
        temp.setSweepAngle(260);
        temp.setArcRotation(90);
        temp.setTouchInSide(false);
        temp.setmArcPaint(arc);
        temp.setmProgressPaint(progress);
        temp.setOnSeekArcChangeListener(new HalfStepSeekBarListener(this, tempValue, temperatureAction, view, thumb, temp));
        // Position = 10 + 2 × correction: 1.5 gives 13 and 0.0 gives 10. The int cast truncates
        // toward zero, so −1.25 gives 10 + (−2) = 8.
        temp.setProgress(10 + (int) (2 * (Double) temperatureAction.value));

        // The on indicator starts hidden and the button shows its off image whatever the stored
        // value is; only the click listener changes them.
        view.findViewById(R.id.onOffOn).setVisibility(View.INVISIBLE);
        onOff.setImageResource(R.drawable.on_off_off_heat);
        view.findViewById(R.id.onOffPress).setOnClickListener(new OnOffToggleClickListener(this, onOffAction, view, onOff));

        // All mode icons are reset to off first, then the stored mode (0–4) lights one icon and
        // colours the arc thumb.
        resetModeIcons(view);
        updateModeHighlight(view, (Integer) changeModeAction.value, thumb, temp);
        // Each of the four mode icons gets its own listener. Each one receives the temperature,
        // mode and controll items, the arc and its thumb, so a tap can change those items and
        // redraw the arc and thumb.
        view.findViewById(R.id.mode_min).setOnClickListener(new SetModeOneClickListener(this, temperatureAction, temp, view, thumb, changeModeAction, onAction));
        view.findViewById(R.id.mode_att).setOnClickListener(new SetModeTwoClickListener(this, temperatureAction, temp, view, thumb, changeModeAction, onAction));
        view.findViewById(R.id.mode_normal).setOnClickListener(new ModeThreeListener(this, temperatureAction, temp, view, thumb, changeModeAction, onAction));
        view.findViewById(R.id.mode_comfort).setOnClickListener(new ModeFourListener(this, temperatureAction, temp, view, thumb, changeModeAction, onAction));
        // The highlight is applied again after the listeners are attached, using the same stored
        // mode value.
        updateModeHighlight(view, (Integer) changeModeAction.value, thumb, temp);

        // The "controll" value (1–4) lights one of the four switch-mode buttons; any other value
        // leaves them all off.
        highlightSwitchMode(view, (Integer) onAction.value);
        view.findViewById(R.id.mode1Press).setOnClickListener(new ModeOneListener(this, temperatureAction, temp, view, onAction, changeModeAction));
        view.findViewById(R.id.mode2Press).setOnClickListener(new ModeTwoListener(this, temperatureAction, temp, view, onAction, changeModeAction));
        view.findViewById(R.id.mode3Press).setOnClickListener(new ModeThreeSimpleListener(this, temperatureAction, temp, view, onAction, changeModeAction));
        view.findViewById(R.id.mode4Press).setOnClickListener(new ModeFourSimpleListener(this, temperatureAction, temp, view, onAction, changeModeAction));
    }

    /**
     * Sets up the dimmer layout: a 0–10 brightness arc showing the raw value, plus, when the
     * device has more than one action group, a second flipper page with increase and decrease
     * buttons and their time pickers.
     */
    private void setupDimmerView(View view) {
        final CircularSeekBar brightness = (CircularSeekBar) view.findViewById(R.id.brightness);
        final TextView brightnessValue = (TextView) view.findViewById(R.id.brightnessValue);

        final NumberPicker numberPickerTimedOn = (NumberPicker) view.findViewById(R.id.numberPickerTimedOn);
        final NumberPicker numberPickerTimedOff = (NumberPicker) view.findViewById(R.id.numberPickerTimedOff);
        final Button timedOn = (Button) view.findViewById(R.id.setTimedOn);
        final Button timedOff = (Button) view.findViewById(R.id.setTimedOff);

        flipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);

        // Fallback indices used when labels are missing. They are only dereferenced inside the
        // size check below, apart from `brightnessID`.
        int brightnessID = 0, increaseID = 1, decreaseID = 2, increaseTimeID = 3, decreaseTimeID = 4;
        int counter = 0;

        // Hides the layout's bottom button row.
        view.findViewById(R.id.bottomButtons).setVisibility(View.GONE);

        for (ActionGroup item : device.filteredActions) {
            if (item.label.equalsIgnoreCase("brightness")) brightnessID = counter;
            if (item.label.equalsIgnoreCase("increase")) increaseID = counter;
            if (item.label.equalsIgnoreCase("decrease")) decreaseID = counter;
            if (item.label.equalsIgnoreCase("increase: set time")) increaseTimeID = counter;
            if (item.label.equalsIgnoreCase("decrease: set time")) decreaseTimeID = counter;
            counter++;
        }

        // With a single group and no "brightness" label, `brightnessID` stays 0, so that one group
        // is used.
        final DeviceActionItem brightnessAction = device.filteredActions.get(brightnessID).items.get(0);


        // With two to four groups, any fallback index past the end makes `get` throw
        // `IndexOutOfBoundsException`, so the device needs all five groups, or labels that point
        // inside the list.
        if (device.filteredActions.size() > 1) { //this scene box has more actions for buttons

            final DeviceActionItem increaseAction = device.filteredActions.get(increaseID).items.get(0);
            final DeviceActionItem decreaseAction = device.filteredActions.get(decreaseID).items.get(0);
            final DeviceActionItem setTimeIn = device.filteredActions.get(increaseTimeID).items.get(0);
            final DeviceActionItem setTimeOut = device.filteredActions.get(decreaseTimeID).items.get(0);

            // Picker limits come from each time action's `intMin` and `intMax`; a null time value
            // also starts at `intMin`.
            numberPickerTimedOn.setMinSeconds(setTimeIn.action.intMin);
            numberPickerTimedOn.setMaxSeconds(setTimeIn.action.intMax);
            numberPickerTimedOff.setMinSeconds(setTimeOut.action.intMin);
            numberPickerTimedOff.setMaxSeconds(setTimeOut.action.intMax);

            if (setTimeIn.value == null) {
                setTimeIn.value = setTimeIn.action.intMin;
            } else if (setTimeIn.value instanceof String) {
                setTimeIn.value = Integer.parseInt((String) setTimeIn.value);
            }


            if (setTimeOut.value == null) {
                setTimeOut.value = setTimeOut.action.intMin;
            } else if (setTimeOut.value instanceof String) {
                setTimeOut.value = Integer.parseInt((String) setTimeOut.value);
            }


            // An Integer value for these boolean actions is replaced by false, not converted; only
            // a String "true" turns them on.
            if (increaseAction.value == null) {
                increaseAction.value = false;
            } else if (increaseAction.value instanceof Integer) {
                increaseAction.value = false;
            } else if (increaseAction.value instanceof String) {
                increaseAction.value = Boolean.parseBoolean((String) increaseAction.value);
            }


            if (decreaseAction.value == null) {
                decreaseAction.value = false;
            } else if (decreaseAction.value instanceof Integer) {
                decreaseAction.value = false;
            } else if (decreaseAction.value instanceof String) {
                decreaseAction.value = Boolean.parseBoolean((String) decreaseAction.value);
            }

            // The right control box ("next") is added only here, so a single-group dimmer has no
            // way to reach the second flipper page.
            setupRightControlBox(view, R.string.next);

            ((TextView) view.findViewById(R.id.timedOnTxt)).setText(R.string.actionIncrease);
            ((TextView) view.findViewById(R.id.timedOffTxt)).setText(R.string.actionDecrease);
            timedOn.setText(R.string.actionIncrease);
            timedOff.setText(R.string.actionDecrease);


            // Active directions get a solid button background; inactive ones keep the layout's
            // default.
            if ((Boolean) decreaseAction.value) {
                timedOff.setBackgroundResource(R.drawable.blue_solid_button);
            }
            if ((Boolean) increaseAction.value) {
                timedOn.setBackgroundResource(R.drawable.blue_solid_button);
            }

            // A picker is set only for a positive stored time; zero or negative values leave it at
            // its initial value.
            if ((Integer) setTimeOut.value > 0) {
                numberPickerTimedOff.setSeconds((Integer) setTimeOut.value);
            }
            if ((Integer) setTimeIn.value > 0) {
                numberPickerTimedOn.setSeconds((Integer) setTimeIn.value);
            }
            // Each button's listener also holds the opposite direction's item and button, so a tap
            // can update both directions.
            timedOn.setOnClickListener(new ButtonToggleListener(this, increaseAction, setTimeIn, numberPickerTimedOn, timedOn, decreaseAction, timedOff));
            timedOff.setOnClickListener(new DelayPickerClickListener(this, decreaseAction, setTimeOut, numberPickerTimedOff, timedOff, increaseAction, timedOn));
        }

        // Brightness is normalized after the button block, but both blocks finish before the arc
        // below reads the value.
        if (brightnessAction.value == null) {
            brightnessAction.value = 0;
        } else if (brightnessAction.value instanceof String) {
            brightnessAction.value = Integer.parseInt((String) brightnessAction.value);
        }


        ((TextView) view.findViewById(R.id.deviceName)).setText(device.label);


        final Paint arcColor = new Paint();
        arcColor.setColor(this.getResources().getColor(android.R.color.white));
        arcColor.setAntiAlias(true);
        arcColor.setStyle(Paint.Style.STROKE);
        arcColor.setStrokeWidth(3f);
        arcColor.setPathEffect(new DashPathEffect(new float[]{3, 30}, 0));

        final Paint progressColor = new Paint();
        progressColor.setColor(this.getResources().getColor(android.R.color.white));
        progressColor.setAntiAlias(true);
        progressColor.setStyle(Paint.Style.STROKE);
        progressColor.setStrokeWidth(3f);

        brightness.setSmallThumb(false);
        brightness.setStartAngle(50);
        brightness.setSweepAngle(260);
        brightness.setArcRotation(90);
        brightness.setTouchInSide(false);
        brightness.setmArcPaint(arcColor);
        brightness.setmProgressPaint(progressColor);
        // Only 11 positions (0–10), each standing for 10 units of the stored value.
        brightness.setmMax(10);

        // Integer division maps the stored value to a position: 57 gives 5. The label shows the
        // raw 57, not a percentage.
        brightness.setProgress((Integer) brightnessAction.value / 10);  // maximum progress of seekbar is 10
        brightnessValue.setText("" + (Integer) brightnessAction.value);
        brightness.setOnSeekArcChangeListener(new PercentSeekListener(this, brightnessValue, brightnessAction));
    }

    /**
     * The safe-on layout is inflated and only the left control box added by `buildContentView` is
     * wired.
     */
    private void setupSafeOnView(View view) {

    }

    /**
     * Sets up the shutter layout for scene editing: up, down and stop buttons as mutually linked
     * toggles, plus a set-time picker with its button on the second flipper page.
     */
    private void setupShutterView(View view) {
        RelativeLayout stopBtn = (RelativeLayout) view.findViewById(R.id.stopSceneBtn);
        RelativeLayout upBtn = (RelativeLayout) view.findViewById(R.id.upSceneBtn);
        RelativeLayout downBtn = (RelativeLayout) view.findViewById(R.id.downSceneBtn);

        // Fallback indices used when labels are missing; the last matching group wins.
        int rollUpID = 0, rollDownID = 1, stopID = 2, setTimeID = 3;
        int counter = 0;

        NumberPicker numberPickerSetTime = (NumberPicker) view.findViewById(R.id.numberPickerSetTime);
        Button setTimeBtn = (Button) view.findViewById(R.id.setTimeBtn);

        flipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);

        // Disables the automat control and swaps which button rows are visible.
        view.findViewById(R.id.automat).setEnabled(false);
        view.findViewById(R.id.stopSceneBtn).setVisibility(View.VISIBLE);
        view.findViewById(R.id.sceneUpDownLayout).setVisibility(View.VISIBLE);

        view.findViewById(R.id.stopUpLayout).setVisibility(View.GONE);
        view.findViewById(R.id.automatDownLayout).setVisibility(View.GONE);

        // The right control box leads to the second page, which holds the set-time picker.
        setupRightControlBox(view, R.string.next);


        for (ActionGroup item : device.filteredActions) {
            if (item.label.equalsIgnoreCase("roll up")) rollUpID = counter;
            if (item.label.equalsIgnoreCase("roll down")) rollDownID = counter;
            if (item.label.equalsIgnoreCase("stop")) stopID = counter;
            if (item.label.equalsIgnoreCase("set time")) setTimeID = counter;
            counter++;
        }

        final DeviceActionItem rollUpAction = device.filteredActions.get(rollUpID).items.get(0);
        final DeviceActionItem rollDownAction = device.filteredActions.get(rollDownID).items.get(0);
        final DeviceActionItem rollStopAction = device.filteredActions.get(stopID).items.get(0);
        final DeviceActionItem setTimeAction = device.filteredActions.get(setTimeID).items.get(0);


        // The picker range comes from the set-time action; a null set-time value becomes 0, not
        // `intMin`.
        numberPickerSetTime.setMinSeconds(setTimeAction.action.intMin);
        numberPickerSetTime.setMaxSeconds(setTimeAction.action.intMax);

        // An Integer value for a direction is replaced by false; only a String "true" marks it as
        // active.
        if (rollUpAction.value == null) {
            rollUpAction.value = false;
        } else if (rollUpAction.value instanceof Integer) {
            rollUpAction.value = false;
        } else if (rollUpAction.value instanceof String) {
            rollUpAction.value = Boolean.parseBoolean((String) rollUpAction.value);
        }


        if (rollDownAction.value == null) {
            rollDownAction.value = false;
        } else if (rollDownAction.value instanceof Integer) {
            rollDownAction.value = false;
        } else if (rollDownAction.value instanceof String) {
            rollDownAction.value = Boolean.parseBoolean((String) rollDownAction.value);
        }


        if (rollStopAction.value == null) {
            rollStopAction.value = false;
        } else if (rollStopAction.value instanceof Integer) {
            rollStopAction.value = false;
        } else if (rollStopAction.value instanceof String) {
            rollStopAction.value = Boolean.parseBoolean((String) rollStopAction.value);
        }


        if (setTimeAction.value == null) {
            setTimeAction.value = 0;
        } else if (setTimeAction.value instanceof String) {
            setTimeAction.value = Integer.parseInt((String) setTimeAction.value);
        }


        // A positive time marks the timer as running, loads it into the picker and fills the
        // button; 0 leaves all three untouched.
        if ((Integer) setTimeAction.value > 0) {
            timerRunning = true;
            numberPickerSetTime.setSeconds((Integer) setTimeAction.value);
            setTimeBtn.setBackgroundResource(R.drawable.blue_solid_button);
        }


        // All three buttons are reset to outlined first, so only directions whose value is true
        // end up solid.
        stopBtn.setBackgroundResource(R.drawable.blue_button);
        upBtn.setBackgroundResource(R.drawable.blue_button);
        downBtn.setBackgroundResource(R.drawable.blue_button);

        if ((Boolean) rollUpAction.value) {
            upBtn.setBackgroundResource(R.drawable.blue_solid_button);
        }

        if ((Boolean) rollDownAction.value) {
            downBtn.setBackgroundResource(R.drawable.blue_solid_button);
        }

        if ((Boolean) rollStopAction.value) {
            stopBtn.setBackgroundResource(R.drawable.blue_solid_button);
        }
        // Each direction listener receives the other two items and buttons, so pressing one can
        // update all three.
        setTimeBtn.setOnClickListener(new ToggleOnOffClickListener(this, setTimeAction, setTimeBtn, numberPickerSetTime));
        stopBtn.setOnClickListener(new ToggleModeClickListener(this, rollStopAction, stopBtn, rollUpAction, rollDownAction, upBtn, downBtn));
        upBtn.setOnClickListener(new ToggleModeAltClickListener(this, rollUpAction, upBtn, rollStopAction, rollDownAction, stopBtn, downBtn));
        downBtn.setOnClickListener(new ToggleModeSecondClickListener(this, rollDownAction, downBtn, rollStopAction, rollUpAction, stopBtn, upBtn));
    }

    /**
     * Sets up the plain on/off layout: on and off buttons that mirror one boolean item, plus
     * delayed-on and delayed-off buttons with time pickers when the device has a time action.
     */
    private void setupBoolView(View view) {

        view.findViewById(R.id.automatLayout).setVisibility(View.GONE);
        view.findViewById(R.id.onOffLayout).setVisibility(View.VISIBLE);

        final NumberPicker numberPickerTimedOn = (NumberPicker) view.findViewById(R.id.numberPickerTimedOn);
        final NumberPicker numberPickerTimedOff = (NumberPicker) view.findViewById(R.id.numberPickerTimedOff);
        final Button timedOn = (Button) view.findViewById(R.id.setTimedOn);
        final Button timedOff = (Button) view.findViewById(R.id.setTimedOff);
        final Button on = (Button) view.findViewById(R.id.on);
        final Button off = (Button) view.findViewById(R.id.off);

        // Picker limits are read from the actions named "delayed on: set time" and "delayed off:
        // set time"; without a time action the timed rows are hidden instead.
        if (device.getActionByParam(DeviceCommand.timeAction) != null) {
            numberPickerTimedOff.setMaxSeconds(device.getActionByName("delayed off: set time").intMax);
            numberPickerTimedOff.setMinSeconds(device.getActionByName("delayed off: set time").intMin);
            numberPickerTimedOn.setMaxSeconds(device.getActionByName("delayed on: set time").intMax);
            numberPickerTimedOn.setMinSeconds(device.getActionByName("delayed on: set time").intMin);
        } else {
            view.findViewById(R.id.timedOnLayout).setVisibility(View.GONE);
            view.findViewById(R.id.timedOffLayout).setVisibility(View.GONE);
        }

        // Fallback indices used when labels are missing; the last matching group wins.
        int delayedOnID = 0, delayedOffID = 1, timedOnID = 2, timedOffID = 3, onID = 4;
        int counter = 0;

        for (ActionGroup item : device.filteredActions) {
            if (item.label.equalsIgnoreCase("delayed on: set time")) delayedOnID = counter;
            if (item.label.equalsIgnoreCase("delayed off: set time")) delayedOffID = counter;
            if (item.label.equalsIgnoreCase("delayed on")) timedOnID = counter;
            if (item.label.equalsIgnoreCase("delayed off")) timedOffID = counter;
            if (item.label.equalsIgnoreCase("on")) onID = counter;
            counter++;
        }

        final DeviceActionItem delayedOnAction = device.filteredActions.get(delayedOnID).items.get(0);
        final DeviceActionItem delayedOffAction = device.filteredActions.get(delayedOffID).items.get(0);
        final DeviceActionItem timedOnAction = device.filteredActions.get(timedOnID).items.get(0);
        final DeviceActionItem timedOffAction = device.filteredActions.get(timedOffID).items.get(0);
        final DeviceActionItem onAction = device.filteredActions.get(onID).items.get(0);


        // A null delay starts at the named set-time action's `intMin`, and a String delay is
        // parsed as int.
        if (delayedOnAction.value == null) {
            delayedOnAction.value = device.getActionByName("delayed on: set time").intMin;
        } else if (delayedOnAction.value instanceof String) {
            delayedOnAction.value = Integer.parseInt((String) delayedOnAction.value);
        }

        if (delayedOffAction.value == null) {
            delayedOffAction.value = device.getActionByName("delayed off: set time").intMin;
        } else if (delayedOffAction.value instanceof String) {
            delayedOffAction.value = Integer.parseInt((String) delayedOffAction.value);
        }

        // An Integer value for the delayed toggles is replaced by false; only a String "true"
        // turns them on.
        if (timedOnAction.value == null) {
            timedOnAction.value = false;
        } else if (timedOnAction.value instanceof Integer) {
            timedOnAction.value = false;
        } else if (timedOnAction.value instanceof String) {
            timedOnAction.value = Boolean.parseBoolean((String) timedOnAction.value);
        }

        if (timedOffAction.value == null) {
            timedOffAction.value = false;
        } else if (timedOffAction.value instanceof Integer) {
            timedOffAction.value = false;
        } else if (timedOffAction.value instanceof String) {
            timedOffAction.value = Boolean.parseBoolean((String) timedOffAction.value);
        }

        if (onAction.value == null) {
            onAction.value = false;
        } else if (onAction.value instanceof String) {
            onAction.value = Boolean.parseBoolean((String) onAction.value);
        }


        // Unlike the dimmer and shutter views, the pickers are set even when the delay is 0.
        numberPickerTimedOn.setSeconds((Integer) delayedOnAction.value);
        numberPickerTimedOff.setSeconds((Integer) delayedOffAction.value);


        if ((Boolean) timedOnAction.value) {
            timedOn.setBackgroundResource(R.drawable.blue_solid_button);
        }
        if ((Boolean) timedOffAction.value) {
            timedOff.setBackgroundResource(R.drawable.blue_solid_button);
        }


        // On and off always show opposite states: the active one is solid and the other outlined.
        if ((Boolean) onAction.value) {
            on.setBackgroundResource(R.drawable.blue_solid_button);
            off.setBackgroundResource(R.drawable.blue_button);
        } else {
            on.setBackgroundResource(R.drawable.blue_button);
            off.setBackgroundResource(R.drawable.blue_solid_button);
        }


        // Each timed listener holds the opposite timed item and button, so the two delayed toggles
        // can update each other.
        timedOn.setOnClickListener(new TimedToggleClickListener(
                this, timedOnAction, delayedOnAction, numberPickerTimedOn, timedOn, timedOffAction, timedOff
        ));
        timedOff.setOnClickListener(new TimedToggleAltClickListener(
                this, timedOffAction, delayedOffAction, numberPickerTimedOff, timedOff, timedOnAction, timedOn
        ));
        // Both buttons' listeners share the same `onAction` and both buttons, so either one can
        // set the value and swap the two backgrounds.
        on.setOnClickListener(new SetOnStateClickListener(
                this, onAction, off, on
        ));
        off.setOnClickListener(new SetOffStateClickListener(
                this, onAction, off, on
        ));
    }


    // Color helpers
    public int findRgbLevel(int red, int green, int blue) {
        // Searches positions 0–1530 for the first whose `rgbForLevel` colour equals this one. For
        // (0, 0, 255) the first match is 510. A colour off the hue path, such as (100, 100, 100),
        // finds none and returns 1530.
        int color = Color.rgb(red, green, blue);
        int position = 0;
        int max = 1531;

        // The search runs over 1531 positions, one per colour step of `rgbForLevel`, and returns
        // the first match, so a colour reachable at two positions maps to the lower one.
        for (int index = 0; index < max; index++) {
            int testColor = rgbForLevel(index);
            if (testColor == color) {
                position = index;
                break;
            }
            // Keeps the last tried index, so a failed search ends at 1530 and not 0.
            position = index;
        }
        return position;
    }

    /**
     * Maps an arc position to a colour along white → magenta → blue → cyan → green → yellow → red.
     * Each of the six segments changes one channel by 1 per step. Positions 1531 and above match
     * no branch and give black.
     */
    public int rgbForLevel(int seekbarProgress) {

        int redValue = 0, greenValue = 0, blueValue = 0;

        // 0–255: red and blue stay 255 while green falls from 255 to 0; 0 is white and 255 is
        // magenta.
        if (seekbarProgress < 256) {
            redValue = 255;
            greenValue = 255 - seekbarProgress;
            blueValue = 255;
        } else if (seekbarProgress < 511) {
            redValue = 255 - (seekbarProgress - 255);
            greenValue = 0;
            blueValue = 255;
        } else if (seekbarProgress < 766) {
            redValue = 0;
            greenValue = seekbarProgress - 510;
            blueValue = 255;
        } else if (seekbarProgress < 1021) {
            redValue = 0;
            greenValue = 255;
            blueValue = 255 - seekbarProgress % 765;
        } else if (seekbarProgress < 1276) {
            redValue = seekbarProgress % 1020;
            greenValue = 255;
            blueValue = 0;
        } else if (seekbarProgress < 1531) {
            redValue = 255;
            greenValue = 255 - seekbarProgress % 1275;
            blueValue = 0;
        }
        return Color.rgb(redValue, greenValue, blueValue);
    }

    /**
     * Returns a colour from a fixed table for each band of 8 white-balance positions. Position 10
     * (the default) falls in band 1, position 100 in band 12, and anything above 232 gets the last
     * entry.
     */
    public int colorForProgress(int progress) {
        final int[] colors = {-1473228, -1275082, -1208521, -1075910, -942788, -744641, -742847, -1003454,
                -1263805, -1524156, -1653946, -1914554, -1913270, -1781682, -1650351, -1453226, -1387431,
                -1190048, -1386383, -2240386, -858465, -924000, -791629, -659255, -461610, -329756,
                -131852, -66059, -1, -1
        };

        // The starting 0 is never returned, because the last table entry always matches.
        int color = 0;
        int lightStart, lightEnd;
        for (int i = 0; i < colors.length; i++) {
            if (i == 0) {
                // The first band is wider: 0 through 8, plus any negative value.
                if (progress < 9) {
                    color = colors[i];
                    break;
                }
            } else if (i < colors.length - 1) {
                // Band i covers 8i through 8i+8 inclusive. A shared edge such as 16 goes to the
                // lower band, because the loop stops at the first match.
                lightStart = i * 8;
                lightEnd = (i + 1) * 8;
                if (progress >= lightStart && progress <= lightEnd) {
                    color = colors[i];
                    break;
                }
            } else if (i >= colors.length - 1) {
                color = colors[i];
                break;
            }
        }
        return color;
    }


    // Brightness helpers
    private int percentFromBrightness(int value) {
        // Converts 0–255 to a truncated percentage: 128 × 100 / 255 ≈ 50.2 becomes 50, and 255
        // gives 100.
        return (int) (value / 255.0 * 100.0);
    }


    // View helpers
    void setBackgroundFor(View view, int resId, int resResource) {
        // Looks up the view by id inside the given root and sets its background resource.
        view.findViewById(resId).setBackgroundResource(resResource);
    }

    /**
     * Sets the bar's progress to the given value.
     */
    void setSeekProgress(CircularSeekBar target, int progress) {
        target.setProgress(progress);
    }

    /**
     * Clears all four mode icons, lights the one for the given index, and paints the arc thumb
     * with that mode's colour. Index 0 gives a white thumb with no icon lit; any index outside 0–4
     * leaves the colour 0, which is fully transparent.
     */
    void updateModeHighlight(View view, int index, Drawable thumb, CircularSeekBar seekBar) {
        resetModeIcons(view);
        int selecetedColor = 0;

        switch (index) {
            case 0:
                resetModeIcons(view);
                selecetedColor = Color.WHITE;
                break;
            case 1:
                selecetedColor = Color.rgb(0x00, 0xC0, 0xF3);
                ((ImageView) view.findViewById(R.id.mode_min)).setImageResource(R.drawable.topeni_minimum_on);
                break;
            case 2:
                selecetedColor = Color.rgb(0x93, 0xA2, 0x6C);
                ((ImageView) view.findViewById(R.id.mode_att)).setImageResource(R.drawable.topeni_utlum_on);
                break;
            case 3:
                selecetedColor = Color.rgb(0xF5, 0x86, 0x3C);
                ((ImageView) view.findViewById(R.id.mode_normal)).setImageResource(R.drawable.topeni_normal_on);
                break;
            case 4:
                selecetedColor = Color.rgb(0xEE, 0x2D, 0x26);
                ((ImageView) view.findViewById(R.id.mode_comfort)).setImageResource(R.drawable.topeni_komfort_on);
                break;
        }

        // As in the setup methods, only a `GradientDrawable` thumb can be recoloured, and it is
        // set back so the bar uses the changed instance.
        if (thumb instanceof GradientDrawable) {
            ((GradientDrawable) thumb).setColor(selecetedColor);
        }

        seekBar.setmThumb(thumb);

    }

    /**
     * Sets all four temperature-mode icons to their off images; `updateModeHighlight` calls it
     * before lighting one.
     */
    void resetModeIcons(View view) {
        ((ImageView) view.findViewById(R.id.mode_min)).setImageResource(R.drawable.topeni_minimum_off);
        ((ImageView) view.findViewById(R.id.mode_att)).setImageResource(R.drawable.topeni_utlum_off);
        ((ImageView) view.findViewById(R.id.mode_normal)).setImageResource(R.drawable.topeni_normal_off);
        ((ImageView) view.findViewById(R.id.mode_comfort)).setImageResource(R.drawable.topeni_komfort_off);
    }

    /**
     * Sets all four switch-mode icons to their off images and hides their on indicators, so at
     * most one can show as active after `highlightSwitchMode`.
     */
    void resetSwitchIcons(View view) {
        ((ImageView) view.findViewById(R.id.mode1)).setImageResource(R.drawable.cas_off);
        ((ImageView) view.findViewById(R.id.mode2)).setImageResource(R.drawable.oschod_off);
        ((ImageView) view.findViewById(R.id.mode3)).setImageResource(R.drawable.manual_off);
        ((ImageView) view.findViewById(R.id.mode4)).setImageResource(R.drawable.zpozdeni_off);
        view.findViewById(R.id.mode1On).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.mode2On).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.mode3On).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.mode4On).setVisibility(View.INVISIBLE);
    }

    /**
     * Modes 1 to 4 light one icon and its indicator; any other value, such as the default 0,
     * leaves everything off after the reset.
     */
    void highlightSwitchMode(View view, int mode) {
        resetSwitchIcons(view);
        switch (mode) {
            case 1:
                ((ImageView) view.findViewById(R.id.mode1)).setImageResource(R.drawable.cas_on);
                view.findViewById(R.id.mode1On).setVisibility(View.VISIBLE);
                break;
            case 2:
                ((ImageView) view.findViewById(R.id.mode2)).setImageResource(R.drawable.oschod_on);
                view.findViewById(R.id.mode2On).setVisibility(View.VISIBLE);
                break;
            case 3:
                ((ImageView) view.findViewById(R.id.mode3)).setImageResource(R.drawable.manual_on);
                view.findViewById(R.id.mode3On).setVisibility(View.VISIBLE);
                break;
            case 4:
                ((ImageView) view.findViewById(R.id.mode4)).setImageResource(R.drawable.zpozdeni_on);
                view.findViewById(R.id.mode4On).setVisibility(View.VISIBLE);
                break;
        }
    }

    // general ControlBox helpers
    private void setupLeftControlBox(View contentView, int nextText) {
        ((TextView) contentView.findViewById(R.id.controlBoxLeftText)).setText(getString(nextText));
        ((ImageView) contentView.findViewById(R.id.controlBoxLeftImage)).setImageResource(R.drawable.back_btn);
        // The fragment itself handles the click, and `onClick` tells the two boxes apart by view
        // id.
        contentView.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }

    private void setupRightControlBox(View contentView, int nextText) {
        ((TextView) contentView.findViewById(R.id.controlBoxRightText)).setText(getString(nextText));
        ((ImageView) contentView.findViewById(R.id.controlBoxRightImage)).setImageResource(R.drawable.next_btn);
        // Shared by the dimmer and shutter setups, which are also the only setups that assign
        // `flipper`.
        contentView.findViewById(R.id.controlBoxRight).setOnClickListener(this);
    }

    /**
     * Left box: goes back one flipper page, or cancels the dialog on the first page or when there
     * is no flipper. Right box: goes forward only from the first page and then hides itself, so
     * the flipper is treated as having two pages.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.controlBoxLeft:
                if (flipper != null) {
                    if (flipper.getDisplayedChild() > 0) {
                        flipper.showPrevious();
                        // Shows the right box again after it was hidden when moving forward.
                        contentView.findViewById(R.id.controlBoxRight).setVisibility(View.VISIBLE);
                    } else {
                        // Cancelling, not dismissing, is what makes `onCancel` report the edited
                        // device to the listener.
                        this.getDialog().cancel();
                    }
                } else {
                    this.getDialog().cancel();
                }
                break;
            case R.id.controlBoxRight:
                if (flipper != null) {
                    if (flipper.getDisplayedChild() == 0) {
                        flipper.showNext();
                        // Hidden so a second tap cannot go past the second page; the left box's
                        // back path shows it again.
                        contentView.findViewById(R.id.controlBoxRight).setVisibility(View.INVISIBLE);
                    }
                }
                break;
        }
    }


}
