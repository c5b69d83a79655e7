/*
 * Converts between signed offsets and their 16-bit two's complement form by masking and sign
 * extension.
 */
package cz.dratemex.ihcmarf.common;

/**
 * Time zone offsets travel as 16-bit two's complement values.
 */
public class TimezoneHelper {

    /**
     * toDevice false: the 16-bit value read from the device becomes a signed offset. toDevice
     * true: a signed offset becomes the 16-bit value to send.
     */
    public static int convertOffset(int raw, boolean toDevice) {
        if (toDevice) {
            return raw & 0xFFFF;
        }
        raw &= 0xFFFF;
        // For example, 0xFFC4 (65476) gives -60, and -60 sent with toDevice true gives 65476.
        return raw >= 0x8000 ? raw - 0x10000 : raw;
    }
}
