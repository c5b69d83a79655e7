/*
 * Holds fixed logging constants and builds the writer that matches the build type.
 */
package cz.mitalor.log;

import cz.mitalor.log.level.LogLevel;
import cz.mitalor.log.writer.AndroidLogWriter;
import cz.mitalor.log.writer.LogWriter;
import cz.mitalor.log.writer.NoOpLogWriter;

/**
 * Fixed logging settings. A DEBUG build writes to Android's log, and any other build drops all
 * output.
 */
public class LogConfig {

	public static final BuildType buildType = BuildType.DEBUG;

	public static final LogLevel logLevel = LogLevel.DEBUG;

	public static LogWriter createWriter() {
		// buildType is fixed at DEBUG, so as the code stands every call returns a new
		// AndroidLogWriter.
		return buildType == BuildType.DEBUG ? new AndroidLogWriter()
				: new NoOpLogWriter();
	}

}
