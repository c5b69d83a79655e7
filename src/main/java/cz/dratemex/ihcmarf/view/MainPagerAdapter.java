package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.support.v4.app.Fragment;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.activity.AlarmFragment;
import cz.dratemex.ihcmarf.activity.EnergyFragment;
import cz.dratemex.ihcmarf.activity.FragDevices;
import cz.dratemex.ihcmarf.activity.RoomsFragment;
import cz.dratemex.ihcmarf.activity.SceneFragment;
import cz.dratemex.ihcmarf.activity.WeatherFragment;
import cz.dratemex.ihcmarf.camera.CameraGridFragment;
import cz.dratemex.ihcmarf.common.AppPreferences;
import cz.dratemex.ihcmarf.provider.CameraTable;
import cz.dratemex.ihcmarf.provider.RoomTable;

import java.util.ArrayList;

/**
 * Adapter for page with rooms, scenes, weather and energy fragments.
 * */
public class MainPagerAdapter extends android.support.v4.app.FragmentPagerAdapter{

    /**
     * List containing Fragments for pager.
     * */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private Context context;

    /**
     * Constructor for MainPagerAdapter.
     * @param fm Fragment manager that will interact with pager.
     * @param context Context for resolving preference keys.
     * */
    public MainPagerAdapter(android.support.v4.app.FragmentManager fm, Context context) {
        super(fm);
        fragments.clear();
        fragments = null;
        fragments = new ArrayList<>();
        // initFragments resolves preference keys through context, so context has to be assigned
        // before it runs.
        this.context = context;
        initFragments();
    }

    /**
     * Get item (Fragment) in current position.
     * @param position Position of item needed.
     * */
    @Override
    public Fragment getItem(int position) {
        // Null only while the list is empty; otherwise position must lie in 0..size-1 or get
        // throws IndexOutOfBoundsException.
        Fragment fr = null;
        if (fragments.size() > 0)
            fr = fragments.get(position);
        return fr;
    }

    /**
     * Total count of items in pager.
     * */
    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Initialize Fragments in pager.
     * */
    public void initFragments(){
        // Add order is page order: alarm, cameras, rooms or devices, scenes, weather, energy, so
        // there are 3 to 6 pages. Each call appends without clearing.
        if(AppPreferences.INSTANCE.getBoolean(context.getString(R.string.alarmKey)))
            fragments.add(new AlarmFragment());
        if (CameraTable.count() > 0)
            fragments.add(new CameraGridFragment());
        // Exactly one room opens its devices directly; zero or several rooms show the room list.
        if(RoomTable.count() == 1)
            fragments.add(new FragDevices());
        else
            fragments.add(new RoomsFragment());
        fragments.add(new SceneFragment());
        fragments.add(new WeatherFragment());
        if (AppPreferences.INSTANCE.getBoolean(context.getString(R.string.energyKey)))
            fragments.add(new EnergyFragment());
    }
}
