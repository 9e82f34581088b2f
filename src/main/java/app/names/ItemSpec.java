/*
 * Describes one conditional format entry as plain fields plus buildCell. buildCell evaluates the
 * formula and the alternate formula at a base cell, builds and registers a cell style from the
 * font, colour and format, and returns a FormatCondition carrying that style index and the stored
 * row, column, alignment, wrap, indent and label.
 */
package app.names;

import app.api.format.Borders;
import app.api.format.Pattern;
import app.style.CellStyle;
import app.style.border.BorderSettings;
import app.format.style.PatternInfo;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.doors.obj.FormatCondition;
import app.sheet.formula.FormulaEvaluator;
import emo.interfaces.ss.ma.ConditionSpec;

import java.awt.Color;

public class ItemSpec implements ConditionSpec {
    private int row = 0;
    private int column = 0;
    private String formula = null;
    private String altFormula = null;
    /**
     * Holds a Borders value, which buildCell applies as the style's borders.
     */
    private Borders font = null;
    private Color color = null;
    /**
     * Must be a PatternInfo when set, because buildCell casts it.
     */
    private Pattern format = null;
    private int alignment = 0;
    private boolean wrap = false;
    private int indent = 0;
    private String label = null;

    public int getRow() {
        return this.row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return this.column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public String getFormula() {
        return this.formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public String getAltFormula() {
        return this.altFormula;
    }

    public void setAltFormula(String altFormula) {
        this.altFormula = altFormula;
    }

    public Pattern getFormat() {
        return this.format;
    }

    public void setFormat(Pattern format) {
        this.format = format;
    }

    public Borders getFont() {
        return this.font;
    }

    public void setFont(Borders font) {
        this.font = font;
    }

    public Color getColor() {
        return this.color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public int getAlignment() {
        return this.alignment;
    }

    public boolean isWrap() {
        return this.wrap;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public int getIndent() {
        return this.indent;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public FormatCondition buildCell(SheetModel model, int baseRow, int baseColumn) {
        // These stay null if evaluation returns null without throwing; no fallback is applied
        // then.
        Object value = null;
        Object altValue = null;

        try {
            FormulaEvaluator evaluator = FormulaEvaluator.instance;
            // Both formulas are evaluated relative to baseRow and baseColumn by the shared
            // evaluator instance.
            value = evaluator.evaluateText(this.formula, model, baseRow, baseColumn);
            if (this.altFormula != null) {
                evaluator = FormulaEvaluator.instance;
                altValue = evaluator.evaluateText(this.altFormula, model, baseRow, baseColumn);
            }
        } catch (Exception e) {
            // fall back to the raw formula text
            if (value == null) {
                value = this.formula;
            }

            if (altValue == null) {
                altValue = this.altFormula;
            }
        }

        Workbook workbook = model.getWorkbook();
        // A new style is built on each call, based on the workbook's document.
        CellStyle style = new CellStyle(workbook.getDocument());
        if (this.font != null) {
            // font must be a BorderSettings here or the cast fails.
            style.setBorders((BorderSettings)this.font);
        }

        if (this.color != null) {
            style.setColor(workbook, this.color);
        }

        if (this.format != null) {
            style.setFromPattern((PatternInfo)this.format);
        }

        // The style is registered in the workbook's style table, and only its index is kept in the
        // condition.
        int styleIndex = workbook.getStyleTable().register(style);
        return new FormatCondition(workbook, this.row, this.column, value, altValue, styleIndex, this.alignment, this.wrap, this.indent, this.label);
    }
}
