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
    /** The format the tab starts from and writes back to. */
    private app.style.CellFormat format;
    private Object sampleValue;
    private final javax.swing.JCheckBox linkBox = new javax.swing.JCheckBox("链接到源");
    private final javax.swing.JLabel sampleLabel = new javax.swing.JLabel();
    /** Common codes; a choice puts its code into the code field. */
    private final javax.swing.JComboBox<String> codes = new javax.swing.JComboBox<>(new String[] {"General", "0", "0.00",
            "#,##0", "#,##0.00", "0%", "0.00%", "0.00E+00", "yyyy-mm-dd", "yyyy/m/d", "h:mm:ss", "yyyy-mm-dd h:mm", "@"});

    public FormatPanel() {
    }

    /**
     * The number tab of a format dialog: owner is the dialog, numberSettings the document's number
     * settings, format the type (-1 linked to the source, 11 a custom code) and index to start
     * from, sampleValue the value shown formatted as a sample. sourceLinkable enables the link box
     * and hasSourceFormat tells that the source has a format to link to.
     */
    public FormatPanel(Object owner, Object numberSettings, app.style.CellFormat format, Object sampleValue,
            int sampleType, boolean customCode, boolean preview, boolean sourceLinkable, boolean hasSourceFormat) {
        super(null);
        this.format = format;
        this.sampleValue = sampleValue;
        this.formatType = format == null ? 0 : format.getType();
        this.formatIndex = format == null ? 0 : format.getIndex();
        this.linkedToSource = formatType == -1 && hasSourceFormat;
        this.formatCode = format == null || format.getNumberFormat() == null ? "General" : format.getNumberFormat();
        codeField.setText(formatCode);
        linkBox.setSelected(linkedToSource);
        linkBox.setEnabled(sourceLinkable);
        sampleLabel.setBounds(10, 10, 300, 22);
        codeField.setBounds(10, 40, 300, 22);
        linkBox.setBounds(10, 70, 300, 22);
        add(sampleLabel);
        add(codeField);
        add(linkBox);
        codes.setName("codes");
        codes.setSelectedItem(formatCode);
        codes.setBounds(10, 100, 300, 22);
        add(codes);
        codes.addActionListener(e -> {
            formatIndex = codes.getSelectedIndex();
            codeField.setText((String) codes.getSelectedItem());
        });
        codeField.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            public void insertUpdate(javax.swing.event.DocumentEvent e) {
                codeEdited();
            }

            public void removeUpdate(javax.swing.event.DocumentEvent e) {
                codeEdited();
            }

            public void changedUpdate(javax.swing.event.DocumentEvent e) {
            }
        });
        linkBox.addActionListener(e -> {
            linkedToSource = linkBox.isSelected();
            formatType = linkedToSource ? -1 : 11;
            showSample();
        });
        showSample();
    }

    /** A typed code makes the format a custom one (type 11), no longer linked to the source. */
    private void codeEdited() {
        formatCode = codeField.getText();
        formatType = 11;
        linkedToSource = false;
        linkBox.setSelected(false);
        showSample();
    }

    private void showSample() {
        String text;
        try {
            // a number as a cell of the code shows it (dates too), as TEXT writes it
            text = sampleValue instanceof Number ? app.formula.LookupFunctions.text(sampleValue, formatCode)
                    : app.util.format.NumberFormatter.format(0, sampleValue, formatIndex, formatCode, null, null, 0, false).toText();
        } catch (RuntimeException e) {
            text = String.valueOf(sampleValue);
        }
        sampleLabel.setText("示例: " + text);
    }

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

    /** Writes the chosen type, index and code back to the format the tab started from. */
    public void applyChanges() {
        if (format != null) {
            format.setType(formatType);
            format.setIndex(formatIndex);
            format.setNumberFormat(formatCode);
        }
    }
}
