package app.record;

/**
 * Class action recorder used by the sheet program.
 */
public class ActionRecorder {

    /** Steps of sheet transfers recorded for the macro recorder. */
    private static final java.util.List<String> transfers = new java.util.ArrayList<>();

    public static void recordNewSheet(emo.system.AppContext app) {
        transfers.add("newSheet");
    }

    public static void recordMoveToNew(emo.system.AppContext app) {
        transfers.add("moveToNew");
    }

    public static void recordMove(app.model.sheet.Workbook book, String targetBook, String sheets) {
        transfers.add("move " + targetBook + " " + sheets);
    }

    public static void recordCopy(app.model.sheet.Workbook book, String targetBook, String sheets) {
        transfers.add("copy " + targetBook + " " + sheets);
    }

    public static java.util.List<String> getTransfers() {
        return transfers;
    }
}
