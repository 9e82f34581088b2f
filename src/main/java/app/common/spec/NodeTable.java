package app.common.spec;

/**
 * A table of nodes (shape definitions) with the registry of its named entries.
 */
public class NodeTable {

    /** The registry of the table: its entry table, if it has one. */
    public static final class Registry {
        private EntryTable entries;

        public EntryTable getEntries() {
            return entries;
        }

        public void setEntries(EntryTable entries) {
            this.entries = entries;
        }
    }

    private final Registry registry = new Registry();

    public Registry getRegistry() {
        return registry;
    }
}
