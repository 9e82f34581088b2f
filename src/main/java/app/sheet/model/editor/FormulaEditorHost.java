package app.sheet.model.editor;

import app.core.sheet.ContentOwner;

/**
 * FormulaEditorHost of the sheet (app.sheet.model.editor).
 */
public class FormulaEditorHost extends ContentOwner {

}
