/*
 * Supplies a two-page fragment pager for one device. Page 0 shows RemoteControlFragment2 and page
 * 1 shows RemoteControlFragment, both built from the device and compact flag given at
 * construction.
 */
package cz.dratemex.ihcmarf.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cz.dratemex.ihcmarf.remote.RemoteControlFragment;
import cz.dratemex.ihcmarf.remote.RemoteControlFragment2;
import cz.dratemex.ihcmarf.model.Device;

public class DevicePagerAdapter extends FragmentPagerAdapter
{
	private boolean compact;
	private Device device;

	public DevicePagerAdapter(FragmentManager fm, Device device, boolean compact)
	{
		super(fm);
		this.device = device;
		this.compact = compact;
	}

	@Override
	public Fragment getItem(int position)
	{
		Fragment fragment = null;

		switch(position)
		{
			case 0:
				fragment = new RemoteControlFragment2().newInstance(device, compact);
				break;

			case 1:
				fragment = new RemoteControlFragment().newInstance(device, compact);
				break;
		}
		// Any position other than 0 or 1 yields null; getCount returning 2 keeps the pager asking
		// only for those two.
		return fragment;
	}

	@Override
	public int getCount()
	{
		return 2;
	}

}
