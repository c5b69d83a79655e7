/*
 * Lets the user pick a light color and a brightness on two circular seek bars inside a borderless
 * dialog, and hands both values to a DataRequester when the fragment is destroyed. newInstance
 * stores the starting values in the arguments, onCreate copies them into selectedColor and
 * selectedBrightness, and onCreateView configures both bars from them. The color bar's progress
 * runs from 0 to 1530. positionToColor maps a progress value to a color, and findPositionForRgb
 * maps a color back to a progress value. ColorSeekListener rewrites selectedColor while the user
 * drags, and the back button dismisses the dialog.
 */
package cz.dratemex.ihcmarf.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.dispatch.DataRequester;

public class ColorPickerDialogFragment extends android.support.v4.app.DialogFragment implements DialogInterface.OnClickListener,
		View.OnClickListener {

	/**
	 * Current choices: set from the arguments in onCreate, with selectedColor rewritten by
	 * ColorSeekListener, and both sent to colorListener in onDestroy.
	 */
	int selectedColor = 0;
	int selectedBrightness = 0;

	TextView brightnessValue;

	CircularSeekBar brightnessSeekBar;
	Drawable brightnessThumb;
	CircularSeekBar rgbSeekBar;
	Drawable rgbThumb;
	private DataRequester colorListener;

	public static ColorPickerDialogFragment newInstance(int currentColor,
			int currentBrightness) {
		ColorPickerDialogFragment frag = new ColorPickerDialogFragment();
		Bundle args = new Bundle();
		args.putInt("color", currentColor);
		args.putInt("brightness", currentBrightness);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectedColor = getArguments().getInt("color");
		selectedBrightness = getArguments().getInt("brightness");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), getTheme());
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background leaves only the inflated layout visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// DialogFragment is itself a dismiss listener, so dismissing the dialog reaches the
		// fragment's own onDismiss.
		dialog.setOnDismissListener(this);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.color_picker_dialog2, null, false);

		setupBackButton(rootView, R.string.back);

		// This picker shows no device name or on/off control, so those parts of the shared layout
		// are hidden.
		rootView.findViewById(R.id.deviceName).setVisibility(View.GONE);
		rootView.findViewById(R.id.circusOnOff).setVisibility(View.GONE);

		brightnessValue = (TextView) rootView.findViewById(R.id.brightnessValue);
		// Shows the brightness value passed in, not scaled, matching RgbBrightnessSeekListener.
		brightnessValue.setText("" + selectedBrightness);

		// Dashed white track for the brightness arc: 3 px dashes with 30 px gaps.
		Paint arcPaint = new Paint();
		arcPaint.setColor(getResources().getColor(android.R.color.white));
		arcPaint.setAntiAlias(true);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(3);
		arcPaint.setPathEffect(new DashPathEffect(new float[] { 3, 30 }, 0));

		Paint progressPaint = new Paint();
		progressPaint.setColor(getResources().getColor(android.R.color.white));
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(3);

		brightnessThumb = getResources().getDrawable(R.drawable.white_thumb);

		brightnessSeekBar = (CircularSeekBar) rootView.findViewById(R.id.brightness);
		// Both bars use the same geometry: a 260 degree arc starting at 50 degrees, rotated by 90
		// degrees.
		brightnessSeekBar.setStartAngle(50);
		brightnessSeekBar.setSweepAngle(260);
		brightnessSeekBar.setArcRotation(90);
		brightnessSeekBar.setTouchInSide(true);
		brightnessSeekBar.setmArcPaint(arcPaint);
		brightnessSeekBar.setmProgressPaint(progressPaint);

		// Brightness runs from 0 to 100, and the starting value is used as the progress without
		// conversion.
		brightnessSeekBar.setmMax(100);
		brightnessSeekBar.setProgress(selectedBrightness);

		brightnessThumb = brightnessSeekBar.getmThumb();
		if (brightnessThumb instanceof GradientDrawable) {
			((GradientDrawable) brightnessThumb).setColor(Color.WHITE);
		}
		brightnessSeekBar.setmThumb(brightnessThumb);

		brightnessSeekBar.setOnSeekArcChangeListener(new RgbBrightnessSeekListener(this));

		arcPaint = new Paint();
		arcPaint.setColor(getResources().getColor(android.R.color.white));
		arcPaint.setAntiAlias(true);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(15);

		// Center point of the sweep gradient, converted to pixels.
		float w = Application.dimensionToPx(103);
		float h = Application.dimensionToPx(83);
		// The gradient runs white, magenta, blue, cyan, green, yellow and red, the same order
		// positionToColor walks through, so the ring shows the colors that the progress values map
		// to.
		SweepGradient shader = new SweepGradient(w, h, new int[] { 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFF00FF, 0xFF0000FF,
				0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000, 0xFFFF0000 }, null);
		arcPaint.setShader(shader);

		progressPaint = new Paint();
		// The progress paint is transparent: the color ring itself is the track, and no filled
		// progress is drawn over it.
		progressPaint.setColor(getResources().getColor(android.R.color.transparent));
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(15);

		rgbSeekBar = (CircularSeekBar) rootView.findViewById(R.id.rgb);
		rgbSeekBar.setStartAngle(50);
		rgbSeekBar.setSweepAngle(260);
		rgbSeekBar.setArcRotation(90);
		rgbSeekBar.setTouchInSide(true);
		rgbSeekBar.setmArcPaint(arcPaint);
		rgbSeekBar.setmProgressPaint(progressPaint);
		// 6 * 255 = 1530 is the last step that positionToColor maps inside its six segments, and
		// it is also the upper bound of findPositionForRgb's loop; these three must stay in step.
		rgbSeekBar.setmMax(6 * 255);
		rgbSeekBar.setRoundedEdges(true);

		// Only the red, green and blue channels are matched, so the alpha of selectedColor is
		// dropped; for example, 0xFFFF00FF gives progress 255.
		int progress = findPositionForRgb(Color.red(selectedColor), Color.green(selectedColor),
				Color.blue(selectedColor));
		rgbSeekBar.setProgress(progress);

		rgbThumb = rgbSeekBar.getmThumb();
		((GradientDrawable) rgbThumb).setColor(selectedColor);
		rgbSeekBar.setmThumb(rgbThumb);
		rgbSeekBar.setOnSeekArcChangeListener(new ColorSeekListener(this));

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Reports the final color and brightness however the dialog was closed (back button or a
		// touch outside); if no listener was set, nothing is reported.
		if (colorListener != null) {
			colorListener.executeWithValues(null, selectedColor, selectedBrightness);
		}
	}

	/**
	 * The listener lives only in this field and not in the arguments, so it must be set on each
	 * instance that should report.
	 */
	public void setColorListener(DataRequester colorListener) {
		this.colorListener = colorListener;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// controlBoxLeft is the back button wired up in setupBackButton.
		case R.id.controlBoxLeft: {
			getDialog().dismiss();
			break;
		}
		}
	}

	/**
	 * Linear search over every step from 0 to 1530 that returns the first step whose color equals
	 * the given RGB. For example, (255, 0, 255) first appears at 255, and pure red (255, 0, 0)
	 * appears at 1530. If no step matches exactly, result ends at the last step, 1530.
	 */
	public int findPositionForRgb(int r, int g, int b) {
		int result = 0;
		Log.d("updateColor", "Update color running...");
		for (int i = 0; i <= 6 * 255; i++) {
			int color = positionToColor(i);
			int myColor = Color.rgb(r, g, b);
			result = i;
			if (color == myColor) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Maps a step from 0 to 1530 to an opaque color along six straight segments of about 255 steps
	 * each. For example, 300 falls in the second segment and gives rr = 255 - 45 = 210, gg = 0, bb
	 * = 255. Steps from 1531 up fall to the final branch, which gives black.
	 */
	public int positionToColor(int step) {
		int rr = 0;
		int gg = 0;
		int bb = 255;
		// (255, 255, 255) to (255, 0, 255)
		if (step < 256) {
			rr = 255;
			gg = 255 - step;
		}
		// (255, 0, 255) to (0, 0, 255)
		else if (step < 511) {
			rr = 255 - (step - 255);
		}
		// (0, 0, 255) to (0, 255, 255)
		else if (step < 766) {
			gg = step - 510;
		}
		// (0, 255, 255) to (0, 255, 0)
		else if (step < 1021) {
			gg = 255;
			// In this range step % 765 equals step - 765, so 900 gives bb = 255 - 135 = 120.
			bb = 255 - (step % 765);
		}
		// (0, 255, 0) to (255, 255, 0)
		else if (step < 1276) {
			// Here step % 1020 equals step - 1020, so 1021 gives 1 and 1275 gives 255; the next
			// branch uses % 1275 the same way.
			rr = step % 1020;
			gg = 255;
			bb = 0;
		}
		// (255, 255, 0) to (255, 0, 0)
		else if (step < 1531) {
			rr = 255;
			gg = 255 - (step % 1275);
			bb = 0;
		}
		else {
			bb = 0;
		}
		return Color.rgb(rr, gg, bb);
	}

	/**
	 * Labels the left control box with the given string resource and the back icon, and makes this
	 * fragment its click handler.
	 */
	private void setupBackButton(View rootView, int string) {
		((TextView) (rootView.findViewById(R.id.controlBoxLeftText))).setText(getString(string));
		((ImageView) (rootView.findViewById(R.id.controlBoxLeftImage))).setImageResource(R.drawable.back_btn);
		rootView.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
	}
}
