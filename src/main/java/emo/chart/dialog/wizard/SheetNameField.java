package emo.chart.dialog.wizard;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ERange;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.AbstractDocument;
import javax.swing.text.DocumentFilter;

/**
 * The sheet name box of the chart position dialog: a text field holding a sheet name of at most
 * maxLength characters; its text document tells the dialog of each edit.
 */
public class SheetNameField extends ERange.Editor {
    private static final long serialVersionUID = 1L;

    private final int maxLength;

    public SheetNameField(String name, int width, int maxLength) {
        super(null);
        this.maxLength = maxLength;
        ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offs, String str, AttributeSet a) throws BadLocationException {
                replace(fb, offs, 0, str, a);
            }

            @Override
            public void replace(FilterBypass fb, int offs, int length, String str, AttributeSet a) throws BadLocationException {
                int room = SheetNameField.this.maxLength - (fb.getDocument().getLength() - length);
                if (str != null && str.length() > room) {
                    str = str.substring(0, Math.max(0, room));
                }
                super.replace(fb, offs, length, str, a);
            }
        });
        setText(name);
        setPreferredSize(new Dimension(width, EBeanUtilities.LINE_HEIGHT));
        setSize(width, EBeanUtilities.LINE_HEIGHT);
    }

    public int getMaxLength() {
        return maxLength;
    }

    /** Places the field in the panel at (x, y), after its label when one is given. */
    public SheetNameField added(Container panel, int x, int y, emo.ebeans.ELabel label, int labelWidth, Object owner) {
        EBeanUtilities.placeLabelled(panel, this, x, y, label, labelWidth, getPreferredSize().width);
        return this;
    }
}
