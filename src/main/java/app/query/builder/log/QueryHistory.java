package app.query.builder.log;

/**
 * Class query history used by the sheet program.
 */
public class QueryHistory {
}
