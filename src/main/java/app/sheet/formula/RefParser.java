package app.sheet.formula;

import app.model.sheet.SheetModel;
import java.util.LinkedList;

/**
 * RefParser of the sheet (app.sheet.formula).
 */
public class RefParser {
    private LinkedList tokens;
    private int parseMode;
    private boolean highlightMode;

    public RefParser() {

    }

    public void parse(String p0, SheetModel p1, int p2, int p3) {
        // GEN
        
    }

    public void setParseMode(int p0) {
        this.parseMode = p0;
    }

    public LinkedList getTokens() {
        return tokens;
    }

    public void setHighlightMode(boolean p0) {
        this.highlightMode = p0;
    }
}
