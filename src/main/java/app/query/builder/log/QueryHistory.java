package app.query.builder.log;

import app.datasource.DoorRecord;
import emo.system.AppContext;

/**
 * Class query history used by the sheet program.
 */
public class QueryHistory {
    public static void add(AppContext appContext, String query, boolean custom, String table, String column, String sql, DoorRecord record) {
    }
}
