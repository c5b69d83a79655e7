package cz.dratemex.ihcmarf.activity;

import android.support.v4.app.Fragment;

/**
 * A page of the main pager. MainActivity calls closeModule on the current page before it
 * finishes.
 */
public abstract class BaseModuleFragment extends Fragment
{
	/**
	 * Lets the page release what it holds open; pages with nothing to release keep this.
	 */
	public void closeModule() {
	}
}
