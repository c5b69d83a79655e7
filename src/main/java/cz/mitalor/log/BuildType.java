package cz.mitalor.log;

/**
 * Selects which writer Logger2 creates.
 */
public enum BuildType {
	DEBUG, RELEASE
}
