package app.input;

/**
 * Class click reset task used by the sheet program.
 */
public class ClickResetTask {
    CellInputHandler cellInputHandler;

    public ClickResetTask() {
    }

    public ClickResetTask(CellInputHandler cellInputHandler) {
        this.cellInputHandler = cellInputHandler;
    }
}
