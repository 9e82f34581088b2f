package office.graph.shape;

import app.object.group.ObjectGroup;

/**
 * A basic chart-like graphic that is cloned as a chart object when pasted from another program.
 */
public class BasicShape extends ObjectGroup {

    public BasicShape() {
    }
}
