/*
 * Shows a bitmap in an ImageView with MATRIX scaling and fits it into the view on each layout. The
 * image matrix is suppMatrix, which holds the fit, followed by displayMatrix. onLayout() rebuilds
 * suppMatrix from the current size, and first runs a one-shot deferred action if one is waiting.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ZoomView extends ImageView {

    private Bitmap bitmap;

    protected Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] matrixValues = new float[9];

    protected Matrix displayMatrix = new Matrix();
	/**
	 * Last laid-out size; -1 until the first layout.
	 */
	int viewWidth=-1, viewHeight=-1;
	int touchMode = 0;
	boolean fitted = true;
	
	public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupScaleType();
    }


	/**
	 * Set the bitmap to display
	 *
	 * @param bitmap Bitmap to be displayed
	 */
	@Override
	public void setImageBitmap(Bitmap bitmap) {
        // The bitmap is only stored here; fitting happens in onLayout().
        setBitmapInternal(bitmap, 0);

	}
    PointF lastPoint = new PointF();
    PointF startPoint = new PointF();
    float scale = 1f;

	/**
	 * Set the view bounds when the view layout occurs.  If the view is sized
	 * and has a bitmap, then scale the bitmap to fit in the new view bounds.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		viewWidth = right - left;
 		viewHeight = bottom - top;
 		
 		Runnable r = pendingRunnable;
 		
 		if (r != null) {
 			// Cleared before running, so a layout triggered from inside the action does not run it
 			// again.
 			pendingRunnable = null;
 			r.run();
 		}
 		
 		if (bitmap != null) {
 			// Refitting on every layout keeps the image centred after any size change and replaces
 			// whatever suppMatrix held before.
 			fitBitmapToView(bitmap, suppMatrix);
 			setImageMatrix(getImageViewMatrix());
 		}
	}
	
    private void setBitmapInternal(Bitmap bm, int maxSize) {

        super.setImageBitmap(bm);

        // Dithering is enabled on the drawable that ImageView built from the bitmap, when there is
        // one.
        Drawable d = getDrawable();
        if (d != null)
            d.setDither(true);

        bitmap = bm;
    }

	protected Matrix getImageViewMatrix() {
        // Combines the matrices into the shared drawMatrix, suppMatrix first and then
        // displayMatrix; callers get the same instance on each call.
        drawMatrix.set(suppMatrix);
        drawMatrix.postConcat(displayMatrix);
        return drawMatrix;
    }
    
    // Initialize our scaleType
    private void setupScaleType() {
    	setScaleType(ScaleType.MATRIX);
    }
    
    protected float getMatrixValue(Matrix matrix, int whichValue) {
        matrix.getValues(matrixValues);
        // Reads through one shared scratch array, so the value must be used before the next call.
        return matrixValues[whichValue];
    }
    
    // Get the scale.
    protected float getMatrixScale(Matrix matrix) {
        return getMatrixValue(matrix, Matrix.MSCALE_X);
    }
    
    public float getScale() {
    	// Reports only displayMatrix's X scale; the fit scale held in suppMatrix is not included.
    	return getMatrixScale(displayMatrix);
    }
    
    protected Handler handler = new Handler();
    private Runnable pendingRunnable = null;
    
  

    private void fitBitmapToView(Bitmap bm, Matrix matrix) {
    	float vw = this.getWidth(), vh=this.getHeight(), tw=(float)bm.getWidth(), th=(float)bm.getHeight();
        matrix.reset();
        // Fit scale is the smaller of the width and height ratios, capped at 3, and the image is
        // then centred. Example: a 200x100 bitmap in a 600x400 view gives ratios 3 and 4, so scale
        // 3 and offset (0, 50).
        float scale = Math.min(Math.min(vw/tw, 3f), Math.min(vh/th, 3f));
        matrix.postScale(scale, scale);
        matrix.postTranslate((vw-tw*scale)/2, (vh-th*scale)/2);
       
    }
   
}
