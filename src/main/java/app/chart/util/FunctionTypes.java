package app.chart.util;

/**
 * Function types.
 */
public class FunctionTypes {

    public String[] getNames(String text) {
        return null;
    }

    public String[] getList(String text) {
        return null;
    }
}
