package app.revision.track.highlight;

import emo.doors.DocumentModel;
import emo.system.AppContext;

/**
 * Class highlight util used by the sheet program.
 */
public class HighlightUtil {
    /**
     * Applies the choices of Highlight Changes (its OK) to the active book: with "when" unticked
     * (-1) the changes of any time count (all, mode 1 of the revision setting 8), and the row and
     * column headers show them; the views then show the changes the choices give. Returns the book.
     */
    public static Object applyOptions(AppContext appContext, boolean track, int timeIndex, int authorIndex, String position, boolean listChanges, boolean highlight) {
        DocumentModel document = appContext.getDocumentManager().getActiveDocument();
        if (track && timeIndex < 0) {
            document.setAttribute(600010, 1, 8, app.ss.util.IntKeys.boxInt(1));
            app.sheet.edit.RevisionTracker.refreshRevisionColors(document.getWorkbook());
        }
        app.ss.util.EmbedSSUtil.repaintAll(appContext);
        return document.getWorkbook();
    }
}
