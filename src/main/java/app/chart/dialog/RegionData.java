package app.chart.dialog;

import javax.swing.JPanel;

/**
 * The alignment page of the chart format dialog, over the settings of the part being
 * formatted.
 * <p>
 * Stand-in for the chart renderer's alignment page: the page keeps the dialog, the settings and
 * the text of the data range.
 */
public class RegionData extends JPanel {

    private static final long serialVersionUID = 1L;

    private final ChartFormatDialog dialog;
    private final FillTask settings;
    private String rangeText = "";

    public RegionData(ChartFormatDialog dialog, FillTask settings) {
        this.dialog = dialog;
        this.settings = settings;
    }

    public ChartFormatDialog getDialog() {
        return dialog;
    }

    public FillTask getSettings() {
        return settings;
    }

    /** The range as text (for example "Sheet1!$A$1:$C$5"). */
    public String getRangeText() {
        return rangeText;
    }

    public void setRangeText(String rangeText) {
        this.rangeText = rangeText == null ? "" : rangeText;
    }
}
