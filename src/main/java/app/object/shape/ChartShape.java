package app.object.shape;

import app.object.group.ObjectGroup;

/**
 * A chart drawn as a shape on a sheet.
 */
public class ChartShape extends ObjectGroup {

    public ChartShape() {
    }
}
