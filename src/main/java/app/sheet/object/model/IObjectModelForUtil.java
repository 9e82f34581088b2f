package app.sheet.object.model;

import emo.interfaces.graphics.ISolidObject;

/**
 * IObjectModelForUtil of the sheet (app.sheet.object.model).
 */
public class IObjectModelForUtil extends app.cell.comment.DocFlags {
}
