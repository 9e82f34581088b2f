package app.formula.ui;

import app.input.SheetView;
import core.calc.dialog.widget.ErrorLabel;
import emo.doors.ValidationPopup;
import emo.ebeans.EList;
import emo.system.AppContext;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The formula bar above the sheet: the name box showing the active cell's address and the field
 * showing, and editing, the active cell's content. Enter in the field stores the text into the
 * active cell of the active sheet view; Escape shows the cell's content again.
 */
public class FormulaBar extends JPanel implements app.core.model.ChangeNotifier, emo.system.AppContext.InputEditor {
    /** The field holding the active cell's content. */
    public CellTextField formulaField;
    /** The same field, under the name most callers use for its text. */
    public CellTextField textField;
    /** The same field, as the editor of the cell content. */
    public CellTextField editor;
    /** The name box: the active cell's address. */
    public CellTextField nameEditor;
    /** The name box, under the name the paste code uses. */
    public CellTextField nameBox;

    private final AppContext context;
    private int mode;
    private int state;
    private boolean arrayMode;
    private boolean popupEnabled;
    private boolean popupShifted;
    private boolean popupShowing;
    private Object reference;
    private String function;
    private int row = -1;
    private int column = -1;
    private String shownText = "";
    private FieldPopup popup;
    private ErrorLabel errorLabel;
    private boolean errorVisible;
    private EList hintPopup;

    /** Shows or hides the bar (View, Formula Bar) and lays out the window again. */
    public void setShown(boolean shown) {
        setVisible(shown);
        if (getParent() != null) {
            getParent().revalidate();
        }
    }

    public FormulaBar(AppContext context) {
        super(new BorderLayout(4, 0));
        this.context = context;
        nameEditor = new CellTextField(8);
        nameBox = nameEditor;
        nameEditor.setPreferredSize(new Dimension(90, 24));
        formulaField = new CellTextField();
        textField = formulaField;
        editor = formulaField;
        add(nameEditor, BorderLayout.WEST);
        JLabel fx = new JLabel(" fx ");
        JPanel center = new JPanel(new BorderLayout());
        center.add(fx, BorderLayout.WEST);
        center.add(formulaField, BorderLayout.CENTER);
        add(center, BorderLayout.CENTER);
        formulaField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER && e.isControlDown() && e.isShiftDown()) {
                    commitArray();
                    e.consume();
                } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    commit();
                    e.consume();
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    formulaField.setText(shownText);
                    focusView();
                    e.consume();
                }
            }
        });
        nameEditor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    goToName(nameEditor.getText());
                    e.consume();
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    nameEditor.setText(cellName(row, column));
                    focusView();
                    e.consume();
                }
            }
        });
    }

    /** The active sheet view of the application, or null. */
    private SheetView activeView() {
        Object view = context == null ? null : context.getActiveView();
        return view instanceof SheetView ? (SheetView) view : null;
    }

    private void focusView() {
        SheetView view = activeView();
        if (view != null) {
            view.requestFocusInWindow();
        }
    }

    /** Stores the field's text into the shown cell and moves the cursor down. */
    void commit() {
        SheetView view = activeView();
        if (view == null || row < 0) {
            return;
        }
        view.setEditingText(formulaField.getText());
        view.stopCellEdit();
        if (view.isEditing()) {
            // a formula with a mistake, sent back from its message, keeps its cell and its text
            return;
        }
        view.setActiveCell(0, row + 1, column);
        focusView();
    }

    /** Stores the field's text as an array formula over the selection (Ctrl+Shift+Enter). */
    void commitArray() {
        SheetView view = activeView();
        if (view == null || row < 0) {
            return;
        }
        view.setEditingText(formulaField.getText());
        view.stopCellEdit(2);
        focusView();
    }

    /**
     * Goes to a reference typed in the name box ("B3", "A1:C4", "Sheet2!B3"): the name box
     * command (714) of the format handler selects it, switching sheets when it names one.
     */
    void goToName(String text) {
        SheetView view = activeView();
        if (view == null || text == null || text.trim().isEmpty()) {
            return;
        }
        emo.ebeans.EComboItem box = new emo.ebeans.EComboItem("", new Object[0]);
        box.setSelectedItem(text.trim());
        app.chart.menu.FormatMenuHandler handler = new app.chart.menu.FormatMenuHandler();
        handler.setMainControl(context);
        handler.perform(714, 0, box, 0, 0);
        focusView();
    }

    /** Parses an A1 address into {row, column}, or null. */
    static int[] parseAddress(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim().toUpperCase().replace("$", "");
        int i = 0;
        int col = 0;
        while (i < t.length() && t.charAt(i) >= 'A' && t.charAt(i) <= 'Z') {
            col = col * 26 + (t.charAt(i) - 'A' + 1);
            i++;
        }
        if (i == 0 || i == t.length()) {
            return null;
        }
        try {
            int r = Integer.parseInt(t.substring(i));
            return r > 0 ? new int[] {r - 1, col - 1} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The A1 name of a cell. */
    static String cellName(int row, int column) {
        StringBuilder sb = new StringBuilder();
        int c = column + 1;
        while (c > 0) {
            sb.insert(0, (char) ('A' + (c - 1) % 26));
            c = (c - 1) / 26;
        }
        return sb.append(row + 1).toString();
    }

    /** Shows a new object selection (an ISolidObject array): the name box gets the first object's name. */
    public void handleSelection(Object selection) {
        if (selection instanceof emo.interfaces.graphics.ISolidObject[]
                && ((emo.interfaces.graphics.ISolidObject[]) selection).length > 0) {
            nameEditor.setText(app.ss.util.SelectionUtil.getStatusText(((emo.interfaces.graphics.ISolidObject[]) selection)[0]));
        }
    }

    /** Shows a cell: its address in the name box and its content in the field. */
    public void displayCell(int row, int column, String text) {
        // "" or null: the cell's own content (callers redraw the bar after they change the cell)
        if ((text == null || text.isEmpty()) && activeView() != null) {
            text = app.formula.FormulaWriter.valueText(activeView().getCellValue(row, column));
        }
        this.row = row;
        this.column = column;
        this.shownText = text == null ? "" : text;
        nameEditor.setText(cellName(row, column));
        formulaField.setText(shownText);
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public void setText(String text) {
        formulaField.setText(text);
    }

    public String getText() {
        return formulaField.getText();
    }

    /** The text of the cell being edited: shown in the bar and put in the view's cell editor. */
    public void setEditText(String text) {
        formulaField.setText(text);
        SheetView view = activeView();
        if (view != null && view.isCellEditing()) {
            view.setEditingText(text);
        }
    }

    /** Shows a cell reference in the name box (Find shows the found cell's there). */
    public void setEditorValue(String text) {
        nameEditor.setText(text);
    }

    public void setTextField(String text) {
        formulaField.setText(text);
    }

    public void select(int start, int end) {
        formulaField.setSelectionRange(start, end);
    }

    public void setSelection(int start, int end) {
        formulaField.setSelectionRange(start, end);
    }

    public int getSelectionStart() {
        return formulaField.getSelectionStart();
    }

    public int getSelectionEnd() {
        return formulaField.getSelectionEnd();
    }

    /** Puts the caret at a column of the field (the field has one line). */
    public void setCaret(int line, int columnOffset) {
        formulaField.getTextCaret().setPosition(columnOffset);
    }

    /** Gives the content field the focus. */
    public void activate() {
        formulaField.requestFocusInWindow();
    }

    public boolean isEditing() {
        return formulaField.isEditing();
    }

    /** The editor of the active view's cell being edited (a text cursor for text in a shape). */
    public app.model.sheet.ActiveEditor getEditor() {
        return context == null || context.getActiveView() == null ? null : context.getActiveView().getActiveEditor();
    }

    public boolean isFormulaEditing() {
        return formulaField.isEditing();
    }

    public boolean isNameBoxEditing() {
        return nameEditor.isEditing();
    }

    /** Puts the bar back to showing the active cell. */
    public void hideInput() {
        formulaField.setText(shownText);
        popupShowing = false;
    }

    /** Shows the active cell as the view shows it, unless a text is being typed in the cell or the bar. */
    public void refresh() {
        SheetView view = activeView();
        if (view != null && !view.isCellEditing() && formulaField.getText().equals(shownText)) {
            view.displayActiveCell();
        }
    }

    public void notifyChange(int code) {
        refresh();
    }

    /** Shows the active cell again (the flags say what changed). */
    public void update(int flags) {
        refresh();
    }

    /** Shows the active cell again; with true, also ends the input shown in the bar. */
    public void update(boolean endInput) {
        if (endInput) {
            hideInput();
        }
        refresh();
    }

    /** Drops the text being typed into the bar and shows the active cell again. */
    public void cancelInput() {
        hideInput();
        refresh();
    }

    public void refreshFromSelection(int flags) {
        refresh();
    }

    public void refreshFormulaHint() {
        popupShowing = popupEnabled && formulaField.getText().startsWith("=");
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public boolean isArrayMode() {
        return arrayMode;
    }

    public void setArrayMode(boolean arrayMode) {
        this.arrayMode = arrayMode;
    }

    public void setReference(Object reference) {
        this.reference = reference;
    }

    public Object getReference() {
        return reference;
    }

    /** Sets the function that the function button inserts ("SUM", "AVERAGE" ...). */
    public void setFunction(String function) {
        this.function = function;
    }

    public String getFunction() {
        return function;
    }

    public void cancelFunction() {
        function = null;
    }

    public void clear() {
        function = null;
        formulaField.setText("");
    }

    /**
     * Inserts "NAME(" into the formula being typed: at the caret of the content field while it is
     * edited, else at the end of the cell editor's text, or as a new formula in the active cell.
     */
    public void insertFunctionName(String name) {
        SheetView view = activeView();
        boolean inBar = view == null || formulaField.isFocusOwner();
        String text = inBar ? formulaField.getText() : view.isCellEditing() ? view.getEditingText() : "";
        int pos = inBar ? Math.min(formulaField.getCaretPosition(), text.length()) : text.length();
        String insert = name + "(";
        if (!text.startsWith("=")) {
            text = "=" + text;
            pos++;
        }
        text = text.substring(0, pos) + insert + text.substring(pos);
        if (inBar) {
            formulaField.setText(text);
            formulaField.getTextCaret().setPosition(pos + insert.length());
        } else {
            view.setEditingText(text);
        }
    }

    /** Loads the function names of the hint list; all of them, or the recently used. */
    public void loadFunctionItems(boolean all) {
        popupEnabled = true;
    }

    public boolean isPopupEnabled() {
        return popupEnabled;
    }

    public void setPopupEnabled(boolean popupEnabled) {
        this.popupEnabled = popupEnabled;
    }

    public boolean isPopupShowing() {
        return popupShowing;
    }

    public void showPopup() {
        popupShowing = popupEnabled;
    }

    public void setPopupShifted(boolean shifted) {
        this.popupShifted = shifted;
    }

    public boolean isPopupShifted() {
        return popupShifted;
    }

    /** Handles a navigation key while the hint list shows: Escape and Tab close it. */
    public void handlePopupKey(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE || e.getKeyCode() == KeyEvent.VK_TAB) {
            popupShowing = false;
        }
    }

    /**
     * Offers a key typed in the sheet to the bar. Returns false when the bar took it (its popup
     * shows and the key is Escape), true to let the sheet handle it.
     */
    public boolean processKey(KeyEvent e) {
        if (popupShowing && e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            popupShowing = false;
            return false;
        }
        return true;
    }

    /** The validation list popup of a view. */
    public ValidationPopup getPopup(SheetView view) {
        if (popup == null) {
            popup = new FieldPopup();
        }
        return popup;
    }

    /** The function hint list of a view. */
    public EList getHintPopup(SheetView view) {
        if (hintPopup == null) {
            hintPopup = new EList(8, 0);
        }
        return hintPopup;
    }

    /** The label that flags an error in the typed formula. */
    public ErrorLabel getErrorLabel(SheetView view) {
        if (errorLabel == null) {
            errorLabel = new ErrorLabel();
        }
        return errorLabel;
    }

    public void setErrorVisible(boolean visible) {
        this.errorVisible = visible;
    }

    public boolean isErrorVisible() {
        return errorVisible;
    }

    /** The popup of the bar, remembering whether it shows. */
    private class FieldPopup implements ValidationPopup {
        @Override
        public void setShowing(boolean showing) {
            popupShowing = showing;
        }
    }

    /** Tells whether the name box is the editor in use (it holds the focus). */
    public boolean isActive() {
        return nameEditor.isFocusOwner();
    }

    /** Tells whether the bar or its content field holds the focus. */
    @Override
    public boolean hasFocus() {
        return super.hasFocus() || formulaField.isFocusOwner();
    }

    /** Selects the characters from {@code start} to {@code end} in the content field. */
    public void selectRange(int start, int end) {
        formulaField.select(start, end);
    }
}
