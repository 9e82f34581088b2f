package app.common.spec;

/**
 * Node table.
 */
public class NodeTable {

    private Object registry;

    public Object getRegistry() {
        return registry;
    }
}
