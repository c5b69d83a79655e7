/*
 * Holds one output's profile: its type, ordered output levels and a weekly schedule of
 * DaySchedule2 days, plus device lists. Either the type constructor builds default levels and
 * seven full-day schedules, or the static parse methods build levels and days from JSON text.
 * getDay then picks a day by weekday index, and findLevel finds the level whose number equals a
 * segment's mode.
 */
package cz.dratemex.ihcmarf.model;

import cz.dratemex.ihcmarf.provider.DeviceProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutputProfile implements Serializable {
    public String name;
    public String alias;
    public Device[] items;
    public Device[] extraItems;
    public String comment;
    public String defaultValue;
    public OutputType type;
    public OutputLevel[] levels;
    public DaySchedule2[] days;

    public OutputProfile() {}

    /**
     * Builds defaults for the type: levels per type, then seven days each holding one 1440-minute
     * segment whose mode DaySchedule2 picks from the type; a null type throws at the switch.
     */
    public OutputProfile(OutputType type) {
        this.type = type;
        switch (this.type) {
            case switch_type:
                levels = new OutputLevel[2];
                // Passing -1 leaves every channel 0; a switch day's default segment has mode 0,
                // which findLevel matches to the "off" level.
                levels[0] = new OutputLevel(1, "on", -1, -1, -1, -1);
                levels[1] = new OutputLevel(0, "off", -1, -1, -1, -1);
                break;
            case shutters_type:
                levels = new OutputLevel[2];
                // Shutter levels are numbered 1 and 2, and the default shutter segment has mode 2,
                // so it starts as "down".
                levels[0] = new OutputLevel(1, "up", -1, -1, -1, -1);
                levels[1] = new OutputLevel(2, "down", -1, -1, -1, -1);
                break;
            case diming_type:
                levels = new OutputLevel[5];
                levels[0] = new OutputLevel(1, "0", -1, -1, -1, -1);
                levels[1] = new OutputLevel(2, "30", -1, -1, -1, -1);
                levels[2] = new OutputLevel(3, "50", -1, -1, -1, -1);
                levels[3] = new OutputLevel(4, "70", -1, -1, -1, -1);
                levels[4] = new OutputLevel(5, "100", -1, -1, -1, -1);
                break;
            case rgb:
                levels = new OutputLevel[5];
                levels[0] = new OutputLevel(1, "0", 255, 255, 255, -1);
                levels[1] = new OutputLevel(2, "30", 255, 255, 255, -1);
                levels[2] = new OutputLevel(3, "50", 255, 255, 255, -1);
                levels[3] = new OutputLevel(4, "70", 255, 255, 255, -1);
                levels[4] = new OutputLevel(5, "100", 255, 255, 255, -1);
                break;
            case white:
                levels = new OutputLevel[5];
                // Because green and blue are -1, the constructor leaves red at 0 too; only white
                // is set, to 10.
                levels[0] = new OutputLevel(1, "0", 255, -1, -1, 10);
                levels[1] = new OutputLevel(2, "30", 255, -1, -1, 10);
                levels[2] = new OutputLevel(3, "50", 255, -1, -1, 10);
                levels[3] = new OutputLevel(4, "70", 255, -1, -1, 10);
                levels[4] = new OutputLevel(5, "100", 255, -1, -1, 10);
                break;
        }

        days = new DaySchedule2[7];
        days[0] = new DaySchedule2("monday", this.type);
        days[1] = new DaySchedule2("tuesday", this.type);
        days[2] = new DaySchedule2("wednesday", this.type);
        days[3] = new DaySchedule2("thursday", this.type);
        days[4] = new DaySchedule2("friday", this.type);
        days[5] = new DaySchedule2("saturday", this.type);
        days[6] = new DaySchedule2("sunday", this.type);
        // recalculateTimes lays each day's segments end to end from minute 0, so the single
        // segment spans 0 to 1440 in both its working and original times.
        for (DaySchedule2 day : days) {
            day.recalculateTimes();
        }
    }

    /**
     * Takes a JSON array of server id strings and resolves each through DeviceProvider, keeping
     * the array's order and length.
     */
    public static Device[] parseItems(String jstr) throws JSONException {
        JSONArray oids = new JSONArray(jstr);
        Device[] items = new Device[oids.length()];
        for (int count = 0; count < oids.length(); count++) {
            items[count] = DeviceProvider.getByServerId(oids.getString(count));
        }

        return items;
    }

    /**
     * Copies into a fresh ArrayList so the result can grow or shrink, unlike the fixed-size view
     * Arrays.asList returns.
     */
    public static List toList(Device[] items) {
        List list = new ArrayList<Device>();
        list.addAll(Arrays.asList(items));
        return list;
    }

    public static Device[] toArray(List list) {
        return (Device[]) list.toArray(new Device[list.size()]);
    }

    /**
     * Joins device labels by appending each label plus ", " and then cutting at the last
     * separator; labels "A" and "B" give "A, B, " and then "A, B".
     */
    public static String joinNames(List namedItems) {
        // Stays null for an empty list, whose "" has lastIndexOf -1 so substring throws into the
        // catch, and likewise for a null list.
        String names = null;
        try {
            String joined = "";

            for (Iterator itemIt = namedItems.iterator(); itemIt.hasNext();) {
                Device item = (Device) itemIt.next();
                joined += item.label + ", ";
            }

            // cut trailing ", "
            names = joined.substring(0, joined.lastIndexOf(", "));
        } catch (Exception clEx) {
            // a missing or empty list leaves null
        }
        return names;
    }

    /**
     * Maps weekday index 1 to 6 onto tuesday to sunday, with 0 and any other value falling to
     * monday; the day is then found by name, not position, and null is returned when days is null
     * or no name matches.
     */
    public DaySchedule2 getDay(int boundsDay) {
        DaySchedule2 daySchedule = null;
        String dayName;

        if (days != null) {
            switch (boundsDay) {
                case 1:
                    dayName = "tuesday";
                    break;
                case 2:
                    dayName = "wednesday";
                    break;
                case 3:
                    dayName = "thursday";
                    break;
                case 4:
                    dayName = "friday";
                    break;
                case 5:
                    dayName = "saturday";
                    break;
                case 6:
                    dayName = "sunday";
                    break;
                default:
                    dayName = "monday";
                    break;
            }

            for (DaySchedule2 schedule : days) {
                if (schedule.dayName.equals(dayName)) {
                    daySchedule = schedule;
                    break;
                }
            }
        }

        return daySchedule;
    }

    /**
     * Returns the first level whose number equals the mode, or null; e.g. mode 2 on a default
     * dimming profile gives the level valued "30".
     */
    public OutputLevel findLevel(int modeIdx) {
        OutputLevel level = null;

        if (levels != null) {
            for (OutputLevel testLevel : levels) {
                if (testLevel.level == modeIdx) {
                    level = testLevel;
                    break;
                }
            }
        }

        return level;
    }

    /**
     * Expects an object keyed by level number; each value is read by output type: brightness and
     * R, G, B for rgb, brightness and white for white, an int value for dimming, a string value
     * otherwise. Missing optional fields stay null or 0, and a non-numeric key throws
     * NumberFormatException.
     */
    public static OutputLevel[] parseLevels(String jstr, OutputType outtype) throws JSONException {
        JSONObject oLevels = new JSONObject(jstr);
        Iterator<String> iterator = oLevels.keys();
        OutputLevel[] levels = new OutputLevel[oLevels.length()];
        int count = 0;
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONObject level = oLevels.getJSONObject(key);
            OutputLevel ol = new OutputLevel();
            ol.level = Integer.valueOf(key);
            if (outtype == OutputType.rgb) {
                if (level.has("brightness")) {
                    ol.value = String.valueOf(level.getInt("brightness"));
                }
                if (level.has("R")) {
                    ol.red = level.getInt("R");
                }
                if (level.has("G")) {
                    ol.green = level.getInt("G");
                }
                if (level.has("B")) {
                    ol.blue = level.getInt("B");
                }
            } else if (outtype == OutputType.white) {
                if (level.has("brightness")) {
                    ol.value = String.valueOf(level.getInt("brightness"));
                }
                if (level.has("white")) {
                    ol.white = level.getInt("white");
                }
            }
            else if (outtype == OutputType.diming_type) {
                ol.value = String.valueOf(level.getInt("value"));
            } else {
                ol.value = level.getString("value");
            }

            levels[count] = ol;
            count++;
        }

        // set natural order
        Arrays.sort(levels);

        // JSONObject key order is not guaranteed, so the sort above, through
        // OutputLevel.compareTo, returns levels in ascending number order.
        return levels;
    }

    /**
     * Expects an object keyed by day name, each value an array of segments with duration and mode;
     * the three mode branches all read the same field.
     */
    public static DaySchedule2[] parseDays(String jstr, OutputType outputType) throws JSONException {
        JSONObject oDays = new JSONObject(jstr);
        Iterator<String> iterator = oDays.keys();
        DaySchedule2[] days = new DaySchedule2[oDays.length()];
        int count = 0;
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONArray day = oDays.getJSONArray(key);
            DaySchedule2 ds = new DaySchedule2();
            ds.dayName = key;
            ds.segments = new ArrayList<TimeSegment>();
            for (int i = 0; i < day.length(); i++) {
                JSONObject s = day.getJSONObject(i);
                TimeSegment ts = new TimeSegment();
                int duration = s.getInt("duration");
                ts.duration = duration;
                if (outputType == OutputType.diming_type) {
                    ts.mode = s.getInt("mode");
                } else if (outputType == OutputType.rgb || outputType == OutputType.white) {
                    ts.mode = s.getInt("mode");
                } else {
                    ts.mode = s.getInt("mode");
                }
                ds.segments.add(ts);
            }
            // Segments carry only durations here, so recalculateTimes turns them into times:
            // durations 360 and 1080 give 0-360 and 360-1440.
            ds.recalculateTimes();
            // Days are stored in JSON key order, which need not start at monday; getDay looks them
            // up by name.
            days[count] = ds;
            count++;
        }

        return days;
    }
}
