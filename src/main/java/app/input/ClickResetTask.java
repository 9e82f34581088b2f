package app.input;

/**
 * Class click reset task used by the sheet program.
 */
public class ClickResetTask {
    public ClickResetTask() {
    }

    public ClickResetTask(CellInputHandler cellInputHandler) {
    }
}
