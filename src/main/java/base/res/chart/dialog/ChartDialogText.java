package base.res.chart.dialog;

/**
 * Texts of the chart dialogs. The position dialog uses entries 2 to 4 for its options:
 * a new sheet with a name, an existing sheet, and a cell range.
 */
public class ChartDialogText {

    public static final String[] labels = {
        "\u56fe\u8868\u4f4d\u7f6e", "\u653e\u7f6e\u56fe\u8868\u7684\u4f4d\u7f6e:", "\u65b0\u5de5\u4f5c\u8868(S):",
        "\u5bf9\u8c61\u4f4d\u4e8e(O):", "\u5355\u5143\u683c(C):"
    };

    private ChartDialogText() {
    }
}
