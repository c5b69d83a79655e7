/*
 * Reads PairActivity.devices directly on every call, so the count and rows follow whatever array
 * the activity holds at that moment. The activity calls notifyDataSetChanged after replacing or
 * reselecting. Each row shows the device label and a state icon chosen by selectedDeviceId.
 */
package cz.dratemex.ihcmarf.activity;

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

/**
 * Adapter listing devices to pair.
 */
class SceneGalleryAdapter extends BaseAdapter {


    final PairActivity activity;

    private LayoutInflater inflater;

    public SceneGalleryAdapter(PairActivity activity, Context context) {
        this.activity = activity;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return activity.devices.length;
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    public Device getDevice(int position) {
        return activity.devices[position];
    }

    @Override
    public long getItemId(int position) {
        // Every item id is 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; a new one is inflated only when none is given.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_scene_gallery, parent, false);
        }

        Device device = getDevice(position);
        ((TextView) convertView.findViewById(R.id.sceneTileName)).setText(device.label);

        ImageView sceneIcon = (ImageView) convertView.findViewById(R.id.sceneIcon);

        // Image index 1 marks the selected device; index 0 is used for every other device and when
        // nothing is selected.
        if (activity.selectedDeviceId == null) {
            sceneIcon.setImageResource(UiResources.deviceStateImages(device.type)[0]);
        } else {
            sceneIcon.setImageResource(activity.selectedDeviceId.equals(device.serverId) ?
                    UiResources.deviceStateImages(device.type)[1] :
                    UiResources.deviceStateImages(device.type)[0]);
        }

        // The tag lets PairActivity.onItemClick read the clicked device's serverId.
        convertView.setTag(device);

        return convertView;
    }
}
