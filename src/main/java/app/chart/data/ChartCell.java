package app.chart.data;

import app.format.store.ObjectBinder;

/**
 * A cell value that shows a chart kept in an object pool: the binder that saves the chart with a
 * document, the pool and the chart's id in it.
 */
public class ChartCell {

    private final ObjectBinder binder;
    private final Object objectPool;
    private final int objectId;

    public ChartCell(ObjectBinder binder, Object objectPool, int objectId) {
        this.binder = binder;
        this.objectPool = objectPool;
        this.objectId = objectId;
    }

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
