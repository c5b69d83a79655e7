/*
 * Stand-in for the Foscam camera SDK (com.fos.sdk.FosSdkJNI; a native library served by no
 * registry here). No camera is ever reached through it: a handle can be created, as the SDK does
 * without any network, but logging in, opening video and reading frames all answer with the
 * failure code, so the callers take their "camera not reached" path.
 */
package com.fos.sdk;

import java.util.concurrent.atomic.AtomicInteger;

public final class FosSdkJNI {

    /** The code every call that would need the camera answers with (0 would be success). */
    private static final int FAILED = 1;

    private static final AtomicInteger lastHandle = new AtomicInteger();

    private FosSdkJNI() {
    }

    public static void Init() {
    }

    /** This stand-in writes no log, so the level changes nothing. */
    public static void SetLogLevel(int level) {
    }

    public static String GetSdkVersion() {
        return "stand-in";
    }

    /**
     * A new handle (above 0) for the camera at ip; nothing is contacted yet. The parameter names
     * are this stand-in's reading of the values the app passes.
     */
    public static int Create2(String ip, String ddns, String uid, String user, String password,
            int webPort, int httpsPort, int mediaPort, int rtspPort, String mac, int connectType,
            int streamType) {
        return lastHandle.incrementAndGet();
    }

    /** Would log in and put the user's privilege into privilege; no camera answers here. */
    public static int Login(int handle, Integer privilege, int timeoutMs) {
        return FAILED;
    }

    public static int OpenVideo(int handle, int stream, int timeoutMs) {
        return FAILED;
    }

    /** Would decode the next frame into frame; here there is none, so len is 0. */
    public static int GetVideoData2(int handle, FrameData frame, int type, int timeoutMs) {
        frame.len = 0;
        return FAILED;
    }
}
