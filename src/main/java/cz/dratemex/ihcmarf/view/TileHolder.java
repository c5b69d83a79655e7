/*
 * Caches the left and right tile views of one room row for RoomListAdapter, kept as the row view's
 * tag.
 */
package cz.dratemex.ihcmarf.view;

import android.widget.RelativeLayout;

class TileHolder
{
	RelativeLayout leftTile;
	RelativeLayout rightTile;
	final RoomListAdapter adapter;

	TileHolder(RoomListAdapter widget)
	{
		adapter = widget;
	}
}
