package emo.doors;

/**
 * The class type of RecordStore.
 */
public class RecordStore {
    private Object document;

    public void setField(int n1, int n2, Object value) {
    }

    public void removeRecord(int n) {
    }

    public int addRecord(Object[] objects) {
        return 0;
    }

    public Object[] getRecordValues(int n) {
        return null;
    }

    public Object[] getRecord(int n) {
        return null;
    }

    public Object getDocument() {
        return document;
    }
}
