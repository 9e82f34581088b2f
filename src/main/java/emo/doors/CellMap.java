package emo.doors;

/**
 * The class type of CellMap.
 */
public class CellMap {
    public void put(int n, Object value) {
    }
}
