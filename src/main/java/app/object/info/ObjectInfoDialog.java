package app.object.info;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;
import java.awt.Frame;
import java.awt.GridLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The object-properties dialog: shows an object's sheet, id and name, and renames the object when
 * the user changes the name.
 */
public class ObjectInfoDialog {

    /** Shows the dialog; gives the name the object has afterwards (null when it was cancelled). */
    public static String show(AppContext app, Frame frame, boolean modal, int sheetIndex, int id, String name) {
        JTextField nameField = new JTextField(name == null ? "" : name, 20);
        JPanel panel = new JPanel(new GridLayout(0, 2, 6, 4));
        panel.add(new JLabel("工作表:"));
        panel.add(new JLabel(String.valueOf(sheetIndex + 1)));
        panel.add(new JLabel("对象编号:"));
        panel.add(new JLabel(String.valueOf(id)));
        panel.add(new JLabel("名称:"));
        panel.add(nameField);
        int answer = JOptionPane.showConfirmDialog(frame, panel, "对象属性", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE);
        if (answer != JOptionPane.OK_OPTION) {
            return null;
        }
        String newName = nameField.getText().trim();
        return rename(app, sheetIndex, id, newName) ? newName : name;
    }

    /** Gives the object with the id on the sheet the name; false when there is no such object. */
    public static boolean rename(AppContext app, int sheetIndex, int id, String newName) {
        if (app == null || app.getMainFrame() == null || app.getMainFrame().getActiveDocument() == null) {
            return false;
        }
        Workbook book = app.getMainFrame().getActiveDocument().getWorkbook();
        SheetModel sheet = book == null ? null : book.getSheet(sheetIndex);
        ISolidObject object = sheet == null || sheet.getObjectStore() == null ? null : sheet.getObjectStore().getObject(id);
        if (object == null || newName.isEmpty()) {
            return false;
        }
        object.setName(newName);
        return true;
    }
}
