package app.cell.data.edit;

/**
 * Text paste helper.
 */
public class TextPasteHelper {


}
