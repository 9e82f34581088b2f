package app.border.render;

import app.core.model.CellRenderer;
import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.style.CellStyle;
import emo.system.AppContext;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import javax.swing.JLabel;

/**
 * The default renderer of cell text: a label showing the cell's value, and the measuring of the
 * text of a cell (its width and height in points at the sheet's zoom).
 */
public class CellIndexHolder implements CellRenderer {

    private final AppContext context;
    private final JLabel label = new JLabel();
    private final FontMetrics metrics;

    /** A renderer with no application context (for measuring text). */
    public CellIndexHolder() {
        this(null);
    }

    public CellIndexHolder(AppContext context) {
        this.context = context;
        Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 11);
        label.setFont(font);
        this.metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).getGraphics().getFontMetrics(font);
    }

    public AppContext getContext() {
        return context;
    }

    @Override
    public Component getRendererComponent(SheetView view, SheetModel sheet, Object value, CellStyle style, int width,
            int height, int row, int isObject, int topRow, int leftCol, int groups, int xOffset) {
        label.setText(value == null ? "" : String.valueOf(value));
        label.setSize(Math.max(0, width), Math.max(0, height));
        return label;
    }

    /**
     * {width, height} of the cell's text, or null when the cell is empty. With {@code wrap} the
     * lines are the text's line breaks; the sizes scale with the sheet's zoom when {@code scale}.
     */
    public float[] measureText(SheetModel sheet, int row, int col, boolean scale, boolean wrap) {
        Object value = sheet.getCellValue(row, col);
        if (value == null) {
            return null;
        }
        String[] lines = wrap ? String.valueOf(value).split("\n", -1) : new String[] {String.valueOf(value)};
        float width = 0;
        // the height of the lines as the view paints them (SheetView.paintCell): the cell's font, each
        // line break, and with wrap text the lines broken at the column's width, each with its margin
        CellStyle style = sheet.getCellStyle(row, col);
        FontMetrics fm = metrics;
        if (style != null && style.fontSize > 0) {
            int f = (style.bold ? Font.BOLD : 0) | (style.italic ? Font.ITALIC : 0);
            fm = label.getFontMetrics(new Font(style.fontName != null ? style.fontName : Font.SANS_SERIF, f, 12).deriveFont(style.fontSize * 12f / 11f));
        }
        for (String line : lines) {
            width = Math.max(width, fm.stringWidth(line));
        }
        String[] shown = String.valueOf(value).split("\n", -1);
        if (style != null && style.wrapText) {
            shown = app.input.SheetView.wrapLines(shown, fm, sheet.getColumnWidth(col) - 6);
        }
        float height = (fm.getHeight() + 3) * shown.length;
        if (scale) {
            float zoom = sheet.getZoom() / 100f;
            width *= zoom;
            height *= zoom;
        }
        return new float[] {width, height};
    }

    @Override
    public void dispose() {
        label.setText("");
    }
}
