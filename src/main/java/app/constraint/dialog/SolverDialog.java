package app.constraint.dialog;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.ERadioButton;
import emo.ebeans.ERange;
import emo.system.MessageBox;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;

/**
 * 规划求解参数对话框: the objective cell (maximum, minimum or a value), the variable cells, the
 * constraint list (add, change and delete open {@link ConstraintDialog}), the options, the model
 * saved to and loaded from a range, Solve and Close. It is the {@link ValidationPopup} the
 * constraint dialog works on. Solving is done by {@link SolverRunner#run}; the answer report is
 * {@link SolverModel#createReport}.
 */
public class SolverDialog extends EDialog implements ValidationPopup, ActionListener {

    // Message keys of the solver (the texts are in the resource the project does not hold).
    /** The objective is not a single cell of this sheet. */
    static final String KEY_OBJECTIVE = "q11361";
    /** No objective cell. */
    static final String KEY_NO_OBJECTIVE = "q11362";
    /** The "value of" target is not a number. */
    static final String KEY_TARGET = "q11363";
    /** The variable cells are missing or not references of this sheet. */
    static final String KEY_VARIABLES = "q11364";
    /** The objective cell holds no formula. */
    static final String KEY_NO_FORMULA = "q11365";
    /** A variable cell is locked, in a pivot table or holds an array formula. */
    static final String KEY_LOCKED = "q11366";
    /** More than 400 variable cells. */
    static final String KEY_TOO_MANY = "q11367";
    /** The model area is not a usable range, or holds no model. */
    static final String KEY_AREA = "q11368";
    /** No solution meets all the constraints. */
    static final String KEY_INFEASIBLE = "q11370";
    /** The objective does not converge (unbounded). */
    static final String KEY_UNBOUNDED = "q11372";
    /** A solution was found: Yes keeps it, No puts the original values back. */
    static final String KEY_FOUND = "q11373";
    /** The cells are not a linear model. */
    static final String KEY_NOT_LINEAR = "q11374";
    /** An objective or constraint cell holds an error value or text. */
    static final String KEY_ERROR_VALUE = "q11375";

    final SolverModel model;
    private final Frame frame;

    ERange objectiveField;
    ERadioButton maxButton;
    ERadioButton minButton;
    ERadioButton valueButton;
    ERange targetField;
    ERange variableField;
    EButton guessButton;
    EList constraintList;
    private final DefaultListModel listModel = new DefaultListModel();
    EButton addButton;
    EButton changeButton;
    EButton deleteButton;
    EButton resetButton;
    ECheckBox linearBox;
    ECheckBox nonNegativeBox;
    ECheckBox reportBox;
    ERange areaField;
    EButton saveButton;
    EButton loadButton;
    /** The state SolverRunner.run gave on the last Solve, or -1. */
    int lastState = -1;

    SolverDialog(Frame parent, Workbook book, SheetModel sheet) {
        super(parent, true);
        this.frame = parent;
        setTitle("\u89c4\u5212\u6c42\u89e3\u53c2\u6570");
        model = new SolverModel(book, sheet);
        model.initRunner(this);

        int x0 = 10;
        int y0 = 6;
        objectiveField = new ERange(model.objectiveFormula, 150, true);
        objectiveField.added(panel, x0, y0, new ELabel("\u8bbe\u7f6e\u76ee\u6807\u5355\u5143\u683c(E):", 'E'), 130, this);
        y0 += 28;
        panel.add(new ELabel("\u7b49\u4e8e:")).setBounds(x0, y0, 40, 20);
        maxButton = new ERadioButton("\u6700\u5927\u503c(M)", model.targetMode == 0, 'M').added(panel, x0 + 42, y0, 90);
        minButton = new ERadioButton("\u6700\u5c0f\u503c(N)", model.targetMode == 1, 'N').added(panel, x0 + 134, y0, 90);
        valueButton = new ERadioButton("\u503c\u4e3a(V):", model.targetMode == 2, 'V').added(panel, x0 + 226, y0, 80);
        EButtonGroup group = new EButtonGroup();
        group.add(maxButton);
        group.add(minButton);
        group.add(valueButton);
        targetField = new ERange(model.targetText, 70, 0);
        targetField.added(panel, x0 + 308, y0);
        y0 += 28;
        variableField = new ERange(model.variableText, 300, true);
        variableField.added(panel, x0, y0, new ELabel("\u53ef\u53d8\u5355\u5143\u683c(B):", 'B'), -1, this);
        guessButton = new EButton("\u63a8\u6d4b(G)", 'G', panel, x0 + 308, y0 + 18, this);
        guessButton.addActionListener(this);
        y0 += 48;
        constraintList = new EList(listModel, 300, 110, true);
        constraintList.added(panel, x0, y0, new ELabel("\u7ea6\u675f(U):", 'U'), -1, this);
        addButton = new EButton("\u6dfb\u52a0(A)", 'A', panel, x0 + 308, y0 + 18, this);
        addButton.addActionListener(this);
        changeButton = new EButton("\u66f4\u6539(C)", 'C', panel, x0 + 308, y0 + 46, this);
        changeButton.addActionListener(this);
        deleteButton = new EButton("\u5220\u9664(D)", 'D', panel, x0 + 308, y0 + 74, this);
        deleteButton.addActionListener(this);
        y0 += 136;
        linearBox = new ECheckBox("\u91c7\u7528\u7ebf\u6027\u6a21\u578b(L)", (model.solverOptions & 1) != 0, 'L').added(panel, x0, y0, 150);
        nonNegativeBox = new ECheckBox("\u5047\u5b9a\u975e\u8d1f(G)", (model.solverOptions & 2) != 0, 'G').added(panel, x0 + 154, y0, 120);
        y0 += 24;
        reportBox = new ECheckBox("\u8fd0\u7b97\u7ed3\u679c\u62a5\u544a(R)", false, 'R').added(panel, x0, y0, 150);
        y0 += 28;
        areaField = new ERange(model.modelAreaText(), 150, true);
        areaField.added(panel, x0, y0, new ELabel("\u6a21\u578b\u533a\u57df(O):", 'O'), 90, this);
        saveButton = new EButton("\u4fdd\u5b58\u6a21\u578b", panel, x0 + 246, y0, this);
        saveButton.addActionListener(this);
        loadButton = new EButton("\u88c5\u5165\u6a21\u578b", panel, x0 + 326, y0, 66, this);
        loadButton.addActionListener(this);
        y0 += 34;
        ok = new EButton("\u6c42\u89e3(S)", 'S', panel, x0 + 148, y0, this);
        ok.addActionListener(this);
        resetButton = new EButton("\u5168\u90e8\u91cd\u8bbe(R)", panel, x0 + 228, y0, this);
        resetButton.addActionListener(this);
        cancel = new EButton("\u5173\u95ed", panel, x0 + 308, y0, this);
        fillList();
        init(0, 400, y0 + 24);
    }

    /** Opens the Solver dialog on the active sheet of the book (modal: returns when it closes). */
    public static SolverDialog showDialog(Frame parent, Workbook book) {
        if (book == null || book.getActiveSheet() == null) {
            return null;
        }
        SolverDialog dialog = new SolverDialog(parent, book, book.getActiveSheet());
        dialog.show();
        return dialog;
    }

    /** The constraint list shows the model's constraints, in the model's order. */
    private void fillList() {
        listModel.clear();
        for (int i = 0; i < model.constraintList.size(); i++) {
            listModel.addElement(model.constraintText((ConstraintEntry) model.constraintList.get(i)));
        }
    }

    /** Shows the model's settings in the fields (after loading a model or a reset). */
    private void loadFields() {
        objectiveField.setText(model.objectiveFormula);
        maxButton.setSelected(model.targetMode == 0);
        minButton.setSelected(model.targetMode == 1);
        valueButton.setSelected(model.targetMode == 2);
        targetField.setText(model.targetText);
        variableField.setText(model.variableText);
        linearBox.setSelected((model.solverOptions & 1) != 0);
        nonNegativeBox.setSelected((model.solverOptions & 2) != 0);
        fillList();
    }

    /** Puts the fields into the model. */
    private void storeFields() {
        model.objectiveFormula = trimEquals(objectiveField.getText());
        model.targetMode = maxButton.isSelected() ? 0 : minButton.isSelected() ? 1 : 2;
        model.targetText = targetField.getText();
        model.variableText = trimEquals(variableField.getText());
        int options = model.solverOptions & ~3;
        if (linearBox.isSelected()) {
            options |= 1;
        }
        if (nonNegativeBox.isSelected()) {
            options |= 2;
        }
        model.solverOptions = (byte) options;
    }

    private static String trimEquals(String text) {
        text = text == null ? "" : text.trim();
        return text.startsWith("=") ? text.substring(1) : text;
    }

    /**
     * Checks the fields (checkSettings, then validateModel when full is set); shows the message of
     * the first fault and returns false.
     */
    private boolean checkFields(boolean full) {
        storeFields();
        int state = model.checkSettings();
        int objective = state & 0xff;
        int target = state >> 8 & 0xff;
        int variables = state >> 16 & 0xff;
        if (objective != 0) {
            MessageBox.showMessage(objective == 9 ? KEY_NO_OBJECTIVE : KEY_OBJECTIVE);
            objectiveField.editor.requestFocus();
            return false;
        }
        if (model.targetMode == 2 && target != 0) {
            MessageBox.showMessage(KEY_TARGET);
            targetField.editor.requestFocus();
            return false;
        }
        if (variables != 0) {
            MessageBox.showMessage(KEY_VARIABLES);
            variableField.editor.requestFocus();
            return false;
        }
        if (full) {
            int valid = model.validateModel();
            if (valid != 0) {
                MessageBox.showMessage(valid == 4 ? KEY_NO_FORMULA : valid == -1 ? KEY_LOCKED
                        : valid == 8 ? KEY_TOO_MANY : KEY_VARIABLES);
                return false;
            }
        }
        return true;
    }

    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        if (source == ok) {
            solve();
        } else if (source == addButton || source == changeButton) {
            boolean isNew = source == addButton;
            if (!isNew && getSelectedIndex() < 0) {
                return;
            }
            // integer and binary constraints are checked against the variable cells, so the
            // variable list is read from the field first
            storeFields();
            model.checkSettings();
            new ConstraintDialog(frame, this, model, isNew, true).show();
        } else if (source == deleteButton) {
            int index = getSelectedIndex();
            if (index >= 0) {
                model.removeConstraint(index);
                fillList();
            }
        } else if (source == guessButton) {
            storeFields();
            int state = model.findVariableCells();
            if (state == 7) {
                MessageBox.showMessage(KEY_NO_OBJECTIVE);
            } else if (state == 3) {
                MessageBox.showMessage(KEY_OBJECTIVE);
            } else if (state == 2) {
                MessageBox.showMessage(KEY_NO_FORMULA);
            }
            variableField.setText(model.variableText);
        } else if (source == resetButton) {
            model.resetDefaults();
            model.objectiveFormula = model.objectiveRefText();
            model.targetText = "0";
            loadFields();
        } else if (source == saveButton) {
            if (checkFields(false)) {
                if (model.setModelArea(true, areaField.getText())) {
                    model.writeModel();
                    model.saveModel();
                } else {
                    MessageBox.showMessage(KEY_AREA);
                }
            }
        } else if (source == loadButton) {
            if (!model.setModelArea(false, areaField.getText()) || model.readModel() != 0) {
                MessageBox.showMessage(KEY_AREA);
            }
            loadFields();
        }
    }

    /**
     * Solve: checks the model, keeps it with the sheet, runs the solver and tells the outcome. A
     * solution found is kept when the answer is Yes (then the answer report is made when asked
     * for), otherwise the original values are put back. The dialog closes after a run.
     */
    void solve() {
        if (!checkFields(true)) {
            return;
        }
        model.saveModel();
        int state = model.runner.run();
        lastState = state;
        if (state == SolverRunner.FOUND) {
            if (MessageBox.showMessage(KEY_FOUND) == 0) {
                if (reportBox.isSelected()) {
                    model.createReport();
                }
            } else {
                model.runner.put(model.engine.getInitialValues());
            }
        } else {
            MessageBox.showMessage(state == SolverRunner.INFEASIBLE ? KEY_INFEASIBLE
                    : state == SolverRunner.UNBOUNDED ? KEY_UNBOUNDED
                    : state == SolverRunner.NOT_LINEAR ? KEY_NOT_LINEAR : KEY_ERROR_VALUE);
        }
        close();
    }

    // ValidationPopup: the constraint dialog's view of this dialog

    @Override
    public int getSelectedIndex() {
        return constraintList.getSelectedIndex();
    }

    @Override
    public void addConstraint(ConstraintEntry entry) {
        int index = model.addConstraint(entry);
        fillList();
        constraintList.setSelectedIndex(index);
    }

    @Override
    public void replaceConstraint(ConstraintEntry entry) {
        int index = getSelectedIndex();
        if (index >= 0) {
            model.removeConstraint(index);
        }
        addConstraint(entry);
    }
}
