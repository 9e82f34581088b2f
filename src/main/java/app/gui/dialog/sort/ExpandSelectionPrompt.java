package app.gui.dialog.sort;

import java.awt.Component;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

/**
 * The question a sort asks when its selection is one row or column with data beside it: expand
 * the selection to the data around it (1) or sort the selection only (2); 0 when cancelled.
 * With flag set, expanding is the proposed answer.
 */
public class ExpandSelectionPrompt {
    public static int ask(Object objectValue, boolean flag, boolean committing) {
        JRadioButton expand = new JRadioButton("Expand the selection", flag);
        JRadioButton keep = new JRadioButton("Continue with the current selection", !flag);
        ButtonGroup group = new ButtonGroup();
        group.add(expand);
        group.add(keep);
        int answer = JOptionPane.showConfirmDialog(objectValue instanceof Component ? (Component) objectValue : null,
                new Object[] {"There is data next to the selection. What do you want to sort?", expand, keep}, "Sort",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        return answer != JOptionPane.OK_OPTION ? 0 : expand.isSelected() ? 1 : 2;
    }
}
