/*
 * Static fields only, so the whole app shares a single session's values.
 */
package cz.dratemex.ihcmarf.model;

/**
 * State of the one camera SDK session: its handle and whether video was opened on it.
 */
public class CameraSdkState {
    public static int handle;
    public static int openVideoState;
    public static boolean videoOpened;
}
