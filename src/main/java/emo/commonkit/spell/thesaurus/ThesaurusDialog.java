package emo.commonkit.spell.thesaurus;

import app.text.view.DocumentView;

/**
 * The thesaurus dialog: shows the synonyms of the active cell's text and puts the one chosen into
 * the cell.
 */
public class ThesaurusDialog {
    private ThesaurusKit kit;
    private Object frame;
    private boolean trueValue;
    private DocumentView documentView;
    public ThesaurusDialog(ThesaurusKit kit, Object frame, boolean modal, DocumentView documentView) {
        this.kit = kit;
        this.frame = frame;
        this.trueValue = modal;
        this.documentView = documentView;
        showSynonyms(kit, frame);
    }

    // F16: synonyms
    /** Shows the synonyms of the active cell's text; the one chosen goes into the cell. */
    public static void showSynonyms(ThesaurusKit kit, Object frame) {
        java.awt.Component parent = frame instanceof java.awt.Component ? (java.awt.Component) frame : null;
        emo.system.AppContext context = emo.system.AppContext.getContext(parent);
        app.input.SheetView view = context == null ? null : context.getActiveView();
        app.model.sheet.SheetModel sheet = view == null ? null : view.getActiveSheet();
        if (sheet == null) {
            return;
        }
        int row = sheet.getActiveRow();
        int col = sheet.getActiveColumn();
        Object value = sheet.getCellValue(row, col);
        String word = value == null ? "" : String.valueOf(value).trim();
        java.util.List<String> synonyms = kit.lookup(word);
        if (synonyms.isEmpty()) {
            javax.swing.JOptionPane.showMessageDialog(parent, "No synonyms for \"" + word + "\".", "Thesaurus",
                    javax.swing.JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        Object choice = javax.swing.JOptionPane.showInputDialog(parent, "Synonyms of \"" + word + "\":",
                "Thesaurus", javax.swing.JOptionPane.QUESTION_MESSAGE, null, synonyms.toArray(), synonyms.get(0));
        if (choice != null) {
            // entered as typed into the active cell, so that Undo and tracked changes take it
            view.setEditingText(String.valueOf(choice));
            view.stopCellEdit();
        }
    }
}
