package app.chart.dialog;

import javax.swing.JPanel;

/**
 * The fill pattern page of the chart format dialog, over the settings of the part being
 * formatted.
 * <p>
 * Stand-in for the chart renderer's pattern chooser: the page keeps the settings and the kind.
 */
public class PatternPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final FillTask settings;
    private final ChartFormatDialog dialog;
    private final int kind;

    public PatternPanel(FillTask settings, ChartFormatDialog dialog, int kind) {
        this.settings = settings;
        this.dialog = dialog;
        this.kind = kind;
    }

    public FillTask getSettings() {
        return settings;
    }

    public ChartFormatDialog getDialog() {
        return dialog;
    }

    public int getKind() {
        return kind;
    }
}
