package cz.dratemex.ihcmarf.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One day as consecutive TimeSegments in time order from minute 0. The editing methods change
 * start and end only, never duration.
 */
public class DaySchedule2 implements Serializable {
    public String dayName;
    public ArrayList segments;

    public DaySchedule2() {}

    /**
     * One segment spanning all 1440 minutes in the type's default mode. A null type throws at the
     * switch.
     */
    public DaySchedule2(String dayName, OutputType type) {
        this.dayName = dayName;
        segments = new ArrayList<TimeSegment>();
        switch (type) {
            case switch_type:
                segments.add(new TimeSegment(0, 1440));
                break;
            case shutters_type:
                segments.add(new TimeSegment(2, 1440));
                break;
            case diming_type:
            case rgb:
            case white:
                segments.add(new TimeSegment(1, 1440));
                break;
        }
    }

    /**
     * Makes helper start and end time variables of {@link TimeSegment} have the same valuees as the
     * {@link TimeSegment#originalStart original start} and
     * {@link TimeSegment#originalEnd original end} variables after calling this method.
     */
    public void recalculateTimes() {
        // Rebuilds times from durations alone, so 60 then 1380 gives 0-60 and 60-1440. Any
        // start/end edits are discarded.
        int time = 0;
        TimeSegment segment;
        for (Object e : segments) {
            segment = (TimeSegment) e;
            segment.originalStart = time;
            segment.start = time;
            time += segment.duration;
            segment.originalEnd = time;
            segment.end = time;
        }
    }

    /**
     * Compacts the schedule and recalculates segments' {@link TimeSegment#originalStart originalStart}
     * and {@link TimeSegment#originalEnd originalEnd} times. Empty segments are removed,
     * segments with the same mode are merged.
     * @param selectedIndex index of the current selection
     * @return index of the <i>selected segment</i> after compacting
     */
    public int compactSegments(int selectedIndex) {
        // The second merge joins neighbours that only an empty segment kept apart: mode 1, empty
        // mode 2, mode 1 becomes one segment.
        selectedIndex = mergeSameMode( removeEmpty( mergeSameMode(selectedIndex) ) );
        // The compacted times become the originals that the next propagateShift measures against.
        commitTimes();
        return selectedIndex;
    }

    /**
     * Performs a <i>recursive</i> automatic shift by setting an adjacent, non-empty segment's
     * {@link TimeSegment#start start}/{@link TimeSegment#end end}
     * time equal to its neighbour's
     * {@link TimeSegment#end end}/{@link TimeSegment#start start}
     * time, depending on the value of <code>toStart</code>.
     * Both times are compared to their
     * {@link TimeSegment#originalStart original} values, in order to allow the
     * shifts only towards those times.
     * Every non-empty segment in the schedule is modified if possible.
     * <p>
     * <b>Note:</b> if an affected segment has zero duration, it is considered as a <i>header</i>
     * of a section of affected segments. (Mind that after applying a mode to a selection, the
     * headers of segments right after the selection are <i>not</i> empty, and they are not ready
     * yet to be automatically shifted, even though they seem to be empty.) Thus these segments are
     * not to be expanded, but instead their headers need to be shifted.
     * @param toStart <code>true</code> automatically sets segments' start times equal to the end
     * times of their preceding segments, all other times are preserved; or the other way if
     * <code>false</code>
     * @param firstChangedIdx index of the first affected segment
     */
    public void propagateShift(boolean toStart, int firstChangedIdx) {
        TimeSegment changed = (TimeSegment) segments.get(firstChangedIdx);
        TimeSegment current, prev;
        int idx;
        if (toStart) {
            // Segment 0 has no predecessor, so the walk stops at 1; prev is never null here.
            for (idx = firstChangedIdx; idx >= 1; idx--) {
                // find current segment and the previous one that was not collapsed (changed above)
                current = (TimeSegment) segments.get(idx);
                prev = findPrevChanged(idx - 1);
                // A collapsed segment is skipped unless prev has grown past its committed end. In
                // that case it takes changed's start as its end and is handled like the others.
                if (current.end == current.start) {
                    // First affected segment triggers the reservation of start time originally assigned
                    // to the selection. That happens when the selection is right after the affected one,
                    // and an automatic repairing shift from the latter one is needed.
                    if (prev.end > prev.originalEnd) {
                        current.end = changed.start;
                    }
                    else continue;
                }
                // move start time of current segment to match end of the previous one,
                // if current segment is not collapsed
                prev.end = current.start;
                // check if the end time is "before" the start time
                if (prev.end < prev.start) prev.end = prev.start;
            }
        } else {
            int last = segments.size();
            // Stops before the last segment so a next one always exists.
            for (idx = firstChangedIdx; idx < last - 1; idx++) {
                // find current segment and the next one that was not collapsed (changed above)
                current = (TimeSegment) segments.get(idx);
                TimeSegment next = findNextChanged(idx + 1);
                if (current.end == current.start) {
                    // Mirrors the case above: a collapsed segment takes changed's end as its start
                    // only when next was pulled before its committed start.
                    if (next.start < next.originalStart) current.start = changed.end;
                    else continue;
                }
                // move start time of the next segment to match end of the current one, if the
                // current segment is not collapsed
                next.start = current.end;
                // check if the start time is "after" the end time
                if (next.start > next.end) next.start = next.end;
            }
        }
    }

    public void commitTimes() {
        // validate changes: set changed times as current original times
        for (Object e : segments) {
            TimeSegment c = (TimeSegment) e;
            c.originalStart = c.start;
            c.originalEnd = c.end;
        }
    }

    /**
     * First segment from offsetIdx with start != end. If all are collapsed, the last one scanned
     * is returned; null only when offsetIdx is past the end.
     */
    private TimeSegment findNextChanged(int offsetIdx) {
        TimeSegment result = null;
        for (int idx = offsetIdx, last = segments.size(); idx < last; idx++) {
            result = (TimeSegment) segments.get(idx);
            if (result.start != result.end) break;
        }

        return result;
    }

    /**
     * Same search backwards; null only for a negative offsetIdx.
     */
    private TimeSegment findPrevChanged(int offsetIdx) {
        TimeSegment result = null;
        for (int idx = offsetIdx; idx >= 0; idx--) {
            result = (TimeSegment) segments.get(idx);
            if (result.start != result.end) break;
        }

        return result;
    }

    private int removeEmpty(int selectedIndex) {
        // Walks backwards so removals do not shift indices still to be visited.
        for (int i = segments.size() - 1; i >= 0; i--) {
            TimeSegment current = (TimeSegment) segments.get(i);
            // >= also drops inverted segments, which the cuts in insertRange can leave.
            if (current.start >= current.end) {
                segments.remove(i);
                // Keeps selectedIndex on the same segment; a removed selection moves to its
                // predecessor, and -1 stays -1.
                if (selectedIndex >= i) selectedIndex--;
            }
        }

        return selectedIndex;
    }

    private int mergeSameMode(int selectedIndex) {
        // Backwards so removals leave unvisited indices intact; the earlier segment takes over the
        // later one's end.
        for (int i = segments.size() - 1; i >= 1; i--) {
            TimeSegment current = (TimeSegment) segments.get(i);
            TimeSegment previous = (TimeSegment) segments.get(i - 1);

            if (current.mode == previous.mode) {
                previous.end = current.end;
                segments.remove(current);
                if (selectedIndex >= i) selectedIndex--;
            }
        }

        return selectedIndex;
    }

    /**
     * Resets the segment to the type's default mode. Always returns -1: a lone segment is left
     * unchanged, and otherwise compacting from -1 keeps -1. A null index throws on unboxing.
     */
    public int setModeAt(Integer index, OutputType outputType) {
        if ((index == 0) && segments.size() == 1) {
            // one segment => ignore
            return -1;
        }

        TimeSegment selectedSegment = (TimeSegment) segments.get(index);
        switch (outputType) {
            case switch_type:
                selectedSegment.mode = 0;
                break;
            case shutters_type:
                selectedSegment.mode = 2;
                break;
            case diming_type:
            case rgb:
            case white:
                selectedSegment.mode = 1;
                break;
        }
        int newIndex = compactSegments(-1);

        return newIndex;
    }

    public int applyRange(TimeSegment selection, int selectionIdx) {
        int newIndex;

        // -1 means the selection is not tied to an existing segment, so it is inserted.
        if (selectionIdx != -1) {
            newIndex = applyAt(selection, selectionIdx);
        } else {
            newIndex = insertRange(selection);
        }

        return newIndex;
    }

    private int applyAt(TimeSegment selection, int selectionIdx) {
        TimeSegment reservationSegment;

        TimeSegment currentSegment = (TimeSegment) segments.get(selectionIdx);

        // apply time buffers
        if (currentSegment.start != selection.start) {
            // Add existing segment before new selection
            reservationSegment = findPrevChanged(selectionIdx - 1);

            // Null only when selectionIdx is 0. A new mode 1 segment then fills from minute 0, and
            // the selection index moves up by one.
            if (reservationSegment != null) {
                reservationSegment.end = selection.start;
            } else {
                reservationSegment = new TimeSegment();
                reservationSegment.mode = 1;
                reservationSegment.start = 0;
                reservationSegment.end = selection.start;
                segments.add(0, reservationSegment);
                selectionIdx++;
            }
        }
        if (currentSegment.end != selection.end) {
            // Add existing segment after new selection
            reservationSegment = findNextChanged(selectionIdx + 1);

            // Null only at the last segment. A new mode 1 segment then fills up to minute 1440.
            if (reservationSegment != null) {
                reservationSegment.start = selection.end;
            } else {
                reservationSegment = new TimeSegment();
                reservationSegment.mode = 1;
                reservationSegment.start = selection.end;
                reservationSegment.end = 24 * 60;
                segments.add(segments.size(), reservationSegment);
            }
        }

        // Extend current segment to match the selection
        currentSegment.start = selection.start;
        currentSegment.end = selection.end;
        // Apply settings
        currentSegment.mode = selection.mode;
        // Collapse segments in the range of selection, in order to get rid of them when compacting
        // (Later processing shifts changed period's start/end automatically, but is not able to
        // handle fully inside periods.)
        TimeSegment segment;
        for (Object e : segments) {
            segment = (TimeSegment) e;
            // Strict comparisons spare the edited segment and segments touching the edges; only
            // segments wholly inside collapse.
            if (segment.start > selection.start && segment.end < selection.end) {
                segment.start = segment.end;
            }
        }

        // Clean up
        selectionIdx = compactSegments(selectionIdx);
        // Fixes the segments before the selection, then those after. Both passes compare against
        // the times the first compaction committed.
        propagateShift(true, selectionIdx);
        propagateShift(false, selectionIdx);
        selectionIdx = compactSegments(selectionIdx); // some segments should be collapsed because of changed ranges

        return selectionIdx;
    }

    /**
     * The first segment ending after the selection start is split around the selection if it also
     * ends after the selection end. Otherwise it is cut at the start, and the following segments
     * are collapsed. Always returns -1.
     */
    private int insertRange(TimeSegment newSelection) {
        int newIndex;
        TimeSegment segment;
        TimeSegment newSegment = null;
        // If no segment ends after the selection start, position stays Integer.MAX_VALUE and the
        // add below throws.
        int position = Integer.MAX_VALUE;
        int newPosition = 0;
        int idx = 0;
        for (Object e : segments) {
            segment = (TimeSegment) e;
            if (segment.end > newSelection.start) {
                position = idx + 1;
                if (segment.end > newSelection.end) {
                    // split
                    newPosition = position + 1;
                    newSegment = new TimeSegment();
                    newSegment.start = newSelection.end;
                    newSegment.end = segment.end;
                    newSegment.mode = segment.mode;
                    segment.end = newSelection.start;
                    break;
                }
                // cut current segment before the range
                segment.end = newSelection.start;
                if (segment.start > newSelection.start) {
                    segment.start = segment.end;
                }
            }
            idx++;
        }
        // Inserted just after the last segment touched, so collapsed segments lie before it and
        // compaction drops them.
        segments.add(position, newSelection);
        if (newSegment != null) {
            segments.add(newPosition, newSegment);
        }

        // Clean up
        newIndex = -1;
        newIndex = compactSegments(newIndex);

        return newIndex;
    }
}
