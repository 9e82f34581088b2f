package app.input;

/**
 * Class tip delay task used by the sheet program.
 */
public class TipDelayTask {
    public TipDelayTask() {
    }

    public TipDelayTask(CellInputHandler cellInputHandler) {
    }
}
