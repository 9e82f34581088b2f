package app.chart.data;

import app.format.store.ObjectBinder;

/**
 * Chart cell.
 */
public class ChartCell {

    private ObjectBinder binder;
    private Object objectPool;
    private int objectId;

    public ObjectBinder getBinder() {
        return binder;
    }

    public Object getObjectPool() {
        return objectPool;
    }

    public int getObjectId() {
        return objectId;
    }
}
