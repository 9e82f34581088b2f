package app.slides.view;

import emo.interfaces.graphics.ISolidObject;

import java.util.Vector;

/**
 * Plain stand-ins for the parts of a slides document that the slides program (a host this
 * project doesn't hold) provides: they keep the state callers give and answer from it.
 */
public final class SlideParts {

    private SlideParts() {
    }

    /** The outline levels of the slide text. */
    public static class LevelController {
        private int level;

        public void promote(int n) {
            level = Math.max(0, level - n);
        }

        public void demote(int n) {
            level += n;
        }

        public int getLevel() {
            return level;
        }
    }

    /** The panel that shows a slide (or page) list. */
    public static class ListPanel {
        private final SlideList list = new SlideList();

        public SlideList getSlideList() {
            return list;
        }

        public SlideList getPageList() {
            return list;
        }
    }

    /** The dialogs of the workspace. */
    public static class Workspace {
        private final Dialogs dialogs = new Dialogs();

        public Dialogs getDialogs() {
            return dialogs;
        }
    }

    public static class Dialogs {
        private final ShapeDialog shapeDialog = new ShapeDialog();

        public ShapeDialog getShapeDialog() {
            return shapeDialog;
        }
    }

    /** The shape dialog: keeps the target it was opened for. */
    public static class ShapeDialog {
        private Object target;

        public void open(Object target) {
            this.target = target;
        }

        public Object getTarget() {
            return target;
        }

        private java.util.Vector<?> pasted;

        /** Pastes clipboard data (the kinds and items of vc) into the presentation. */
        public void paste(Object model, java.util.Vector<?> vc) {
            pasted = vc;
        }

        public java.util.Vector<?> getPasted() {
            return pasted;
        }
    }

    /** The status line of the slides window. */
    public static class Status {
        private String text = "";

        public void showText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    /** Hears of the commands run. */
    public static class CommandListener {
        private int last = -1;

        public void commandExecuted(int id) {
            last = id;
        }

        public int getLastCommand() {
            return last;
        }
    }

    /** The style dialogs of the slides: keeps which was asked for last (1 style, 2 alternate). */
    public static class StyleDialogs {
        private int shown;

        public void showStyleDialog() {
            shown = 1;
        }

        public void showAlternateDialog() {
            shown = 2;
        }

        public int getShown() {
            return shown;
        }
    }

    /** Hears of objects removed from a slide. */
    public static class ObjectTracker {
        private final Vector<ISolidObject> removed = new Vector<ISolidObject>();

        public void objectsRemoved(ISolidObject[] objects, SlideDocument doc) {
            if (objects != null) {
                for (ISolidObject o : objects) {
                    removed.add(o);
                }
            }
        }

        public Vector<ISolidObject> getRemoved() {
            return removed;
        }
    }
}
