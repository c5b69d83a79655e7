/*
 * Copies device limits from a JSON configuration into AppPreferences and reads them back.
 * parseConfig hands each recognised top-level section to a parser that writes fixed preference
 * keys, and the getters read those same keys, so a key string changed on one side must change on
 * the other. Values stored before a JSONException stay stored, since nothing is rolled back.
 */
package cz.dratemex.ihcmarf.common;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader {
    public static final Double upperLimit = 40D;
    public static final Double lowerLimit = 10D;

    /**
     * Sections other than heatcoolarea, camera and timeschedule are skipped; a recognised section
     * whose value is not a JSON object makes getJSONObject throw.
     */
    public static void parseConfig(JSONObject config) throws JSONException {
        Iterator<?> keys = config.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            if (key.equals("heatcoolarea")) {
                parseHeatCoolArea(config.getJSONObject(key));
            } else if (key.equals("camera")) {
                parseCamera(config.getJSONObject(key));
            } else if (key.equals("timeschedule")) {
                parseTimeSchedule(config.getJSONObject(key));
            }
        }
    }

    /**
     * Needs the sub-objects "temperature offset", "heating devices" and "cooling devices"; if
     * "cooling devices" is absent, the offset limits and heating count are already stored when the
     * exception is thrown.
     */
    private static void parseHeatCoolArea(JSONObject config) throws JSONException {
        JSONObject temperatureOffsetJson = config.getJSONObject("temperature offset");
        AppPreferences.INSTANCE.putFloat("heat_cool_areatemperature_offsetmax", (float) temperatureOffsetJson.getDouble("max"));
        AppPreferences.INSTANCE.putFloat("heat_cool_areatemperature_offsetmin", (float) temperatureOffsetJson.getDouble("min"));

        JSONObject heatingDevices = config.getJSONObject("heating devices");
        AppPreferences.INSTANCE.putInt("heat_cool_areaheating_devicesmax_count", heatingDevices.getInt("max count"));

        JSONObject coolingDevices = config.getJSONObject("cooling devices");
        AppPreferences.INSTANCE.putInt("heat_cool_areacooling_devicesmax_count", coolingDevices.getInt("max count"));

    }

    /**
     * Although they come from the timeschedule section, the hysteresis and mode temperature limits
     * go under heat_cool_area keys, which are the ones getHysteresisMax, getHysteresisMin,
     * getTemperatureMax and getTemperatureMin read.
     */
    private static void parseTimeSchedule(JSONObject config) throws JSONException {
        JSONObject hysteresis = config.getJSONObject("hysteresis");
        AppPreferences.INSTANCE.putFloat("heat_cool_areahysteresismax", (float) hysteresis.getDouble("max"));
        AppPreferences.INSTANCE.putFloat("heat_cool_areahysteresismin", (float) hysteresis.getDouble("min"));

        JSONObject modeTemperature = config.getJSONObject("mode temperature");
        AppPreferences.INSTANCE.putFloat("heat_cool_areatemperaturemax", (float) modeTemperature.getDouble("max"));
        AppPreferences.INSTANCE.putFloat("heat_cool_areatemperaturemin", (float) modeTemperature.getDouble("min"));

        JSONObject timeInterval = config.getJSONObject("time interval");
        AppPreferences.INSTANCE.putInt("time_intervalmax_count", timeInterval.getInt("max count"));
    }

    private static void parseCamera(JSONObject config) throws JSONException {
        // getInt coerces as org.json does, so a count of 3.7 is stored as 3.
        AppPreferences.INSTANCE.putInt("cameramax_count", config.getInt("max count"));
    }


    /**
     * Each getter returns whatever AppPreferences gives for its key, which before parseConfig has
     * run is AppPreferences' own default.
     */
    public static float getTemperatureOffsetMax() {
        return AppPreferences.INSTANCE.getFloat("heat_cool_areatemperature_offsetmax");
    }

    public static float getTemperatureOffsetMin() {
        return AppPreferences.INSTANCE.getFloat("heat_cool_areatemperature_offsetmin");
    }


    public static float getHysteresisMax() {
        return AppPreferences.INSTANCE.getFloat("heat_cool_areahysteresismax");
    }

    public static float getHysteresisMin() {
        return AppPreferences.INSTANCE.getFloat("heat_cool_areahysteresismin");
    }

    public static float getTemperatureMax() {
        return AppPreferences.INSTANCE.getFloat("heat_cool_areatemperaturemax");
    }

    public static float getTemperatureMin() {
        return AppPreferences.INSTANCE.getFloat("heat_cool_areatemperaturemin");
    }

    public static int getHeatingDevicesMaxCount() {
        return AppPreferences.INSTANCE.getInt("heat_cool_areaheating_devicesmax_count");
    }

    public static int getCoolingDevicesMaxCount() {
        return AppPreferences.INSTANCE.getInt("heat_cool_areacooling_devicesmax_count");
    }
}
