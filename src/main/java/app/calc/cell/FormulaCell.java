package app.calc.cell;

import app.core.text.model.TextDocument;
import app.editor.model.text.DocumentModel;
import app.model.calc.context.EvalContext;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.model.text.content.TextLayoutContext;
import app.persist.CellStore;
import app.ref.CellRef;
import emo.doors.CellAttribute;
import emo.doors.CellData;
import emo.doors.DataStore;

/**
 * A cell value that carries a formula or a name: a defined name (a name, an optional sheet index
 * and the formula that owns it, see {@code DocObject}) or a text cell laid out in the cell's text
 * document. The defaults describe a cell with no name, no text and no formula; implementations
 * override what they hold.
 */
public interface FormulaCell {

    /** Sheet index the name is local to, or -1 for a book-level name. */
    default int getIndex() {
        return -1;
    }

    default void setIndex(int index) {
    }

    default boolean hasIndex() {
        return getIndex() >= 0;
    }

    /** A book-level name (not local to one sheet). */
    default boolean isGlobal() {
        return !hasIndex();
    }

    /** Renames the name; cells that hold no name cannot be renamed. */
    default void setName(String name) {
        throw new UnsupportedOperationException("this cell holds no name");
    }

    /** The cell data (data block of a sheet) the cell was built on; null when it has none. */
    default CellData getCellData() {
        return null;
    }

    default boolean isLocal() {
        return hasIndex();
    }

    default int getSheetIndex() {
        return getIndex();
    }

    /** The index of the cell's sheet in the book with the given id. */
    default int getSheetIndex(int bookId) {
        return getSheetIndex();
    }

    /** The formula text of the cell as the book with the given id shows it ("" when none). */
    default String getFormulaText(int bookId) {
        Formula f = getFormula();
        String text = f != null ? f.getText() : null;
        return text != null ? text : "";
    }

    default int getSheetIndex(Workbook book) {
        return hasIndex() ? getIndex() : book.getActiveSheetIndex();
    }

    default String getName() {
        return "";
    }

    default String getNameText() {
        return getName();
    }

    default boolean isNamed(String name) {
        return name != null && name.equalsIgnoreCase(getName());
    }

    default String getDisplayText(Workbook book) {
        return getNameText();
    }

    default String getText() {
        Object v = getValue();
        return v == null ? "" : v.toString();
    }

    default Object getValue() {
        return getOwner();
    }

    default Object getValueIn(EvalContext context) {
        return getValue();
    }

    default int getLengthIn(EvalContext context) {
        return getText().length() + 1;
    }

    default Formula getOwner() {
        return null;
    }

    default Formula getFormula() {
        return getOwner();
    }

    default byte[] getDataBytes() {
        return new byte[0];
    }

    default void setFromText(Workbook book, String text) {
    }

    /** Sets the formula from its text ("=..."), read in the given book. */
    default void setFormulaText(Workbook book, String text) {
        setFromText(book, text);
    }

    /** True when the cell belongs to the book with the given id. */
    default boolean belongsTo(String bookId) {
        return true;
    }

    default boolean isValidFor(SheetModel sheet) {
        return !hasIndex() || getIndex() == sheet.getSheetIndex();
    }

    default boolean isValidIn(SheetModel sheet) {
        return isValidFor(sheet);
    }

    default boolean matchesRange(SheetModel sheet, int startRow, int startCol, int endRow, int endCol) {
        return false;
    }

    /** True when the object covers the given range (the ranges are equal). */
    default boolean matchesRange(Object range) {
        return java.util.Objects.equals(getRange(), range);
    }

    default CellRef[] getRefs(SheetModel sheet) {
        return new CellRef[0];
    }

    default Object getRange() {
        return null;
    }

    default void refresh() {
    }

    default void update() {
    }

    default int getType() {
        return 0;
    }

    default int getKind() {
        return getType();
    }

    default int getRow() {
        return 0;
    }

    default int getColumn() {
        return 0;
    }

    default FormulaCell clone(int fromRow, int fromCol, int toRow, int toCol, int flags) {
        return this;
    }

    /** Copies the cell from one store (cell data, cell store or document model) to another. */
    default Object clone(Object from, int fromRow, Object to, int toRow, int toCol) {
        return this;
    }

    default CellAttribute clone(CellData from, int fromRow, CellData to, int toRow, int toCol) {
        return null;
    }

    /** Copies the cell's content from one store to another; gives the copy (this cell when it
     *  keeps no content of its own). */
    default FormulaCell copyContent(DataStore from, int fromIndex, DataStore to, int toIndex, int offset,
            boolean move) {
        Object copy = clone((Object) from, fromIndex, (Object) to, toIndex, offset);
        return copy instanceof FormulaCell ? (FormulaCell) copy : this;
    }

    default DataStore getStore() {
        return null;
    }

    default void setCellStore(CellStore store) {
    }

    // text layout of the cell in its text document

    default int getStoreType() {
        return 0;
    }

    default TextDocument getContent() {
        return null;
    }

    default int getOffset() {
        return 0;
    }

    /** The offset of the content in the given document. */
    default int getOffset(Object document) {
        return getOffset();
    }

    default int getStartParagraph(TextDocument doc) {
        return 0;
    }

    default int getEndParagraph(TextDocument doc) {
        return getParagraphCount() - 1;
    }

    default int getParagraphCount() {
        return 1;
    }

    default int getMaxElements() {
        return 1;
    }

    default long getTextLength(TextDocument doc) {
        return getText().length();
    }

    default long getStart(TextDocument doc) {
        return getOffset();
    }

    default long getEnd(TextDocument doc) {
        return getStart(doc) + getTextLength(doc);
    }

    default long getEndPosition(TextDocument doc) {
        return getEnd(doc);
    }

    default long getStartOffset(DocumentModel doc) {
        return getOffset();
    }

    default long getEndOffset(DocumentModel doc) {
        return getOffset() + getText().length();
    }

    default Object measure(TextLayoutContext context) {
        return null;
    }

    /** Sets the formula of a name from its text, read in the given book. */
    default void setFormula(Workbook book, String text) {
        setFromText(book, text);
    }

    /** Renames the entry (a defined name) and sets its description. */
    default void rename(String name, String description) {
    }
}
