package doors.persist;

import app.io.RecordReader;
import app.model.sheet.Workbook;
import app.persist.DataStream;
import emo.doors.CellData;

/**
 * Properties of an external data range: its name, what is saved with it, how and when it is
 * refreshed and how new rows are laid out. The properties dialog reads and writes these values;
 * the workbook keeps them in a slot of the range's record.
 */
public class DisplaySettings implements Cloneable {

    /** Bits of the flag word, in the order the dialog lists the options. */
    static final int SAVE_QUERY = 1;
    static final int SAVE_PASSWORD = 1 << 1;
    static final int BACKGROUND_REFRESH = 1 << 2;
    static final int REFRESH_PERIODICALLY = 1 << 3;
    static final int REFRESH_ON_OPEN = 1 << 4;
    static final int DELETE_BEFORE_SAVE = 1 << 5;
    static final int INCLUDE_FIELD_NAMES = 1 << 6;
    static final int KEEP_SORT = 1 << 7;
    static final int INCLUDE_ROW_NUMBERS = 1 << 8;
    static final int KEEP_FORMAT = 1 << 9;
    static final int ADJUST_WIDTH = 1 << 10;
    static final int REFRESH_ENABLED = 1 << 11;
    static final int FILTER_ENABLED = 1 << 12;

    private String name;
    private int flags;
    private int refreshMinutes;
    private int dataOption;
    /** Slot of the stored values; 0 until save has stored them. */
    private int slot;

    /**
     * New settings: the query is saved, field names, sort and cell format are kept, column widths
     * are adjusted, refresh and filtering are on, the period is 60 minutes and new data inserts
     * cells (option 1).
     */
    public DisplaySettings() {
        this.flags = SAVE_QUERY | INCLUDE_FIELD_NAMES | KEEP_SORT | KEEP_FORMAT | ADJUST_WIDTH
                | REFRESH_ENABLED | FILTER_ENABLED;
        this.refreshMinutes = 60;
        this.dataOption = 1;
    }

    /**
     * Restores the settings stored in the given slot: [0] name, [1] flags, [2] minutes,
     * [3] data option.
     */
    public DisplaySettings(CellData cellData, int slot) {
        this();
        this.slot = slot;
        Object[] values = cellData.getSlot(slot);
        if (values != null) {
            fromArray(values);
        }
    }

    void fromArray(Object[] values) {
        this.name = (String) values[0];
        this.flags = ((Integer) values[1]).intValue();
        this.refreshMinutes = ((Integer) values[2]).intValue();
        this.dataOption = ((Integer) values[3]).intValue();
    }

    Object[] toArray() {
        return new Object[] { name, flags, refreshMinutes, dataOption };
    }

    /**
     * Stores the settings in record r of the workbook and returns their slot. A second save
     * overwrites the same slot.
     */
    public int save(Workbook workbook, int r) {
        Object[] values = toArray();
        if (slot > 0) {
            for (int i = 0; i < values.length; i++) {
                workbook.setSlotObject(r, slot, i, values[i]);
            }
        } else {
            slot = workbook.addSlot(r, values);
        }
        return slot;
    }

    /**
     * Removes the stored slot; does nothing when the settings were never saved.
     */
    public void release(CellData cellData) {
        if (slot > 0) {
            cellData.removeSlot(slot);
            slot = 0;
        }
    }

    /**
     * Writes the name (length and chars), flags, minutes and data option as ints; readFrom reads
     * them back in this order.
     */
    public void writeTo(DataStream stream) {
        String text = name == null ? "" : name;
        stream.writeInt(name == null ? -1 : text.length());
        for (int i = 0; i < text.length(); i++) {
            stream.writeInt(text.charAt(i));
        }
        stream.writeInt(flags);
        stream.writeInt(refreshMinutes);
        stream.writeInt(dataOption);
    }

    public DisplaySettings readFrom(RecordReader stream) {
        int length = stream.readInt();
        if (length < 0) {
            name = null;
        } else {
            StringBuilder text = new StringBuilder(length);
            for (int i = 0; i < length; i++) {
                text.append((char) stream.readInt());
            }
            name = text.toString();
        }
        flags = stream.readInt();
        refreshMinutes = stream.readInt();
        dataOption = stream.readInt();
        return this;
    }

    /**
     * The copy is not stored yet: it gets its own slot when saved.
     */
    @Override
    public Object clone() {
        try {
            DisplaySettings copy = (DisplaySettings) super.clone();
            copy.slot = 0;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    private boolean is(int bit) {
        return (flags & bit) != 0;
    }

    private void set(int bit, boolean on) {
        flags = on ? flags | bit : flags & ~bit;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The label is the range's name. */
    public void setLabel(String label) {
        this.name = label;
    }

    public int getRefreshMinutes() {
        return refreshMinutes;
    }

    public void setRefreshMinutes(int minutes) {
        this.refreshMinutes = minutes;
    }

    /** 1 inserts cells for new data, 2 inserts whole rows, 3 overwrites existing cells. */
    public int getDataOption() {
        return dataOption;
    }

    public void setDataOption(int option) {
        this.dataOption = option;
    }

    public boolean isSaveQuery() {
        return is(SAVE_QUERY);
    }

    public void setSaveQuery(boolean b) {
        set(SAVE_QUERY, b);
    }

    public boolean isSavePassword() {
        return is(SAVE_PASSWORD);
    }

    public void setSavePassword(boolean b) {
        set(SAVE_PASSWORD, b);
    }

    public boolean isBackgroundRefresh() {
        return is(BACKGROUND_REFRESH);
    }

    public void setBackgroundRefresh(boolean b) {
        set(BACKGROUND_REFRESH, b);
    }

    public boolean isRefreshPeriodically() {
        return is(REFRESH_PERIODICALLY);
    }

    public void setRefreshPeriodically(boolean b) {
        set(REFRESH_PERIODICALLY, b);
    }

    public boolean isRefreshOnOpen() {
        return is(REFRESH_ON_OPEN);
    }

    public void setRefreshOnOpen(boolean b) {
        set(REFRESH_ON_OPEN, b);
    }

    public boolean isDeleteBeforeSave() {
        return is(DELETE_BEFORE_SAVE);
    }

    public void setDeleteBeforeSave(boolean b) {
        set(DELETE_BEFORE_SAVE, b);
    }

    public boolean isIncludeFieldNames() {
        return is(INCLUDE_FIELD_NAMES);
    }

    public void setIncludeFieldNames(boolean b) {
        set(INCLUDE_FIELD_NAMES, b);
    }

    public boolean isKeepSort() {
        return is(KEEP_SORT);
    }

    public void setKeepSort(boolean b) {
        set(KEEP_SORT, b);
    }

    public boolean isIncludeRowNumbers() {
        return is(INCLUDE_ROW_NUMBERS);
    }

    public void setIncludeRowNumbers(boolean b) {
        set(INCLUDE_ROW_NUMBERS, b);
    }

    public boolean isKeepFormat() {
        return is(KEEP_FORMAT);
    }

    public void setKeepFormat(boolean b) {
        set(KEEP_FORMAT, b);
    }

    public boolean isAdjustWidth() {
        return is(ADJUST_WIDTH);
    }

    public void setAdjustWidth(boolean b) {
        set(ADJUST_WIDTH, b);
    }

    public boolean isRefreshEnabled() {
        return is(REFRESH_ENABLED);
    }

    public void setRefreshEnabled(boolean b) {
        set(REFRESH_ENABLED, b);
    }

    public boolean isFilterEnabled() {
        return is(FILTER_ENABLED);
    }

    public void setFilterEnabled(boolean b) {
        set(FILTER_ENABLED, b);
    }
}
