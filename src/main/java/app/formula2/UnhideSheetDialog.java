/*
 * A modal dialog that lists the given sheet names with multiple selection. actionPerformed closes
 * the dialog on any action. On OK it tells the document manager of a change and unhides each
 * selected name. When every listed sheet was chosen, it also clears the controller's hideFlag and
 * refreshes the view.
 */
package app.formula2;

import app.model.sheet.Workbook;
import app.input.AttributeController;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.system.AppContext;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.ListSelectionModel;

public class UnhideSheetDialog extends EDialog implements ActionListener
{
    private Workbook book;
    private EList sheetList;
    /**
     * Static, so the value init returns carries over to the next dialog.
     */
    private static int result;
    private AppContext context;

    public UnhideSheetDialog(Frame f, String[] names, Workbook book, AppContext i)
    {
        super(f, true);
        this.book = book;
        this.context = i;
        this.setTitle("\u53D6\u6D88\u9690\u85CF");
        sheetList = new EList(names, 290, 110, true);
        sheetList.added(this.panel, 0, 0, new ELabel("\u663E\u793A\u5DF2\u9690\u85CF\u5DE5\u4F5C\u8868(U):", 'U'), -1, this);
        sheetList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        this.ok = new EButton("\u786E\u5B9A", this.panel, 135, 138, this);
        this.ok.addActionListener(this);
        this.cancel = new EButton("\u53D6\u6D88", this.panel, 216, 138, this);
        result = this.init(result, 290, 160);
        this.show();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        this.close();
        if (e.getSource() == this.ok)
        {
            this.context.getDocumentManager().notifyChange(this.book.getDocument(), null);
            Object[] objs = sheetList.getSelectedValues();
            // This instanceof test fails only for null, so it acts as a null check.
            if (objs instanceof Object[])
            {
                int len = objs.length;
                if (len > 0)
                {
                    for (int i = 0; i < len; ++i)
                    {
                        if (objs[i] instanceof String)
                        {
                            this.book.unhideSheet((String)objs[i]);
                        }
                    }
                    // The number of selected entries is compared with the number of rows; for
                    // example 3 of 3 clears hideFlag, while 2 of 3 leaves it set.
                    if(len == sheetList.getModel().getSize()){//\u5982\u679C\u53D6\u6D88\u9690\u85CF\u7684\u8868\u7684\u4E2A\u6570\u7B49\u4E8E\u6240\u6709\u8868\u7684\u4E2A\u6570\uFF0C\u6E05\u9664\u9690\u85CF\u6807\u5FD7
                        ((AttributeController)context.getViewManager().getController(null, 0)).hideFlag = false;
                        context.getViewManager().refresh();
                    }
                }
            }
        }
    }
}
