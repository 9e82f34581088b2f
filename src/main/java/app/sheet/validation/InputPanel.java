package app.sheet.validation;

import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;

/**
 * The input message page of the data validation dialog: whether to show a message when the cell
 * is selected, its title and its text. Built when the dialog shows, from the validation it edits
 * (as the error-alert page is).
 */
public class InputPanel extends EPanel {
    private static final long serialVersionUID = 1L;

    /** Longest title and message a validation keeps. */
    public static final int MAX_TITLE = 32;
    public static final int MAX_MESSAGE = 255;

    public ECheckBox showMessageCheck;
    public ETextField titleField;
    public ETextArea messageArea;

    public InputPanel() {
        super(null);
    }

    @Override
    public void initComponents(EDialog dialog) {
        ValidityDialog parent = (ValidityDialog) dialog;
        showMessageCheck = new ECheckBox(" 选定单元格时显示输入信息(S) ", true, 'S', parent);
        showMessageCheck.added(this, 5, 5);
        new ETitle(" 选定单元格时显示下列输入信息", 387).added(this, 5, 28);
        titleField = new ETextField(null, 350);
        titleField.added(this, 20, 51, new ELabel("标题(T):", 'T'), -1, parent);
        messageArea = new ETextArea(350, 110, true);
        messageArea.added(this, 20, 97, new ELabel("输入信息(I):", 'I'), -1, parent);
        showMessageCheck.setSelected(parent.validation.isShowMessage());
        titleField.setText(parent.validation.getTitle());
        messageArea.setText(parent.validation.getMessage());
    }

    /** True when the title and the message fit the lengths a validation keeps. */
    public boolean validateInput() {
        return titleField == null || titleField.getText().length() <= MAX_TITLE && messageArea.getText().length() <= MAX_MESSAGE;
    }

    /** The message is shown, with no title and no text. */
    public void resetToDefaults() {
        showMessageCheck.setSelected(true);
        titleField.setText("");
        messageArea.setText("");
    }
}
