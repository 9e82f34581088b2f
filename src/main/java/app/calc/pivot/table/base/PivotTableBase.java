package app.calc.pivot.table.base;

/**
 * Pivot table base.
 */
public class PivotTableBase {


}
