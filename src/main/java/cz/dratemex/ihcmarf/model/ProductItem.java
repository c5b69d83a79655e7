/*
 * Describes a product entry with a key, a Channel version, a display label and a server id, plus a
 * text form for lists.
 */
package cz.dratemex.ihcmarf.model;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.common.UiResources;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductItem implements Serializable {
    public String key;
    public Channel version;
    public String label;
    public String serverId;

    public ProductItem(String key, Channel version, String label) {
        this.key = key;
        this.version = version;
        this.label = label;
    }

    /**
     * Reads an object with one entry: its first key becomes key and that key's string value feeds
     * a Channel with "0.0"; label and serverId stay null.
     */
    public ProductItem(JSONObject item) throws JSONException {
        this.key = item.keys().next();
        this.version = new Channel(item.getString(key), "0.0");
    }

    @Override
    public String toString() {
        return this.label + " - " + Application.getStringRes(UiResources.sensorName(this.version.type));
    }
}
