/*
 * Pages through the rooms returned by RoomTable.getRooms, creating one FragDevices page per room
 * from that room's address.
 */
package cz.dratemex.ihcmarf.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cz.dratemex.ihcmarf.activity.FragDevices;
import cz.dratemex.ihcmarf.model.Room;
import cz.dratemex.ihcmarf.provider.RoomTable;

import java.util.List;

public class RoomFragmentAdapter extends FragmentPagerAdapter
{
	private List items;

	public RoomFragmentAdapter(FragmentManager fm)
	{
		super(fm);
		items = RoomTable.getRooms();
	}

	@Override
	public Fragment getItem(int position)
	{
		// The position indexes straight into the room list, so it must be below getCount; each
		// call builds a new fragment.
		return new FragDevices().newInstance(((Room) items.get(position)).address);
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

}
