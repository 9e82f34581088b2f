package app.sheet.core;

import javax.swing.JTextField;
import app.chart.dialog.ChartFormatDialog;
import javax.swing.JPanel;

/**
 * FormatPanel of the sheet (app.sheet.core).
 */
public class FormatPanel extends JPanel {
    private int formatType;
    private boolean linkedToSource;
    private JTextField codeField = new JTextField();
    private int formatIndex;
    private String formatCode;
    private ChartFormatDialog host;

    public int getFormatType() {
        return formatType;
    }

    public boolean isLinkedToSource() {
        return linkedToSource;
    }

    public void setHost(ChartFormatDialog p0) {
        this.host = p0;
    }

    public JTextField getCodeField() {
        return codeField;
    }

    public int getFormatIndex() {
        return formatIndex;
    }

    public String getFormatCode() {
        return formatCode;
    }

    public void applyChanges() {
    }
}
