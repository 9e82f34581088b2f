package app.object.draw;

import emo.interfaces.graphics.ISolidObject;
import app.shape.layout.ChildLayout;

/**
 * Lays out the boxes of an organization chart.
 */
public class OrgChartLayout {

    private OrgChartLayout() {
    }

    /** Puts the child boxes in one row under the chart's top. */
    public static void layoutChildren(Object view, ISolidObject chart, ISolidObject[] children) {
        ChildLayout.layout(view, chart, children);
    }
}
