/*
 * Builds a scene from the server's JSON by flattening its action list: each device key in each
 * array entry becomes one Action, with parallel keys and values arrays. The panel address is kept
 * as owner. id stays null and active stays false until the caller sets them.
 */
package cz.dratemex.ihcmarf.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A scene of the panel. The fields follow the columns of SceneTable.
 */
public class Scene implements Serializable {

    /**
     * The scene's server id.
     */
    public String key;
    public String label;
    /**
     * "ip:port" of the panel the scene belongs to.
     */
    public String owner;
    public Action[] actions;
    /**
     * Shown as a widget.
     */
    public boolean active;
    /**
     * Row id, null while the scene is not stored.
     */
    public Integer id;

    public Scene() {
    }

    /**
     * Reads {"id", "label", "actions": [{"<device id>": {"<action>": value, ...}}, ...]}; each
     * device of each array entry becomes one Action. A JSON null value is kept as null.
     */
    public Scene(JSONObject json, String elanAddress) throws JSONException {
        this.key = json.getString("id");
        this.label = json.getString("label");
        this.owner = elanAddress;
        List<Action> list = new ArrayList<Action>();
        // A missing or non-array "actions" field gives an empty actions array, never null.
        JSONArray steps = json.optJSONArray("actions");
        if (steps != null) {
            for (int i = 0; i < steps.length(); i++) {
                JSONObject step = steps.getJSONObject(i);
                Iterator<String> targets = step.keys();
                while (targets.hasNext()) {
                    String target = targets.next();
                    // Each device's entry must itself be an object, or getJSONObject throws and
                    // the whole scene fails.
                    JSONObject values = step.getJSONObject(target);
                    Action action = new Action();
                    action.target = target;
                    // Keys and values share the index k, so values[k] belongs to keys[k], in the
                    // order the JSON object hands out its keys.
                    action.keys = new String[values.length()];
                    action.values = new Object[values.length()];
                    Iterator<String> names = values.keys();
                    int k = 0;
                    while (names.hasNext()) {
                        String name = names.next();
                        action.keys[k] = name;
                        action.values[k] = values.isNull(name) ? null : values.get(name);
                        k++;
                    }
                    list.add(action);
                }
            }
        }
        this.actions = list.toArray(new Action[list.size()]);
    }

    @Override
    public String toString() {
        return label;
    }
}
