package emo.chart.control;

import java.awt.Rectangle;

/**
 * Stand-in for the chart renderer, which this program lacks: the chart layout class keeps the
 * data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class ChartLayout {
    private Rectangle plotArea = new Rectangle();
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
