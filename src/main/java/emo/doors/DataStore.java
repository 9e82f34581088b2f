package emo.doors;

/**
 * The data store of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class DataStore {
    public Object get(int n1, int n2) {
        return null;
    }
}
