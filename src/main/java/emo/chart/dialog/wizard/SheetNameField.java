package emo.chart.dialog.wizard;

import app.core.text.model.TextDocument;

/**
 * The class type of SheetNameField.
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
}
