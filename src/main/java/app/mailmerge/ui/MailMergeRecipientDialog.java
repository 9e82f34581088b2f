/*
 * Shows the mail-merge recipients in a table with a checkbox column and passes the checked rows
 * back when OK is pressed. The constructor receives a four-element list that buildUi unpacks into
 * the table model: merge field, initial selection flags, column names and row strings. On OK,
 * actionPerformed reads the checkbox column into a boolean array. It sends the array through the
 * host command handler, or straight to the active view's merge handler, and then makes the first
 * checked record current.
 */
package app.mailmerge.ui;

import emo.ebeans.ETextArea;

import app.text.view.DocumentView;
import emo.file.print.PrintSettings;
import app.sheet.control.command.CommandHandler;
import app.writer.merge.data.MergeController;
import app.writer.merge.data.RecipientTable;
import app.writer.merge.data.RecipientTableModel;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.EPanel;
import emo.system.AppContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;

public class MailMergeRecipientDialog extends EDialog implements ActionListener {
    /**
     * Shared by all instances: init receives the stored value, and its return value replaces it
     * for the next dialog.
     */
    private static int stateId = 0;
    private AppContext app;
    private CommandHandler host;
    /**
     * Replaced by the constructor's list, then rebuilt in actionPerformed as a one-element list of
     * checked flags.
     */
    private List recipients = new ArrayList();
    private ETextArea hintArea;
    private RecipientTableModel recipientModel;
    private RecipientTable recipientTable;
    private boolean[] checkedFlags;
    private String mergeField;
    private int pendingIndex;

    public MailMergeRecipientDialog(AppContext app, Frame frame,
                                    boolean modal, List recipients, CommandHandler host) {
        super(frame, modal);
        this.app = app;
        this.host = host;
        this.recipients = recipients;
        this.setTitle("\u90ae\u4ef6\u5408\u5e76\u6536\u4ef6\u4eba");
        this.buildUi();
        this.show();
    }

    private void buildUi() {
        int left = 8;
        int top = 6;
        // 0x226 is 550 pixels; the hint and table span this width less 8 pixels on each side
        // (534), and the OK button sits at 550 - 74 - 8 = 468.
        int dialogWidth = 0x226;
        int dialogHeight = 300;
        this.hintArea = new ETextArea("这是将在合并中使用的收件人列表。请使用复选框来添加或删除合并的收件人。如果列表已准备好，请单击\"确定\"。",
                this.panel, left, top, dialogWidth - 16, 40);
        // The list layout is positional: index 0 holds the merge field, 1 a boolean array with at
        // least one flag per row, 2 the column names and 3 the row strings.
        this.mergeField = (String) this.recipients.get(0);
        boolean[] selection = (boolean[]) this.recipients.get(1);
        Object[] columnNames = (Object[]) this.recipients.get(2);
        String[][] rows = (String[][]) this.recipients.get(3);
        Object[][] rowData = null;
        // Each table row gets two leading columns, the merge field and the checkbox flag, before
        // the data. Example: 3 rows of 4 strings build a 3 by 6 array with the data in columns 2
        // to 5. With no rows the model data stays null.
        if (rows != null && rows.length > 0) {
            int rowCount = rows.length;
            int columnCount = rows[0].length;
            rowData = new Object[rowCount][columnCount + 2];
            for (int i = 0; i < rowCount; ++i) {
                rowData[i][0] = this.mergeField;
                rowData[i][1] = selection[i];
                for (int j = 0; j < columnCount; ++j) {
                    rowData[i][j + 2] = rows[i][j];
                }
            }
        }

        this.recipientModel = new RecipientTableModel(rowData, columnNames);
        // Only the checkbox column is editable, and actionPerformed reads it back from column 1.
        this.recipientModel.setEditableColumns(new int[]{1});
        this.recipientTable = new RecipientTable(this.recipientModel, true);
        this.recipientTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        JScrollPane scroll = new JScrollPane(this.recipientTable);
        scroll.getViewport().setBackground(Color.WHITE);
        EPanel container = new EPanel();
        container.setLayout(new BorderLayout());
        container.add(scroll, BorderLayout.CENTER);
        top += this.hintArea.getHeight();
        EBeanUtilities.added(container, this.panel, left, top, dialogWidth - 16, dialogHeight);
        container.setVisible(true);
        top += 6 + container.getHeight();
        this.ok = new EButton("确定", this.panel, dialogWidth - 74 - 8, top, this);
        top += 23;
        this.ok.addActionListener(this);
        stateId = this.init(stateId, dialogWidth, top);
        this.ok.requestFocus();
    }

    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        // The list is replaced on every event, including events from sources other than OK, which
        // then return without further action.
        this.recipients = new ArrayList();
        DocumentView documentView = PrintSettings.getActiveView(this.app);
        if (source == this.ok) {
            int rowCount = this.recipientModel.getRowCount();
            this.checkedFlags = new boolean[rowCount];
            for (int row = 0; row < rowCount; ++row) {
                // The cast relies on column 1 holding Boolean values, as buildUi stores them.
                this.checkedFlags[row] = (Boolean) this.recipientModel.getValueAt(row, 1);
            }

            this.recipients.add(this.checkedFlags);
            // With a host, command 56 carries the flags; without one, they go straight to the
            // merge handler of the active view.
            if (this.host != null) {
                this.host.execute(this.recipients, 56, 0);
            } else {
                documentView.getMergeHandler().applyRecipients(documentView, this.recipients);
            }

            // Records are numbered from 1; fall back to the first one when none is checked
            int firstChecked = 1;
            // Example: flags false, true, true make record 2 current; all false keep record 1.
            for (int idx = 0; idx < this.checkedFlags.length; ++idx) {
                if (this.checkedFlags[idx]) {
                    firstChecked = idx + 1;
                    break;
                }
            }

            ((MergeController) documentView.getModules().getModule(7)).setCurrentRecord(firstChecked);
            this.close();
        } else {
            return;
        }
    }

    @Override
    protected void extraAction() {
        this.ok.removeActionListener(this);
        this.hintArea = null;
        this.recipientModel = null;
        this.recipientTable = null;
        this.checkedFlags = null;
        this.mergeField = null;
    }
}
