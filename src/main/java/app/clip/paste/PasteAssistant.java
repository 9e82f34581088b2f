package app.clip.paste;

/**
 * Paste assistant.
 */
public class PasteAssistant {

    public int rowCount;
    public int columnCount;
    public int startRow;
    public int startColumn;
    public int sheetIndex;
    public int areaRowCount;
    public int areaColumnCount;
}
