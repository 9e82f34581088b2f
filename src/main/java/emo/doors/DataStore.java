package emo.doors;

/**
 * The class type of DataStore.
 */
public class DataStore {
    public Object get(int n1, int n2) {
        return null;
    }
}
