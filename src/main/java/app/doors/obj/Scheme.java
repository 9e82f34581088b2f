package app.doors.obj;

import app.model.sheet.Workbook;

import java.util.Vector;

/**
 * A scenario of a sheet (What-If analysis): its id and name, a note, whether it is locked or
 * filtered out, and the changing cells with their values ({@link CellEntry} each).
 */
public class Scheme {

    private final Workbook book;
    private final int index;
    private final int id;
    private String name;
    private String note;
    private boolean locked;
    private boolean filtered;
    private Vector cells = new Vector();

    /**
     * The scenarios kept for each book, by sheet index and id: a Scheme made again for a kept
     * scenario (SchemeManagerDialog lists a sheet's scenarios by their ids) shares its name, note,
     * flags and cells.
     */
    private static final java.util.Map<Workbook, java.util.Map<Long, Scheme>> KEPT = new java.util.WeakHashMap<>();

    /** The scenario {@code id} of sheet {@code sheetIndex} of the book. */
    public Scheme(Workbook book, int sheetIndex, int id) {
        this.book = book;
        this.index = sheetIndex;
        this.id = id;
        java.util.Map<Long, Scheme> kept = book == null ? null : KEPT.get(book);
        Scheme known = kept == null ? null : kept.get(key(sheetIndex, id));
        if (known != null) {
            name = known.name;
            note = known.note;
            locked = known.locked;
            filtered = known.filtered;
            cells = known.cells;
        }
    }

    private static long key(int sheetIndex, int id) {
        return ((long) sheetIndex << 32) | (id & 0xffffffffL);
    }

    /** Keeps the scenario with its book, so that it is found again by its sheet and id. */
    public void keep() {
        if (book != null) {
            Scheme copy = new Scheme(null, index, id);
            copy.name = name;
            copy.note = note;
            copy.locked = locked;
            copy.filtered = filtered;
            copy.cells = cells;
            KEPT.computeIfAbsent(book, b -> new java.util.HashMap<>()).put(key(index, id), copy);
        }
    }

    public Workbook getBook() {
        return book;
    }

    public int getId() {
        return id;
    }

    /** The scenario's index in its sheet's list of scenario ids (SchemeManagerDialog.addSchemeRef): its id. */
    public int getIndex() {
        return id;
    }

    /** Index of the sheet the scenario belongs to. */
    public int getSheetIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        keep();
    }

    /** The name as listed (the id when the scenario has no name). */
    public String getDisplayName() {
        return name != null ? name : String.valueOf(id);
    }

    /**
     * The changing cells as absolute references joined by commas: $B$2 with refStyle 0, R2C2
     * with refStyle 1 (R1C1 references).
     */
    public String getDisplayName(int refStyle) {
        StringBuilder sb = new StringBuilder();
        for (Object o : cells) {
            CellEntry e = (CellEntry) o;
            if (sb.length() > 0) {
                sb.append(',');
            }
            if (refStyle == 1) {
                sb.append('R').append(e.getRow() + 1).append('C').append(e.getCol() + 1);
            } else {
                StringBuilder letters = new StringBuilder();
                for (int c = e.getCol() + 1; c > 0; c = (c - 1) / 26) {
                    letters.insert(0, (char) ('A' + (c - 1) % 26));
                }
                sb.append('$').append(letters).append('$').append(e.getRow() + 1);
            }
        }
        return sb.toString();
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
        keep();
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        keep();
    }

    public boolean isFiltered() {
        return filtered;
    }

    public void setFiltered(boolean filtered) {
        this.filtered = filtered;
        keep();
    }

    /** The changing cells and their values. */
    public Vector getCells() {
        return cells;
    }

    public void addCell(int row, int col, Object value) {
        cells.add(new CellEntry(row, col, value));
    }

    /** Drops the cells (the scenario is removed). */
    public void release() {
        cells = new Vector();
        java.util.Map<Long, Scheme> kept = book == null ? null : KEPT.get(book);
        if (kept != null) {
            kept.remove(key(index, id));
        }
    }
}
