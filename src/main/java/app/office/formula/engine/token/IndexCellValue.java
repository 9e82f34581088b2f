package app.office.formula.engine.token;

/**
 * Class index cell value used by the sheet program.
 */
public class IndexCellValue {
}
