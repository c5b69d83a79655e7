/*
 * Hosts the ELAN screens and shows installation progress that arrives as broadcasts. It swaps a
 * list, an edit form or a search fragment into R.id.content. The four install receivers each hold
 * this activity. While it is resumed, they set installationDone and hasError and show a progress
 * dialog or a message. Control box clicks are passed on to every attached fragment that implements
 * View.OnClickListener, and a fragment calls onPositionChanged to set the left back button.
 */
package cz.dratemex.ihcmarf.elan;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.activity.ControlBoxActivity;
import cz.dratemex.ihcmarf.dispatch.ExtendedPositionListener;
import cz.mitalor.log.Logger;

import java.util.List;

public class ElanActivity extends ControlBoxActivity implements ExtendedPositionListener {
    /**
     * The error receiver sets this to true and the success receiver sets it to false, so only the
     * outcome of the last installation is kept.
     */
    boolean hasError = false;
    /**
     * An installation-begin broadcast sets this to false, and it stays false until an end, error
     * or success broadcast sets it to true.
     */
    public boolean installationDone = false;
    private BroadcastReceiver beginReceiver = new InstallBeginReceiver(this);
    private BroadcastReceiver endReceiver = new InstallEndReceiver(this);
    private BroadcastReceiver errorReceiver = new InstallErrorReceiver(this);
    private BroadcastReceiver successReceiver = new InstallSuccessReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elan);
        // The list fragment is added only when getSupportFragmentManager().getFragments() yields null.
        if (getSupportFragmentManager().getFragments() == null) {
            showElanFragment(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each action name is the package name with the suffix appended directly, with no
        // separator. Registering here and unregistering in onPause means the broadcasts reach this
        // activity only while it is in the foreground.
        registerReceiver(beginReceiver, new IntentFilter(getPackageName() + "INSTALLATION_BEGIN"));
        registerReceiver(endReceiver, new IntentFilter(getPackageName() + "INSTALLATION_END"));
        registerReceiver(successReceiver, new IntentFilter(getPackageName() + "INSTALLATION_SUCCESFULL"));
        registerReceiver(errorReceiver, new IntentFilter(getPackageName() + "INSTALLATION_ERROR"));
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            unregisterReceiver(endReceiver);
            unregisterReceiver(beginReceiver);
            unregisterReceiver(successReceiver);
            unregisterReceiver(errorReceiver);
        } catch (IllegalArgumentException e) {
            Logger.log(ElanActivity.class, e.getMessage(), e);
        }
    }

    @Override
    public void onClick(View v) {
        // ElanFragment receives the controlBoxLeft and controlBoxRight clicks through this
        // forwarding.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof View.OnClickListener) {
                    ((View.OnClickListener) fragment).onClick(v);
                }
            }
        }
    }

    public void showMessage(String message) {
        new AlertDialog.Builder(this).setTitle(getString(R.string.downloadingNewData)).setMessage(message).setPositiveButton("Ok", new OkDialogClickListener(this)).create().show();
    }

    /**
     * Replaces whatever is in R.id.content with the ELAN list and passes fromGuide in the
     * arguments under "fromGuide".
     */
    public void showElanFragment(boolean fromGuide) {
        Bundle data = new Bundle();
        data.putBoolean("fromGuide", fromGuide);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content, Fragment.instantiate(this, ElanListFragment.class.getName(), data));
        ft.commit();
    }

    /**
     * ElanFragment.onCreate reads "isNew", "fromGuide" and "id" from these arguments, so the keys
     * must match there. When newElan is true, the id is not used.
     */
    public void showEditFragment(boolean newElan, long elanId) {
        Bundle data = new Bundle();
        data.putBoolean("isNew", newElan);
        data.putBoolean("fromGuide", false);
        data.putLong("id", elanId);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content, Fragment.instantiate(this, ElanFragment.class.getName(), data));
        ft.commit();
    }

    public void showSearchFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content, Fragment.instantiate(this, ElanSearchFragment.class.getName()));
        ft.commit();
    }

    @Override
    public void onPositionChanged(int newPosition) {
        // ElanFragment passes R.string.back here when it was not opened from the guide.
        setLeftBackButton(newPosition);
    }
}
