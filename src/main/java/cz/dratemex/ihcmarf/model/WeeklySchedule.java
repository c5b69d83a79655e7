/*
 * Holds a heating program as a table of mode ranges plus per-day lists of mode steps, and turns
 * the two stored JSON strings into those structures. The no-arg constructor builds a default
 * program, while parsePoints and parseDays each read one JSON column. getDay looks days up by the
 * spellings in DAY_NAMES, so day names in the data must match them.
 */
package cz.dratemex.ihcmarf.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A heating time program: four modes with their temperature range and a week of mode steps. The
 * fields follow the columns of TempScheduleTable.
 */
public class WeeklySchedule implements Serializable {

    /**
     * The order of this array is the order of days in a new schedule.
     */
    public static final String[] DAY_NAMES = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};

    public String name;
    /**
     * The schedule's server id.
     */
    public String label;
    /**
     * Hysteresis.
     */
    public double defaultTemperature = 0.5;
    /**
     * "ip:port" of the panel the schedule belongs to.
     */
    public String description;
    /**
     * One point per mode: rank = mode, x = min, y = max temperature.
     */
    public Sample[] temperaturePoints;
    /**
     * DaySchedule per day.
     */
    public ArrayList days;

    /**
     * A new schedule: four modes and every day in mode 1 all day long.
     */
    public WeeklySchedule() {
        // Default ranges run from mode 1 at 17 to 19 up to mode 4 at 23 to 25. Each is 2 wide and
        // touches the next.
        temperaturePoints = new Sample[]{
                new Sample(1, 17, 19),
                new Sample(2, 19, 21),
                new Sample(3, 21, 23),
                new Sample(4, 23, 25)};
        days = new ArrayList();
        for (String dayName : DAY_NAMES) {
            // recalculateTimes runs before the day is stored, so its step times are ready from the
            // start.
            DaySchedule day = new DaySchedule(dayName);
            day.recalculateTimes();
            days.add(day);
        }
    }

    /**
     * Reads {"<mode>": {"min": x, "max": y}, ...}, sorted by mode.
     */
    public static Sample[] parsePoints(String jstr) throws JSONException {
        JSONObject modes = new JSONObject(jstr);
        Iterator<String> iterator = modes.keys();
        // The array size equals the key count. Every key must parse as an integer and every value
        // must be an object with min and max, or the call throws.
        Sample[] points = new Sample[modes.length()];
        int count = 0;
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONObject mode = modes.getJSONObject(key);
            points[count++] = new Sample(Integer.parseInt(key), mode.getDouble("min"), mode.getDouble("max"));
        }
        Arrays.sort(points);
        return points;
    }

    /**
     * Reads {"<day name>": [{"duration": minutes, "mode": n}, ...], ...} into DaySchedules, in
     * JSON key order.
     */
    public static ArrayList parseDays(String jstr) throws JSONException {
        JSONObject oDays = new JSONObject(jstr);
        Iterator<String> iterator = oDays.keys();
        // Days keep the JSON key order, not the DAY_NAMES order, which is why getDay searches by
        // name.
        ArrayList days = new ArrayList();
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONArray day = oDays.getJSONArray(key);
            DaySchedule ds = new DaySchedule();
            ds.name = key;
            ds.slots = new ArrayList<ModeStep>();
            for (int i = 0; i < day.length(); i++) {
                JSONObject s = day.getJSONObject(i);
                // Only mode and duration are read; recalculateTimes fills in start and end.
                ds.slots.add(new ModeStep(s.getInt("mode"), s.getInt("duration")));
            }
            ds.recalculateTimes();
            days.add(ds);
        }
        return days;
    }

    /**
     * 0 is monday ... 6 sunday, any other value monday; days are found by name. Null when the
     * day is missing.
     */
    public DaySchedule getDay(int day) {
        if (days == null) {
            return null;
        }
        if (day < 0 || day >= DAY_NAMES.length) {
            day = 0;
        }
        // A linear search by name. Parsed data that lacks a day, or spells it differently, gives
        // null.
        for (Object item : days) {
            DaySchedule schedule = (DaySchedule) item;
            if (DAY_NAMES[day].equals(schedule.name)) {
                return schedule;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
