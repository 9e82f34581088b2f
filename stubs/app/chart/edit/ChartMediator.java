package app.chart.edit;

import app.draw.mediator.MediaAttributes;

/**
 * The shape mediator of a chart being edited in place: its objects are the chart's parts, and a
 * picture dropped on it goes into the chart's first object.
 * <p>
 * Stand-in for the chart renderer: the parts are plain solid objects.
 */
public class ChartMediator extends MediaAttributes {
}
