package app.input;

/**
 * Class click reset task used by the sheet program.
 */
public class ClickResetTask extends java.util.TimerTask {
    CellInputHandler cellInputHandler;

    public ClickResetTask() {
    }

    public ClickResetTask(CellInputHandler cellInputHandler) {
        this.cellInputHandler = cellInputHandler;
    }

    /**
     * Runs 800 ms after a press on a link: the press is now held, so its release selects the cell
     * instead of following the link.
     */
    @Override
    public void run() {
        if (cellInputHandler != null) {
            cellInputHandler.holdElapsed();
        }
    }
}
