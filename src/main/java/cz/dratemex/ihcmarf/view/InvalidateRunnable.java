/*
 * Runnable that makes the held ChartView redraw by calling invalidate() when run.
 */
package cz.dratemex.ihcmarf.view;

class InvalidateRunnable implements Runnable {
	
	final ChartView view;
	
	InvalidateRunnable(ChartView view) {
		this.view = view;
	}
	
	public void run() {
		view.invalidate();
	}
	
}
