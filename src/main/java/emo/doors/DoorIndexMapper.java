package emo.doors;

/**
 * The door index mapper of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class DoorIndexMapper {

    /** The index in the target table of an entry of the source table (copied over when missing). */
    public static int mapKey(AttributeTable from, AttributeTable to, int kind, int key, int flags) {
        return AttributeTable.convertIndex(from, to, kind, key, flags);
    }

    /** The index in the target style table of a style of the source table (copied over when missing). */
    public static int mapKey(app.model.sheet.StyleTable from, app.model.sheet.StyleTable to, int kind, int key, int flags) {
        return app.model.sheet.StyleTable.copyEntry(from, to, kind, key, flags);
    }
}
