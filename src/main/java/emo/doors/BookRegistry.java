package emo.doors;

import java.util.Vector;

/**
 * The class type of BookRegistry.
 */
public class BookRegistry {
    private Vector entries = new Vector();

    public Vector getEntries() {
        return entries;
    }

    public Object getEntry(String text) {
        return null;
    }
}
