/*
 * Groups one or more device action items under a label and an ActionType; equality compares only
 * the type, so list lookups match any group of that type.
 */
package cz.dratemex.ihcmarf.scenes;

import java.io.Serializable;
import java.util.ArrayList;

public class ActionGroup implements Serializable {

    public ArrayList<DeviceActionItem> items;
    public String label;

    public ActionGroup() {
        items = new ArrayList();
    }

    public ActionType type;

    public ActionGroup(ActionType type) {
        items = new ArrayList();
        this.type = type;
    }

    public boolean equals(Object o) {
        return o instanceof ActionGroup ?
                type == ((ActionGroup) o).type : super.equals(o);
    }
}
