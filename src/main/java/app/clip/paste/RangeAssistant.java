package app.clip.paste;

/**
 * Range assistant.
 */
public class RangeAssistant {

    public int startRow;
    public int startCol;
    public int rowSpan;
    public int colSpan;
    public int visibleRowSpan;
    public int visibleColSpan;
}
