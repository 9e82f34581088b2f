package app.input;

/**
 * Class tip delay task used by the sheet program.
 */
public class TipDelayTask {
    CellInputHandler cellInputHandler;

    public TipDelayTask() {
    }

    public TipDelayTask(CellInputHandler cellInputHandler) {
        this.cellInputHandler = cellInputHandler;
    }
}
