package app.ss.pivot.table.calc;

/**
 * Class calc item used by the sheet program.
 */
public class CalcItem {
}
