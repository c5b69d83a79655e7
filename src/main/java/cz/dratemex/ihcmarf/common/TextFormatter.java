/*
 * Applies character styles to the text between two copies of a marker and then strips the markers,
 * which formatTemperature uses to show a half-size superscript degree suffix.
 */
package cz.dratemex.ihcmarf.common;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.RelativeSizeSpan;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class TextFormatter {

    private static DecimalFormat decimalFormat;

    static
    {
        decimalFormat = new DecimalFormat();
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(symbols);
    }

    public static CharSequence styleBetweenMarkers(CharSequence cs, String marker, CharacterStyle... styles)
    {
        int markerLength = marker.length();
        // Example: in "21##°C##" the first "##" is at 2, so begin is 4; searching from 4 finds end
        // at 6, and "°C" gets styled.
        int begin = cs.toString().indexOf(marker) + markerLength;
        int end = cs.toString().indexOf(marker, begin);

        if (begin > -1 && end > -1)
        {
            SpannableStringBuilder spn = new SpannableStringBuilder(cs);
            for (CharacterStyle style : styles)
            {
                spn.setSpan(style, begin, end, 0);
            }

            //Remove the markers from text
            spn.delete(end, end + markerLength);
            // The closing marker is deleted first so begin and end stay valid; deleting the
            // opening marker then shifts the span left along with its text.
            spn.delete(begin - markerLength, begin);
            cs = spn;
        }

        return cs;
    }

    public static CharSequence formatTemperature(String value){
        // Html.fromHtml turns the sup tag into a superscript span and leaves the "##" markers as
        // plain text for styleBetweenMarkers to find and remove.
        value += "##<sup>\u00b0C</sup>##";
        CharSequence wtf = Html.fromHtml(value);
        // Halves the size of the superscripted degree sign.
        return styleBetweenMarkers(wtf, "##", new RelativeSizeSpan(0.5f));
    }
}
