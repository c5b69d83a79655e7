package cz.dratemex.ihcmarf.model;

import java.io.Serializable;

/**
 * One stretch of a day in a single mode; times are minutes from midnight.
 */
public class TimeSegment implements Serializable {
    public int duration;    // in minutes
    public int mode;
    /**
     * Committed times; propagateShift compares start and end against them.
     */
    public int originalStart;
    public int originalEnd;

    /**
     * Helper variable for {@link DaySchedule2} methods. Not to be confused with {@link #originalStart}.
     */
    public int start;
    /**
     * Helper variable for {@link DaySchedule2} methods. Not to be confused with {@link #originalEnd}.
     */
    public int end;

    public TimeSegment() {}

    public TimeSegment(int mode, int duration) {
        this.mode = mode;
        this.duration = duration;
    }
}
