/*
 * Runs as a background IntentService that pulls an Elan unit's configuration over HTTP and mirrors
 * it into local tables and preferences. Each intent takes the first selected Elan from ElanTable,
 * builds elanAddress from its ip and port, and dispatches on the "requestType" extra to one of the
 * load methods. The install path runs loadApiInfo, a version gate, isConfigUnchanged,
 * loadServerInfo and checkInstallCounter, which ends in loadDevices and its chain of rooms,
 * scenes, temperature, floorplans and type lists. List loaders collect server keys in the id lists
 * and prune local rows when elanIndex points at the last Elan. Every request gets a fresh client
 * from createHttpClient whose connection manager is shut down in a finally block, and progress is
 * reported through broadcasts.
 */
package cz.dratemex.ihcmarf.network;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.AppPreferences;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.common.ConfigLoader;
import cz.dratemex.ihcmarf.common.FirmwareKeys;
import cz.dratemex.ihcmarf.common.VersionComparator;
import cz.dratemex.ihcmarf.model.ArchiveEntry;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.DeviceType;
import cz.dratemex.ihcmarf.model.Elan;
import cz.dratemex.ihcmarf.model.Location;
import cz.dratemex.ihcmarf.model.Room;
import cz.dratemex.ihcmarf.model.RoomType;
import cz.dratemex.ihcmarf.model.Scene;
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
import cz.mitalor.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestService extends IntentService {

	/**
	 * The "ip:port" of the Elan being handled, set in onHandleIntent. Loaders use it to build
	 * default URLs and store it as the owner address on saved rooms, devices and scenes. Because
	 * it is static, other classes can read it.
	 */
	public static String elanAddress = "";

    /**
     * Selected Elans from ElanTable.getSelected(). Only element 0 is processed per intent, but the
     * list size also drives the "last Elan" check that gates pruning in the list loaders.
     */
    public static List<Elan> elanList = null;

    /**
     * The record the loaders fill in and write back with ElanTable.save. Several methods alias it
     * as a local named server, so changes through either name hit the same object.
     */
    public static Elan currentElan = null;

    /**
     * Compared with elanList.size() - 1 to decide whether the prune step runs. At its initial
     * value of 0, that check passes only when elanList has exactly one entry.
     */
    public int elanIndex = 0;

    /**
     * Server keys of devices seen in the current pass. This is the keep-list handed to
     * DeviceProvider.deleteByServerIds. It is cleared only when the prune step runs, so when
     * pruning is skipped the keys stay for the next intent this instance handles.
     */
    public ArrayList<String> deviceIds = new ArrayList<String>();

    /**
     * Keep-list of device type names for DeviceTypeTable.deleteExcept. It follows the same
     * accumulate-then-clear rule as deviceIds.
     */
    public ArrayList<String> deviceTypeIds = new ArrayList<String>();

    /**
     * Keep-list of room addresses for RoomTable.deleteExceptServerIds. It also holds the
     * synthesized IR room address when the Elan is of IR type.
     */
    public ArrayList<String> roomIds = new ArrayList<String>();

    /**
     * Keep-list of room type names for RoomTypeTable.deleteExceptNames. It is cleared after each
     * prune.
     */
    public ArrayList<String> roomTypeIds = new ArrayList<String>();

    public ArrayList<String> pendingIds = new ArrayList<String>();

    /**
     * Keep-list of product type names for ProductTypeTable.deleteExceptNames. It is seeded with
     * the names already stored before fetched names are added.
     */
    public ArrayList<String> productTypeIds = new ArrayList<String>();

    /**
     * Keep-list of scene keys for SceneTable.deleteExceptServerIds. It is cleared after each
     * prune.
     */
    public ArrayList<String> sceneIds = new ArrayList<String>();

    /**
     * Set to true when the server's configuration changes counter differs from the stored one, and
     * reset to false at the start of each intent. While true, every prune step first adds all
     * locally stored keys to its keep-list, so that pass removes no rows.
     */
    public boolean configChanged;

    /**
     * When true, the install path clears data on non-promo builds and marks the "isPromo"
     * preference. checkInstallCounter then skips restarting WebSocketService.
     */
    private boolean promoMode;

    public RequestService() {
        // The string becomes the name of the IntentService worker thread. Intents are handled one
        // at a time on that thread, in the order they arrive.
        super("RequestService");
        configChanged = false;
        promoMode = false;
    }

	@Override
	protected void onHandleIntent(Intent intent) {
        ElanTable.refresh();

        try {
            // If reading the selection throws an index or null exception, the intent ends here.
            // This return comes before the try, so no loadingFinished broadcast is sent.
            elanList = ElanTable.getSelected();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }

        // An empty selection does nothing and broadcasts nothing.
        if (elanList.size() != 0) {
            currentElan = elanList.get(0);

            if (currentElan != null) {

                elanAddress = currentElan.ip + ":" + currentElan.port;
                // Counter state from an earlier intent must not leak in. Only isConfigUnchanged or
                // checkInstallCounter may set this flag again during this intent.
                configChanged = false;

                try {
                    // A missing extra makes the switch on null throw, and an extra of another type
                    // throws ClassCastException. Both are caught by the general catch below, so
                    // the intent still ends with loadingFinished.
                    switch ((RequestType) intent.getSerializableExtra("requestType")) {

                        case install:

                            // In promo mode on a non-promo build, every local table and all
                            // preferences are wiped first. The "isPromo" marker is written after
                            // the clear, so the clear does not erase it.
                            if (promoMode) {
                                if (!Application.isPromoBuild()) {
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
                                }
                                AppPreferences.INSTANCE.putString("isPromo", "true");
                            }
                            // This must run before the gate below, because it refreshes
                            // currentElan.apiVersion from the server's "info" object. If it fails,
                            // the gate compares the previously stored version.
                            loadApiInfo();

                            // Only results 0 and 1 continue the install. A negative result reports
                            // that the Elan API is older than the app's "0.4", and any other
                            // positive value reports that the app is older.
                            int compare = compareVersions(currentElan.apiVersion, "0.4");
                            if (compare == 0 || compare == 1) {

                                // On a first install configurationUrl is still null, so the
                                // counter check is skipped by short-circuit. Otherwise the install
                                // proceeds only when isConfigUnchanged returns false, which covers
                                // a changed counter and any fetch failure. An unchanged counter
                                // sends no connected broadcast.
                                if (currentElan.configurationUrl == null || !isConfigUnchanged()) {
                                    // loadServerInfo returns false on any HTTP or JSON error. In
                                    // that case the counter check and the connected broadcast are
                                    // skipped.
                                    if (loadServerInfo()){
                                        checkInstallCounter();
                                        Logger.info(getClass(), "API VERSIONS OK -> INTENT_CONNECTED_TO_ELAN");
                                        // The package name is joined to the suffix with no
                                        // separator. For a package "a.b", the action is
                                        // "a.bintent_connected", and receivers must use exactly
                                        // that string.
                                        sendBroadcast(new Intent(this.getPackageName() + "intent_connected"));
                                    }
                                }
                            } else if (compare < 0) {
                                Logger.info(getClass(), "ELAN API IS OLDER THAN APP API -> INTENT_ELAN_API_OLD");
                                sendBroadcast(new Intent(this.getPackageName() + "intent_elan_api_old"));
                            } else {
                                Logger.info(getClass(), "APP API IS OLDER THAN ELAN API -> INTENT_APP_API_OLD");
                                sendBroadcast(new Intent(this.getPackageName() + "intent_app_api_old"));
                            }
                            break;

                        case configuration:

                            // The counter is read both before and after the reload, so the stored
                            // counter matches the server even if the configuration changed while
                            // loading.
                            loadConfigCounter();
                            String url = intent.getStringExtra("url");
                            intent.getStringExtra("url2");
                            sendBroadcast(new Intent("LOADING_BEGIN"));

                            // Dispatch uses substring tests on path fragments and exact matches
                            // against URLs stored in preferences. The first matching branch wins,
                            // so a URL containing "/api/devices" is always treated as a device
                            // list.
                            if (url != null) {
                                if (url.contains("/api/devices")) {
                                    loadDevices(false);
                                } else if (url.contains("/api/rooms")) {
                                    loadRooms();
                                } else if (url.equals(AppPreferences.INSTANCE.getString("FLOORPLAN_URL"))) {
                                    loadFloorplans(url);
                                } else if (url.contains("/api/scenes")) {
                                    loadScenes();
                                } else if (url.equals(AppPreferences.INSTANCE.getString("DEVICE_TYPES_URL"))) {
                                    loadDeviceTypes(url);
                                } else if (url.equals(AppPreferences.INSTANCE.getString("PRODUCT_TYPES_URL"))) {
                                    loadProductTypes(url);
                                } else if (url.equals(AppPreferences.INSTANCE.getString("ROOM_TYPES_URL"))) {
                                    loadRoomTypes(url);
                                } else if (url.contains("/sources")) {
                                    loadTemperatureSources(url.substring(0, url.lastIndexOf("/sources")) + "/temperature/sources");
                                } else if (url.contains("/api/temperature/schedules")) {
                                    loadTemperatureSchedules(url);
                                } else if (url.equals(AppPreferences.INSTANCE.getString("ENERGY_METERING"))) {
                                    loadEnergy(url);
                                } else if (url.contains("/api/automat/schedules")) {
                                    loadAutomat(url);
                                } else if (url.equals(AppPreferences.INSTANCE.getString("FIRMWARE_URL"))) {
                                    loadApiInfo();
                                } else {
                                    // A URL no branch recognizes, and a missing URL below, both
                                    // fall back to a full reload.
                                    loadAllResources();
                                }
                            } else {
                                loadAllResources();
                            }

                            loadConfigCounter();
                            break;

                        case device:
                            // Expects a single device resource URL. loadDeviceState appends
                            // "/state" and uses the last path segment as the server id.
                            url = intent.getStringExtra("url");
                            loadDeviceState(url);
                            break;

                        case devices:
                            loadDevices(false);
                            break;

                        case irDevice:
                            loadDevices(true);
                            break;

                        case energy:
                            loadEnergy(AppPreferences.INSTANCE.getString("ENERGY_METERING"));
                            break;

                        case automat:
                            // A null URL makes loadAutomat build the default schedules path from
                            // elanAddress.
                            loadAutomat(null);
                            break;

                        case weather:
                            loadWeather();
                            break;

                        case states:

                            // State URLs are built as this base plus each device's serverId, not
                            // taken from the server's device list.
                            String deviceAddress = "http://" + elanAddress + "/api/devices/";
                            // The "notif" extra defaults to true. Passing false suppresses the
                            // statesStart and statesFinished broadcasts around the batch.
                            boolean notif = intent.getBooleanExtra("notif", true);

                            if (notif) {
                                sendBroadcast(new Intent("statesStart"));
                            }

                            // The "devices" extra holds server ids. Only devices found locally by
                            // DeviceProvider get their state refreshed.
                            Device[] devices = DeviceProvider.getByServerIds(getContentResolver(), intent.getStringArrayExtra("devices"));
                            for (Device device : devices) {
                                loadDeviceState(deviceAddress + device.serverId);
                            }

                            if (notif) {
                                sendBroadcast(new Intent("statesFinished"));
                            }

                            break;

                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendBroadcast(new Intent("loadingFinished"));
                } finally {
                    // This is sent on every path once an Elan has been selected, including when
                    // the switch threw.
                    sendBroadcast(new Intent("loadingFinished"));
                }
            }
		}
	}

    /**
     * Runs a full reload. loadDevices itself also runs rooms, scenes, temperature, floorplans and
     * the type and limit loaders, so several endpoints are fetched more than once on this path.
     */
    private void loadAllResources() {

        String path = "http://" + elanAddress + "/api";

        loadScenes();
        loadRooms();
        loadDevices(false);
        // The floorplan URL comes from currentElan here, while loadDevices reads the FLOORPLAN_URL
        // preference. loadFloorplans ignores a null or empty path.
        loadFloorplans(currentElan.floorplanUrl);
        loadDeviceTypes(AppPreferences.INSTANCE.getString("DEVICE_TYPES_URL"));
        loadProductTypes(AppPreferences.INSTANCE.getString("PRODUCT_TYPES_URL"));
        loadRoomTypes(AppPreferences.INSTANCE.getString("ROOM_TYPES_URL"));
        // TEMP_SOURCES and TEMP_SCHEDULES are written by loadTemperature. On this path they hold
        // whatever an earlier run stored.
        loadTemperatureSources(AppPreferences.INSTANCE.getString("TEMP_SOURCES"));
        loadTemperatureSchedules(AppPreferences.INSTANCE.getString("TEMP_SCHEDULES"));

        // AUTOMAT_URL receives a value only in loadServerInfo, and only when the server lists
        // "automat".
        if (!AppPreferences.INSTANCE.getString("AUTOMAT_URL").isEmpty()) {
            loadAutomat(null);
        }
    }

	/**
	 * Delegates to VersionComparator and is static so other classes can reuse it. Its sign
	 * convention follows the call in onHandleIntent: a negative result means the first version is
	 * older.
	 */
	public static int compareVersions(String firstVersion, String secondVersion) {
		return VersionComparator.compareVersions(firstVersion, secondVersion);
	}

	/**
	 * Fetches the /api root and reads its "info" object. For the first firmware key in
	 * FirmwareKeys.TYPES that appears as "<key> version", it sets elanType, the update-available
	 * flag, FW_VERSION and FW_TYPE. Then it stores the API version on the Elan and in preferences.
	 * HTTP or JSON failures are only printed, leaving earlier values in place.
	 */
	private void loadApiInfo() {

		String path = "http://" + currentElan.ip + ":" + currentElan.port + "/api";

		HttpClient client = createHttpClient();
		HttpGet httpGet = new HttpGet(path);
		ResponseHandler<String> handler = new BasicResponseHandler();
		Elan server = null;

        try {
            String jsonResponse = (String) client.execute(httpGet, handler);
            JSONObject jObject = new JSONObject(jsonResponse);
            JSONObject info = jObject.getJSONObject("info");

            // This aliases currentElan, so the fields set below are visible to the rest of the
            // intent even before ElanTable.save.
            server = currentElan;

            for (String firmwareKey : FirmwareKeys.TYPES) {
                if (info.has(firmwareKey + " version")) {
                    // Only the "ELAN-IR" key marks the unit as IR. Every other matching firmware
                    // key marks it as RF, which later decides whether loadRooms synthesizes an IR
                    // room.
                    if (firmwareKey.equals("ELAN-IR")) {
                        server.elanType = "ir";
                    } else {
                        server.elanType = "rf";
                    }

                    String version = info.getString(firmwareKey + " version");

                    // The lookup uses the FW_TYPE stored by an earlier run, before it is
                    // overwritten with firmwareKey below. Swapping these steps would look up the
                    // value under the new type.
                    String savedVersion = FirmwareUpdateManager.getStoredValue(AppPreferences.INSTANCE.getString("FW_TYPE"), getApplicationContext());

                    // The flag becomes true only when the reported version compares lower than the
                    // saved value, that value is non-null and the reported version is non-empty.
                    // For example, reported "1.2" against saved "1.3" sets it true, while an equal
                    // or higher report sets it false.
                    if (VersionComparator.compareVersions(version, savedVersion) < 0) {

                        if (savedVersion != null && !version.equals("")) {
                            Logger.debug(getClass(), "New version available");
                            AppPreferences.INSTANCE.putBoolean("pref_update_available", true);
                        } else {
                            AppPreferences.INSTANCE.putBoolean("pref_update_available", false);
                        }
                    } else {
                        AppPreferences.INSTANCE.putBoolean("pref_update_available", false);
                    }

                    AppPreferences.INSTANCE.putString("FW_VERSION", version);
                    server.fwVersion = version;
                    AppPreferences.INSTANCE.putString("FW_TYPE", firmwareKey);
                    // Only the first matching firmware key is used, following the order of
                    // FirmwareKeys.TYPES.
                    break;
                }
            }

            // If "API version" is missing, JSONException skips the save. The firmware fields
            // already set stay only on the in-memory record.
            server.apiVersion = info.getString("API version");
            ElanTable.save(server);

            AppPreferences.INSTANCE.putString("API_VERSION", info.getString("API version"));

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Reads resource URLs from the /api root into currentElan and preferences, then saves the
     * Elan. Notifications, configuration, devices, rooms, floorplans and scenes are required: a
     * missing one throws JSONException and the method returns false. In that case, fields assigned
     * before the failure stay on currentElan but are not saved.
     */
    private boolean loadServerInfo () {

        String path = "http://" + currentElan.ip + ":" + currentElan.port + "/api";

        HttpClient client = createHttpClient();
        HttpGet httpGet = new HttpGet(path);
        ResponseHandler<String> handler = new BasicResponseHandler();
        Elan server = currentElan;

        try {

            String jsonResponse = (String) client.execute(httpGet, handler);
            JSONObject jObject = new JSONObject(jsonResponse);

            currentElan.wsUrl = jObject.getString("notifications");
            currentElan.configurationUrl = jObject.getString("configuration");
            AppPreferences.INSTANCE.putString("CONFIGURATION_URL", currentElan.configurationUrl);
            currentElan.devicesUrl = jObject.getString("devices");
            AppPreferences.INSTANCE.putString("DEVICES_URL", currentElan.devicesUrl);
            currentElan.roomsUrl = jObject.getString("rooms");
            currentElan.floorplanUrl = jObject.getString("floorplans");
            AppPreferences.INSTANCE.putString("FLOORPLAN_URL", currentElan.floorplanUrl);
            currentElan.scenesUrl = jObject.getString("scenes");

            // Optional keys are copied only when present. An absent key leaves the field with its
            // previous value.
            if (jObject.has("ir")) {
                currentElan.irUrl = jObject.getString("ir");
            }

            if (jObject.has("energy")) {
                currentElan.energyUrl = jObject.getString("energy");
                currentElan.activeEnergy = 1;
            }

            if (jObject.has("giom")) {
                currentElan.giomUrl = jObject.getString("giom");
            }

            if (jObject.has("temperature")) {
                currentElan.temperatureUrl = jObject.getString("temperature");
            }

            if (jObject.has("automat")) {
                // The stored value is the server's automat URL with "/schedules" appended.
                AppPreferences.INSTANCE.putString("AUTOMAT_URL", jObject.getString("automat") + "/schedules");
            }

            if (currentElan.activeEnergy == 1) {
                AppPreferences.INSTANCE.putString("ENERGY_METERING", path + "/energy/energy");
                AppPreferences.INSTANCE.putBoolean(getString(R.string.energyKey), true);
            } else {
                AppPreferences.INSTANCE.putBoolean(getString(R.string.energyKey), false);
            }

            ElanTable.save(currentElan);
            // RequestSender is reset only after the new URLs have been saved.
            RequestSender.INSTANCE.reset();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } finally {
            client.getConnectionManager().shutdown();
        }

        return true;
    }

    /**
     * Reads "configuration changes counter" from the configuration URL and stores it both on the
     * Elan record and in the "config_counter" preference. Failures are only printed, and both
     * values keep their old contents.
     */
    private void loadConfigCounter() {

        HttpClient client = createHttpClient();
        HttpGet httpGet = new HttpGet(currentElan.configurationUrl);
        ResponseHandler<String> handler = new BasicResponseHandler();
        Elan server = currentElan;

        try {

            String jsonResponse = (String) client.execute(httpGet, handler);
            JSONObject jObject = new JSONObject(jsonResponse);
            int counter = jObject.getInt("configuration changes counter");

            server.changesCounter = counter;

            ElanTable.save(server);
            AppPreferences.INSTANCE.putInt("config_counter", counter);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Returns true only when the server counter equals currentElan.changesCounter. On a mismatch
     * it stores the new counter in preferences, not on the Elan record, and sets configChanged.
     * Any HTTP or JSON failure also returns false, which the install path treats as changed.
     */
    private boolean isConfigUnchanged() {

        HttpClient client = createHttpClient();
        HttpGet httpGet = new HttpGet(currentElan.configurationUrl);
        ResponseHandler<String> handler = new BasicResponseHandler();

        try {

            String jsonResponse = (String) client.execute(httpGet, handler);
            JSONObject jObject = new JSONObject(jsonResponse);

            int counter = jObject.getInt("configuration changes counter");

            if (counter == currentElan.changesCounter) {
            } else {
                Logger.debug(getClass(), "compareCounterIsEqual");
                AppPreferences.INSTANCE.putInt("config_counter", counter);
                configChanged = true;
                return false;
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } finally {
            client.getConnectionManager().shutdown();
        }

        return true;
    }

    /**
     * Compares the server counter with the Elan record once more. When they are equal, it just
     * reloads devices. When they differ, it announces an installation, stores the new counter and
     * the type, limit and firmware URLs, reloads devices and restarts WebSocketService. Because
     * isConfigUnchanged leaves changesCounter untouched, a change it detected is seen again here
     * and takes the full branch.
     */
    private void checkInstallCounter () {

        HttpClient client = createHttpClient();
        HttpGet httpGet = new HttpGet(currentElan.configurationUrl);
        ResponseHandler<String> handler = new BasicResponseHandler();
        Elan server = currentElan;

        try {
            String jsonResponse = (String) client.execute(httpGet, handler);
            JSONObject jObject = new JSONObject(jsonResponse);
            int counter = jObject.getInt("configuration changes counter");

            if (counter == currentElan.changesCounter) {
                loadDevices(true);
            } else {

                Logger.debug(getClass(), "installCheckAfterCounterIsDifferent");

                configChanged = true;

                // INSTALLATION_BEGIN is paired with the INSTALLATION_END that loadDevices sends.
                sendBroadcast(new Intent(this.getPackageName() + "INSTALLATION_BEGIN"));

                AppPreferences.INSTANCE.putInt("config_counter", counter);
                server.changesCounter = counter;
                // "device types", "product types" and "room types" are required. If one is
                // missing, JSONException skips the rest of this branch, including loadDevices and
                // its INSTALLATION_END broadcast.
                AppPreferences.INSTANCE.putString("DEVICE_TYPES_URL", jObject.getString("device types"));
                AppPreferences.INSTANCE.putString("PRODUCT_TYPES_URL", jObject.getString("product types"));

                if (jObject.has("limits")) {
                    AppPreferences.INSTANCE.putString("LIMITS_URL", jObject.getString("limits"));
                }

                AppPreferences.INSTANCE.putString("ROOM_TYPES_URL", jObject.getString("room types"));

                if (jObject.has("firmware")) {
                    AppPreferences.INSTANCE.putString("FIRMWARE_URL", jObject.getString("firmware"));
                }

                // The new counter is saved before the reload, so the next install compares against
                // it.
                ElanTable.save(server);

                loadDevices(true);
                // The socket service is stopped and then started so it picks up the new
                // configuration. In promo mode it stays stopped.
                stopService(new Intent(this, WebSocketService.class));

                if (!promoMode) {
                    startService(new Intent(this, WebSocketService.class));
                }
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Fetches the room list object, whose keys are room ids and whose entries carry a "url" loaded
     * by loadRoom. For IR Elans, it first saves one synthetic room at irRoomAddress and links to
     * it every stored device whose productType is "IR". It then prunes rooms absent from roomIds.
     */
    private void loadRooms() {

        HttpClient client = createHttpClient();
        HttpGet httpGet = new HttpGet(currentElan.roomsUrl);

        Logger.debug(getClass(), "Getting room");

        try {
            JSONObject json = requestJson(client, httpGet);
            Iterator<String> roomsIterator = json.keys();
            Room irRoom = null;

            if (currentElan.elanType.equals("ir")) {
                irRoom = new Room();
                irRoom.address = currentElan.irRoomAddress;
                irRoom.label = "IR " + getString(R.string.roomTitle);
                irRoom.floorId = elanAddress;
                irRoom.roomType = RoomType.living_room;
                irRoom.imagePath = "null";
                irRoom.radioProtocol = "ir";
                RoomTable.saveRoom(irRoom);
                // The IR room's address goes into the keep-list so the prune below does not delete
                // it.
                roomIds.add(currentElan.irRoomAddress);

                // Links are rebuilt from scratch: all links for this room are removed, then
                // re-added from the current device table.
                RoomDeviceTable.deleteByRoomId(irRoom.address);
                for (Device ir: DeviceProvider.getAll(getContentResolver())) {
                    if (ir.productType.equals("IR")) {
                        Location location = new Location(null, irRoom.address, ir.identifier);
                        RoomDeviceTable.addRoomDevice(location);
                    }
                }
            }

            while (roomsIterator.hasNext()) {
                String key = roomsIterator.next();
                loadRoom(json.getJSONObject(key).getString("url"), key);
                roomIds.add(key);
            }

            // deleteExceptServerIds keeps only the listed addresses. When configChanged, every
            // stored room is added first, so that pass deletes nothing.
            if (elanIndex == elanList.size() - 1) {

                if (configChanged) {
                    List<Room> rooms = RoomTable.getRooms();
                    for (Room room : rooms) {
                        if (!roomIds.contains(room.address)) {
                            roomIds.add(room.address);
                        }
                    }
                }
                RoomTable.deleteExceptServerIds(roomIds);
                roomIds.clear();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    private void loadEnergy(String url) {

        HttpClient client = createHttpClient();
        HttpGet httpGet = new HttpGet(url);

    }

    /**
     * Saves the room built from its JSON, key and elanAddress, then replaces its device links with
     * the entries of the "devices" object. Each entry becomes a Location holding its coordinates,
     * or null when "coordinates" is JSON null. A thermometer or heating device is also recorded as
     * the room's temperature source.
     */
    private void loadRoom(String path, String key) {

        HttpClient client = createHttpClient();
        HttpGet httpGet = new HttpGet(path);

        try {

            JSONObject json = requestJson(client, httpGet);
            Room room = new Room(json, key, elanAddress);
            RoomTable.saveRoom(room);
            // Old links are removed before re-adding, so a device moved to another room loses its
            // link here.
            RoomDeviceTable.deleteByRoomId(room.address);

            JSONObject roomDevices = json.getJSONObject("devices");

            Iterator<String> deviceIterator = roomDevices.keys();

            while (deviceIterator.hasNext()) {

                String deviceId = deviceIterator.next();
                JSONObject locationJson = roomDevices.getJSONObject(deviceId);
                Device device = DeviceProvider.getIdAndTypeByServerId(deviceId);

                if (device.type == DeviceType.thermometer || device.type == DeviceType.heating){
                    RoomTable.updateTempSource(device.identifier, room.address);
                }

                Location location = new Location(locationJson.isNull("coordinates") ? null : locationJson.getJSONArray("coordinates"), room.address, device.identifier);
                RoomDeviceTable.addRoomDevice(location);

            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

	/**
	 * For each key in the device list, saves the device definition, then its state, and records
	 * the key for pruning. After the try, and even if the list request failed, it runs the
	 * dependent loaders and always broadcasts INSTALLATION_END.
	 */
	private void loadDevices(boolean installCheck) {

        HttpClient client = createHttpClient();
		HttpGet httpGet = new HttpGet(currentElan.devicesUrl);

        Logger.debug(getClass(), "Loading devices");

		try {

			JSONObject json = requestJson(client, httpGet);
			Iterator<String> iterator = json.keys();

            while (iterator.hasNext()) {

                String key = iterator.next();
                JSONObject nextObject = json.getJSONObject(key);

                // The definition is saved before its state is fetched. loadDeviceState then
                // applies the state to the same server id, taken from the last segment of this
                // URL.
                loadDevice(nextObject.getString("url"));
                loadDeviceState(nextObject.getString("url"));
                deviceIds.add(key);

            }

            if (elanIndex == elanList.size() - 1) {
                if (configChanged) {
                    Device[] devices = DeviceProvider.getAll(getContentResolver());
                    for (Device device : devices){
                        if (!deviceIds.contains(device.serverId)) {
                            deviceIds.add(device.serverId);
                        }
                    }
                }

                // deleteByServerIds is given the keep-list. When configChanged, every stored
                // server id is added first, so that pass removes no devices.
                DeviceProvider.deleteByServerIds(deviceIds);
                deviceIds.clear();
            }

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
		    client.getConnectionManager().shutdown();
		}

        // Rooms are loaded after devices because loadRoom resolves each room's device ids through
        // DeviceProvider.getIdAndTypeByServerId.
        loadRooms();
        loadScenes();
        loadTemperature();

        loadFloorplans(AppPreferences.INSTANCE.getString("FLOORPLAN_URL"));
        loadProductTypes(AppPreferences.INSTANCE.getString("PRODUCT_TYPES_URL"));
        loadDeviceTypes(AppPreferences.INSTANCE.getString("DEVICE_TYPES_URL"));
        loadRoomTypes(AppPreferences.INSTANCE.getString("ROOM_TYPES_URL"));
        // LIMITS_URL is written only by checkInstallCounter, and only when the configuration lists
        // "limits". loadLimits skips an empty value.
        loadLimits(AppPreferences.INSTANCE.getString("LIMITS_URL"));

        if (!AppPreferences.INSTANCE.getString("AUTOMAT_URL").isEmpty()) {
            loadAutomat(null);
        }

        sendBroadcast(new Intent(this.getPackageName() + "INSTALLATION_END"));
	}

    /**
     * Passes the whole limits response to ConfigLoader.parseConfig. A null or empty path makes no
     * request.
     */
    private void loadLimits(String path) {
        if (!TextUtils.isEmpty(path)) {
            HttpClient client = createHttpClient();
            HttpGet httpGet = new HttpGet(path);

            try {

                ConfigLoader.parseConfig(requestJson(client, httpGet));

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                client.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Type names are the keys of the response object. Each is added through
     * DeviceTypeTable.addType, and the stored list is pruned to those names on the last Elan.
     */
    private void loadDeviceTypes(String path) {
        if (!TextUtils.isEmpty(path)) {
            HttpClient client = createHttpClient();
            HttpGet httpGet = new HttpGet(path);

            try {

            JSONObject json = requestJson(client, httpGet);

            Iterator<String> iterator = json.keys();

            while (iterator.hasNext()) {
                String name = iterator.next();
                DeviceTypeTable.addType(name);
                deviceTypeIds.add(name);
            }

            if (elanIndex == elanList.size() - 1) {

                if (configChanged) {

                    String[] typeNames = DeviceTypeTable.getTypes();

                    for (String name : typeNames) {
                        if (!deviceTypeIds.contains(name)) {
                            deviceTypeIds.add(name);
                        }
                    }
                }

                DeviceTypeTable.deleteExcept(deviceTypeIds);
                deviceTypeIds.clear();
            }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                client.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Unlike the other type lists, this response is a JSON array of strings. Stored names are
     * seeded into the keep-list first, so the cleanup at the end keeps existing product types
     * along with the fetched ones.
     */
    private void loadProductTypes(String path) {
        if (!TextUtils.isEmpty(path)) {
            HttpClient client = createHttpClient();
            HttpGet httpGet = new HttpGet(path);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();

            try {

                // This goes through BasicResponseHandler rather than requestJson, so a status of
                // 300 or above throws HttpResponseException, an IOException caught below.
                String responseData = client.execute(httpGet, responseHandler);
                JSONArray json = new JSONArray(responseData);

                int counter = json.length();

                for (String name : ProductTypeTable.getProductTypeNames()) {
                    if (!productTypeIds.contains(name)) {
                        productTypeIds.add(name);
                    }
                }

                for (int i = 0; i < counter; i++) {
                    // An "IR" entry is neither stored nor added to the keep-list.
                    if (!json.getString(i).equals("IR")) {
                        ProductTypeTable.addProductType(json.getString(i));
                        if (!productTypeIds.contains(json.getString(i))) {
                            productTypeIds.add(json.getString(i));
                        }
                    }
                }

                if (elanIndex == elanList.size() - 1) {

                    if (configChanged) {
                        for (String name : ProductTypeTable.getProductTypeNames()) {
                            if (!productTypeIds.contains(name)) {
                                productTypeIds.add(name);
                            }
                        }
                    }

                    ProductTypeTable.deleteExceptNames(productTypeIds);
                    productTypeIds.clear();
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                client.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Room type names are the keys of the response object. Each is stored with addRoomType and
     * tracked for the prune on the last Elan.
     */
    private void loadRoomTypes(String path) {
        if (!TextUtils.isEmpty(path)) {
            HttpClient client = createHttpClient();
            HttpGet httpGet = new HttpGet(path);

            try {

                JSONObject json = requestJson(client, httpGet);

                Iterator<String> iterator = json.keys();

                while (iterator.hasNext()) {
                    String name = iterator.next();
                    RoomTypeTable.addRoomType(name);
                    roomTypeIds.add(name);
                }

                if (elanIndex == elanList.size() - 1) {

                    if (configChanged) {

                        String[] typeNames = RoomTypeTable.getRoomTypeNames();

                        for (String name : typeNames) {
                            if (!roomTypeIds.contains(name)) {
                                roomTypeIds.add(name);
                            }
                        }
                    }
                    RoomTypeTable.deleteExceptNames(roomTypeIds);
                    roomTypeIds.clear();
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                client.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * The response object maps each floorplan title to its path string. Each pair is inserted as
     * an ArchiveEntry through FloorplanTable.insertFloorplan. A null or empty path makes no
     * request.
     */
    private void loadFloorplans(String path) {
        if (!TextUtils.isEmpty(path)) {
            HttpClient client = createHttpClient();
            HttpGet httpGet = new HttpGet(path);

            try {
                JSONObject json = requestJson(client, httpGet);

                Iterator<String> iterator = json.keys();
                ArchiveEntry archiveEntry;

                ArrayList<String> pendingNames = new ArrayList<String>();

                while (iterator.hasNext()) {
                    archiveEntry = new ArchiveEntry();
                    archiveEntry.title = iterator.next();
                    archiveEntry.path = json.getString(archiveEntry.title);
                    FloorplanTable.insertFloorplan(archiveEntry);
                    pendingNames.add(archiveEntry.title);
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                client.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Each value in the scene list is the scene URL itself, read with getString, whereas device
     * and room entries are objects carrying a "url". Scenes are saved one by one, then pruned to
     * sceneIds on the last Elan.
     */
    private void loadScenes() {

        HttpClient client = createHttpClient();
        HttpGet httpGet = new HttpGet(currentElan.scenesUrl);

        try {

            JSONObject json = requestJson(client, httpGet);
            Iterator<String> iterator = json.keys();

            String key = null;

            while (iterator.hasNext()) {

                key = iterator.next();
                loadScene(json.getString(key), key);
                sceneIds.add(key);

            }

            if (elanIndex == elanList.size() - 1) {
                if (configChanged) {
                    List<Scene> scenes = SceneTable.getAllScenes();
                    for (Scene scene : scenes) {
                        if (!sceneIds.contains(scene.key)) {
                            sceneIds.add(scene.key);
                        }
                    }
                }

                SceneTable.deleteExceptServerIds(sceneIds);
                sceneIds.clear();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Builds a Scene from the fetched JSON and elanAddress and saves it. The scene's identity
     * comes from what the Scene constructor reads out of that JSON.
     */
    private void loadScene(String path, String sceneId) {

        HttpClient client = createHttpClient();
        HttpGet httpGet = new HttpGet(path);

        try {

            JSONObject json = requestJson(client, httpGet);

            SceneTable.saveScene(new Scene(json, elanAddress));

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

	private void loadDeviceState(String path) {

        HttpClient client = createHttpClient();

		try {

            Logger.debug(getClass(),path + "/state");
			HttpGet httpGet = new HttpGet(path + "/state");

			String serverId = path.substring(path.lastIndexOf("/") + 1);

			JSONObject json = requestJson(client, httpGet);
			DeviceProvider.updateState(json, serverId);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
		}

	}

	/**
	 * Fetches one device definition and saves it as a Device tagged with elanAddress. Errors are
	 * printed and the device is skipped.
	 */
	private void loadDevice(String path) {

		HttpClient client = createHttpClient();
		HttpGet httpGet = new HttpGet(path);

		try {

			JSONObject json = requestJson(client, httpGet);
			Device device = new Device(json, elanAddress);
			DeviceProvider.save(device);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
		    client.getConnectionManager().shutdown();
		}

	}

    /**
     * The temperature URL returns an object holding the "sources" and "schedules" URLs. Both are
     * loaded and also stored as TEMP_SOURCES and TEMP_SCHEDULES for later full reloads. A null
     * URL, or one with an empty path, is skipped.
     */
    private void loadTemperature() {

        HttpClient client = createHttpClient();
        HttpGet httpGet = null;

        if (currentElan.temperatureUrl != null) {
            httpGet = new HttpGet(currentElan.temperatureUrl);

            if (httpGet.getURI().getPath().equals("") || httpGet.getURI() == null) {

            } else {
                try {

                    JSONObject json = requestJson(client, httpGet);

                    loadTemperatureSources(json.getString("sources"));
                    loadTemperatureSchedules(json.getString("schedules"));

                    AppPreferences.INSTANCE.putString("TEMP_SOURCES", json.getString("sources"));
                    AppPreferences.INSTANCE.putString("TEMP_SCHEDULES", json.getString("schedules"));

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    client.getConnectionManager().shutdown();
                }
            }
        }
    }

    /**
     * The response maps schedule ids to schedule URLs, and each URL is handed to
     * loadTemperatureSchedule.
     */
    private void loadTemperatureSchedules(String path) {

        HttpClient client = createHttpClient();
        HttpGet httpGet = new HttpGet(path);

        try {
            JSONObject json = requestJson(client, httpGet);
            Iterator<String> iterator = json.keys();

            String key = null;

            ArrayList<String> scheduleIds = new ArrayList<String>();

            while (iterator.hasNext()) {

                key = iterator.next();
                loadTemperatureSchedule(json.getString(key), key);
                scheduleIds.add(key);

            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    private void loadTemperatureSchedule(String path, String scheduleId) {
        HttpClient client = createHttpClient();
        HttpGet httpGet = new HttpGet(path);

        String ip = path.substring(7, path.lastIndexOf("/api/temperature/schedules"));

        try {
            JSONObject json = requestJson(client, httpGet);
            // The owner address is the host joined with the port of the Elan that
            // ElanTable.getByIp finds for that host.
            TempScheduleTable.save(json, scheduleId, ip + ":" + ElanTable.getByIp(ip).port);

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * The response maps source ids to source URLs. Each URL is handed to loadTemperatureSource,
     * which stores it in HeatSourceTable.
     */
    private void loadTemperatureSources(String path) {

        HttpClient client = createHttpClient();
        HttpGet httpGet = new HttpGet(path);

        try {
            JSONObject json = requestJson(client, httpGet);
            Iterator<String> iterator = json.keys();

            String key = null;

            ArrayList<String> sourceIds = new ArrayList<String>();

            while (iterator.hasNext()) {

                key = iterator.next();
                loadTemperatureSource(json.getString(key), key);
                sourceIds.add(key);

            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    private void loadTemperatureSource(String path, String sourceId) {
        HttpClient client = createHttpClient();
        HttpGet httpGet = new HttpGet(path);

        // This uses the same host extraction as for schedules, with "/api/temperature/sources". It
        // runs before the try, so a URL without that segment propagates out of this method.
        String ip = path.substring(7, path.lastIndexOf("/api/temperature/sources"));
        Elan server = ElanTable.getByIp(ip);
        String address = ip + ":" + server.port;

        try {
            JSONObject json = requestJson(client, httpGet);
            HeatSourceTable.insertSource(json, sourceId, address);

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Schedule URLs are built as url + "/" + key instead of being read from the response values.
     * Any exception, including one thrown while loading a schedule, ends the loop and is
     * swallowed.
     */
    private void loadAutomat(String url) {
            HttpClient client = createHttpClient();
            if (url == null)
                url = "http://" + elanAddress + "/api/automat/schedules";
            HttpGet httpGet = new HttpGet(url);
            try {
                JSONObject json = requestJson(client, httpGet);
                Iterator<String> iterator = json.keys();

                String key;
                ArrayList<String> scheduleIds = new ArrayList<String>();
                while (iterator.hasNext()) {
                    key = iterator.next();
                    loadAutomatSchedule(url + "/" + key, key);
                    scheduleIds.add(key);
                }
            } catch (Exception e) {
            } finally {
                client.getConnectionManager().shutdown();
            }
    }

    private void loadAutomatSchedule(String path, String scheduleId) {
        HttpClient client = createHttpClient();
        HttpGet httpGet = new HttpGet(path);

        String ip = path.substring(7, path.lastIndexOf("/api/automat/schedules"));

        if (!ip.contains(":")) {
            Elan server = ElanTable.getByIp(ip);
            ip = ip + ":" + server.port;
        }

        try {
            JSONObject json = requestJson(client, httpGet);
            DeviceScheduleTable.insertSchedule(json, scheduleId, ip);

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Stores the whole weather response as a JSON string in the WEATHER_API preference.
     * LOADING_WEATHER_FINISHED is sent from the finally block, so it goes out whether or not the
     * request succeeded.
     */
    private void loadWeather() {
        HttpClient client = createHttpClient();
        JSONObject json = null;

        String url = "http://" + elanAddress + "/api/weather";
        HttpGet httpGet = new HttpGet(url);

        try {
            json = requestJson(client, httpGet);

            if (json != null) {

                AppPreferences.INSTANCE.putString("WEATHER_API", json.toString());
            }
        } catch (ClientProtocolException e) {
                        e.printStackTrace();
        } catch (IOException e) {
                        e.printStackTrace();
        } catch (JSONException e) {
                        e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
            sendBroadcast(new Intent("LOADING_WEATHER_FINISHED"));
        }
    }

    /**
     * Executes the request and reads the whole body in 512-byte chunks. It decodes the bytes with
     * the platform default charset, removes CRLF pairs and parses the result. Unlike
     * BasicResponseHandler, it does not check the status code, so any body the server returns is
     * parsed.
     */
    public JSONObject requestJson(HttpClient client, HttpUriRequest uriRequest) throws ClientProtocolException, IOException, JSONException {

        JSONObject json = null;

        HttpResponse response = client.execute(uriRequest);
        InputStream inputStream = response.getEntity().getContent();
        ByteArrayOutputStream content = new ByteArrayOutputStream();

        // Read response into a buffered stream
        int readBytes = 0;
        byte[] sBuffer = new byte[512];
        while ((readBytes = inputStream.read(sBuffer)) != -1) {
            content.write(sBuffer, 0, readBytes);
        }
        // Return result from buffered stream
        String data = new String(content.toByteArray()).replace("\r\n", "");

        // An empty body or the literal "null" becomes {"invalid": null}. Callers iterating keys
        // then see the single key "invalid" instead of an empty result.
        if (data == null || data.length() == 0 || data.equals("null")) {
            json = new JSONObject();
            json.put("invalid", JSONObject.NULL);
            return json;
        }

        // Only this exact text, an empty "actions info" object preceded by a comma, is removed
        // before parsing.
        if (data.contains(",\"actions info\":{}")) {
            data = data.replace(",\"actions info\":{}", "");
        }

        json = new JSONObject(data);

        return json;
    }

    /**
     * Builds a client with HTTP/1.1, UTF-8 content charset, 10000 ms connect and read timeouts,
     * and a thread-safe connection manager serving http on port 80 and https on port 443. Any
     * exception during setup falls back to a plain DefaultHttpClient. Every caller shuts the
     * connection manager down after use, so a client is not reused after that.
     */
    public static HttpClient createHttpClient() {

        DefaultHttpClient client = null;

        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, 10000);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            client = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            client = new DefaultHttpClient();
        }

        return client;
    }
}
