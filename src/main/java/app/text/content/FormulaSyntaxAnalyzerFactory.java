package app.text.content;

import app.calc.cell.FormulaCell;
import app.model.text.content.TextLayoutContext;

/**
 * Class formula syntax analyzer factory used by the sheet program.
 */
public class FormulaSyntaxAnalyzerFactory {
    public static void relayout(TextLayoutContext context, FormulaCell fc, Object objectValue) {
    }
}
