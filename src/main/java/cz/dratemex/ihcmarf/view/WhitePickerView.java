/*
 * Draws a bitmap wheel of whites with 16 preset dots around it and turns touches into a selected
 * colour and a colour temperature. Touches at or beyond the ring go to selectPresetAt(), which
 * matches the preset dots. Other touches go to selectColorAt(), which reads the wheel pixel under
 * the finger and derives a kelvin value and label, except in a wedge below the centre where they
 * are only logged. Results reach the listener set by setOnWhiteChangeListner(), which must be set
 * before any touch or setColor() call. The geometry fields and the label are static, so every
 * instance shares them.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.UiResources;

import java.text.DecimalFormat;

public class WhitePickerView extends View  {

	private int[] presetColors;
	private Paint strokePaint;
	private Paint whiteStrokePaint;
	private Paint fillPaint;
	private Paint dotPaint;
	private Paint arcPaint;
	public TextPaint labelPaint;
	/**
	 * Thumb centre relative to the wheel origin; if either coordinate is -1, no thumb is drawn.
	 */
	private static float thumbX=-1, thumbY=-1;
	private final Bitmap thumbBitmap;
	private final Bitmap wheelBitmap;
	/**
	 * Origin of the wheel in view pixels; knob, thumb and touch coordinates are offsets from it.
	 */
	private static int originX, originY;
	private static int handleRadius, wheelRadius, ringRadius, knobHitRadius;
	/**
	 * Knob centres relative to the origin, filled in the constructor in the same order as
	 * presetColors.
	 */
	private PickerPoint[] knobs = new PickerPoint[16];
	/**
	 * Index of the selected preset, or -1 when the colour came from the wheel itself.
	 */
	private int selectedIndex = -1;
	public int kelvin, pickedColor;
	public static String kelvinLabel="4000 K";
	private RectF arcRect;
	private int arcStart, arcSweep;
	private OnValueChangeListener changeListener;
	public DecimalFormat decimalFormat = new DecimalFormat("#.000");
	public int[] xValues = new int[280];
	public int[] yValues = new int[280];
	private boolean touchEnabled=true;
	
	public WhitePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fills xValues and yValues first; the tables depend on no context or size.
        initTables();
        // Radii are converted from dp so drawing and hit tests scale with density: wheelRadius
        // places the knobs, and ringRadius separates ring touches from inner touches.
        ringRadius=UiResources.dpToPx(95f, context);
        wheelRadius=UiResources.dpToPx(115f, context);
        handleRadius = UiResources.dpToPx(26f, context);
        knobHitRadius = UiResources.dpToPx(15f, context);
        presetColors = new int[] { 0xfff4953a,  0xfff9bc37, 0xfffddc35,
                0xfffff141, 0xfffff683, 0xfffff9b5,
                0xfffffdde, 0xfffffff9, 0xffffffff,
                0xfffafdfe, 0xfff4fbfd,  0xffe9f6fd, 
                0xffd7f0fb, 0xffc2e8f9, 0xffa9def5,
                0xff87d2f2 };
        
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.parseColor("#d8d9da"));
        strokePaint.setStrokeWidth(0);
        
        whiteStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whiteStrokePaint.setStyle(Paint.Style.STROKE);
        whiteStrokePaint.setColor(Color.WHITE);
        whiteStrokePaint.setStrokeWidth(0);
        
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#242429"));
        
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
        
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setColor(Color.BLACK);
        
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.posuvnik_rgb);
        wheelBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kruh_dialog_bila);
    	// Compute origin of graph
    	originX = wheelBitmap.getWidth()/2 - UiResources.dpToPx(1.328f, context);
    	originY = wheelBitmap.getHeight()/2 - UiResources.dpToPx(1.328f, context);
        // Colours picker label
        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.parseColor("#575757"));
        // Text size 30 is in raw pixels, not dp.
        labelPaint.setTextSize(30);
        // Knobs sit every 18 degrees from 135 to 405, a 270 degree sweep; with y pointing down on
        // screen the angle grows clockwise, so the empty gap is centred straight down.
        int knobAngle = 135;
        for (int i = 0; i < 16; i++) {
            float x = (float) Math.cos((double)knobAngle * Math.PI / 180d) *wheelRadius;
            float y = (float) Math.sin((double)knobAngle * Math.PI / 180d) *wheelRadius;
            knobs[i] = new PickerPoint(this, x, y);
            knobAngle += 18;
        }
        
        // Rectangle for the wedge filled in onDraw(), in origin-relative coordinates; it starts 48
        // degrees clockwise from the positive x axis and spans 83 degrees, below the centre.
        arcRect = new RectF(UiResources.dpToPx(-83.5f, getContext()), UiResources.dpToPx(-55f, getContext()), UiResources.dpToPx(85f, getContext()), UiResources.dpToPx(98f, getContext()));
        arcStart = 48;
        arcSweep = 83;
        
	}

    @Override
    protected void onDraw(Canvas canvas) {
    	// The wheel bitmap is drawn untranslated, then the canvas moves to the origin so
    	// everything after it uses origin-relative coordinates.
    	canvas.drawBitmap(wheelBitmap, 0, 0, null);
    	canvas.translate(originX, originY);

    	if (thumbX != -1 && thumbY != -1) {
    		canvas.drawBitmap(thumbBitmap, thumbX-thumbBitmap.getWidth()/2, thumbY-thumbBitmap.getHeight()/2, null);	
    	}
    	
    	// label sits below the wheel centre, at 110 degrees (in radians) on the knob circle
    	canvas.drawText(kelvinLabel, 0-labelPaint.measureText(kelvinLabel)/2f, (float)Math.sin(1.9198621771937625)*wheelRadius + UiResources.dpToPx(13f, getContext()), labelPaint);
    	// useCenter is true, so this fills a pie wedge in arcPaint, which selections recolour to
    	// the picked colour.
    	canvas.drawArc(arcRect, arcStart, arcSweep, true, arcPaint);
    	
    	// Knob positions are recomputed with the constructor's formula rather than read from
    	// knobs; the two must change together or hits and drawing drift apart.
    	int knobAngle = 135;
        for (int i = 0; i < 16; i++) {
            float x = (float) Math.cos((double)knobAngle * Math.PI / 180d) *wheelRadius;
            float y = (float) Math.sin((double)knobAngle * Math.PI / 180d) *wheelRadius;
            dotPaint.setColor(presetColors[i]);
            // Each knob is a dark disc with a grey outline, topped by a 6.64 dp dot in its preset
            // colour; dotPaint is recoloured for each knob.
            canvas.drawCircle(x, y, UiResources.dpToPx(8.96f, getContext()), fillPaint);
            canvas.drawCircle(x, y, UiResources.dpToPx(8.96f, getContext()), strokePaint);
            // The extra outer ring is drawn only for a preset that is pure red, pure green or pure
            // blue, ignoring alpha.
            if((presetColors[i] & 0x00ffffff) ==  0x00ff0000 || (presetColors[i] & 0x00ffffff) ==  0x0000ff00 || (presetColors[i] & 0x00ffffff) ==  0x000000ff) {
            	canvas.drawCircle(x, y, UiResources.dpToPx(11.96f, getContext()), strokePaint);
            }
            canvas.drawCircle(x, y, UiResources.dpToPx(6.64f, getContext()), dotPaint);
            knobAngle += 18;

        }
    }

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs and always asks for twice the origin in each direction.
		setMeasuredDimension(originX*2, originY*2);
    }
	
	public void setOnWhiteChangeListner(OnValueChangeListener changeListener) {
		this.changeListener =  changeListener;
	}
	
	/**
	 * Places the thumb for a given colour. White takes a shortcut to the wheel centre, which also
	 * notifies the listener. Any other colour scans every bitmap pixel for the smallest RGB
	 * distance, and the first such pixel in row order wins ties. That path moves the thumb without
	 * notifying anyone.
	 */
	public void setColor(int color) {
		int w = wheelBitmap.getWidth(), h = wheelBitmap.getHeight();
    	int pixels[] = new int[w * h];
    	wheelBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
    	int destX = 0, destY = 0;
    	double distance, minDistance = Double.MAX_VALUE;
    	if(color == Color.WHITE) {
    		selectColorAt(originX, originY, false);
    	} else {
    		for(int y=0; y<h; y++) {
    			for(int x=0; x<w; x++){
    				int i=(y*w)+x;
    				double d1=Color.red(pixels[i])-Color.red(color);
    				double d2=Color.blue(pixels[i])-Color.blue(color);
    				double d3=Color.green(pixels[i])-Color.green(color);
    				distance = Math.sqrt(d1*d1+d2*d2+d3*d3);
	        		if(minDistance > distance) {
	        			minDistance = distance;
	        			destX=x;
	        			destY=y;
	        		}
    			}
    		}
    		
    		int x = destX-originX;
            int y = destY-originY;
            double radius = Math.sqrt(x*x + y*y);
            // Same ring threshold as onTouchEvent(): a match this far out is snapped onto a circle
            // of radius ringRadius minus 13.28 dp along the same direction.
            boolean colorWheel =(radius >= ringRadius - thumbBitmap.getWidth()/2+UiResources.dpToPx(5.312f, getContext()));
            if(colorWheel) {
            	double length = Math.sqrt(Math.pow(x, 2)+Math.pow(y, 2));
            	thumbX=(float)((ringRadius-UiResources.dpToPx(13.28f, getContext())) * x / length);
            	thumbY=(float)((ringRadius-UiResources.dpToPx(13.28f, getContext())) * y / length);
                
                // Marks the last preset exactly equal to the colour; with no exact match,
                // selectedIndex keeps its previous value.
                for(int i=0; i<presetColors.length; i++) {
                	if(presetColors[i]==color) {
                		selectedIndex = i;
                	}
                }
                invalidate();
            } else {
            	// Inside the ring the thumb sits on the matched pixel itself.
            	thumbX=x;
                thumbY=y;
                selectedIndex=-1;
                invalidate();
            }
    	}
	}
	
	/**
	 * Takes view coordinates, not origin-relative ones, and they must lie inside the bitmap or
	 * getPixel() throws. Stores the thumb, reads the pixel colour, recolours the wedge and calls
	 * onValueSelected(); onValueChanged() is called only when value is true.
	 */
	private void selectColorAt(float x, float y, boolean value) {
		this.thumbX=x - originX;
        this.thumbY=y - originY;
        selectedIndex=-1;
        pickedColor = wheelBitmap.getPixel((int)x, (int)y);
        arcPaint.setColor(pickedColor);
        changeListener.onValueSelected(pickedColor);
   
        // Angle is the thumb direction from the origin plus 90 degrees, minus 215, wrapped into
        // 0..360. Example: a thumb straight above the origin gives atan2 of -90 degrees; adding 90
        // gives 0, subtracting 215 gives -215, and wrapping gives 145.
        double angle = (Math.toDegrees(Math.atan2(this.thumbY, this.thumbX) + Math.PI/2 - Math.toRadians(0)) - 215);
        
        if (angle<0) {
        	angle += 360;
        }
        // Continuing the example: 145 scaled gives 121.70, rounded to 122; times 16 is 1952, and
        // adding 2700 gives 4652, inside the 2700..6500 clamp.
        kelvin = (int)((Math.round(angle*getKelvinScale()))*16)+2700;
         
        if(kelvin>6500) {
        	kelvin=6500;
        }
        if(kelvin<2700) {
        	kelvin=2700;
        }
        // kelvin/100 is integer division, so the value is cut to whole hundreds before Math.round
        // sees it: 4652 becomes 4600, shown as "4600 K".
        kelvin = (int)Math.round(kelvin/100)*100;
        kelvinLabel = String.valueOf(kelvin) + " K";
        // The listener receives the scaled angle, 122 in the example, not the kelvin value.
        int ang = (int)Math.round(angle * getKelvinScale());
        if(value) {
        	changeListener.onValueChanged(ang, (int)thumbX, (int)thumbY);
        }
        invalidate();
	}
	
	/**
	 * Expects origin-relative coordinates. Every knob within knobHitRadius is selected and
	 * reported in turn, so overlapping hits notify more than once and the last one wins. A miss
	 * changes nothing but still redraws.
	 */
	private void selectPresetAt(float x, float y) {
		int i = 0;
		for (PickerPoint knob : this.knobs) {
            float knobDx = x - knob.x;
            float knobDy = y - knob.y;
            if (Math.sqrt(knobDx*knobDx + knobDy*knobDy) <= knobHitRadius) {
                this.selectedIndex = i;
                int color = presetColors[this.selectedIndex];
                this.pickedColor = color;
                arcPaint.setColor(color);
                changeListener.onValueSelected(color);
                changeListener.onStateChanged(selectedIndex, true);
                
            }
            i++;
         }
		
		 invalidate();
	}
	
	/**
	 * Moves the thumb to the centre and reports white, leaving selectedIndex and the kelvin label
	 * as they were.
	 */
	private void resetSelection() {
		thumbX=0;
		thumbY=0;
		pickedColor=Color.WHITE;
		changeListener.onValueSelected(pickedColor);
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false declines the whole gesture, so no move or up events follow.
		if(!touchEnabled) {
			Toast.makeText(getContext(), getContext().getString(R.string.automat_is_on), Toast.LENGTH_SHORT).show();
			return false;
		}
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
			    	float touchX = event.getX()- originX;
			    	float touchY = event.getY()- originY;
			    	// The wedge test uses raw pixel constants, not dp: a box with x between -110
			    	// and 110 and y between 20 and 180 below the origin, narrowed to points more
			    	// than 15 below the lines y = |x|.
			    	boolean rectangleX = (touchX>(-110) && touchX<110);
			    	boolean rectangleY = (touchY>20 && touchY<180);
			    	boolean triangleXP = (touchX>0) && ((touchY-touchX)>15);
			    	boolean triangleXM = (touchX<0) && ((touchY-(-1f*touchX))>15);
			    	// Any touch at or beyond the ring threshold is treated as a preset tap.
			    	boolean colorWheel = Math.sqrt(touchX*touchX + touchY*touchY) >= ringRadius - thumbBitmap.getWidth()/2+UiResources.dpToPx(5.312f, getContext());
			    	
			    	if (colorWheel) {
			    		selectPresetAt(touchX, touchY);
			    	} else {
			    		// On down, inner touches are only logged; the wheel colour is picked on
			    		// move and up.
			    		if(rectangleX && rectangleY && (triangleXP || triangleXM)) {
				    		Log.e("E", "triangle touch");
				    	} else {
				    		Log.e("E", "touch");
				    	}
			    	}
			    	break;
				case MotionEvent.ACTION_MOVE:
					float touchX2 = event.getX() - originX;
			    	float touchY2 = event.getY() - originY;
			    	boolean rectangleX2 = (touchX2>(-110) && touchX2<110);
			    	boolean rectangleY2 = (touchY2>20 && touchY2<180);
			    	boolean triangleX2P = (touchX2>0) && ((touchY2-touchX2)>15);
			    	boolean triangleX2M = (touchX2<0) && ((touchY2-(-1f*touchX2))>15);
			    	boolean colorWheel2 = Math.sqrt(touchX2*touchX2 + touchY2*touchY2) >= ringRadius - thumbBitmap.getWidth()/2+UiResources.dpToPx(5.312f, getContext());
			    	
			    	if (colorWheel2) {
			    		selectPresetAt(touchX2, touchY2);
			    	} else {
			    		if(rectangleX2 && rectangleY2 && (triangleX2P || triangleX2M)) {
				    		Log.e("E", "triangle touch");
				    	} else {
				    		// Dragging updates the colour and label but does not call
				    		// onValueChanged().
				    		selectColorAt(event.getX(), event.getY(), false);
				    	}
			    	}
			    	break;
				case MotionEvent.ACTION_UP:
					float touchX1 = event.getX()- originX;
			    	float touchY1 = event.getY()- originY;
			    	boolean rectangleX1 = (touchX1>(-110) && touchX1<110);
			    	boolean rectangleY1 = (touchY1>20 && touchY1<180);
			    	boolean triangleX1P = (touchX1>0) && ((touchY1-touchX1)>15);
			    	boolean triangleX1M = (touchX1<0) && ((touchY1-(-1f*touchX1))>15);
			    	boolean colorWheel1 = Math.sqrt(touchX1*touchX1 + touchY1*touchY1) >= ringRadius - thumbBitmap.getWidth()/2+UiResources.dpToPx(5.312f, getContext());
			    	
			    	if (colorWheel1) {
			    		selectPresetAt(touchX1, touchY1);
			    	} else {
			    		if(rectangleX1 && rectangleY1 && (triangleX1P || triangleX1M)) {
				    		Log.e("E", "triangle touch");
				    	} else {
				    		// Lifting the finger is the only wheel selection that also calls
				    		// onValueChanged().
				    		selectColorAt(event.getX(), event.getY(), true);
				    	}
			    	}
			    	break;
			}
		// Consumes every event while enabled, so the view keeps receiving the gesture.
		return true;
	}
	
	public int getKelvin() {
		return this.kelvin;
	}
	
	private float getKelvinScale() {
		return 0.83928573f;
	}
	
	/**
	 * Fills 280 points as four runs. Points 0..50 step from (-60, 60) to (-110, 10), and points
	 * 51..145 continue to (-16, -84). x is then clamped to 0, so points 146..234 jump to (1, -83)
	 * and climb to (89, 5). Points 235..279 keep x = 89 with y = (int)(1.2 * (i - 229)), rising
	 * from 7 to 60.
	 */
	private void initTables() {
    	int xValuesSize;
		int y = 0;
		int x = 0;
    	
    	for(int i=0; i<51; i++) {
    		x = (-60)-i;
    		y = (60)-i;
    		xValues[i] = x;
    		yValues[i] = y;
    	}
    	xValuesSize=146;
    	int startX = x;
    	int startY = y;
    	for(int i=51; i<xValuesSize;i++) {
    		x = (i-51)+startX;
    		y = (int)((startY-(i-51)));
    		xValues[i] = x;
    		yValues[i] = y;
    	}
    	if(x<0) {
    		x=0;
    	}
    	xValuesSize=235;
    	startX = x;
    	startY = y;
    	
    	for(int i=146; i<xValuesSize;i++) {
    		x = startX+(i-145);
    		y = startY+(i-145);
    		xValues[i] = x;
    		yValues[i] = y;
    	}
    	// y ends the previous run at 5 and is kept; a negative value would be raised to 0.
    	if(y>=0) {
    		y=y;
    	} else {
    		y=0;
    	}
    	for(int i=xValuesSize; i<280; i++) {
    		xValues[i] = x;
    		yValues[i] = (int)(1.2*(i-xValuesSize+y+1));
    	}
    	
    	Log.d("X", String.valueOf(xValues.length));
    	Log.d("Y", String.valueOf(yValues.length));
	}
	
	/**
	 * When false, touches only show a toast; setColor() still moves the thumb.
	 */
	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled=touchEnabled;
	}
	
}
