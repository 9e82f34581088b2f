package emo.chart.control;

import app.model.sheet.ActiveEditor;

/**
 * The class type of ChartEditor.
 */
public class ChartEditor extends ActiveEditor {
    private ChartControl selectedObject;

    public ChartControl getSelectedObject() {
        return selectedObject;
    }
}
