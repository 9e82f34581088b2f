package app.formula2;

/**
 * Class sheet preview dialog used by the sheet program.
 */
public class SheetPreviewDialog {
    public Object addressField;
    public static Object nameList;
    public static Object address;
    public static String subAddress;
    public Object subAddressField;
    public Object tabPanel;
    public Object displayField;
    public Object targetField;
    public Object selectedObject;
    public Object renderer;

}
