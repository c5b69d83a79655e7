/*
 * Contract through which Logger emits debug, info and error messages, each tagged by a class and
 * optionally carrying an exception.
 */
package cz.mitalor.log.writer;

public interface LogWriter {

	public void debug(Class<?> cla, String msg, Exception e);

	public void info(Class<?> cla, String msg);
	
	public void debug(Class<?> cla, String msg);

	public void error(Class<?> cla, String msg, Exception e);

	public void error(Class<?> cla, String msg);

}
