package app.persist;

/**
 * Task that refreshes the store's pending cell in its owner's view.
 */
class DeferredRefresh implements Runnable {

    final CellStore store;

    DeferredRefresh(CellStore store) {
        this.store = store;
    }

    public void run() {
        // Reads pendingCell when the task runs, not when it is created.
        store.owner.view.refresh(store.pendingCell, 4);
    }

}
