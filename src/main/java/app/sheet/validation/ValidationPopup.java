package app.sheet.validation;

import app.input.SheetView;
import java.awt.Rectangle;

/**
 * ValidationPopup of the sheet (app.sheet.validation).
 */
public interface ValidationPopup {
    int getView();
    void hidePopup(boolean p0);
    void setVisible(boolean p0);
    int getWidth();
    void setContent(SheetView p0, String p1, String p2, int p3);
    int getHeight();
    void showAt(int p0, int p1, Rectangle p2);
    Object getFontMetrics(int p0);
}
