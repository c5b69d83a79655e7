/*
 * Callback that receives a new integer position through onPositionChanged.
 */
package cz.dratemex.ihcmarf.dispatch;

public interface PositionListener {
    void onPositionChanged(int position);
}
