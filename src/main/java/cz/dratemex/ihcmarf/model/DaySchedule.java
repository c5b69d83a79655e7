/*
 * Keeps one day as an ordered list of ModeStep slots measured in minutes from 0 to 1440, each with
 * a mode, a start, an end and last-committed originalStart and originalEnd. placeSlot either
 * inserts a new slot or moves an existing slot's edges. It then adjusts neighbouring edges and
 * runs compactAt, which merges equal-mode neighbours, drops empty slots and commits the times.
 * propagateShift compares current times with the committed ones, so commitTimes must have run
 * after the previous edit.
 */
package cz.dratemex.ihcmarf.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class DaySchedule implements Serializable {

	public String name;
	/**
	 * Slots are meant to tile the day back to back, and the indices that the editing methods
	 * return point into this list.
	 */
	public ArrayList<ModeStep> slots;

	public DaySchedule(String name) {
		this.name = name;
		this.slots = new ArrayList<ModeStep>();
		// one slot covering the whole day (1440 minutes)
		this.slots.add(new ModeStep(1, 1440));
	}

	/**
	 * Leaves name and slots null, so slots must be assigned before any other method is called.
	 */
	public DaySchedule() {
	}

	/**
	 * Lays the slots end to end from minute 0 using each slot's duration. For example, durations
	 * 360 and 1080 give 0–360 and 360–1440, with the original times set to match.
	 */
	public void recalculateTimes() {
		int end = 0;
		for(Iterator localIterator = this.slots.iterator(); localIterator.hasNext();) {
			ModeStep st = (ModeStep)localIterator.next();
			st.originalStart = (st.start = end);
			end = st.originalEnd = st.end = end + st.duration;
		}
	}

	public int compactAt(int index) {
		// Merging first fuses equal-mode neighbours, removing empty slots follows, and merging
		// again joins neighbours that the removal brought together. Each step shifts the index so
		// it still points at the same slot, and -1 passes through unchanged.
		index = mergeAdjacentSlots(removeEmptySlots(mergeAdjacentSlots(index)));
		commitTimes();
		return index;
	}

	/**
	 * Ripples the edited slot's edges outward. Going backward, each earlier non-empty slot's end
	 * is pulled to the following slot's start; going forward, each later slot's start is pulled to
	 * the preceding slot's end. Both are clamped so that no length goes negative.
	 */
	public void propagateShift(boolean backward, int index) {
		ModeStep current = (ModeStep)this.slots.get(index);
		if (backward) {
			while (index >= 1) {
				ModeStep currentEnd = (ModeStep)this.slots.get(index);
				ModeStep prev = previousNonEmpty(index - 1);
				if (currentEnd.end == currentEnd.start) {
					// A zero-length slot is skipped unless the slot before it has grown past its
					// committed end, in which case it is pinned to the edited slot's start.
					if (prev.end > prev.originalEnd)
						currentEnd.end = current.start;
					else {
						index--;
						continue;
					}
				}
				prev.end = currentEnd.start;
				if (prev.end < prev.start)
					prev.end = prev.start;
				index--;
			}
		} else {
			int count = this.slots.size();
			while (index < count - 1) {
				ModeStep currentStart = (ModeStep)this.slots.get(index);
				ModeStep next = nextNonEmpty(index + 1);
				if (currentStart.end == currentStart.start) {
					if (next.start < next.originalStart)
						currentStart.start = current.end;
					else {
						index++;
						continue;
					}
				}
				next.start = currentStart.end;
				if (next.start > next.end)
					next.start = next.end;
				index++;
			}
		}
	}

	public void commitTimes() {
		for(Iterator localIterator = this.slots.iterator(); localIterator.hasNext();) {
			ModeStep st = (ModeStep)localIterator.next();
			st.originalStart = st.start;
			st.originalEnd = st.end;
		}
	}

	/**
	 * Returns the first non-empty slot at or after index, or else the last slot checked. It
	 * returns null only when index is already past the end, which is why placeSlotAt adds filler
	 * slots only at the list ends.
	 */
	private ModeStep nextNonEmpty(int index) {
		int count = this.slots.size();
		ModeStep st = null;
		for (; index < count; index++) {
			st = (ModeStep)this.slots.get(index);
			if (st.start != st.end)
				break;
		}
		return st;
	}

	private ModeStep previousNonEmpty(int index) {
		ModeStep st = null;
		for (; index >= 0; index--) {
			st = (ModeStep)this.slots.get(index);
			if (st.start != st.end)
				break;
		}
		return st;
	}

	/**
	 * Walks backward so that removals don't shift entries not yet visited. Removing a slot at or
	 * before index moves index down by one.
	 */
	private int removeEmptySlots(int index) {
		for(int i = this.slots.size() - 1; i >= 0; i--) {
			ModeStep st = (ModeStep)this.slots.get(i);
			if (st.start >= st.end) {
				this.slots.remove(i);
				if (index >= i)
					index--;
			}
		}
		return index;
	}

	/**
	 * Folds slot i into slot i-1 when their modes match. Walking backward lets a run such as A, A,
	 * A collapse into its first slot.
	 */
	private int mergeAdjacentSlots(int index) {
		for(int i = this.slots.size() - 1; i >= 1; i--) {
			ModeStep st = (ModeStep)this.slots.get(i);
			ModeStep prev = (ModeStep)this.slots.get(i - 1);
			if (st.mode == prev.mode) {
				prev.end = st.end;
				this.slots.remove(st);
				if (index >= i)
					index--;
			}
		}
		return index;
	}

	/**
	 * Setting mode 1 lets the slot merge into mode-1 neighbours. Both paths return -1, because
	 * compactAt(-1) keeps -1.
	 */
	public int clearSegment(Integer index) {
		if (index == 0 && this.slots.size() == 1)
			index = -1;
		else {
			((ModeStep)this.slots.get(index)).mode = 1;
			index = compactAt(-1);
		}
		return index;
	}

	public int placeSlot(ModeStep editedSlot, int dirtyIndex) {
		// A dirtyIndex of -1 means the slot is new; any other value is the position of the slot
		// being edited.
		return dirtyIndex == -1 ? insertSlot(editedSlot) : placeSlotAt(editedSlot, dirtyIndex);
	}

	private int placeSlotAt(ModeStep editedSlot, int index) {
		ModeStep oldSlot = (ModeStep)this.slots.get(index);
		ModeStep st;
		// When the start moves, the previous slot's end follows it. At index 0 there is no
		// previous slot, so a mode-1 filler from minute 0 is prepended and index shifts by one.
		if (oldSlot.start != editedSlot.start) {
			st = previousNonEmpty(index - 1);
			if (st != null)
				st.end = editedSlot.start;
			else {
				st = new ModeStep();
				st.mode = 1;
				st.start = 0;
				st.end = editedSlot.start;
				this.slots.add(0, st);
				index++;
			}
		}
		// Likewise, when the last slot's end moves, a mode-1 filler running to 1440 is appended.
		if (oldSlot.end != editedSlot.end) {
			st = nextNonEmpty(index + 1);
			if (st != null)
				st.start = editedSlot.end;
			else {
				st = new ModeStep();
				st.mode = 1;
				st.start = editedSlot.end;
				st.end = 1440;
				this.slots.add(this.slots.size(), st);
			}
		}
		oldSlot.start = editedSlot.start;
		oldSlot.end = editedSlot.end;
		oldSlot.mode = editedSlot.mode;
		// slots fully covered by the edited one become empty
		for(Iterator localIterator = this.slots.iterator(); localIterator.hasNext();) {
			st = (ModeStep)localIterator.next();
			if ((st.start > editedSlot.start) && (st.end < editedSlot.end))
				st.start = st.end;
		}
		// Compacting first keeps the index valid for the two ripples. The final compaction removes
		// slots that the ripples emptied and commits the times.
		index = compactAt(index);
		propagateShift(true, index);
		propagateShift(false, index);
		return compactAt(index);
	}

	/**
	 * For example, inserting 600–720 into a single slot 0–1440 cuts it to 0–600, places the new
	 * slot at index 1 and adds the remainder 720–1440 at index 2. If no slot ends after the new
	 * start, insertIndex stays Integer.MAX_VALUE and the add throws IndexOutOfBoundsException.
	 */
	private int insertSlot(ModeStep st) {
		int index = 0;
		int insertIndex = Integer.MAX_VALUE;
		ModeStep remainderSlot = null;
		int remainderIndex = 0;
		for(Iterator it = this.slots.iterator(); it.hasNext();) {
			ModeStep chopSlot = (ModeStep)it.next();
			if (chopSlot.end > st.start) {
				insertIndex = index + 1;
				if (chopSlot.end > st.end) {
					// the new slot lies inside this one: split off the part after it
					remainderSlot = new ModeStep();
					remainderSlot.start = st.end;
					remainderSlot.end = chopSlot.end;
					remainderSlot.mode = chopSlot.mode;
					remainderIndex = insertIndex + 1;
					if (remainderSlot.duration == 0)
						remainderSlot.duration = (remainderSlot.end - remainderSlot.start);
					chopSlot.end = st.start;
					if (chopSlot.duration != chopSlot.end - chopSlot.start)
						chopSlot.duration = (chopSlot.end - chopSlot.start);
					break;
				}
				chopSlot.end = st.start;
				if (chopSlot.start > st.start)
					chopSlot.start = chopSlot.end;
			}
			index++;
		}
		this.slots.add(insertIndex, st);
		if (remainderSlot != null)
			this.slots.add(remainderIndex, remainderSlot);
		// The insertion therefore reports -1, not the new slot's position.
		return compactAt(-1);
	}

}
