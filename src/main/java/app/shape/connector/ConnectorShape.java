/*
 * Holds a connector's two ends, each kept as an object plus a site value. Each setter replaces an
 * end's object and site together, and only the two objects can be read back through getters.
 */
package app.shape.connector;

import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.IBaseShape;

/**
 * A connector line and the objects its two ends are glued to.
 */
public class ConnectorShape extends IBaseShape {

    private ISolidObject startObject;
    private Object startSite;
    private ISolidObject endObject;
    private Object endSite;

    public void setStartObject(ISolidObject object, Object site) {
        startObject = object;
        startSite = site;
    }

    public void setEndObject(ISolidObject object, Object site) {
        endObject = object;
        endSite = site;
    }

    public ISolidObject getStartObject() {
        return startObject;
    }

    public ISolidObject getEndObject() {
        return endObject;
    }
}
