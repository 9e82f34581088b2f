/*
 * Interns sheet cells, typed cells, cell formats and three-short arrays in four fixed-size static
 * arrays, so that equal values get the same instance instead of a new one. Each lookup scans its
 * array from newest to oldest and appends a new entry on a miss. Once an array is full, its count
 * is halved and passed to IntKeys.compact before appending. A hit in the older part is appended
 * again, so the pools behave as rough recency lists. All pool methods are synchronized on the
 * class, and clearCaches empties every pool at once.
 */
package app.ss.util;

import app.calc.cell.FormulaCell;

import emo.sheet.Cell;
import emo.sheet.TypedCell;
import emo.ss1.style.StyleEntry;

public class ObjectCellPool extends IntKeys {
    /**
     * 128 slots, made on first use; formatCount is the number in use.
     */
    private static b.core.sheet.CellStyle[] formatPool;
    private static int formatCount;
    private static int cellCount;
    /**
     * 256 slots, made on first use; entries 0 to cellCount-1 are live.
     */
    private static b.core.sheet.CellData[] cellPool;
    private static int typedCellCount;
    /**
     * Same layout as cellPool, but only for typed cells.
     */
    private static b.core.sheet.CellData[] typedCellPool;
    private static int tripleCount;
    /**
     * Each entry is {key, high 16 bits, low 16 bits}; 256 slots.
     */
    private static short[][] triplePool;

    public ObjectCellPool() {
        super();
    }

    /**
     * Values that IntKeys.isPoolable rejects get a fresh Cell on each call and are never stored.
     */
    public static synchronized b.core.sheet.CellData cachedCell(Object value) {
        if(!IntKeys.isPoolable(value)) {
            return new Cell(value);
        }

        if(ObjectCellPool.cellPool == null) {
            ObjectCellPool.cellPool = new b.core.sheet.CellData[256];
        }

        boolean isString = value instanceof String;
        b.core.sheet.CellData cell = null;
        int index;
        for(index = ObjectCellPool.cellCount - 1; index >= 0; --index) {
            cell = ObjectCellPool.cellPool[index];
            Object cached = cell.getValue();
            // Strings match by equality, with the cheap hash checked first; every other value
            // matches only by identity, so two equal non-String objects get separate cells.
            if(value == cached || (isString) && (cached instanceof String) && value.hashCode() == cached.hashCode() && cached.equals(value)) {
                break;
            }
        }

        if(index < 0) {
            // For example, with 256 entries cellCount drops to 128 and the new cell goes at index
            // 128.
            if(ObjectCellPool.cellCount >= ObjectCellPool.cellPool.length) {
                // pool full: halve the count before adding
                IntKeys.compact(ObjectCellPool.cellPool, ObjectCellPool.cellCount /= 2);
            }

            ObjectCellPool.cellPool[ObjectCellPool.cellCount++] = new Cell(value);
            return ObjectCellPool.cellPool[ObjectCellPool.cellCount - 1];
        }

        // an old hit is appended again so it survives the next compaction
        if(index < 128 && ObjectCellPool.cellCount >= 128) {
            if(ObjectCellPool.cellCount >= ObjectCellPool.cellPool.length) {
                IntKeys.compact(ObjectCellPool.cellPool, ObjectCellPool.cellCount /= 2);
            }

            ObjectCellPool.cellPool[ObjectCellPool.cellCount++] = cell;
        }

        return cell;
    }

    public static synchronized b.core.sheet.CellData cachedTypedCell(Object value, int type) {
        // Type -1 means untyped, so such values share the untyped pool.
        if(type == -1) {
            return ObjectCellPool.cachedCell(value);
        }

        if(!IntKeys.isPoolable(value)) {
            return new TypedCell(value, type);
        }

        if(ObjectCellPool.typedCellPool == null) {
            ObjectCellPool.typedCellPool = new b.core.sheet.CellData[256];
        }

        boolean isString = value instanceof String;
        b.core.sheet.CellData cell = null;
        int index;
        for(index = ObjectCellPool.typedCellCount - 1; index >= 0; --index) {
            // Only entries of the same type are compared, so one value can sit in the pool once
            // per type.
            if(type == ObjectCellPool.typedCellPool[index].getType()) {
                cell = ObjectCellPool.typedCellPool[index];
                Object cached = cell.getValue();
                if((value == cached) || (isString) && (cached instanceof String) && value.hashCode() == cached.hashCode() && cached.equals(value)) {
                    break;
                }
            }
        }

        if(index < 0) {
            if(ObjectCellPool.typedCellCount >= ObjectCellPool.typedCellPool.length) {
                IntKeys.compact(ObjectCellPool.typedCellPool, ObjectCellPool.typedCellCount /= 2);
            }

            ObjectCellPool.typedCellPool[ObjectCellPool.typedCellCount++] = new TypedCell(value, type);
            return ObjectCellPool.typedCellPool[ObjectCellPool.typedCellCount - 1];
        }

        if(index < 128 && ObjectCellPool.typedCellCount >= 128) {
            if(ObjectCellPool.typedCellCount >= ObjectCellPool.typedCellPool.length) {
                IntKeys.compact(ObjectCellPool.typedCellPool, ObjectCellPool.typedCellCount /= 2);
            }

            ObjectCellPool.typedCellPool[ObjectCellPool.typedCellCount++] = cell;
        }

        return cell;
    }

    /**
     * All four fields must match; align and valign are passed to the new StyleEntry as bytes.
     */
    public static synchronized b.core.sheet.CellStyle cachedFormat(int base, int align, int valign, int shade) {
        if(ObjectCellPool.formatPool == null) {
            ObjectCellPool.formatPool = new b.core.sheet.CellStyle[128];
        }

        b.core.sheet.CellStyle format = null;
        int index;
        for(index = ObjectCellPool.formatCount - 1; index >= 0; --index) {
            format = ObjectCellPool.formatPool[index];
            if((format != null) && format.getBase() == base && (format.getAlign() == align) && (format.getShade() == shade) && (format.getVerticalAlign() == valign)) {
                break;
            }
        }

        if(index < 0) {
            if(ObjectCellPool.formatCount >= ObjectCellPool.formatPool.length) {
                IntKeys.compact(ObjectCellPool.formatPool, ObjectCellPool.formatCount /= 2);
            }

            ObjectCellPool.formatPool[ObjectCellPool.formatCount++] = new StyleEntry(base, ((byte)align), ((byte)valign), shade);
            return ObjectCellPool.formatPool[ObjectCellPool.formatCount - 1];
        }

        // Same refresh rule as the cell pools, scaled to the 128-slot array: the older part lies
        // below 64.
        if(index < 64 && ObjectCellPool.formatCount >= 64) {
            if(ObjectCellPool.formatCount >= ObjectCellPool.formatPool.length) {
                IntKeys.compact(ObjectCellPool.formatPool, ObjectCellPool.formatCount /= 2);
            }

            ObjectCellPool.formatPool[ObjectCellPool.formatCount++] = format;
        }

        return format;
    }

    /**
     * Counts only the two cell pools, not formats or triples.
     */
    public static final int cacheSize() {
        return ObjectCellPool.cellCount + ObjectCellPool.typedCellCount;
    }

    // Keeps the key and the two halves of the packed value as one shared triple.
    public static synchronized short[] cachedShortTriple(int key, int packed) {
        if(ObjectCellPool.triplePool == null) {
            ObjectCellPool.triplePool = new short[256][3];
        }

        int i;
        for(i = ObjectCellPool.tripleCount - 1; i >= 0; --i) {
            short[] triple = ObjectCellPool.triplePool[i];
            if((triple[0] == key) && triple[1] == (((short)(packed >> 16))) && (triple[2] == (((short)packed)))) {
                break;
            }
        }

        // Unlike the other pools, a hit is returned without being appended again.
        if(i >= 0) {
            return ObjectCellPool.triplePool[i];
        }

        if(ObjectCellPool.tripleCount >= ObjectCellPool.triplePool.length) {
            IntKeys.compact(ObjectCellPool.triplePool, ObjectCellPool.tripleCount /= 2);
        }

        ObjectCellPool.triplePool[ObjectCellPool.tripleCount++] = new short[]{((short)key), ((short)(packed >> 16)), ((short)packed)};
        return ObjectCellPool.triplePool[ObjectCellPool.tripleCount - 1];
    }

    /**
     * Sets every count back to 0, so later lookups start from empty pools.
     */
    public static synchronized void clearCaches() {
        IntKeys.clearArray(ObjectCellPool.formatPool);
        ObjectCellPool.formatCount = 0;
        IntKeys.clearArray(ObjectCellPool.cellPool);
        ObjectCellPool.cellCount = 0;
        IntKeys.clearArray(ObjectCellPool.typedCellPool);
        ObjectCellPool.typedCellCount = 0;
        IntKeys.clearArray(ObjectCellPool.triplePool);
        ObjectCellPool.tripleCount = 0;
    }

    /**
     * Null counts as cacheable and kind 2 never does; otherwise the value must be poolable, a
     * formula cell, a formula or a clip item holder.
     */
    public static boolean isCacheable(b.core.sheet.CellData cd) {
        if(cd == null) {
            return true;
        }

        if(cd.getKind() == 2) {
            return false;
        }

        Object value = cd.getValue();
        if((!IntKeys.isPoolable(value)) && (!(value instanceof FormulaCell)) && (!(value instanceof b.core.sheet.Formula)) && (!(value instanceof b.core.clip.ClipItemHolder))) {
            return false;
        }

        return true;
    }

    /** Names other callers use for {@link #cachedCell}, as the sheet's cell type (every pooled cell is one). */
    public static emo.doors.CellData getCachedCell(Object value) {
        return (emo.doors.CellData) cachedCell(value);
    }

    public static emo.doors.CellData obtain(Object value) {
        return (emo.doors.CellData) cachedCell(value);
    }

    /** Names other callers use for {@link #cachedTypedCell}, as the sheet's cell type. */
    public static emo.doors.CellData getCachedTypedCell(Object value, int type) {
        return (emo.doors.CellData) cachedTypedCell(value, type);
    }

    public static emo.doors.CellData create(Object value, int type) {
        return (emo.doors.CellData) cachedTypedCell(value, type);
    }
}
