/*
 * Drives the promo screen. On resume it does several things: it registers a fixed panel from a
 * "host:port" string resource if no panel is selected, marks the app as promo in preferences, and
 * registers receivers for install begin and end. It also schedules a pinger 500 ms later, starts a
 * rooms loader and asks RequestService for states. When rooms arrive, the first one is handed to
 * the FragDevices fragment in the layout through selectRoom. onPause removes the receivers, the
 * pending pinger and the loader, and relies on onResume having created the handler.
 * checkConnection only tests whether a GET connection to a URL can be opened.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.camera.PtzCommandListener;
import cz.dratemex.ihcmarf.common.AppPreferences;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.model.Elan;
import cz.dratemex.ihcmarf.network.FetchUrlTask;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.network.RequestType;
import cz.dratemex.ihcmarf.provider.ElanTable;
import cz.dratemex.ihcmarf.provider.RoomTable;
import cz.mitalor.log.Logger;

import java.net.HttpURLConnection;
import java.net.URL;

public class ActivityPromo extends BaseConnectedActivity implements LoaderManager.LoaderCallbacks<Cursor>, PtzCommandListener {

    private Runnable delayedTask;
    Handler handler;

    /**
     * Stays empty unless the launching intent carries a non-empty action.
     */
    public String action = "";

    public static String promoPackageName = "cz.dratemex.ihcmarf.promo";
    /**
     * startInstall sends the install request only while this is false.
     */
    boolean installStarted = false;

    /**
     * Both receivers get this activity; they are registered in onResume and unregistered in
     * onPause.
     */
    private BroadcastReceiver beginReceiver = new PromoInstallStartReceiver(this);
    private BroadcastReceiver endReceiver = new PromoInstallEndReceiver(this);
    LinearLayout warningLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promo);

        if (getIntent().getAction() != null && !getIntent().getAction().isEmpty()) {
            action = getIntent().getAction();
        }

        warningLayout = (LinearLayout)findViewById(R.id.elanWarning);
        warningLayout.setVisibility(View.GONE);

        setLeftButtonText(R.string.back);

        if(Application.isPromoBuild()) {
            findViewById(R.id.controlBox).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A panel is registered only when none is selected, so an existing selection is kept.
        if (ElanTable.getSelected().size() == 0){
            registerPromoElan();
        }

        AppPreferences.INSTANCE.putString("isPromo", "true");
        // The action is the package name with "INSTALLATION_BEGIN" appended and no separator, so
        // senders must build exactly the same string.
        registerReceiver(beginReceiver, new IntentFilter(getPackageName() + "INSTALLATION_BEGIN"));
        registerReceiver(endReceiver, new IntentFilter(getPackageName() + "INSTALLATION_END"));

        // A new handler is created on each resume; onPause removes delayedTask from it, so onPause
        // must not run without a prior onResume.
        handler = new Handler();
        delayedTask = new PromoPinger(this);
        handler.postDelayed(delayedTask, 500);

        // Loader 0 delivers rooms to onLoadFinished below and is destroyed in onPause, so it is
        // rebuilt on every resume.
        getSupportLoaderManager().initLoader(0, null, this);

        startService(new Intent(this,
                RequestService.class).putExtra("requestType",
                RequestType.states).setAction("promoAction"));
    }

    public void registerPromoElan() {
        String ipPort = Application.getStringRes(R.string.promoElanIP);

        final Elan elan = new Elan();
        elan.name = "promoPanel";
        elan.elanType = "rf";
        elan.ip = ipPort.substring(0, ipPort.lastIndexOf(":"));
        elan.port = Integer.parseInt(ipPort.substring(ipPort.lastIndexOf(":") + 1, ipPort.length()));
        ElanTable.save(elan);
        elan.selected = true;
        ElanTable.updateSelected(elan);
    }

    public void startInstall() {
        if (!installStarted) {
            startService(new Intent(this, RequestService.class).putExtra("requestType", RequestType.install).setAction(
                    "promoAction"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(delayedTask);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; it is logged and the loader is still destroyed.
        try {
            unregisterReceiver(endReceiver);
            unregisterReceiver(beginReceiver);
        } catch (IllegalArgumentException exc) {
            Logger.error(MainActivity.class, exc.getMessage(), exc);
        }
        getSupportLoaderManager().destroyLoader(0);
    }

    @Override
    public void onClick(View v) {
        // Only the left control box button is handled; other ids fall through and do nothing.
        switch (v.getId()) {
        case R.id.controlBoxLeft:
            onBackPressed();
            break;
        }
    }

    @Override
    public void sendCommand(String ip, String username, String password) {
        // A null ip sends nothing; the task receives username, password and ip in that order.
        if (ip != null) {
            new FetchUrlTask().execute(new String[] {username, password, ip});
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return RoomTable.getRoomsLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor rooms) {
        // Only the first row is used, and an empty cursor leaves the fragment's room unchanged.
        // The fragment at R.id.promoDevices must be a FragDevices, or the cast fails.
        if (rooms.getCount() > 0) {
            rooms.moveToFirst();

            FragDevices devices = (FragDevices) getSupportFragmentManager().findFragmentById(R.id.promoDevices);
            devices.selectRoom(RoomTable.fromCursor(rooms));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    Boolean checkConnection(String mURL) {
        try {
        	Log.e("CONN", "CHECK CONN");
            if (!mURL.contains("http://")) {
            	mURL = "http://" + mURL;
            }
        	URL url = new URL(mURL);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);

            urlConnection.connect();
            Log.e("CONN", "CONN OK");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CONN", "CONN FAILED");
            return false;
        }
    }
}
