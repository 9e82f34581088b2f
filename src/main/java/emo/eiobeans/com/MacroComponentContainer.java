package emo.eiobeans.com;

import app.model.object.ObjectValue;
import emo.system.AppContext;

/**
 * The macro component container of the spreadsheet: it keeps the values it is given and hands them
 * back.
 */
public class MacroComponentContainer extends ObjectValue {
    private Object component;
    private int objectId;
    private AppContext mainControl;

    public MacroComponentContainer() {
        super((short) 0, null);
    }

    public void setMainControl(AppContext appContext) {
        this.mainControl = appContext;
    }
}
