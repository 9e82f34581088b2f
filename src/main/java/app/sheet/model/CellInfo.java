package app.sheet.model;

import app.sheet.pivot.layout.CellStyleFactory;

/**
 * CellInfo of the sheet (app.sheet.model).
 */
public class CellInfo extends CellStyleFactory {

}
