/*
 * Mutable per-row flags that the area checkbox listeners read and write.
 */
package cz.dratemex.ihcmarf.heating;

public class AreaState {
    public boolean centralSource;
    public boolean added;
    public boolean heat;

    public AreaState() {
    }
}
