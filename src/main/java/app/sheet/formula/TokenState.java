package app.sheet.formula;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.sheet.pivot.layout.CellStyleFactory;
import app.style.CellStyle;
import java.util.LinkedList;
import xlsx.pivot.PivotContext;

/**
 * TokenState of the sheet (app.sheet.formula).
 */
public class TokenState {
    private CellStyle style;
    private boolean evaluateMode;
    private boolean strictMode;

    public TokenState() {

    }

    public void setEvaluateMode(boolean p0) {
        this.evaluateMode = p0;
    }

    public void reset() {
        // GEN
        
    }

    public void setStrictMode(boolean p0) {
        this.strictMode = p0;
    }

    public Formula compile(LinkedList p0, SheetModel p1, int p2, int p3, short p4, CellStyleFactory p5, int p6) {
        // GEN
        return null;
    }

    public Formula buildFormula(LinkedList p0, SheetModel p1, PivotContext p2) {
        // GEN
        return null;
    }

    public CellStyle getStyle() {
        return style;
    }
}
