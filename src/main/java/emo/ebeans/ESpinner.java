package emo.ebeans;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/** A number spinner of the given width with limits; getErrorType reports a value out of range. */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ESpinner extends JSpinner {
    private static final long serialVersionUID = 1L;

    private double min = -Double.MAX_VALUE;
    private double max = Double.MAX_VALUE;
    private boolean check;

    /** A whole-number spinner at value with the step and the width given. */
    public ESpinner(int value, int step, int width) {
        super(new SpinnerNumberModel(Integer.valueOf(value), null, null, Integer.valueOf(step)));
        setPreferredSize(new Dimension(width, EBeanUtilities.LINE_HEIGHT));
        setSize(width, EBeanUtilities.LINE_HEIGHT);
    }

    /** A decimal spinner at value with the step and the width given. */
    public ESpinner(double value, double step, int width) {
        super(new SpinnerNumberModel(Double.valueOf(value), null, null, Double.valueOf(step)));
        setPreferredSize(new Dimension(width, EBeanUtilities.LINE_HEIGHT));
        setSize(width, EBeanUtilities.LINE_HEIGHT);
    }

    /** Sets the limits; the value is kept inside them. */
    public void setLimit(double min, double max, boolean minIncluded, boolean maxIncluded, double dflt) {
        this.min = min;
        this.max = max;
        SpinnerNumberModel m = (SpinnerNumberModel) getModel();
        boolean whole = m.getValue() instanceof Integer;
        m.setMinimum(whole ? (Comparable) Integer.valueOf((int) min) : (Comparable) Double.valueOf(min));
        m.setMaximum(whole ? (Comparable) Integer.valueOf((int) max) : (Comparable) Double.valueOf(max));
        double v = ((Number) m.getValue()).doubleValue();
        if (v < min || v > max) {
            m.setValue(whole ? (Object) Integer.valueOf((int) dflt) : (Object) Double.valueOf(dflt));
        }
    }

    public void enableCheck() {
        check = true;
    }

    public double getDoubleValue() {
        return ((Number) super.getValue()).doubleValue();
    }

    /** 0 when the value is inside the limits (or not checked), 1 when not. */
    public int getErrorType() {
        double v = getDoubleValue();
        return check && (v < min || v > max) ? 1 : 0;
    }

    /** The number editor, which can limit how many characters may be typed. */
    @Override
    public Editor getEditor() {
        if (!(super.getEditor() instanceof Editor)) {
            setEditor(new Editor(this));
        }
        return (Editor) super.getEditor();
    }

    /** The spinner's number editor with a limit on the length of the typed text. */
    public static class Editor extends JSpinner.NumberEditor {
        private static final long serialVersionUID = 1L;

        public Editor(JSpinner spinner) {
            super(spinner);
        }

        /** At most {@code limit} characters can be typed. */
        public void setLimit(final int limit) {
            ((javax.swing.text.AbstractDocument) getTextField().getDocument()).setDocumentFilter(
                    new javax.swing.text.DocumentFilter() {
                        @Override
                        public void replace(FilterBypass fb, int off, int len, String text,
                                javax.swing.text.AttributeSet a) throws javax.swing.text.BadLocationException {
                            int add = text == null ? 0 : text.length();
                            if (fb.getDocument().getLength() - len + add <= limit) {
                                super.replace(fb, off, len, text, a);
                            }
                        }
                    });
        }
    }

    public ESpinner added(Container panel, int x, int y) {
        EBeanUtilities.place(panel, this, x, y, getPreferredSize().width);
        return this;
    }

    public ESpinner added(Container panel, int x, int y, ELabel label, int labelWidth, Object owner) {
        EBeanUtilities.placeLabelled(panel, this, x, y, label, labelWidth, getPreferredSize().width);
        return this;
    }
}
