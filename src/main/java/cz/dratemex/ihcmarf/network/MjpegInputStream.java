/*
 * Splits a motion-JPEG byte stream into single frames. Each call to nextJpegStream or nextBitmap
 * marks the stream and scans for the JPEG start marker to find the size of the part header. It
 * then rereads that header and takes the frame length from its Content-Length line, or else by
 * scanning to the end marker. Finally it resets and reads the header plus the frame. The buffer
 * size, the mark limit and the scan limit are all 40100, because reset only works while fewer
 * bytes than the mark limit have been read.
 */
package cz.dratemex.ihcmarf.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MjpegInputStream extends DataInputStream
{
    protected final byte[] startMarker = { -1 /*(byte)0xFF*/, -40 /*(byte)0xD8*/ };
    protected final byte[] endMarker = { -1 , -39};
    private final String contentLengthKey = "Content-Length";
    /**
     * Holds the length of the most recently read frame; it stays -1 until a frame has been sized.
     */
    protected int contentLength = -1;

    public MjpegInputStream(InputStream in) {
        super(new BufferedInputStream(in, 40100));
    }



    // returns the position just past the marker, or -1 if it is not found within the frame limit
    protected int indexOfMarker(DataInputStream in, byte[] marker) {
        int pos = 0;

        int len = marker.length;

            int matchCount = 0;

            // pos counts the bytes read before the current one, so the value returned is the
            // number of bytes consumed. For example, a marker at offsets 10 and 11 returns 12.
            while (pos < 40100) {
                try {
                    byte readedByte = (byte)in.readUnsignedByte();

                    if (readedByte == marker[matchCount]) {
                        matchCount++;
                        if (matchCount == len)
                            return pos + 1;
                    } else
                        matchCount = 0;

                    pos++;
                }
                catch (IOException localIOException) {
                    return -1;
                }
            }

            return -1;

    }

    protected int findMarkerStart(DataInputStream in, byte[] marker) {
        int index = indexOfMarker(in, marker);

        // Subtracting the marker length turns the consumed count into the number of bytes before
        // the marker, which is the header length: 12 - 2 = 10 in the example above.
        return (index > 0) ? index - marker.length : index;
    }

    protected int parseContentLength(byte[] headerBytes)
            throws IOException
    {
        ByteArrayInputStream headerIn = new ByteArrayInputStream(headerBytes);
        Properties props = new Properties();

        props.load(headerIn);
        // Properties accepts a colon as the separator, so the header line "Content-Length: 5000"
        // yields 5000. A missing key gives null, and parseInt then throws NumberFormatException,
        // which the callers catch.
        return Integer.parseInt(props.getProperty(this.contentLengthKey));
    }

    public ByteArrayInputStream nextJpegStream()
            throws IOException
    {
        mark(40100);
        int headerLen = findMarkerStart(this, this.startMarker);
         byte[] header;
        if (headerLen == -1)
            return null;
        else {
            reset();
            header = new byte[headerLen];
            readFully(header);
        }
        try
        {
            this.contentLength = parseContentLength(header);
        }
        catch (NumberFormatException nfe)
        {
            // Without a usable length, the stream is scanned from its current position, just past
            // the header, to the end marker. The resulting count runs from the start marker
            // through both end-marker bytes.
            this.contentLength = indexOfMarker(this, this.endMarker);
        }

        if (this.contentLength < 0)
            return null;

        // Rewinds to the mark so the header can be skipped and the frame read in one pass. With a
        // 60-byte header and a length of 5000, 60 bytes are skipped and 5000 are read.
        reset();
        byte[] frameData = new byte[this.contentLength];

        skipBytes(headerLen);
        readFully(frameData);
        return new ByteArrayInputStream(frameData);

    }

    public Bitmap nextBitmap()
        throws IOException
    {
        mark(40100);
        int headerLen = findMarkerStart(this, this.startMarker);
        byte[] header;
        if (headerLen == -1)
            return null;
        else {
            reset();
            header = new byte[headerLen];
            readFully(header);
        }
        try
        {
            this.contentLength = parseContentLength(header);
        }
        catch (NumberFormatException nfe)
        {
            this.contentLength = indexOfMarker(this, this.endMarker);
        }

        if (this.contentLength < 0)
            return null;

        reset();
        byte[] frameData = new byte[this.contentLength];

        skipBytes(headerLen);
        readFully(frameData);


        Bitmap bm = BitmapFactory.decodeStream(new ByteArrayInputStream(frameData));

        return bm;
    }

    @Override
    public void close()
    {
        try {
            super.close();
        }
        catch (IOException ioe)
        {
        ioe.printStackTrace();
        }
        catch (IllegalStateException ise)
        {
           ise.printStackTrace();
        }
    }
}
