package emo.doors;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The record store of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class RecordStore {
    private Object document;
    private final Map<Object, Object[]> recordValuesByKey = new HashMap<>();
    private final Map<Object, Object[]> recordByKey = new HashMap<>();

    public void setField(int n1, int n2, Object value) {
    }

    public void removeRecord(int n) {
    }

    public int addRecord(Object[] objects) {
        return 0;
    }

    public Object[] getRecordValues(int n) {
        return recordValuesByKey.get(Arrays.asList((Object) n));
    }

    public Object[] getRecord(int n) {
        return recordByKey.get(Arrays.asList((Object) n));
    }

    public DocumentModel getDocument() {
        return (DocumentModel) document;
    }

    /** Records the answer {@link #getRecordValues} gives for these arguments. */
    public void putRecordValues(int n, Object[] objects) {
        recordValuesByKey.put(Arrays.asList((Object) n), objects);
    }

    /** Records the answer {@link #getRecord} gives for these arguments. */
    public void putRecord(int n, Object[] objects) {
        recordByKey.put(Arrays.asList((Object) n), objects);
    }
}
