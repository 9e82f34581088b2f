package app.resource.text;

/**
 * Class resource table used by the sheet program.
 */
public class ResourceTable {
    /** The built-in number format codes (table 1), general first; null for other tables. */
    public static String[] getStrings(int n) {
        return n == 1 ? new String[] {"General", "0", "0.00", "#,##0", "#,##0.00"} : null;
    }

    /**
     * The object of a table at index: for the fills (268435479) the colour of a fill index, as the
     * sheet paints it (a palette colour, a larger index an RGB value); null for other tables.
     */
    public Object getObject(int type, int index) {
        if (type == 268435479 && index >= 0) {
            return index < app.style.color.ColorPalette.colors.length ? app.style.color.ColorPalette.colors[index]
                    : new java.awt.Color(index);
        }
        return null;
    }
}
