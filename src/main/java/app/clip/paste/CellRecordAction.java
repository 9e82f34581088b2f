package app.clip.paste;

import emo.system.AppContext;
import java.util.Vector;

/**
 * Cell record action.
 */
public class CellRecordAction {

    private AppContext appContext;
    private Vector[] vectors;

    public CellRecordAction(AppContext appContext, Vector[] vectors) {
        this.appContext = appContext;
        this.vectors = vectors;
    }
}
