/*
 * A serializable record of one mode step. The constructor sets only mode and duration, so start,
 * end and the original times stay 0 until DaySchedule computes them.
 */
package cz.dratemex.ihcmarf.model;

import java.io.Serializable;

/**
 * One stretch of a day of a heating schedule in a single mode (1..4); times are minutes from
 * midnight. Same shape as TimeSegment, which serves the device schedules.
 */
public class ModeStep implements Serializable {
    public int duration;    // in minutes
    public int mode;
    /**
     * Committed times; propagateShift compares start and end against them.
     */
    public int originalStart;
    public int originalEnd;

    /**
     * Helper variables for {@link DaySchedule} methods.
     */
    public int start;
    public int end;

    public ModeStep() {}

    public ModeStep(int mode, int duration) {
        this.mode = mode;
        this.duration = duration;
    }
}
