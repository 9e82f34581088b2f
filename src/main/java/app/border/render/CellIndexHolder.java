package app.border.render;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.style.CellStyle;
import emo.system.AppContext;
import java.awt.Component;

/**
 * Cell index holder.
 */
public class CellIndexHolder {

    private AppContext appContext;

    public CellIndexHolder(AppContext appContext) {
        this.appContext = appContext;
    }

    public float[] measureText(SheetModel sheetModel, int i, int i2, boolean flag, boolean flag2) {
        return null;
    }

    public Component getRendererComponent(SheetView sheetView, SheetModel sheetModel, Object value, CellStyle cellStyle, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        return null;
    }
}
