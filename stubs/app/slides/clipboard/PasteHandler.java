package app.slides.clipboard;

/**
 * Stand-in for the slides program, which this project does not hold: the paste handler of the
 * slides keeps the state callers set (the undo name, paste as link) and counts the pastes.
 */
public class PasteHandler {
    private static final PasteHandler instance = new PasteHandler();

    private String actionName;
    private boolean pasteAsLink;
    private int pastes;

    public static PasteHandler getInstance() {
        return instance;
    }

    public void setActionName(String name) {
        actionName = name;
    }

    public String getActionName() {
        return actionName;
    }

    public void setPasteAsLink(boolean b) {
        pasteAsLink = b;
    }

    public boolean isPasteAsLink() {
        return pasteAsLink;
    }

    /** Pastes the clipboard at a position (-1 for the selection). */
    public void paste(Object mainControl, int position, int type, int flags) {
        pastes++;
    }

    public int getPasteCount() {
        return pastes;
    }
}
