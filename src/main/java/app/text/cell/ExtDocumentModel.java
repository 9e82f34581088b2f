package app.text.cell;

/**
 * Document model whose history (see {@link app.base.edit.HistoryManager}) also keeps the caret
 * positions it has had, so that an edit refused at one position can put the caret back at an
 * allowed one.
 */
public class ExtDocumentModel extends app.editor.model.text.DocumentModel {
}
