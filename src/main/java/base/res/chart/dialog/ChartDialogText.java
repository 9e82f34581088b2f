package base.res.chart.dialog;

/**
 * Message keys of the chart dialogs. The position dialog uses entries 2 to 4 for its options:
 * a new sheet with a name, an existing sheet, and a cell range.
 */
public class ChartDialogText {

    public static final String[] labels = {
        "chart.dialog.title", "chart.dialog.position", "chart.dialog.position.newSheet",
        "chart.dialog.position.sheet", "chart.dialog.position.range"
    };

    private ChartDialogText() {
    }
}
