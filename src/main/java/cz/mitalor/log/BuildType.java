package cz.mitalor.log;

/**
 * Selects which writer LogConfig creates.
 */
public enum BuildType {
	DEBUG, RELEASE
}
