package emo.chart.dialog.wizard;

import app.core.text.model.TextDocument;

/**
 * Stand-in for the chart renderer, which this program lacks: the sheet name field class keeps the
 * data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class SheetNameField {
    private TextDocument textDocument;
    private String text;
    private String name;

    public SheetNameField(String a0, int a1, int a2) {
        this.name = a0;
    }


    public TextDocument getTextDocument() {
        return textDocument;
    }

    public void selectAll() {
    }

    public void requestFocus() {
    }

    public String getText() {
        return text;
    }

    public void added(Object value1, int n1, int n2, Object value2, int n3, ChartPositionDialog chartPositionDialog) {
    }
}
