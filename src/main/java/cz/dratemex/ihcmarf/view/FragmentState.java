/*
 * Groups a fragment's class, argument bundle, tag and instance in one mutable holder.
 */
package cz.dratemex.ihcmarf.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;

final class FragmentState {
	Class clazz;
	Bundle args;
	String tag;
	Fragment fragment;
}
