/*
 * Writes log messages to Android's logcat, using the given class's simple name as the tag. Each
 * two-argument method passes a null exception to its three-argument form, which then picks the Log
 * overload with or without a throwable.
 */
package cz.mitalor.log.writer;

import android.util.Log;

public class AndroidLogWriter implements LogWriter {

	@Override
	public void debug(Class<?> cla, String msg) {
		debug(cla, msg, null);
	}

	@Override
	public void debug(Class<?> cla, String msg, Exception e) {
		if (e != null) {
			// cla must not be null here; Logger substitutes Logger.class for a null class.
			Log.d(cla.getSimpleName(), msg, e);
		} else {
			Log.d(cla.getSimpleName(), msg);
		}
	}

	@Override
	public void info(Class<?> cla, String msg) {
		info(cla, msg, null);
	}

	/**
	 * LogWriter declares no three-argument info, so this overload is reachable only through an
	 * AndroidLogWriter reference.
	 */
	public void info(Class<?> cla, String msg, Exception e) {
		if (e != null) {
			Log.i(cla.getSimpleName(), msg, e);
		} else {
			Log.i(cla.getSimpleName(), msg);
		}
	}

	@Override
	public void error(Class<?> cla, String msg) {
		error(cla, msg, null);
	}

	@Override
	public void error(Class<?> cla, String msg, Exception e) {
		if (e != null) {
			Log.e(cla.getSimpleName(), msg, e);
		} else {
			Log.e(cla.getSimpleName(), msg);
		}
	}
}
