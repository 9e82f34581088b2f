package app.sheet.validation;

/**
 * The callback of a cell's drop-down arrow (CellPopup): its data source fills the list through it
 * (CellPainter.showDropdown), as the AutoFilter does through the view's ValidationHost.
 */
public class ClipPasteHelper {

}
