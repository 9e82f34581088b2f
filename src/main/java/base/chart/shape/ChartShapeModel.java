package base.chart.shape;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shapes drawn on a chart, grouped by the sheet they belong to.
 */
public class ChartShapeModel extends emo.interfaces.graphics.ShapeModel {

    private final Map<Object, List<Object>> shapesBySheet = new IdentityHashMap<Object, List<Object>>();

    public void addObject(Object sheet, Object shape) {
        List<Object> shapes = shapesBySheet.get(sheet);
        if (shapes == null) {
            shapes = new ArrayList<Object>();
            shapesBySheet.put(sheet, shapes);
        }
        shapes.add(shape);
    }

    public List<Object> getObjects(Object sheet) {
        List<Object> shapes = shapesBySheet.get(sheet);
        return shapes == null ? new ArrayList<Object>() : new ArrayList<Object>(shapes);
    }

    /** Removes all shapes of the given sheet; returns how many were removed. */
    public int removeSheetObjects(Object sheet) {
        List<Object> shapes = shapesBySheet.remove(sheet);
        return shapes == null ? 0 : shapes.size();
    }
}
