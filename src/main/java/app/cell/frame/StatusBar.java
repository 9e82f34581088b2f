package app.cell.frame;

import app.model.sheet.SheetModel;
import emo.system.AppContext;

/**
 * Status bar.
 */
public class StatusBar {

    public Object messageLabel;
    private AppContext appContext;

    private String text;
    private String endText;
    private String hint;
    private boolean visible;

    public StatusBar(AppContext appContext) {
        this.appContext = appContext;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCellStatus(SheetModel sheetModel, String text) {
    }

    public String getEndText() {
        return endText;
    }

    public void setEndText(String text) {
        this.endText = text;
    }

    public void init() {
    }

    public String getText() {
        return text;
    }

    public void setSelection(int i, double[] doubles) {
    }

    public void showInfo(String text) {
    }

    public void reset() {
    }

    public void resetText() {
    }

    public void clear() {
    }

    public void setHint(String text) {
        this.hint = text;
    }

    public void setVisible(boolean flag) {
        this.visible = flag;
    }

    public void updateDisplay() {
    }
}
