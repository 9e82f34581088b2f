package app.clip.paste;

/**
 * Block assistant.
 */
public class BlockAssistant {

    public int startCol;
    public int startRow;
    public int rowSpan;
    public int colSpan;

    public int getColSpan() {
        return colSpan;
    }
}
