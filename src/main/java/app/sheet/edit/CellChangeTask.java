/*
 * Records and applies a replacement of cell maps in DoorCache for up to two targets as one
 * undoable change. Each target is a name and an index, with the map before and after the edit.
 * Applying a target drops its old map's ranges from RangeTracker, saves the new map, then
 * registers the new map's ranges. Undo runs the same three steps with old and new swapped, and
 * redo repeats the forward steps. The first target is always range-tracked; the second only when
 * trackRanges is set.
 */
package app.sheet.edit;

import app.sheet.recalc.RangeTracker;

import emo.system.AppContext;

import java.util.HashMap;

/**
 * 编辑单元格变更
 */
class CellChangeTask extends emo.doors.undo.BaseChange {
    AppContext context;
    /**
     * Mark which of the two target slots hold data; apply and undo skip an empty slot, so a
     * one-slot task touches only its own target.
     */
    private boolean hasFirst;
    private boolean hasSecond;
    /**
     * Governs range tracking for the second slot only; the first slot is always tracked.
     */
    private boolean trackRanges;
    private int firstIndex;
    private int secondIndex;
    private String firstName;
    private String secondName;
    private HashMap firstOldMap;
    private HashMap firstNewMap;
    private HashMap secondOldMap;
    private HashMap secondNewMap;

    /**
     * Fills the first slot without touching DoorCache or RangeTracker, so for such a task the maps
     * are written only when redo calls apply.
     */
    CellChangeTask(AppContext context, String name, int index, HashMap oldMap, HashMap newMap) {
        this(context, name, index, oldMap, newMap, true, false);
    }

    /**
     * isFirst picks the slot. Only the second-slot path writes at once; the first-slot path just
     * stores its values, and track is ignored for it.
     */
    CellChangeTask(AppContext context, String name, int index, HashMap oldMap, HashMap newMap, boolean isFirst, boolean track) {
        this.context = context;
        if (isFirst) {
            hasFirst = true;
            firstName = name;
            firstIndex = index;
            firstOldMap = oldMap;
            firstNewMap = newMap;
        } else {
            hasSecond = true;
            trackRanges = track;
            secondName = name;
            secondIndex = index;
            secondOldMap = oldMap;
            secondNewMap = newMap;
            if (trackRanges) {
                RangeTracker.update(context, secondName, secondIndex, secondOldMap, false);
            }
            DoorCache.saveDoorMap(context, secondName, secondIndex, secondNewMap, 0);
            if (trackRanges) {
                RangeTracker.update(context, secondName, secondIndex, secondNewMap, true);
            }
        }
    }

    /**
     * Fills both slots and applies them at once, first slot before second.
     */
    CellChangeTask(AppContext context, String firstName, int firstIndex, HashMap firstOldMap, HashMap firstNewMap,
                   String secondName, int secondIndex, HashMap secondOldMap, HashMap secondNewMap, boolean track) {
        this.context = context;
        hasFirst = true;
        hasSecond = true;
        trackRanges = track;
        this.firstName = firstName;
        this.firstIndex = firstIndex;
        this.secondName = secondName;
        this.secondIndex = secondIndex;
        this.firstOldMap = firstOldMap;
        this.firstNewMap = firstNewMap;
        this.secondOldMap = secondOldMap;
        this.secondNewMap = secondNewMap;
        apply();
    }

    private void apply() {
        if (hasFirst) {
            RangeTracker.update(context, firstName, firstIndex, firstOldMap, false);
            DoorCache.saveDoorMap(context, firstName, firstIndex, firstNewMap, 0);
            RangeTracker.update(context, firstName, firstIndex, firstNewMap, true);
        }
        if (hasSecond) {
            if (trackRanges) {
                RangeTracker.update(context, secondName, secondIndex, secondOldMap, false);
            }
            DoorCache.saveDoorMap(context, secondName, secondIndex, secondNewMap, 0);
            if (trackRanges) {
                RangeTracker.update(context, secondName, secondIndex, secondNewMap, true);
            }
        }
    }

    @Override
    public boolean undo() {
        super.undo();
        if (hasFirst) {
            // Mirror of apply: the new map's ranges are dropped, the old map is saved with the
            // same last argument 0, and the old map's ranges are registered again.
            RangeTracker.update(context, firstName, firstIndex, firstNewMap, false);
            DoorCache.saveDoorMap(context, firstName, firstIndex, firstOldMap, 0);
            RangeTracker.update(context, firstName, firstIndex, firstOldMap, true);
        }
        if (hasSecond) {
            if (trackRanges) {
                RangeTracker.update(context, secondName, secondIndex, secondNewMap, false);
            }
            DoorCache.saveDoorMap(context, secondName, secondIndex, secondOldMap, 0);
            if (trackRanges) {
                RangeTracker.update(context, secondName, secondIndex, secondOldMap, true);
            }
        }
        return true;
    }

    @Override
    public boolean redo() {
        super.redo();
        apply();
        return true;
    }
}
