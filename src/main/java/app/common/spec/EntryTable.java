package app.common.spec;

/**
 * Entry table.
 */
public class EntryTable {

    public Object lookup(String text) {
        return null;
    }
}
