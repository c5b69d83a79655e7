/*
 * Discards every message, so Logger can hold a writer and call it normally while nothing is
 * output.
 */
package cz.mitalor.log.writer;

public class NoOpLogWriter implements LogWriter {

	@Override
	public void debug(Class<?> cla, String msg) {
		// NOOP
	}

	@Override
	public void debug(Class<?> cla, String msg, Exception e) {
		// NOOP
	}

	@Override
	public void info(Class<?> cla, String msg) {
		// NOOP
	}

	@Override
	public void error(Class<?> cla, String msg) {
		// NOOP
	}

	@Override
	public void error(Class<?> cla, String msg, Exception e) {
		// NOOP
	}

}
