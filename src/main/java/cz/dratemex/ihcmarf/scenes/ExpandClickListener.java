package cz.dratemex.ihcmarf.scenes;

import android.view.View;

class ExpandClickListener implements android.view.View.OnClickListener {

    final SceneActionAdapter adapter;
    final int position;

    ExpandClickListener(SceneActionAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view)
    {
        // Flips this position's expanded entry; a missing entry reads as collapsed. The actual
        // expand or collapse happens when the group view is rebound.
        adapter.host.currentDevice.checkedItems.put(position, Boolean.valueOf(!((Boolean)adapter.host.currentDevice.checkedItems.get(position)).booleanValue()));
        adapter.host.deviceAdapter.notifyDataSetChanged();
    }
}
