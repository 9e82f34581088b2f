package app.model.node.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * The nodes pasted items are written into.
 */
public class NodeTree {

    private final List<Object> nodes = new ArrayList<>();

    public void add(Object node) { nodes.add(node); }
    public List<Object> getNodes() { return nodes; }
    public int size() { return nodes.size(); }
}
