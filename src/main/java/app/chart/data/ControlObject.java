package app.chart.data;

/**
 * Control object.
 */
public class ControlObject {


}
