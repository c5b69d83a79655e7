/*
 * Stand-in for the Foscam camera SDK's video frame holder (com.fos.sdk; the SDK is a native
 * library served by no registry, and this class's real name is not known): GetVideoData2 fills it
 * with one decoded frame, width x height pixels in len bytes of data. len 0 means no frame.
 */
package com.fos.sdk;

public class FrameData {

    public int width;
    public int height;
    public int len;
    public byte[] data;

    public FrameData() {
    }
}
