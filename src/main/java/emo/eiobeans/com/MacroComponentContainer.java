package emo.eiobeans.com;

import app.model.object.ObjectValue;
import emo.system.AppContext;

/**
 * The class type of MacroComponentContainer.
 */
public class MacroComponentContainer extends ObjectValue {
    private Object component;
    private int objectId;
    private AppContext mainControl;

    public void setMainControl(AppContext appContext) {
        this.mainControl = appContext;
    }
}
