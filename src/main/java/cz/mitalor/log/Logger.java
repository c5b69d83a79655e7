/*
 * Static logging front end that forwards messages to a list of writers, filtered by a minimum
 * level. Each call first runs initWriters, which adds LogConfig.createWriter() only while the list
 * is empty, so the writer is created on first use. A message passes when the configured level's
 * ordinal is at most the message level's ordinal, so LogLevel's declaration order sets severity. A
 * null class is replaced by Logger.class before reaching the writer, and log, warn, logError and
 * logException just delegate to debug, info and error.
 */
package cz.mitalor.log;

import cz.mitalor.log.level.LogLevel;
import cz.mitalor.log.writer.LogWriter;

import java.util.ArrayList;
import java.util.List;

public class Logger {

	/**
	 * Read once when Logger is initialised; later changes to LogConfig.logLevel are not seen here.
	 */
	private static LogLevel level = LogConfig.logLevel;

	/**
	 * Initial capacity 1 matches the single writer initWriters adds.
	 */
	private static List<LogWriter> writers = new ArrayList<LogWriter>(1);

	private static void initWriters() {
		if (writers.size() == 0) {
			writers.add(LogConfig.createWriter());
		}
	}

	public static void debug(Class<?> cla, String msg) {
		initWriters();
		// For example, with the level set to DEBUG the ordinals are equal and the message passes.
		if (level.ordinal() <= LogLevel.DEBUG.ordinal()) {
			for (LogWriter writer : writers) {
				writer.debug(cla == null ? Logger.class : cla, msg);
			}
		}
	}

	public static void debug(Class<?> cla, String msg, Exception e) {
		initWriters();
		if (level.ordinal() <= LogLevel.DEBUG.ordinal()) {
			for (LogWriter writer : writers) {
				writer.debug(cla == null ? Logger.class : cla, msg, e);
			}
		}
	}

	public static void info(Class<?> cla, String msg) {
		initWriters();
		if (level.ordinal() <= LogLevel.INFO.ordinal()) {
			for (LogWriter writer : writers) {
				writer.info(cla == null ? Logger.class : cla, msg);
			}
		}
	}

	public static void error(Class<?> cla, String msg) {
		initWriters();
		if (level.ordinal() <= LogLevel.ERROR.ordinal()) {
			for (LogWriter writer : writers) {
				writer.error(cla == null ? Logger.class : cla, msg);
			}
		}
	}

	public static void error(Class<?> cla, String msg, Exception e) {
		initWriters();
		if (level.ordinal() <= LogLevel.ERROR.ordinal()) {
			for (LogWriter writer : writers) {
				writer.error(cla == null ? Logger.class : cla, msg, e);
			}
		}
	}

	public static void verbose(Class<?> cla, String msg) {
		initWriters();
		if (level.ordinal() <= LogLevel.VERBOSE.ordinal()) {
			for (LogWriter writer : writers) {
				writer.error(cla == null ? Logger.class : cla, msg);
			}
		}
	}

	public static void log(Class<?> cla, String msg) {
		debug(cla, msg);
	}

	public static void log(Class<?> cla, String msg, Exception e) {
		debug(cla, msg, e);
	}

	/**
	 * Warnings go out at info level.
	 */
	public static void warn(Class<?> cla, String msg) {
		info(cla, msg);
	}

	public static void logError(Class<?> cla, String msg, Exception e) {
		error(cla, msg, e);
	}

	public static void logException(Class<?> cla, String msg, Exception e) {
		error(cla, msg, e);
	}

}
