/*
 * Shows a borderless, titleless dialog for picking a white level and a brightness on two circular
 * seek bars. newInstance() packs the start values into arguments, onCreate() reads them back, and
 * onCreateView() configures both bars and wires them to BrightnessSeekListener and
 * WhiteSeekListener. Those listeners write each change straight into the package-private
 * brightness, white and whiteColor fields. The back control dismisses the dialog. The final values
 * leave only through the listener given to setDismissListener(), which must be set before the
 * fragment is destroyed to receive them.
 */
package cz.dratemex.ihcmarf.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.SweepGradient;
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
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.dispatch.DataRequester;

/**
 * Dialog with two circular seek bars: brightness 0..100, and a white progress of 0..235 stored as
 * white = progress + 10. When onDestroy() runs, both values are handed to dismissListener if one is set.
 */
public class WhiteDialogFragment extends android.support.v4.app.DialogFragment implements View.OnClickListener {

    CircularSeekBar brightnessSeek;
    CircularSeekBar whiteSeek;
    
    private Drawable brightnessThumb;
    Drawable whiteThumb;
    TextView brightnessText;
    
    /**
     * Written by the seek listeners on every change and read in onDestroy(); whiteColor is the
     * thumb colour chosen by colorForWhite().
     */
    int brightness=0;
    int white=0;
    int whiteColor=0;

    /**
     * Receives the final white and brightness in onDestroy(); while null, the chosen values are
     * not passed anywhere.
     */
    private DataRequester dismissListener;

    /**
     * The "white" and "brightness" keys must match those read back in onCreate().
     */
    public static WhiteDialogFragment newInstance(int white, int brightness) {
        WhiteDialogFragment f = new WhiteDialogFragment();

        Bundle args = new Bundle();
        args.putInt("white", white);
        args.putInt("brightness", brightness);
        f.setArguments(args);

        return f;
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments bundle from newInstance(); a bundle lacking either key yields 0 for
        // it.
        white = getArguments().getInt("white");
        brightness = getArguments().getInt("brightness");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the dialog by hand: cancellable by back or an outside touch, no title bar, and a
        // fully transparent window background, so only the inflated layout is visible.
        final Dialog d = new Dialog(getActivity(), getTheme());
        d.setCanceledOnTouchOutside(true);
        d.setCancelable(true);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // The fragment itself is the dismiss listener, so DialogFragment's own dismiss handling
        // still runs when the dialog closes.
        d.setOnDismissListener(this);
        return d;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the dialog supplies the layout parameters; the shared
        // layout's main box, device name and bottom buttons are hidden just below.
        View v = inflater.inflate(R.layout.fragment_white, null, false);
        setupBackButton(v, R.string.back);
        
        v.findViewById(R.id.mainBox).setVisibility(View.GONE);
        v.findViewById(R.id.deviceName).setVisibility(View.GONE);
        v.findViewById(R.id.bottomButtons).setVisibility(View.GONE);
        
        brightnessText = (TextView)v.findViewById(R.id.brightnessValue);
        brightnessText.setText(brightness+"");
        
        // Brightness track: a 3 px white stroke dashed 3 on, 30 off; the progress part is drawn
        // solid at the same width.
        Paint arcPaint = new Paint();
        arcPaint.setColor(getResources().getColor(android.R.color.white));
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3);
        arcPaint.setPathEffect(new DashPathEffect(new float[]{3, 30}, 0));
        
        Paint progPaint = new Paint();
        progPaint.setColor(getResources().getColor(android.R.color.white));
        progPaint.setAntiAlias(true);
        progPaint.setStyle(Paint.Style.STROKE);
        progPaint.setStrokeWidth(3);
        
        brightnessThumb = getResources().getDrawable(R.drawable.white_thumb);
        
        brightnessSeek = (CircularSeekBar) v.findViewById(R.id.brightness);
        // Both bars use the same geometry: a 260 degree arc starting at 50 degrees, rotated by 90,
        // accepting touches inside the arc.
        brightnessSeek.setStartAngle(50);
        brightnessSeek.setSweepAngle(260);
        brightnessSeek.setArcRotation(90);
        brightnessSeek.setTouchInSide(true);
        brightnessSeek.setmArcPaint(arcPaint);
        brightnessSeek.setmProgressPaint(progPaint);
        // Brightness runs 0..100 and starts at the value taken from the arguments.
        brightnessSeek.setmMax(100);
        brightnessSeek.setProgress(brightness);
        brightnessThumb = brightnessSeek.getmThumb();
        // Only a GradientDrawable thumb can be recoloured; any other drawable keeps its own look,
        // and setmThumb() re-applies it either way.
        if(brightnessThumb instanceof GradientDrawable) {
        	((GradientDrawable)brightnessThumb).setColor(Color.WHITE);
        }
        
        brightnessSeek.setmThumb(brightnessThumb);
        brightnessSeek.setOnSeekArcChangeListener(new BrightnessSeekListener(this));
        
        Paint arcPaintWhite = new Paint();
        arcPaintWhite.setColor(getResources().getColor(android.R.color.white));
        arcPaintWhite.setAntiAlias(true);
        arcPaintWhite.setStyle(Paint.Style.STROKE);
        arcPaintWhite.setStrokeWidth(15);
        
        // The white track is painted with a sweep gradient around the given centre; with null
        // positions the nine colours are spread evenly over the full turn.
        SweepGradient gradient = new SweepGradient(Application.dimensionToPx(105f), Application.dimensionToPx(83f), new int[]{0xffe67c30,0xffe67c30,0xfff5a840,0xffe0cc47,0xffecd65c,0xfff4efc7,
        		0xffffffff,0xffffffff,0xffffffff}, null);
        arcPaintWhite.setShader(gradient); 
        Paint progPaintWhite = new Paint();
        // A transparent progress paint hides the filled part, so position on the gradient track is
        // shown only by the thumb.
        progPaintWhite.setColor(getResources().getColor(android.R.color.transparent));
        progPaintWhite.setAntiAlias(true);
        progPaintWhite.setStyle(Paint.Style.STROKE);
        progPaintWhite.setStrokeWidth(15);
        
        whiteSeek = (CircularSeekBar) v.findViewById(R.id.white);
        whiteSeek.setStartAngle(50);
        whiteSeek.setSweepAngle(260);
        whiteSeek.setArcRotation(90);
        whiteSeek.setTouchInSide(true);
        whiteSeek.setmArcPaint(arcPaintWhite);
        whiteSeek.setmProgressPaint(progPaintWhite);
        // Progress 0..235 maps to white 10..245: a stored white of 10 gives progress 0, and a
        // white of 100 gives 90.
        whiteSeek.setmMax(235);
        whiteSeek.setRoundedEdges(true);
        int progress = white-10;
        whiteSeek.setProgress(progress);
        // whiteColor is computed from progress, the same input WhiteSeekListener uses, so the
        // thumb has the same colour at start as after a drag to that point.
        whiteColor = colorForWhite(progress);     
        
        whiteThumb = whiteSeek.getmThumb();
        if(whiteThumb instanceof GradientDrawable) {
        	((GradientDrawable)whiteThumb).setColor(whiteColor);
        }
        
        whiteSeek.setmThumb(whiteThumb);
        whiteSeek.setOnSeekArcChangeListener(new WhiteSeekListener(this));
        
        return v;
	}

	@Override
	public void onDestroy() {
		// Values are reported here rather than in a dismiss callback, so they go out each time the
		// fragment is destroyed, including after dismissal; the first argument is always null.
		super.onDestroy();

		if(dismissListener!=null) {
			dismissListener.executeWithValues(null, white, brightness);
		}
	}
	
	/**
	 * Must be called before the fragment is destroyed for the values to be delivered; passing null
	 * turns delivery off.
	 */
	public void setDismissListener(DataRequester dismissListener) {
        this.dismissListener = dismissListener;
    }
	
	@Override
	public void onClick(View v) {
		// Only the back control is handled; setupBackButton() registers this fragment as its click
		// listener.
		switch(v.getId()) {
			case R.id.controlBoxLeft:
				getDialog().dismiss();
				break;
		}
		
	}
	
	/**
	 * Picks the thumb colour for a white progress from 30 entries, each about 8 steps wide. Index
	 * 0 covers progress below 9, negatives included. Index i from 1 to 28 covers i*8..(i+1)*8, and
	 * the lower index wins at shared edges. Anything above 232 reaches the last entry. Example:
	 * progress 100 falls in 96..104, giving index 12; progress 16 matches index 1 before index 2.
	 */
	public int colorForWhite(int progress) {
		int[]colorsWhite={
				Color.parseColor("#e98534"),
				Color.parseColor("#ec8b36"),
				Color.parseColor("#ed8f37"),
				Color.parseColor("#ef953a"),
				Color.parseColor("#f19d3c"),
				Color.parseColor("#f4a33f"),
				Color.parseColor("#f4aa41"),
				Color.parseColor("#f0b042"),
				Color.parseColor("#ecb743"),
				Color.parseColor("#e8be44"),
				Color.parseColor("#e6c346"),
				Color.parseColor("#e2c946"),
				Color.parseColor("#e2ce4a"),
				Color.parseColor("#e4d04e"),
				Color.parseColor("#e6d151"),
				Color.parseColor("#e9d356"),
				Color.parseColor("#ead459"),
				Color.parseColor("#edd760"),
				Color.parseColor("#ead871"),
				Color.parseColor("#ddd07e"),
				Color.parseColor("#f2e69f"),
				Color.parseColor("#f1e6a0"),
				Color.parseColor("#f3ebb3"),
				Color.parseColor("#f5f0c9"),
				Color.parseColor("#f8f4d6"),
				Color.parseColor("#faf7e4"),
				Color.parseColor("#fdfcf4"),
				Color.parseColor("#fefdf5"),
				Color.parseColor("#ffffff"),
				Color.parseColor("#ffffff")};
			int color = 0;
			for(int i=0;i<colorsWhite.length;i++){
				if(i==0) {
					if(progress < 9) {
						return colorsWhite[i];
					}
				} else if(i < (colorsWhite.length - 1)) {
					if(progress >= i*8 && progress<=(i+1)*8) {
						return colorsWhite[i];
					}
				} else if(i >= (colorsWhite.length-1)) {
					return colorsWhite[i];
				}
			}
		return color;
	}
	
	/**
	 * Labels the shared back control with the given string resource, sets its back image and
	 * routes its clicks to onClick().
	 */
	private void setupBackButton(View v, int textR) {
        ((TextView)v.findViewById(R.id.controlBoxLeftText)).setText(getString(textR));
        ((ImageView)v.findViewById(R.id.controlBoxLeftImage)).setImageResource(R.drawable.back_btn);
        v.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }
}
