package app.query.builder.log;

import app.datasource.DoorRecord;
import emo.system.AppContext;

/**
 * Class query history used by the sheet program.
 */
public class QueryHistory {
    public static void add(AppContext appContext, String stringValue, boolean flag, String stringValue2, String stringValue3, String stringValue4, DoorRecord doorRecord) {
    }
}
