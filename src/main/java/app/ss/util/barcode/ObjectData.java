package app.ss.util.barcode;

import emo.interfaces.graphics.SolidContentInterface;

import java.util.Vector;

/**
 * The data of a barcode shape on the drawing layer: what the barcode dialog gave (the Vector
 * {kind, text}: kind 0 a PDF417 code, 1 an official-document two-dimensional code) and the
 * size of the symbol in rows and columns of code words, from which the shape takes its size.
 * <p>
 * The symbol's encoder and renderer are not part of this project: {@link #measure()} is a plain
 * stand-in that counts code words as a PDF417 encoder does in byte mode (5 code words per 6 bytes,
 * a length word and 8 error-correction words) and lays them out in a near-square block.
 */
public class ObjectData implements SolidContentInterface {
    /** Width and height of a module, in points. */
    static final int MODULE_WIDTH = 1;
    static final int ROW_HEIGHT = 3;
    /** Modules per code word, and the start, stop and two row-indicator columns around them. */
    static final int WORD_MODULES = 17;
    static final int FRAME_MODULES = 17 + 18 + 2 * 17;

    int rowCount;
    int columnCount;
    int width;
    int height;
    Vector data;

    public void setData(Vector viewVec) {
        this.data = viewVec;
    }

    public Vector getData() {
        return data;
    }

    /** The kind of code (0 PDF417, 1 official-document code). */
    public int getKind() {
        return data != null && data.size() > 0 && data.get(0) instanceof Integer ? (Integer) data.get(0) : 0;
    }

    /** The text the barcode holds. */
    public String getText() {
        return data != null && data.size() > 1 && data.get(1) != null ? data.get(1).toString() : "";
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    /** Lays the symbol out again after its data changed (the same as measuring it). */
    public void layout() {
        measure();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Counts the code words of the text and sizes the symbol (at least 3 rows, as PDF417 has). */
    public void measure() {
        int bytes = getText().getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
        int words = 1 + (bytes / 6) * 5 + bytes % 6 + 8;
        columnCount = Math.max(1, Math.min(30, (int) Math.ceil(Math.sqrt(words / 3.0))));
        rowCount = Math.max(3, (words + columnCount - 1) / columnCount);
        width = (columnCount * WORD_MODULES + FRAME_MODULES) * MODULE_WIDTH;
        height = rowCount * ROW_HEIGHT;
    }
}
