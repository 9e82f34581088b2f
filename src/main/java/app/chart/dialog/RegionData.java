package app.chart.dialog;

/**
 * The data range of a chart as the chart dialogs edit it.
 */
public interface RegionData {

    /** The range as text (for example "Sheet1!$A$1:$C$5"). */
    default String getRangeText() {
        return "";
    }
}
