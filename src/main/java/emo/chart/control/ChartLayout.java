package emo.chart.control;

import java.awt.Rectangle;

/**
 * The class type of ChartLayout.
 */
public class ChartLayout {
    private Rectangle plotArea;
    private int plotLeft;
    private int plotTop;
    private Object plotScale;
    private int offsetX;
    private int offsetY;

    public Rectangle getPlotArea() {
        return plotArea;
    }

    public int getPlotLeft() {
        return plotLeft;
    }

    public int getPlotTop() {
        return plotTop;
    }

    public Object getPlotScale() {
        return plotScale;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }
}
