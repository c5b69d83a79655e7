/*
 * Reuses DeviceLoader and only overrides its column list, which adds primaryActions to the common
 * device columns; the route string goes unchanged to the base constructor.
 */
package cz.dratemex.ihcmarf.provider.loaders;

import android.content.Context;

import cz.dratemex.ihcmarf.provider.DeviceLoader;

public class SceneListLoader extends DeviceLoader {

    public SceneListLoader(Context context, String route) {
        super(context, route);
    }

    @Override
    protected String[] projection() {
        return new String[] {
                "name",
                "type",
                "server_id",
                "product_type",
                "address",
                "state",
                "actions",
                "_id",
                "oldState",
                "primaryActions"
        };
    }
}
