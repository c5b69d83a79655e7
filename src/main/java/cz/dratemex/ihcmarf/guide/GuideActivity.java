/*
 * Drives a first-run setup guide built from a ViewFlipper of numbered pages and a fragment
 * container that takes over the screen for editing steps. The two bottom buttons and the back key
 * read the flipper's displayed child index to choose the next step: move between pages, replace
 * the container's fragment, or start another activity. showNextPage and showPreviousPage move the
 * flipper, then relabel the buttons and the counter for the new index. Four install receivers are
 * registered in onResume and removed in onPause; they update the installation flags and show a
 * dialog through showMessage.
 */
package cz.dratemex.ihcmarf.guide;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.AppPreferences;
import cz.dratemex.ihcmarf.activity.BaseConnectedActivity;
import cz.dratemex.ihcmarf.activity.DeviceAddFragment;
import cz.dratemex.ihcmarf.activity.MainActivity;
import cz.dratemex.ihcmarf.activity.RoomAddFragment;
import cz.dratemex.ihcmarf.camera.CameraSettingsActivity;
import cz.dratemex.ihcmarf.elan.ElanFragment;
import cz.dratemex.ihcmarf.elan.ElanListFragment;
import cz.dratemex.ihcmarf.elan.ElanSearchFragment;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.Room;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.dratemex.ihcmarf.provider.DeviceScheduleTable;
import cz.dratemex.ihcmarf.provider.DeviceTypeTable;
import cz.dratemex.ihcmarf.provider.ElanTable;
import cz.dratemex.ihcmarf.provider.FloorplanTable;
import cz.dratemex.ihcmarf.provider.HeatSourceTable;
import cz.dratemex.ihcmarf.provider.ProductTypeTable;
import cz.dratemex.ihcmarf.provider.RoomDeviceTable;
import cz.dratemex.ihcmarf.provider.RoomTable;
import cz.dratemex.ihcmarf.provider.RoomTypeTable;
import cz.dratemex.ihcmarf.provider.SceneTable;
import cz.dratemex.ihcmarf.provider.TempScheduleTable;
import cz.dratemex.ihcmarf.scenes.SceneSettingsActivity;
import cz.mitalor.log.Logger;

/**
 * Page indices used below: 0 is the start page; 1 to 8 are setup steps with their own button
 * labels; the last child is a closing page, after which MainActivity is started with a delay.
 */
public class GuideActivity extends BaseConnectedActivity {

    /**
     * Set by the install error and success receivers; the error receiver sets it true and the
     * success receiver sets it back to false.
     */
    boolean installationFailed = false;

    /**
     * Set false by the begin receiver and true by the end, error and success receivers, so it is
     * true only after an installation has run to an outcome.
     */
    public boolean installationFinished = false;

    /**
     * The receivers are created once with the activity. onResume registers them each time and
     * onPause removes them, so their lifetimes match the resumed state.
     */
    private BroadcastReceiver beginReceiver = new InstallBeginReceiver(this);

    private BroadcastReceiver endReceiver = new InstallEndReceiver(this);

    private BroadcastReceiver errorReceiver = new InstallErrorReceiver(this);

    private BroadcastReceiver successReceiver = new InstallSuccessReceiver(this);

    private TextView counterText;

    /**
     * Shared argument bundle handed to most guide fragments. Values put into it stay until
     * initFragmentArgs replaces it in onResume, so later fragments built from it see them too.
     */
    private Bundle fragmentArgs;

    private TextView leftButtonLabel;

    private TextView rightButtonLabel;

    private ViewFlipper viewFlipper;

    /**
     * Back navigation runs in three stages: leave the fragment container, step back one page, or
     * finish on page 0. popBackStack is asynchronous, so the fragment checks below still see the
     * fragment that was on screen.
     */
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
        // Visibility 0 is View.VISIBLE, meaning a fragment currently replaces the flipper. Each
        // fragment type maps to the screen it returns to.
        if (findViewById(R.id.fragmentContent).getVisibility() == 0) {
            if ((getSupportFragmentManager().findFragmentById(R.id.fragmentContent) instanceof ElanFragment) || (getSupportFragmentManager().findFragmentById(R.id.fragmentContent) instanceof ElanSearchFragment)) {
                showManualSetupFragment();
            }
            if ((getSupportFragmentManager().findFragmentById(R.id.fragmentContent) instanceof RoomAddFragment)) {
                showRoomListFragment();
            }
            if ((getSupportFragmentManager().findFragmentById(R.id.fragmentContent) instanceof RoomEditFragment)) {
                showNextPage();
            }
            if ((getSupportFragmentManager().findFragmentById(R.id.fragmentContent) instanceof DeviceAddFragment)) {
                showDeviceListFragment();
            }
            if ((getSupportFragmentManager().findFragmentById(R.id.fragmentContent) instanceof DeviceListFragment)) {
                showNextPage();
            }
            if ((getSupportFragmentManager().findFragmentById(R.id.fragmentContent) instanceof WidgetListFragment)) {
                showNextPage();
            }
        }
        // Pages 1 and 2 and the last page are excluded, so back on pages 1 and 2 with the flipper
        // shown does nothing beyond the pop.
        if ((viewFlipper.getDisplayedChild() > 2) && (viewFlipper.getDisplayedChild() != viewFlipper.getChildCount() - 1)
                && (viewFlipper.getVisibility() == 0)) {
            showPreviousPage();
        }
        // Only on the start page does back fall through to the default behaviour, which closes the
        // activity.
        if (viewFlipper.getDisplayedChild() == 0) {
            super.onBackPressed();
        }
    }

    /**
     * Button actions depend on the flipper's current index rather than on the button's label. The
     * labels set in showNextPage and showPreviousPage describe these same cases.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        default:
            break;
        case R.id.leftButton:
            // Indices 9 and above, including the closing page in a flipper with more than nine
            // children, leave the left button without an action.
            if (viewFlipper.getDisplayedChild() < 9) {
                switch (viewFlipper.getDisplayedChild()) {
                default:
                    break;
                case 0:
                    showNextPage();
                    break;
                case 1:
                    // -1 tells showItemEdit that a new item is being created, so the isNew
                    // argument stays true.
                    showItemEdit(-1L);
                    break;
                case 2:
                    showRoomFragment(new Room());
                    break;
                case 3:
                    showDeviceFragment(new Device());
                    break;
                case 4:
                    openSceneActivity();
                    break;
                case 5:
                    showElementsFragment();
                    break;
                case 6:
                    showNextPage();
                    break;
                case 7:
                    openCameraActivity();
                    break;
                case 8:
                    onGuideComplete();
                }
            }
            break;
        case R.id.rightButton:
            // On the start page the right button is "skip", and on the closing page it leaves the
            // guide. Both cases open MainActivity directly.
            if ((viewFlipper.getDisplayedChild() <= 0) || (viewFlipper.getDisplayedChild() == viewFlipper.getChildCount() - 1)) {
                startActivity(new Intent(this, MainActivity.class));
            } else {
                switch (viewFlipper.getDisplayedChild()) {
                default:
                    showNextPage();
                    break;
                case 1:
                    // On page 1 the buttons are "manually" and "auto"; auto opens the search
                    // fragment instead of advancing.
                    showAutoSetupFragment();
                    break;
                case 6:
                    // Page 6's "complete" jumps straight to the closing page without passing
                    // through pages 7 and 8. Visibility 4 is INVISIBLE and 8 is GONE, so the
                    // bottom bar keeps its space while the control box collapses.
                    viewFlipper.setDisplayedChild(viewFlipper.getChildCount() - 1);
                    findViewById(R.id.bottomControll).setVisibility(4);
                    findViewById(R.id.controlBox).setVisibility(8);
                    returnToMainDelayed();
                }
            }
            break;
        case R.id.controlBoxLeft:
            // Same rule as the back key: stepping back is only offered from page 3 onward and only
            // while the flipper itself is shown.
            if ((viewFlipper.getDisplayedChild() > 2) && (viewFlipper.getVisibility() == 0)) {
                showPreviousPage();
            }
            break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_application_guide);

        viewFlipper = ((ViewFlipper) findViewById(R.id.viewFlipper));
        leftButtonLabel = ((TextView) findViewById(R.id.leftButtonText));
        rightButtonLabel = ((TextView) findViewById(R.id.rightButtonText));
        counterText = ((TextView) findViewById(R.id.counterText));

        findViewById(R.id.leftButton).setOnClickListener(this);
        findViewById(R.id.rightButton).setOnClickListener(this);

        // The extra names the page before the target, because showNextPage advances one step from
        // it. Example: toPageNo 2 displays page 3 with the addElements label and a visible
        // controlBoxLeft.
        if (getIntent().hasExtra("toPageNo")) {

            int toPageNo = getIntent().getIntExtra("toPageNo", 0);

            viewFlipper.setDisplayedChild(toPageNo);

            showNextPage();
        }

        // The start page has no control box, since there is nothing to go back to.
        if (viewFlipper.getDisplayedChild() < 1) {
            findViewById(R.id.controlBox).setVisibility(8);
        }

        // Runs after any jump from the extra, so the left label is always replaced here, even when
        // showNextPage has already labelled the button.
        setLeftButtonText(R.string.back);

    }

    public void onResume() {
        super.onResume();
        // Remove all stored data while the promo flag is set
        if (AppPreferences.INSTANCE.getString("isPromo").equalsIgnoreCase("true")) {
            RoomDeviceTable.clear();
            RoomTable.clear();
            DeviceProvider.deleteAll();
            SceneTable.clear();
            FloorplanTable.deleteAll();
            RoomTypeTable.clear();
            DeviceTypeTable.deleteAll();
            ProductTypeTable.clear();
            HeatSourceTable.deleteAll();
            TempScheduleTable.clear();
            DeviceScheduleTable.deleteAll();
            AppPreferences.INSTANCE.clear();
            AppPreferences.INSTANCE.putString("isPromo", "false");
            ElanTable.resetCounters();
        }
        // Each action is the package name followed by a fixed suffix. The broadcasts must use the
        // exact same string, including the spelling of the success suffix.
        registerReceiver(beginReceiver, new IntentFilter(getPackageName() + "INSTALLATION_BEGIN"));
        registerReceiver(endReceiver, new IntentFilter(getPackageName() + "INSTALLATION_END"));
        registerReceiver(successReceiver, new IntentFilter(getPackageName() + "INSTALLATION_SUCCESFULL"));
        registerReceiver(errorReceiver, new IntentFilter(getPackageName() + "INSTALLATION_ERROR"));

        // Rebuilding the bundle drops any isNew=false, id, room or device values left by earlier
        // edit screens.
        initFragmentArgs();

        AppPreferences.INSTANCE.putString("isPromo", "false");

        // Coming back to the activity while the closing page is shown finishes it. The flipper,
        // bottom bar and labels are reset to the start page in case the instance is shown again.
        if (viewFlipper.getDisplayedChild() == viewFlipper.getChildCount() - 1) {
            finish();
            viewFlipper.setDisplayedChild(0);
            findViewById(R.id.bottomControll).setVisibility(0);
            leftButtonLabel.setText(getString(R.string.start));
            rightButtonLabel.setText(getString(R.string.skip));
        }
    }

    public void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The exception is logged, and any receivers after the one that threw stay
        // registered.
        try {
            unregisterReceiver(endReceiver);
            unregisterReceiver(beginReceiver);
            unregisterReceiver(successReceiver);
            unregisterReceiver(errorReceiver);
        } catch (IllegalArgumentException e) {
            Logger.logException(GuideActivity.class, e.getMessage(), e);
        }
    }

    public void onGuideComplete() {}

    /**
     * Called by the error and success receivers. The Ok button's listener does nothing, so
     * pressing it only closes the dialog.
     */
    public void showMessage(String msg) {
        new AlertDialog.Builder(this).setTitle(getString(R.string.downloadingNewData)).setMessage(msg)
                .setPositiveButton("Ok", new OkClickListener(this)).create().show();
    }

    /**
     * A Handler created on the UI thread posts LaunchMainRunnable to that thread after 4000 ms,
     * which starts MainActivity while the closing page is on screen.
     */
    private void returnToMainDelayed() {
        new Handler().postDelayed(new LaunchMainRunnable(this), 4000L);
    }

    private void initFragmentArgs() {
        fragmentArgs = new Bundle();
        fragmentArgs.putBoolean("isNew", true);
        fragmentArgs.putBoolean("fromGuide", true);
    }

    /**
     * Closes any back-stack fragment, brings the flipper back, and advances one child. ViewFlipper
     * wraps from the last child to the first. The labels, the back arrow and the counter are then
     * set for the new index.
     */
    public void showNextPage() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
        viewFlipper.setVisibility(0);
        findViewById(R.id.fragmentContent).setVisibility(8);
        findViewById(R.id.controlBox).setVisibility(0);
        viewFlipper.showNext();
        // The back arrow is shown from page 3 up to the page before the last. Visibility 4 keeps
        // its space, so the layout does not shift.
        if ((viewFlipper.getDisplayedChild() >= 3) && (viewFlipper.getDisplayedChild() != viewFlipper.getChildCount() - 1)) {
            findViewById(R.id.controlBoxLeft).setVisibility(0);
        } else {
            findViewById(R.id.controlBoxLeft).setVisibility(4);
        }
        switch (viewFlipper.getDisplayedChild()) {
        // Any index outside 1 to 8, such as the closing page, counts as the end of the guide. The
        // bottom controls are hidden and MainActivity is scheduled.
        default:
            findViewById(R.id.bottomControll).setVisibility(4);
            findViewById(R.id.controlBox).setVisibility(8);
            returnToMainDelayed();
            break;
        case 1:
            leftButtonLabel.setText(getString(R.string.manually));
            rightButtonLabel.setText(getString(R.string.auto));
            break;
        case 2:
            leftButtonLabel.setText(getString(R.string.addRoom));
            rightButtonLabel.setText(getString(R.string.next));
            break;
        case 3:
            leftButtonLabel.setText(getString(R.string.addElements));
            rightButtonLabel.setText(getString(R.string.next));
            break;
        case 4:
            leftButtonLabel.setText(getString(R.string.addScenes));
            rightButtonLabel.setText(getString(R.string.next));
            break;
        case 5:
            leftButtonLabel.setText(getString(R.string.addWidgets));
            rightButtonLabel.setText(getString(R.string.next));
            break;
        case 6:
            leftButtonLabel.setText(getString(R.string.next));
            rightButtonLabel.setText(getString(R.string.complete));
            break;
        case 7:
            leftButtonLabel.setText(getString(R.string.addCameras));
            rightButtonLabel.setText(getString(R.string.next));
            break;
        case 8:
            leftButtonLabel.setText(getString(R.string.addIntercom));
            rightButtonLabel.setText(getString(R.string.complete));
        }
        // Each flipper child may carry a tag with its counter text. Children without a tag clear
        // the counter rather than keep the previous page's value.
        if (viewFlipper.getChildAt(viewFlipper.getDisplayedChild()).getTag() != null) {
            counterText.setText(viewFlipper.getChildAt(viewFlipper.getDisplayedChild()).getTag().toString());
        } else {
            counterText.setText("");
        }
    }

    /**
     * Mirrors showNextPage, except that the flipper moves back one child; both the button labels
     * and the end-of-guide handling depend on the resulting index.
     */
    public void showPreviousPage() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
        viewFlipper.setVisibility(0);
        findViewById(R.id.fragmentContent).setVisibility(8);
        findViewById(R.id.controlBox).setVisibility(0);
        viewFlipper.showPrevious();
        if ((viewFlipper.getDisplayedChild() >= 3) && (viewFlipper.getDisplayedChild() != viewFlipper.getChildCount() - 1)) {
            findViewById(R.id.controlBoxLeft).setVisibility(0);
        } else {
            findViewById(R.id.controlBoxLeft).setVisibility(4);
        }
        switch (viewFlipper.getDisplayedChild()) {
        default:
            findViewById(R.id.bottomControll).setVisibility(4);
            findViewById(R.id.controlBox).setVisibility(8);
            returnToMainDelayed();
            break;
        case 1:
            leftButtonLabel.setText(getString(R.string.manually));
            rightButtonLabel.setText(getString(R.string.auto));
            break;
        case 2:
            leftButtonLabel.setText(getString(R.string.addRoom));
            rightButtonLabel.setText(getString(R.string.next));
            break;
        case 3:
            leftButtonLabel.setText(getString(R.string.addElements));
            rightButtonLabel.setText(getString(R.string.next));
            break;
        case 4:
            leftButtonLabel.setText(getString(R.string.addScenes));
            rightButtonLabel.setText(getString(R.string.next));
            break;
        case 5:
            leftButtonLabel.setText(getString(R.string.addWidgets));
            rightButtonLabel.setText(getString(R.string.next));
            break;
        case 6:
            leftButtonLabel.setText(getString(R.string.next));
            rightButtonLabel.setText(getString(R.string.complete));
            break;
        case 7:
            leftButtonLabel.setText(getString(R.string.addCameras));
            rightButtonLabel.setText(getString(R.string.next));
            break;
        case 8:
            leftButtonLabel.setText(getString(R.string.addContact));
            rightButtonLabel.setText(getString(R.string.complete));
        }
        if (viewFlipper.getChildAt(viewFlipper.getDisplayedChild()).getTag() != null) {
            counterText.setText(viewFlipper.getChildAt(viewFlipper.getDisplayedChild()).getTag().toString());
        } else {
            counterText.setText("");
        }
    }

    /**
     * Hides the flipper and control box and shows the fragment container. onBackPressed reads the
     * container's visibility to tell that an editing screen is active.
     */
    public void showFragmentContainer() {
        viewFlipper.setVisibility(8);
        findViewById(R.id.fragmentContent).setVisibility(0);
        findViewById(R.id.controlBox).setVisibility(8);
    }

    /**
     * Each show method commits a replace without addToBackStack, so these screens add no
     * back-stack entry of their own.
     */
    public void showManualSetupFragment() {
        showFragmentContainer();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Fragment elanListFragment = Fragment.instantiate(this, ElanListFragment.class.getName(), fragmentArgs);

        transaction.replace(R.id.fragmentContent, elanListFragment);

        transaction.commit();
    }

    public void showAutoSetupFragment() {
        showFragmentContainer();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Fragment elanListFragment = Fragment.instantiate(this, ElanSearchFragment.class.getName(), fragmentArgs);

        transaction.replace(R.id.fragmentContent, elanListFragment);
        transaction.commit();
    }

    /**
     * A non-negative id switches the shared arguments to edit mode for that id. A negative id
     * leaves whatever isNew and id values the bundle already holds.
     */
    public void showItemEdit(long id) {
        showFragmentContainer();
        if (id >= 0L) {
            fragmentArgs.putBoolean("isNew", false);
            fragmentArgs.putLong("id", id);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Fragment newGuideFragment = Fragment.instantiate(this, ElanFragment.class.getName(), fragmentArgs);

        transaction.replace(R.id.fragmentContent, newGuideFragment);

        transaction.commit();
    }

    /**
     * Stores the room in the shared bundle. A new Room() from the left button on page 2 opens the
     * add screen for a fresh room.
     */
    public void showRoomFragment(Room room) {
        showFragmentContainer();
        fragmentArgs.putSerializable("room", room);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Fragment newGuideFragment = Fragment.instantiate(this, RoomAddFragment.class.getName(), fragmentArgs);

        transaction.replace(R.id.fragmentContent, newGuideFragment);
        transaction.commit();
    }

    /**
     * Built without fragmentArgs, so the list does not receive the isNew or fromGuide flags.
     */
    public void showRoomListFragment() {
        showFragmentContainer();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.fragmentContent, Fragment.instantiate(this, RoomEditFragment.class.getName()));

        transaction.commit();
    }

    /**
     * Used both by the left button on page 3 with a new Device and by DeviceListFragment with a
     * tapped row's device. The device key in the shared bundle is overwritten each time.
     */
    public void showDeviceFragment(Device device) {
        showFragmentContainer();
        fragmentArgs.putSerializable("device", device);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Fragment newGuideFragment = Fragment.instantiate(this, DeviceAddFragment.class.getName(), fragmentArgs);

        transaction.replace(R.id.fragmentContent, newGuideFragment);
        transaction.commit();
    }

    public void showDeviceListFragment() {
        showFragmentContainer();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.fragmentContent, Fragment.instantiate(this, DeviceListFragment.class.getName()));

        transaction.commit();
    }

    /**
     * The fromGuide extra is the only link to the guide; this activity does not advance the
     * flipper when the scene screen returns.
     */
    public void openSceneActivity() {
        startActivity(new Intent(this, SceneSettingsActivity.class).putExtra("fromGuide", true));
    }

    /**
     * The widget list gets the shared bundle. On back, onBackPressed treats it like the device
     * list and calls showNextPage.
     */
    public void showElementsFragment() {
        showFragmentContainer();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Fragment newGuideFragment = Fragment.instantiate(this, WidgetListFragment.class.getName(), fragmentArgs);

        transaction.replace(R.id.fragmentContent, newGuideFragment);

        transaction.commit();
    }

    /**
     * Like openSceneActivity, starts a separate activity with fromGuide set and leaves the flipper
     * on the current page.
     */
    public void openCameraActivity() {
        startActivity(new Intent(this, CameraSettingsActivity.class).putExtra("fromGuide", true));
    }

}
