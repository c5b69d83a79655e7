/*
 * Feeds the device gallery in SceneAddFragment, with one tile per entry in the fragment's devices
 * array. Each tile shows the device label and a type icon. The icon uses the second state image
 * for the current device and the first for every other device, so the gallery must be refreshed
 * after currentDevice changes.
 */
package cz.dratemex.ihcmarf.scenes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.UiResources;
import cz.dratemex.ihcmarf.model.Device;

class SceneGalleryAdapter extends BaseAdapter {

    final SceneAddFragment fragment;
    private LayoutInflater inflater;

    public SceneGalleryAdapter(SceneAddFragment fragment, Context context) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return fragment.devices.length;
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    public Device getDevice(int position) {
        return fragment.devices[position];
    }

    @Override
    public long getItemId(int position) {
        // Every item ID is 0, so items cannot be told apart by ID.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_scene_gallery, parent, false);
        }
        Device device = getDevice(position);
        ((TextView) view.findViewById(R.id.sceneTileName)).setText(device.label);
        ((ImageView) view.findViewById(R.id.sceneIcon)).setImageResource(
                UiResources.deviceStateImages(device.type)[device.serverId.equals(fragment.currentDevice.serverId) ? 1 : 0]);
        return view;
    }
}
