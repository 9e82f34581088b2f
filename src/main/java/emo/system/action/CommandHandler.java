package emo.system.action;

import emo.ebeans.EComboItem;
import emo.ebeans.data.Methods;

import java.awt.Color;

/**
 * Base of the format menu handler. It declares the format commands that the handler overrides;
 * the base versions record the request in the main control's command state.
 */
public class CommandHandler extends Methods {

    /** The cell style names of the active workbook, as the style box lists them (event 295). */
    protected String[] styleNames = new String[0];

    /** Sets the main control and follows the style names it announces. */
    @Override
    public void setMainControl(emo.system.AppContext mainControl) {
        super.setMainControl(mainControl);
        if (mainControl == null) {
            return;
        }
        app.model.sheet.Workbook book = mainControl.getWorkbook();
        java.util.Vector<?> names = book == null ? null : book.getStyleNames();
        if (names != null) {
            setStyleNames(names.toArray());
        }
        mainControl.getEventBus().addListener((id, data) -> {
            if (id == 295 && data instanceof Object[]) {
                setStyleNames((Object[]) data);
            }
        });
    }

    private void setStyleNames(Object[] names) {
        String[] s = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            s[i] = String.valueOf(names[i]);
        }
        styleNames = s;
    }

    /** Shows the ready state in the status bar. */
    public void showReady() {
        if (mainControl != null) {
            mainControl.getStatusBar().resetMessage();
        }
    }

    public void copyFormat(int styleCopyStyle) {
    }

    public void applyStyleName(Object obj) {
    }

    public void changeFontSize(EComboItem cmb) {
    }

    public void toggleBold(boolean selected) {
    }

    public void toggleItalic(boolean selected) {
    }

    public void toggleUnderline(boolean apply) {
    }

    public void setUnderlineStyle(int type) {
    }

    public void changeUnderlineColor(Color color) {
    }

    public void setUnderlineStyleAndColor(int type, Color color) {
        setUnderlineStyle(type);
        changeUnderlineColor(color);
    }

    public void setHorizontalAlign(int type, boolean setUpToolBar) {
    }

    public void setLeftIndent(int type, boolean apply) {
    }

    public void setVerticalAlign(int size, boolean apply) {
    }

    public void setTrackStyle(int trackStyle, boolean showMsg) {
    }

    public void clearFormat() {
    }

    public void clearContent() {
    }

    public void applyColor(Color color, int style) {
    }

    /** Sets the zoom from a combo or a value; returns the zoom set, 0 when none. */
    public float setZoom(Object cmb, int style) {
        return 0f;
    }

    public void enlargeFont() {
    }

    public void reduceFont() {
    }

    /** Records the pressed state of a toggle command. */
    public void toggleCommand(int id, boolean down) {
        if (mainControl != null) {
            mainControl.getCommandState().setChecked(id, down);
        }
    }

    public void finishComment(boolean delete) {
    }

    public void editComment() {
    }

    public void insertHyperlink() {
    }
}
