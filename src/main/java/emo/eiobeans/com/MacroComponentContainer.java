package emo.eiobeans.com;

import emo.system.AppContext;

/**
 * The class type of MacroComponentContainer.
 */
public class MacroComponentContainer {
    private Object component;
    private int objectId;
    private AppContext mainControl;

    public Object getProperty(String text) {
        return null;
    }

    public Object getComponent() {
        return component;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setMainControl(AppContext appContext) {
        this.mainControl = appContext;
    }
}
