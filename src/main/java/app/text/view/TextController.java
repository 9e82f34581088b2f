package app.text.view;

import app.names.CellEntry;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.HashSet;
import java.util.Set;

/**
 * The controller of a document view: it applies formats and options to the view's text, deletes
 * the selected text and prints the view.
 */
public class TextController extends CellEntry {

    /** Prints a document view on the printer the user picks. */
    public static class TextPrinter {
        public boolean print(DocumentView view) {
            PrinterJob job = PrinterJob.getPrinterJob();
            job.setPrintable(new Printable() {
                public int print(java.awt.Graphics g, PageFormat pf, int page) {
                    if (page > 0) {
                        return NO_SUCH_PAGE;
                    }
                    ((Graphics2D) g).translate(pf.getImageableX(), pf.getImageableY());
                    view.printAll(g);
                    return PAGE_EXISTS;
                }
            });
            if (!job.printDialog()) {
                return false;
            }
            try {
                job.print();
                return true;
            } catch (PrinterException e) {
                return false;
            }
        }
    }

    private final TextPrinter printer = new TextPrinter();
    private final Set<DocumentView> optionViews = new HashSet<>();

    public TextPrinter getPrinter() {
        return printer;
    }

    /** Applies a format to the view's text (its text style). */
    public void applyFormat(DocumentView view, Object range, Object format) {
        view.textStyle = format;
        view.repaint();
    }

    /** Font attributes set on each view's text: by view, attribute name and value. */
    private final java.util.Map<DocumentView, java.util.Map<String, Object>> fontAttributes = new java.util.HashMap<>();

    /** A font attribute of the view's text set through this controller, or null. */
    public Object getFontAttribute(DocumentView view, String name) {
        java.util.Map<String, Object> m = fontAttributes.get(view);
        return m == null ? null : m.get(name);
    }

    private void putFontAttribute(DocumentView view, String name, Object value) {
        fontAttributes.computeIfAbsent(view, v -> new java.util.HashMap<>()).put(name, value);
        view.repaint();
    }

    public void setBold(DocumentView view, boolean bold) {
        putFontAttribute(view, "bold", bold);
    }

    public void setItalic(DocumentView view, boolean italic) {
        putFontAttribute(view, "italic", italic);
    }

    public void setFontName(DocumentView view, String fontName) {
        putFontAttribute(view, "fontName", fontName);
    }

    /** Underline type (-1 leaves it) and colour (null leaves it) of the view's text. */
    public void setUnderline(DocumentView view, int type, java.awt.Color color, int mode) {
        if (type >= 0) {
            putFontAttribute(view, "underline", type);
        }
        if (color != null) {
            putFontAttribute(view, "underlineColor", color);
        }
    }

    public void setFontSize(DocumentView view, Object sizeItem) {
        putFontAttribute(view, "fontSize", sizeItem);
    }

    public void setFontEffect(DocumentView view, int effect, boolean enabled) {
        putFontAttribute(view, "effect" + effect, enabled);
    }

    public void setFontColor(DocumentView view, java.awt.Color color) {
        putFontAttribute(view, "fontColor", color);
    }

    public void applyOption(DocumentView view) {
        optionViews.add(view);
    }

    public void removeOption(DocumentView view) {
        optionViews.remove(view);
    }

    public boolean hasOption(DocumentView view) {
        return optionViews.contains(view);
    }

    /** Shows the view's text and selection again after they changed. */
    public void update(DocumentView view) {
        view.repaint();
    }

    /** Deletes the selected text of the view and leaves the caret at the selection's start. */
    public void deleteSelection(DocumentView view) {
        String text = view.text == null ? "" : view.text;
        int start = (int) Math.max(0, Math.min(view.selectionStart, view.selectionEnd));
        int end = (int) Math.min(text.length(), Math.max(view.selectionStart, view.selectionEnd));
        if (start < end) {
            view.text = text.substring(0, start) + text.substring(end);
        }
        view.selectionStart = start;
        view.selectionEnd = start;
        view.repaint();
    }
}
