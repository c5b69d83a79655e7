/*
 * Lets the user page through rooms in a ViewPager with left and right arrow buttons, and reports
 * the current room to the host through ModelCallback.onModelLoaded. onStart takes the room from
 * the intent extra "actualRoomString" and then clears the intent so the extra is used once;
 * otherwise it reads the stored preference. onResume loads the rooms, leaves for MainActivity when
 * there are none, builds the adapter and jumps to the current room's page. onPageSelected tracks
 * the room, and onPause stores its address in the preference. The host activity must implement
 * ModelCallback.
 */
package cz.dratemex.ihcmarf.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.AppPreferences;
import cz.dratemex.ihcmarf.dispatch.ModelCallback;
import cz.dratemex.ihcmarf.model.Room;
import cz.dratemex.ihcmarf.provider.RoomTable;
import cz.dratemex.ihcmarf.view.RoomPagerAdapter;

import java.util.List;

public class FragItemSwitch extends Fragment implements OnPageChangeListener, OnClickListener {
    private Room currentRoom;

    private ViewPager pager;
    private RoomPagerAdapter pagerAdapter;

    private List rooms;

    /**
     * Set in onAttach; an activity that does not implement ModelCallback makes the cast throw
     * ClassCastException.
     */
    private ModelCallback host;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.room_switch, container, false);
        pager = (ViewPager) rootView.findViewById(R.id.roomGallery);
        pager.setOnPageChangeListener(this);
        pager.setOnClickListener(this);

        rootView.findViewById(R.id.roomLeftButton).setOnClickListener(this);
        rootView.findViewById(R.id.roomRightButton).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        host = (ModelCallback) activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.roomLeftButton:
            // arrowScroll moves one page, which fires onPageSelected and updates the current room
            // and the arrows.
            pager.arrowScroll(View.FOCUS_LEFT);
            break;
        case R.id.roomRightButton:
            pager.arrowScroll(View.FOCUS_RIGHT);
            break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intent = getActivity().getIntent();
        if (intent != null && intent.getStringExtra("actualRoomString") != null) {
            currentRoom = RoomTable.getRoomByServerId(intent.getStringExtra("actualRoomString"));
            // Clearing the intent means later onStart calls fall back to the stored preference.
            getActivity().setIntent(null);
        } else {
            currentRoom = RoomTable.getRoomByServerId(AppPreferences.INSTANCE.getString("actualRoomString"));
        }

        // This may pass null when no room matches; onResume then picks the first room and reports
        // it again.
        host.onModelLoaded(currentRoom);
    }

    @Override
    public void onResume() {
        super.onResume();

        rooms = RoomTable.getRooms();

        // With no rooms, this fragment's activity is finished and MainActivity is started instead.
        if (rooms == null || rooms.size() == 0) {
            getActivity().finish();
            getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
            return;
        }

        if (currentRoom == null) {
            if (rooms.size() == 0) {
                pager.setAdapter(null);
                hideNavigationButtons();
                return;
            }
            currentRoom = (Room) rooms.get(0);
            host.onModelLoaded(currentRoom);
        }

        pagerAdapter = new RoomPagerAdapter(rooms, getActivity());
        pager.setAdapter(pagerAdapter);

        // index tracks the page position. If no room matches currentRoom's address, the loop ends
        // without setting the page or updating the arrows.
        int index = 0;

        for (Room room : (List<Room>) rooms) {
            if (room.address.equals(currentRoom.address)) {
                pager.setCurrentItem(index);
                updateNavigationButtons(View.INVISIBLE, index, rooms.size(),
                        getView().findViewById(R.id.roomLeftButton),
                        getView().findViewById(R.id.roomRightButton));
                return;
            }
            index++;
        }
    }

    private void hideNavigationButtons() {
        getView().findViewById(R.id.roomLeftButton).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.roomRightButton).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (currentRoom != null) {
            AppPreferences.INSTANCE.putString("actualRoomString", currentRoom.address);
        }
    }

    /**
     * Buttons given "visibility" are hidden at an end of the list. For example, with size 3, page
     * 0 shows only the right arrow, page 1 shows both and page 2 shows only the left arrow. With
     * size 1 both are hidden, and page -1 applies "visibility" to both.
     */
    private void updateNavigationButtons(int visibility, int currentPage, int size, View leftButton, View rightButton) {

        if (currentPage == 0) {
            leftButton.setVisibility(visibility);

            if (size == 1) {
                rightButton.setVisibility(View.INVISIBLE);
            } else {
                rightButton.setVisibility(View.VISIBLE);
            }
        } else if (currentPage == -1) {
            leftButton.setVisibility(visibility);
            rightButton.setVisibility(visibility);
        } else {
            if (currentPage == size - 1) {
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(visibility);
            } else {
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // position indexes rooms, which must be the same list given to the pager adapter in
        // onResume.
        currentRoom = (Room) rooms.get(position);
        host.onModelLoaded(currentRoom);

        updateNavigationButtons(View.INVISIBLE, position, rooms.size(),
                getView().findViewById(R.id.roomLeftButton),
                getView().findViewById(R.id.roomRightButton));
    }

}
