package emo.chart.control;

import app.model.sheet.ActiveEditor;

/**
 * Stand-in for the chart renderer, which this program lacks: the chart editor class keeps the
 * data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class ChartEditor extends ActiveEditor {
    private ChartControl selectedObject;

    public ChartControl getSelectedObject() {
        return selectedObject;
    }
}
