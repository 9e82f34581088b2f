package emo.doors;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The record store of the spreadsheet: records of fields by id (validation ranges and their rules).
 */
public class RecordStore {
    private Object document;
    /** The records by id; ids start at 1 (0 means "not stored" to DataValidation and ValidationRange). */
    private final Map<Integer, Object[]> records = new HashMap<>();
    private int lastId;

    /** Sets field {@code field} of record {@code id} (the record grows to hold it). */
    public void setField(int id, int field, Object value) {
        Object[] record = records.get(id);
        if (record == null || field < 0) {
            return;
        }
        if (field >= record.length) {
            record = Arrays.copyOf(record, field + 1);
            records.put(id, record);
        }
        record[field] = value;
    }

    public void removeRecord(int n) {
        records.remove(n);
    }

    /** Stores a copy of the values as a new record and returns its id. */
    public int addRecord(Object[] objects) {
        records.put(++lastId, objects == null ? new Object[0] : objects.clone());
        return lastId;
    }

    public Object[] getRecordValues(int n) {
        return records.get(n);
    }

    public Object[] getRecord(int n) {
        return records.get(n);
    }

    public DocumentModel getDocument() {
        return (DocumentModel) document;
    }

}
