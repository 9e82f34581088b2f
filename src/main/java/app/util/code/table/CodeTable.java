package app.util.code.table;

/**
 * Class code table used by the sheet program.
 */
public class CodeTable {
}
