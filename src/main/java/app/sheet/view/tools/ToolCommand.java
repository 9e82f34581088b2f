package app.sheet.view.tools;

import java.awt.Frame;

import app.subtotal.SubtotalInserter;
import emo.system.AppContext;

/**
 * The Data menu's tool command 530: subtotals by group on the active sheet (SubtotalInserter's
 * dialog), which nothing else in the menus opens.
 */
public class ToolCommand {

    public void execute(AppContext context, Frame owner) {
        new SubtotalInserter().showDialog(owner, context.getDocumentManager().getActiveDocument().getWorkbook());
    }
}
