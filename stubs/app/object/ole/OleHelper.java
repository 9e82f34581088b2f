package app.object.ole;

import app.clip.paste.PasteHandler;
import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

/**
 * Pastes what another program put on the system clipboard.
 * <p>
 * Stand-in for the OLE host: text is pasted into the selected cells like a clip of this program;
 * other data (an OLE object) cannot be embedded without the host and is refused with the
 * message of a paste that is not allowed.
 */
public class OleHelper {

    private OleHelper() {
    }

    public static void pasteOle(AppContext context) {
        if (context == null || context.getClipboard() == null) {
            return;
        }
        ClipItem item = context.getClipboard().getOleClipItem(context);
        Object text = item == null ? null : item.getData(ClipItem.TEXT_DATAFLAVOR);
        SheetView view = context.getActiveView();
        if (!(text instanceof String) || view == null || view.getWorkbook() == null) {
            MessageBox.showMessage("w10087");
            return;
        }
        item.setData(text);
        context.getClipboard().addClip(context, item);
        Workbook book = view.getWorkbook();
        SheetModel sheet = book.getActiveSheet();
        // Index 0 is the clip just added: the system clipboard is not asked again.
        PasteHandler.pasteAt(book, sheet, book.getSelectedIndexes(), sheet.getSelectedRanges(), 0);
    }
}
