/*
 * Four levels whose ordinals run from 0 (VERBOSE) to 3 (ERROR).
 */
package cz.mitalor.log.level;

/**
 * Message levels, from the most talkative to the most severe. Logger compares ordinals, so the
 * declaration order matters.
 */
public enum LogLevel {
	VERBOSE, DEBUG, INFO, ERROR
}
