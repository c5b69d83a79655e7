/*
 * Receives a completed drop as {group, child} pairs for the source and the target.
 */
package cz.dratemex.ihcmarf.dragdrop;

public interface DropListener {
    void onDrop(int[] from, int[] to);
}
