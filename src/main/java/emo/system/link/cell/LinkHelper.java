package emo.system.link.cell;

import app.grid.model.LinkProvider;
import app.ss.util.mark.LineBreakMark;
import emo.doors.CellData;
import emo.doors.undo.Change;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;
import emo.system.link.ClipItem;
import emo.system.link.core.ClientLink;
import emo.system.link.model.LinkChange;
import emo.system.link.model.RowLink;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers of the cell links: the link providers by clip object type, the link being opened, the
 * objects that row links point at, and the link switches of a main control.
 */
public final class LinkHelper {

    private static final Map<Integer, LinkProvider> providers = new HashMap<Integer, LinkProvider>();

    /**
     * Sheet cells copied in this program (clip object type 0) are linked by the copied block: the
     * link names its book, sheet and range, and the clip is its content. Pasting it writes
     * references to the source cells (PasteHandler.pasteCurrentClip).
     */
    private static final LinkProvider CELLS = new LinkProvider() {
        public emo.system.link.model.LinkBase createLink(AppContext context, ClipItem clip, int cmd) {
            if (clip == null || !(clip.getAssistant() instanceof app.clip.paste.CellBlock)) {
                return null;
            }
            app.clip.paste.CellBlock block = (app.clip.paste.CellBlock) clip.getAssistant();
            app.hyperlink.CellLink link = new app.hyperlink.CellLink(context, clip.getSourceBinderName(),
                    block.sheetIndex, block.startRow, block.startColumn,
                    block.startRow + Math.max(1, block.rowCount) - 1, block.startColumn + Math.max(1, block.columnCount) - 1);
            link.setSource(clip);
            return link;
        }
    };

    static {
        providers.put(0, CELLS);
    }
    private static final Map<String, ISolidObject> objects = new HashMap<String, ISolidObject>();
    private static final Map<AppContext, boolean[]> switches = new HashMap<AppContext, boolean[]>();
    private static ClientLink currentLink;
    private static int currentIndex = -1;

    private LinkHelper() {
    }

    /** Registers the link provider of a clip object type. */
    public static void setProvider(int objectType, LinkProvider provider) {
        providers.put(objectType, provider);
    }

    /** The link provider of a clip object type, or null. */
    public static LinkProvider getProvider(int objectType) {
        return providers.get(objectType);
    }

    /** True when a clip was copied from the book at path. */
    public static boolean isSameBook(ClipItem clip, String path) {
        String name = clip == null ? null : clip.getBinderFileName();
        return name != null && name.equals(path);
    }

    /** A hyperlink mark for a cell data. */
    public static LineBreakMark getHyperlink(CellData cells) {
        LineBreakMark mark = new LineBreakMark();
        mark.setSheet(cells);
        return mark;
    }

    public static void setCurrentLink(ClientLink link) {
        currentLink = link;
    }

    public static ClientLink getCurrentLink() {
        return currentLink;
    }

    public static void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public static int getCurrentIndex() {
        return currentIndex;
    }

    /** Puts a row link to an object at row, col among the links of a cell data (table 80); returns the undoable change. */
    public static Change createLinkObject(CellData cells, ISolidObject object, int row, int col) {
        RowLink link = new RowLink();
        link.setSource(object);
        link.setCacheRow(row);
        link.setCacheColumn(col);
        int index = cells.addItem(80, link);
        return new LinkChange(cells, false, 80, index, null, link);
    }

    /** Registers an object that row links find by book key, sheet and index. */
    public static void registerObject(String bookKey, int sheetIndex, int index, ISolidObject object) {
        objects.put(bookKey + '/' + sheetIndex + '/' + index, object);
    }

    public static ISolidObject findSolidObject(String bookKey, int sheetIndex, int index, AppContext context) {
        return objects.get(bookKey + '/' + sheetIndex + '/' + index);
    }

    public static void setLinksEnabled(AppContext context, boolean b) {
        state(context)[0] = b;
    }

    public static boolean isLinksEnabled(AppContext context) {
        return state(context)[0];
    }

    public static void setLinksVisible(AppContext context, boolean b) {
        state(context)[1] = b;
    }

    public static boolean isLinksVisible(AppContext context) {
        return state(context)[1];
    }

    private static boolean[] state(AppContext context) {
        boolean[] s = switches.get(context);
        if (s == null) {
            s = new boolean[] {true, true};
            switches.put(context, s);
        }
        return s;
    }
}
