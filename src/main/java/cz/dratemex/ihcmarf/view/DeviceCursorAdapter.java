/*
 * Turns each cursor row into a Device, read with DeviceProvider or RoomDeviceTable depending on
 * the mode given at construction, and draws it as one list item. Device.detectKind sorts every row
 * into a kind. getItemViewType maps that kind to one of nine view types, newView inflates the
 * layout for it, and bindView fills that layout with the label, icon, dimming dial, temperatures,
 * or valve and heating bars. Views are reused only within the same view type, so several kinds
 * first hide the timer and automat markers before showing them again for automatic, locked or
 * delayed devices. isEnabled makes a row clickable only for IR products or for unlocked devices
 * that have primary states.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.widget.CursorAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.activity.FragDevices;
import cz.dratemex.ihcmarf.common.DeviceIcons;
import cz.dratemex.ihcmarf.common.TemperatureFormat;
import cz.dratemex.ihcmarf.model.Channel;
import cz.dratemex.ihcmarf.model.ChannelType;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.DeviceCategory;
import cz.dratemex.ihcmarf.model.DeviceCommand;
import cz.dratemex.ihcmarf.model.Parameter;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.dratemex.ihcmarf.provider.RoomDeviceTable;

public class DeviceCursorAdapter extends CursorAdapter {

    /**
     * Looked up again in every bindView call and used only within that call, to set the row's
     * horizontal gravity after the kind-specific binding.
     */
    private RelativeLayout itemLayout;
    /**
     * Scratch reference shared by the dial kinds: each one reads the thumb from its bar, recolours
     * it and sets it back within the same bindView call, so no value carries over between rows.
     */
    private Drawable thumbDrawable;
    private LayoutInflater inflater;
    /**
     * Fixed at construction; every method that reads a row picks DeviceProvider.fromCursor when
     * true and RoomDeviceTable.fromCursor when false.
     */
    private boolean devicesMode;

    private android.support.v4.app.FragmentManager fragmentManager;
    private FragDevices fragment;
    /**
     * The hosting activity; SeekBarTrackingListener switches its pager's paging off while a dial
     * is dragged.
     */
    final Context activity;

    /**
     * isDeviceModus decides which table's fromCursor reads each row, so the cursor's columns must
     * match DeviceProvider in device mode and RoomDeviceTable otherwise.
     */
    public DeviceCursorAdapter(Context context, boolean isDeviceModus, android.support.v4.app.FragmentManager fragmentManager, FragDevices fragment) {
        // Starts with no cursor, so the list shows no rows until a cursor is swapped in; the false
        // flag turns off CursorAdapter's automatic requery.
        super(context, null, false);
        inflater = LayoutInflater.from(context);
        activity = context;
        devicesMode = isDeviceModus;
        this.fragmentManager = fragmentManager;
        this.fragment = fragment;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay greater than the largest value getItemViewType returns (8); the list's
        // recycler rejects a type outside 0 to count minus 1.
        return 9;
    }

    @Override
    public int getItemViewType(int position) {
        int choice = 0;
        Cursor cursor = getCursor();
        // Moving the cursor here does not disturb binding, because CursorAdapter positions the
        // cursor itself before it calls newView or bindView.
        cursor.moveToPosition(position);
        Device device = null;

        if (devicesMode) {
            device = DeviceProvider.fromCursor(cursor);
        } else {
            device = RoomDeviceTable.fromCursor(cursor);
        }

        DeviceCategory type = Device.detectKind(device);

        switch (type) {
            case shutters:
                choice = 0;
                break;
            case integer:
                choice = 1;
                break;
            case bool:
                choice = 2;
                break;
            case rgb:
                // rgb shares type 1 with integer because both inflate room_item_real and run the
                // same dial binding in bindView.
                choice = 1;
                break;
            case invalid:
                choice = 4;
                break;
            case heatReal:
                choice = 5;
                break;
            case heatThermoVentil:
                choice = 6;
                break;
            case heatTwoTemp:
                choice = 7;
                break;
            case heatCollArea:
                choice = 8;
                break;

            // Covers every kind without its own case, such as gate. Types 0, 2, 3, 4, 5 and 7 all
            // inflate room_item_bool, but they stay apart so a view whose visibility or text size
            // one kind changed is only reused for that same kind.
            default:
                choice = 3;
                break;
        }
        return choice;
    }

    @Override
    public boolean isEnabled(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        Device device = null;

        if (devicesMode) {
            device = DeviceProvider.fromCursor(cursor);
        } else {
            device = RoomDeviceTable.fromCursor(cursor);
        }

        boolean enabled = false;

        // IR products are enabled whatever their states or lock are.
        if (device.productType.equals("IR")) {
            enabled = true;
        } else if (device.primaryStates.length != 0) {
            if (device.isLocked()) {
                enabled = false;
            } else {
                enabled = true;
            }

        } else {
            // device without channels
            enabled = false;
        }

        return enabled;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        Device device = null;
        if (devicesMode) {
            device = DeviceProvider.fromCursor(cursor);
        } else {
            device = RoomDeviceTable.fromCursor(cursor);
        }

        View v;
        DeviceCategory type = Device.detectKind(device);
        switch (type) {
            case integer:
                v = inflater.inflate(R.layout.room_item_real, parent, false);
                break;
            case rgb:
                v = inflater.inflate(R.layout.room_item_real, parent, false);
                break;
            case heatThermoVentil:
                v = inflater.inflate(R.layout.room_item_thermo, parent, false);
                break;
            case heatCollArea:
                v = inflater.inflate(R.layout.room_item_heat_coll_area, parent, false);
                break;
            // Every kind not listed above, including shutters, bool, invalid, heatReal,
            // heatTwoTemp and gate, shares room_item_bool, so that layout must hold all ids those
            // bindView branches look up (timer, automat, deviceText, deviceText2 and others).
            default:
                v = inflater.inflate(R.layout.room_item_bool, parent, false);
        }

        return v;
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {

        final Device device;
        if (devicesMode) {
            device = DeviceProvider.fromCursor(cursor);
        } else {
            device = RoomDeviceTable.fromCursor(cursor);
        }

        // These lookups run for every kind; itemLayout is used after the switch, so every layout
        // that newView inflates needs R.id.relativeLayout.
        itemLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.linearLayout);
        RelativeLayout lay = (RelativeLayout) view.findViewById(R.id.layout);
        ImageView btnIcon = (ImageView) view.findViewById(R.id.deviceIcon);
        TextView text = (TextView) view.findViewById(R.id.deviceItemText);
        TextView textTemp = (TextView) view.findViewById(R.id.deviceText);
        TextView textTemp2 = (TextView) view.findViewById(R.id.deviceText2);

        DeviceCategory type = Device.detectKind(device);
        switch (type) {
            case shutters:

                // Hidden first because a reused view may still show them from an earlier device;
                // the checks below make them visible again only when the device state calls for
                // it.
                view.findViewById(R.id.timer).setVisibility(View.GONE);
                view.findViewById(R.id.automat).setVisibility(View.GONE);
                textTemp.setVisibility(View.GONE);
                textTemp2.setVisibility(View.GONE);
                text.setText(device.label);
                // rollUp is preferred; rollDown is the fallback. With neither channel the icon
                // stays at entry 0 set just below.
                Channel chU = device.getState(ChannelType.rollUp);
                if (chU == null) {
                    chU = device.getState(ChannelType.rollDown);
                }
                btnIcon.setImageResource(DeviceIcons.get(device.type.getLabel())[0]);

                if (chU != null) {
                    // Active channel picks entry 3 when the icon set has more than three entries,
                    // else entry 1; inactive picks 0. Example: a four-icon set with rollUp active
                    // shows entry 3, a three-icon set shows entry 1.
                    int position = chU.active ? (DeviceIcons.get(device.type.getLabel()).length > 3 ? 3 : 1) : 0;
                    btnIcon.setImageResource(DeviceIcons.get(device.type.getLabel())[position]);
                }

                //if automatization button - is active
                if (device.isAutomatic()) {
                    view.findViewById(R.id.automat).setVisibility(View.VISIBLE);
                    lay.setBackgroundResource(R.drawable.kolecko_prava_seda);
                } else {
                    // The plain background must be set again here, otherwise a reused view could
                    // keep the grey one from an earlier automatic device.
                    lay.setBackgroundResource(R.drawable.kolecko_prava);
                }



                //if icon button - is not possible
                if (device.isLocked()) {
                    // Checked after the automatic branch, so a locked device is grey even when not
                    // automatic.
                    lay.setBackgroundResource(R.drawable.kolecko_prava_seda);
                }

                //if time button - is active
                if (device.isDelayed() && !device.isLocked()) {
                    view.findViewById(R.id.timer).setVisibility(View.VISIBLE);
                }

                break;
            case integer:
            case rgb:
                view.findViewById(R.id.timer).setVisibility(View.GONE);
                view.findViewById(R.id.automat).setVisibility(View.GONE);

                // Track paint: DashPathEffect with {3, 27} draws 3 px of stroke and leaves 27 px
                // empty, repeating every 30 px along the arc; the progress paint below has no
                // dash.
                Paint pPaint = new Paint();
                pPaint.setColor(mContext.getResources().getColor(android.R.color.white));
                pPaint.setAntiAlias(true);
                pPaint.setStyle(Paint.Style.STROKE);
                pPaint.setStrokeWidth(3);
                pPaint.setPathEffect(new DashPathEffect(new float[]{3, 27}, 0));

                Paint progress_color = new Paint();
                progress_color.setColor(mContext.getResources().getColor(android.R.color.white));
                progress_color.setAntiAlias(true);
                progress_color.setStyle(Paint.Style.STROKE);
                progress_color.setStrokeWidth(3);

                // Same arc geometry as the heatCollArea dial further down; touch is turned off on
                // this list item.
                final CircularSeekBarSmall dimmingArea = (CircularSeekBarSmall) view.findViewById(R.id.brightnessDevice);
                dimmingArea.setStartAngle(55);
                dimmingArea.setSweepAngle(245);
                dimmingArea.setArcRotation(90);
                dimmingArea.setTouchInSide(false);

                dimmingArea.setmArcPaint(pPaint);
                dimmingArea.setmProgressPaint(progress_color);
                dimmingArea.setTouchEnable(false);

                // rgb comes from detectKind, while white is checked with detectCategory, a
                // separate classification of the same device.
                if (Device.detectKind(device).equals(DeviceCategory.rgb)) {
                    // Maximum 255 matches the 0 to 255 range of the brightness value for colour
                    // and white lights.
                    dimmingArea.setmMax(255);
                    thumbDrawable = dimmingArea.getmThumb();
                    if (thumbDrawable instanceof GradientDrawable) {
                        ((GradientDrawable) thumbDrawable).setColor(
                                Color.rgb(
                                        device.getState(ChannelType.red).intValue, device.getState(ChannelType.green).intValue, device.getState(ChannelType.blue).intValue));
                    }
                    dimmingArea.setmThumb(thumbDrawable);
                } else if (Device.detectCategory(device).equals(DeviceCategory.white)) {
                    dimmingArea.setmMax(255);
                    thumbDrawable = dimmingArea.getmThumb();
                    // Skipped when the white balance raw value is the text "null". Otherwise the
                    // value is inverted before lookup: raw "200" gives 255 - 200 = 55, which
                    // getTemperatureColor places in entry 6 (48 to 56).
                    if (!device.getState(ChannelType.whiteBalance).rawValue.equals("null") && thumbDrawable instanceof GradientDrawable) {
                        ((GradientDrawable) thumbDrawable).setColor(getTemperatureColor((255 - Integer.parseInt(device.getState(ChannelType.whiteBalance).rawValue))));
                    }
                    dimmingArea.setmThumb(thumbDrawable);
                } else {
                    // Any other dimmer runs from 0 to 100 with a plain white thumb.
                    dimmingArea.setmMax(100);
                    thumbDrawable = dimmingArea.getmThumb();
                    if (thumbDrawable instanceof GradientDrawable) {
                        ((GradientDrawable) thumbDrawable).setColor(Color.WHITE);
                    }
                    dimmingArea.setmThumb(thumbDrawable);
                }

                // The listener receives this adapter, the bar and the bound device.
                dimmingArea.setOnSeekArcChangeListener(new SeekBarTrackingListener(this, dimmingArea, device));

                // Progress falls back to 0 when the device has no brightness channel.
                dimmingArea.setProgress(device.getState(ChannelType.brightness) == null ? 0
                        : device.getState(ChannelType.brightness).intValue);

                Parameter brightnessParam =
                        device.getActionByParam(DeviceCommand.brightness);
                Channel brightnessChannel =
                        device.getState(ChannelType.brightness);
                int[] icons = DeviceIcons.get(device.type.getLabel());
                // This image is R.id.roomItemImage, a different view from btnIcon
                // (R.id.deviceIcon).
                ImageView whiteIcon = (ImageView) view.findViewById(R.id.roomItemImage);

                // Without both a brightness channel and a brightness action, the label is replaced
                // by "0" and the method returns here, so the gravity step and setTag after the
                // switch are not run for this row.
                if (brightnessChannel == null || brightnessParam == null) {
                    text.setText("0");
                    whiteIcon.setImageResource(icons[0]);
                    return;
                }

                text.setText(device.label);

                boolean on = brightnessChannel.active;
                boolean realState = brightnessChannel.real;

                // Icon entry 1 when the channel is active, entry 0 when not; entry 2 may replace
                // it below.
                btnIcon.setImageResource(on ? icons[1] : icons[0]);

                //if icon button - is not possible
                if (device.isLocked()) {
                    lay.setBackgroundResource(R.drawable.kolecko_prava_seda);
                }

                if (!realState) {
                    // A channel whose real flag is false shows icon entry 2 and greys both the
                    // dashed track and the progress arc; the paints are handed to the bar again
                    // after recolouring.
                    btnIcon.setImageResource(icons[2]);
                    pPaint.setColor(Color.rgb(109, 110, 113));
                    progress_color.setColor(Color.rgb(109, 110, 113));
                    dimmingArea.setmArcPaint(pPaint);
                    dimmingArea.setmProgressPaint(progress_color);

                }

                //if time button - is active
                if (device.isDelayed() && !device.isLocked()) {
                    view.findViewById(R.id.timer).setVisibility(View.VISIBLE);
                }

                //if automat button - is active
                if (device.isAutomatic()) {
                    // Automatic devices also get the grey arc, on top of the visible automat
                    // marker.
                    view.findViewById(R.id.automat).setVisibility(View.VISIBLE);
                    pPaint.setColor(Color.rgb(109, 110, 113));
                    progress_color.setColor(Color.rgb(109, 110, 113));
                    dimmingArea.setmArcPaint(pPaint);
                    dimmingArea.setmProgressPaint(progress_color);
                }



                break;
            case bool:

                view.findViewById(R.id.timer).setVisibility(View.GONE);
                view.findViewById(R.id.automat).setVisibility(View.GONE);


                textTemp.setVisibility(View.GONE);
                textTemp2.setVisibility(View.GONE);
                // Defaults used when the device has no on channel: off and real, so it gets icon
                // entry 0 and the normal background.
                boolean onBool = false;
                boolean realBool = true;

                Channel bCh = device.getState(ChannelType.on);
                if (bCh != null) {
                    onBool = bCh.active;
                    realBool = bCh.real;
                }

                text.setText(device.label);
                btnIcon.setImageResource(onBool ? DeviceIcons.get(device.type.getLabel())[1]
                        : DeviceIcons.get(device.type.getLabel())[0]);

                //if automatization button - is active
                if (device.isAutomatic()) {
                    view.findViewById(R.id.automat).setVisibility(View.VISIBLE);
                    lay.setBackgroundResource(R.drawable.kolecko_prava_seda);
                } else {
                    lay.setBackgroundResource(R.drawable.kolecko_prava);
                }


                //if icon button - is not possible ( table )
                if (device.isLocked()) {
                    lay.setBackgroundResource(R.drawable.kolecko_prava_seda);
                }

                //if real button - is not active
                if (!realBool) {
                    btnIcon.setImageResource(
                            DeviceIcons.get(device.type.getLabel())[2]);
                    lay.setBackgroundResource(R.drawable.kolecko_prava_seda);

                }

                //if time button - is active
                if (device.isDelayed() && !device.isLocked()) {
                    view.findViewById(R.id.timer).setVisibility(View.VISIBLE);
                }

                break;
            case heatReal:


                // The icon is hidden for a normal reading and only comes back as the warning
                // image.
                btnIcon.setVisibility(View.GONE);
                textTemp2.setVisibility(View.GONE);

                boolean onH = false;
                boolean realH = true;

                Channel bChH = device.getState(ChannelType.on);
                if (bChH != null) {
                    onH = bChH.active;
                    realH = bChH.real;
                }
                Channel temperature = device.getState(ChannelType.temperature);


                text.setText(device.label);
                // A missing temperature channel shows the warning icon instead of the number and
                // returns early, skipping the gravity step and setTag.
                if (temperature == null) {
                    textTemp.setText(TemperatureFormat.format("0"));
                    btnIcon.setImageResource(R.drawable.topeni_vykricnik);
                    btnIcon.setVisibility(View.VISIBLE);
                    textTemp.setVisibility(View.GONE);
                    return;
                }
                // Math.round gives the nearest whole degree, e.g. 21.6 becomes 22, which
                // TemperatureFormat then formats.
                int tempButton = (int) Math.round(temperature.value);
                textTemp.setText(TemperatureFormat.format(String.valueOf(tempButton)));
                textTemp.setVisibility(View.VISIBLE);

                // Readings that round outside -90 to 90 or whose raw value is "null" show the
                // warning instead. Example: 90.4 rounds to 90 and is shown; 90.5 rounds to 91 and
                // gives the warning.
                if ((int) Math.round(temperature.value) > 90 || (int) Math.round(temperature.value) < -90 ||
                        (temperature.rawValue.equalsIgnoreCase("null"))) {
                    btnIcon.setImageResource(R.drawable.topeni_vykricnik);
                    btnIcon.setVisibility(View.VISIBLE);
                    textTemp.setVisibility(View.GONE);
                }

                //if icon button - is not possible
                if (device.isLocked()) {
                    // Locked heating items get the grey background and grey temperature text.
                    lay.setBackgroundResource(R.drawable.kolecko_prava_seda);
                    textTemp.setTextColor(Color.rgb(109, 110, 113));
                }

                break;
            case heatThermoVentil:

                // Both the temperature and the openValve channel are needed.
                Channel temperatureTV = device.getState(ChannelType.temperature);
                Channel openV = device.getState(ChannelType.openValve);

                text.setText(device.label);
                // If either is missing, the warning replaces the number, the valve bars are hidden
                // and the method returns early.
                if (temperatureTV == null || openV == null) {
                    textTemp.setText(TemperatureFormat.format("0"));
                    btnIcon.setImageResource(R.drawable.topeni_vykricnik);
                    btnIcon.setVisibility(View.VISIBLE);
                    textTemp.setVisibility(View.GONE);
                    view.findViewById(R.id.thermoValveLayout).setVisibility(View.GONE);
                    return;
                }
                textTemp.setText(TemperatureFormat.format(String.valueOf((int) Math.round(temperatureTV.value))));
                textTemp.setVisibility(View.VISIBLE);
                btnIcon.setVisibility(View.GONE);

                view.findViewById(R.id.thermoValveLayout).setVisibility(View.VISIBLE);


                // The same -90 to 90 and "null" check as heatReal; it also hides the valve bars,
                // though setLevelIcons still sets their images below.
                if ((int) Math.round(temperatureTV.value) > 90 || (int) Math.round(temperatureTV.value) < -90 ||
                        (temperatureTV.rawValue.equalsIgnoreCase("null"))) {
                    btnIcon.setImageResource(R.drawable.topeni_vykricnik);
                    btnIcon.setVisibility(View.VISIBLE);
                    textTemp.setVisibility(View.GONE);
                    view.findViewById(R.id.thermoValveLayout).setVisibility(View.GONE);
                }

                // The openValve value decides how many of the six bars are lit.
                setLevelIcons(view, openV.value);


                //if icon button - is not possible
                if (device.isLocked()) {
                    lay.setBackgroundResource(R.drawable.kolecko_prava_seda);
                    textTemp.setTextColor(Color.rgb(109, 110, 113));
                }
                break;

            case heatTwoTemp:

                btnIcon.setVisibility(View.GONE);
                // textTemp shows the inlet temperature and textTemp2 the outlet; each side is
                // checked on its own.
                textTemp.setTextSize(20);
                textTemp2.setTextSize(20);
                textTemp.setPadding(0, 0, 0, 0);

                text.setText(device.label);

                Channel tempIn = device.getState(ChannelType.temperatureIn);
                Channel tempOut = device.getState(ChannelType.temperatureOut);

                device.getState(ChannelType.on);

                // With neither channel, both sides show a blank text with the small warning
                // drawable; break rather than return, so setTag still runs.
                if (tempIn == null && tempOut == null) {
                    textTemp.setText(" ");
                    textTemp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.topeni_vykricnik_maly, 0, 0, 0);
                    textTemp2.setText(" ");
                    textTemp2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.topeni_vykricnik_maly, 0, 0, 0);
                    break;
                }
                textTemp.setText(tempIn == null ? " " : TemperatureFormat.format(String.valueOf((int) Math.round(tempIn.value))));
                // Cleared because a reused view of this type may still carry the warning drawable
                // from an earlier device.
                textTemp.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                textTemp2.setText(tempOut == null ? " " : TemperatureFormat.format(String.valueOf((int) Math.round(tempOut.value))));
                textTemp2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                // Each side gets the warning independently. Example: inlet 21.3 and no outlet
                // channel shows the formatted 21 on the left and the warning on the right.
                if (tempIn == null || (int) Math.round(tempIn.value) > 90 || (int) Math.round(tempIn.value) < -90
                        || (tempIn.rawValue.equalsIgnoreCase("null"))) {
                    textTemp.setText(" ");
                    textTemp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.topeni_vykricnik_maly, 0, 0, 0);
                }
                if (tempOut == null || (int) Math.round(tempOut.value) > 90 || (int) Math.round(tempOut.value) < -90
                        || (tempOut.rawValue.equalsIgnoreCase("null"))) {
                    textTemp2.setText(" ");
                    textTemp2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.topeni_vykricnik_maly, 0, 0, 0);
                }

                break;
            case heatCollArea:

                // Same dashed track and geometry as the dimming dial; progress is fixed at 73 for
                // every device and touch is off.
                Paint paint = new Paint();
                paint.setColor(mContext.getResources().getColor(android.R.color.white));
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(3);
                paint.setPathEffect(new DashPathEffect(new float[]{3, 27}, 0));

                Paint progressColor = new Paint();
                progressColor.setColor(mContext.getResources().getColor(android.R.color.white));
                progressColor.setAntiAlias(true);
                progressColor.setStyle(Paint.Style.STROKE);
                progressColor.setStrokeWidth(3);

                final CircularSeekBarSmall heatArea = (CircularSeekBarSmall) view.findViewById(R.id.heatCollArea);
                heatArea.setStartAngle(55);
                heatArea.setSweepAngle(245);
                heatArea.setArcRotation(90);
                heatArea.setTouchInSide(false);

                heatArea.setmArcPaint(paint);
                heatArea.setmProgressPaint(progressColor);
                heatArea.setProgress(73);
                heatArea.setTouchEnable(false);


                // 0 is a fully transparent colour int. The thumb keeps it when the mode is
                // missing.
                int color = 0;
                Channel temp = device.getState(ChannelType.temperature);
                Channel mode = device.getState(ChannelType.mode);
                Channel heating = device.getState(ChannelType.heating);
                Channel cooling = device.getState(ChannelType.cooling);
                Channel onArea = device.getState(ChannelType.on);

                thumbDrawable = heatArea.getmThumb();

                btnIcon.setVisibility(View.GONE);
                textTemp.setTextSize(33);
                text.setText(device.label);

                // With neither temperature nor mode, the warning replaces the number and the
                // heating/cooling bars are hidden; color stays 0, so the thumb ends up
                // transparent.
                if (temp == null && mode == null) {
                    textTemp.setText(TemperatureFormat.format("0"));
                    btnIcon.setImageResource(R.drawable.topeni_vykricnik);
                    btnIcon.setVisibility(View.VISIBLE);
                    textTemp.setVisibility(View.GONE);
                    view.findViewById(R.id.heatingCoolingLayout).setVisibility(View.GONE);
                } else {
                    // A missing temperature with a mode present shows "0" for now; the range check
                    // below then swaps it for the warning.
                    textTemp.setText(TemperatureFormat.format(temp == null ? "0" : String.valueOf((int) Math.round(temp.value))));
                    textTemp.setVisibility(View.VISIBLE);
                    btnIcon.setVisibility(View.GONE);
                    // INVISIBLE keeps the bars' space. They appear only when heating or cooling is
                    // active; if both are, cooling is drawn second and its icons remain.
                    view.findViewById(R.id.heatingCoolingLayout).setVisibility(View.INVISIBLE);

                    if (heating != null && heating.active) {
                        setHeatingCoolingIcons(view, true);
                        view.findViewById(R.id.heatingCoolingLayout).setVisibility(View.VISIBLE);
                    }
                    if (cooling != null && cooling.active) {
                        setHeatingCoolingIcons(view, false);
                        view.findViewById(R.id.heatingCoolingLayout).setVisibility(View.VISIBLE);
                    }

                    // thumb color by mode
                    if (mode != null) switch (mode.intValue) {
                        case 1:
                            color = Color.rgb(0, 192, 243);
                            break;
                        case 2:
                            color = Color.rgb(147, 162, 108);
                            break;
                        case 3:
                            color = Color.rgb(245, 134, 60);
                            break;
                        case 4:
                            color = Color.rgb(238, 45, 38);
                            break;
                        default:
                            color = Color.rgb(0, 0, 0);
                            break;
                    }

                    // Runs after the mode colour is chosen, so an out-of-range or missing
                    // temperature still leaves the thumb coloured by mode.
                    if (temp == null || (int) Math.round(temp.value) > 90 || (int) Math.round(temp.value) < -90 ||
                            (temp.rawValue.equalsIgnoreCase("null"))) {
                        btnIcon.setImageResource(R.drawable.topeni_vykricnik);
                        btnIcon.setVisibility(View.VISIBLE);
                        textTemp.setVisibility(View.GONE);
                        view.findViewById(R.id.heatingCoolingLayout).setVisibility(View.GONE);

                    }
                }

                // Applied after all branches, so the thumb gets whatever colour was chosen,
                // including 0.
                if (thumbDrawable instanceof GradientDrawable) {
                    ((GradientDrawable) thumbDrawable).setColor(color);
                }
                heatArea.setmThumb(thumbDrawable);
                break;

            // Gate shows no dial or temperatures; the icon is chosen from the doors channel.
            case gate:

                textTemp.setVisibility(View.GONE);
                textTemp2.setVisibility(View.GONE);
                text.setText(device.label);

                Channel doors = device.getState(ChannelType.doors);

                // Without a doors channel the icon is left as the layout or a reused view had it.
                if (doors == null) {
                    break;
                }

                // Values 1 to 4 pick the four "on" door images; any other value, including 0,
                // picks lomax_zavreno_off.
                switch (doors.intValue) {
                    case 1:
                        btnIcon.setImageResource(R.drawable.lomax_otevreno_on);
                        break;
                    case 2:
                        btnIcon.setImageResource(R.drawable.lomax_skoro_otevreno_on);
                        break;
                    case 3:
                        btnIcon.setImageResource(R.drawable.lomax_skoro_zavreno_on);
                        break;
                    case 4:
                        btnIcon.setImageResource(R.drawable.lomax_zavreno_on);
                        break;
                    default:
                        btnIcon.setImageResource(R.drawable.lomax_zavreno_off);
                        break;
                }
                if (doors.rawValue.equals("null")) {
                }

                break;

            default:

                // Same handling as shutters except that the icon is always entry 0 of the device's
                // icon set.
                view.findViewById(R.id.timer).setVisibility(View.GONE);
                view.findViewById(R.id.automat).setVisibility(View.GONE);
                textTemp.setVisibility(View.GONE);
                textTemp2.setVisibility(View.GONE);
                text.setText(device.label);
                btnIcon.setImageResource(DeviceIcons.get(device.type.getLabel())[0]);

                //if automatization button - is active
                if (device.isAutomatic()) {
                    view.findViewById(R.id.automat).setVisibility(View.VISIBLE);
                    lay.setBackgroundResource(R.drawable.kolecko_prava_seda);
                } else {
                    lay.setBackgroundResource(R.drawable.kolecko_prava);
                }

                //if icon button - is not possible
                if (device.isLocked()) {
                    lay.setBackgroundResource(R.drawable.kolecko_prava_seda);
                }

                //if time button - is active
                if (device.isDelayed() && !device.isLocked()) {
                    view.findViewById(R.id.timer).setVisibility(View.VISIBLE);
                }
                break;
        }

        if (((cursor.getPosition() + 1) % 2 == 0) || ((cursor.getPosition() + 1) % 2 == 1)) {
            itemLayout.setHorizontalGravity(Gravity.CENTER);
        } else if (((cursor.getPosition() + 1) % 3 == 0)) {
            itemLayout.setHorizontalGravity(5);
        } else {
            itemLayout.setHorizontalGravity(Gravity.LEFT);
        }

        // Stores the bound Device on the row view, so code holding the view can read which device
        // it shows.
        view.setTag(device);

    }

    /**
     * Lights the six bars with ids one to six, so the layout passed in must contain them. The
     * value is truncated to int, e.g. 45.8 becomes 45; the bands below then choose how many bars
     * use chladi1, counting from the first.
     */
    private void setLevelIcons(View view, double value) {

        int pointStatus = (int) value;
        ImageView first = (ImageView) view.findViewById(R.id.one);
        ImageView second = (ImageView) view.findViewById(R.id.two);
        ImageView third = (ImageView) view.findViewById(R.id.three);
        ImageView fourth = (ImageView) view.findViewById(R.id.four);
        ImageView fifth = (ImageView) view.findViewById(R.id.five);
        ImageView sixth = (ImageView) view.findViewById(R.id.six);

        // Bands: 17 or less lights none, 18 to 32 one, 33 to 50 two, 51 to 66 three, 67 to 80
        // four, 81 to 90 five, above 90 all six. Example: 45 lights the first two bars; negative
        // values light none.
        if (pointStatus <= 17) {
            first.setImageResource(R.drawable.chladi_topi_off);
            second.setImageResource(R.drawable.chladi_topi_off);
            third.setImageResource(R.drawable.chladi_topi_off);
            fourth.setImageResource(R.drawable.chladi_topi_off);
            fifth.setImageResource(R.drawable.chladi_topi_off);
            sixth.setImageResource(R.drawable.chladi_topi_off);
        } else if (pointStatus <= 32) {
            first.setImageResource(R.drawable.chladi1);
            second.setImageResource(R.drawable.chladi_topi_off);
            third.setImageResource(R.drawable.chladi_topi_off);
            fourth.setImageResource(R.drawable.chladi_topi_off);
            fifth.setImageResource(R.drawable.chladi_topi_off);
            sixth.setImageResource(R.drawable.chladi_topi_off);
        } else if (pointStatus <= 50) {
            first.setImageResource(R.drawable.chladi1);
            second.setImageResource(R.drawable.chladi1);
            third.setImageResource(R.drawable.chladi_topi_off);
            fourth.setImageResource(R.drawable.chladi_topi_off);
            fifth.setImageResource(R.drawable.chladi_topi_off);
            sixth.setImageResource(R.drawable.chladi_topi_off);
        } else if (pointStatus <= 66) {
            first.setImageResource(R.drawable.chladi1);
            second.setImageResource(R.drawable.chladi1);
            third.setImageResource(R.drawable.chladi1);
            fourth.setImageResource(R.drawable.chladi_topi_off);
            fifth.setImageResource(R.drawable.chladi_topi_off);
            sixth.setImageResource(R.drawable.chladi_topi_off);
        } else if (pointStatus <= 80) {
            first.setImageResource(R.drawable.chladi1);
            second.setImageResource(R.drawable.chladi1);
            third.setImageResource(R.drawable.chladi1);
            fourth.setImageResource(R.drawable.chladi1);
            fifth.setImageResource(R.drawable.chladi_topi_off);
            sixth.setImageResource(R.drawable.chladi_topi_off);
        } else if (pointStatus <= 90) {
            first.setImageResource(R.drawable.chladi1);
            second.setImageResource(R.drawable.chladi1);
            third.setImageResource(R.drawable.chladi1);
            fourth.setImageResource(R.drawable.chladi1);
            fifth.setImageResource(R.drawable.chladi1);
            sixth.setImageResource(R.drawable.chladi_topi_off);
        } else {
            first.setImageResource(R.drawable.chladi1);
            second.setImageResource(R.drawable.chladi1);
            third.setImageResource(R.drawable.chladi1);
            fourth.setImageResource(R.drawable.chladi1);
            fifth.setImageResource(R.drawable.chladi1);
            sixth.setImageResource(R.drawable.chladi1);
        }
    }

    /**
     * Fills the same six bar ids as setLevelIcons. Heating uses topi1 to topi6 from first to
     * sixth; cooling runs the other way, chladi6 on the first bar down to chladi1 on the sixth.
     */
    private void setHeatingCoolingIcons(View view, boolean heating) {

        ImageView first = (ImageView) view.findViewById(R.id.one);
        ImageView second = (ImageView) view.findViewById(R.id.two);
        ImageView third = (ImageView) view.findViewById(R.id.three);
        ImageView fourth = (ImageView) view.findViewById(R.id.four);
        ImageView fifth = (ImageView) view.findViewById(R.id.five);
        ImageView sixth = (ImageView) view.findViewById(R.id.six);

        if (heating) {
            first.setImageResource(R.drawable.topi1);
            second.setImageResource(R.drawable.topi2);
            third.setImageResource(R.drawable.topi3);
            fourth.setImageResource(R.drawable.topi4);
            fifth.setImageResource(R.drawable.topi5);
            sixth.setImageResource(R.drawable.topi6);
        } else {
            first.setImageResource(R.drawable.chladi6);
            second.setImageResource(R.drawable.chladi5);
            third.setImageResource(R.drawable.chladi4);
            fourth.setImageResource(R.drawable.chladi3);
            fifth.setImageResource(R.drawable.chladi2);
            sixth.setImageResource(R.drawable.chladi1);
        }

    }

    /**
     * Looks up a colour int in a 30-entry table, one entry per band of 8. bindView passes 255
     * minus the white balance value, so inputs are expected in about 0 to 255.
     */
    public int getTemperatureColor(int whiteBalance) {

        int[] colors = {-1473228, -1275082, -1208521, -1075910, -942788, -744641, -742847, -1003454, -1263805,
                -1524156, -1653946, -1914554, -1913270, -1781682, -1650351, -1453226, -1387431, -1190048,
                -1386383, -2240386, -858465, -924000, -791629, -659255, -461610, -329756, -131852, -66059,
                -1, -1};


        // Below 9 gives entry 0. Entry i from 1 to 28 covers 8i to 8i+8 inclusive; a boundary
        // value goes to the lower entry, since it is tested first (16 gives entry 1, not 2).
        // Anything above 232 falls through to the last entry. Example: 55 fits 48 to 56 and
        // returns entry 6.
        for (int i = 0; i < colors.length; i++) {

            if (i == 0) {
                if (whiteBalance < 9) {
                    return colors[i];
                }
            } else if (i < colors.length - 1) {
                if (whiteBalance >= (i * 8) && whiteBalance <= ((i + 1) * 8)) {
                    return colors[i];
                }
            } else if (i >= colors.length - 1) {
                return colors[i];
            }
        }
        return 0;
    }
}
