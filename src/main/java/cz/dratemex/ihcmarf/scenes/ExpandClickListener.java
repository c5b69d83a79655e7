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
        // Flips this position's expanded entry, and a missing entry throws on unboxing. The actual
        // expand or collapse happens when the group view is rebound.
        adapter.host.currentDevice.expanded.put(position, Boolean.valueOf(!((Boolean)adapter.host.currentDevice.expanded.get(position)).booleanValue()));
        adapter.host.deviceAdapter.notifyDataSetChanged();
    }
}
