/*
 * Pairs an Elan with its SyncInfo; the adapter reads the state from the SyncInfo.
 */
package cz.dratemex.ihcmarf.elan;

import cz.dratemex.ihcmarf.model.Elan;
import cz.dratemex.ihcmarf.model.SyncInfo;

class ElanItem {
    Elan elan;
    SyncInfo status;

    public ElanItem(Elan elan, SyncInfo status) {
        this.elan = elan;
        this.status = status;
    }
}
