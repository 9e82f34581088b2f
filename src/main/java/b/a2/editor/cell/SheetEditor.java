package b.a2.editor.cell;

/**
 * The in-cell editor of a sheet. Its input handler passes typed input to a target, such as an
 * open autofilter list; a null target sends input to the cell again.
 */
public class SheetEditor {

    /** Routes typed input of the editor. */
    public static class InputHandler {
        private Object target;

        public void setTarget(Object target) {
            this.target = target;
        }

        public Object getTarget() {
            return target;
        }
    }

    private final InputHandler inputHandler = new InputHandler();

    public InputHandler getInputHandler() {
        return inputHandler;
    }
}
