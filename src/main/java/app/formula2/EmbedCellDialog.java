/*
 * A dialog that takes a cell address and moves the shapes it fetched from the active sheet at
 * construction into that cell, which may be on another sheet. On OK, embedCell parses the text and
 * builds one ChangeList. The list holds the object move and a CellRangeAction for the sheet
 * switch, and it is handed to EmbedSSUtil. The dialog closes only when this succeeds. An address
 * that does not parse shows a message and sends focus back to the field.
 */
package app.formula2;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.conditional.PictureInserter;
import app.sheet.parse.range.RangeParser;
import app.ss.util.EmbedSSUtil;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERange;
import emo.interfaces.graphics.ISolidObject;
import emo.system.MessageBox;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

/**
 * 嵌入单元格对话框。
 */
public class EmbedCellDialog extends EDialog implements ActionListener,
		ComponentListener {
	private int dialogResult;
	private ERange rangeField;
	/**
	 * These are fetched once in the constructor. embedCell moves all of them, and the first one's
	 * type decides how the list is applied.
	 */
	private ISolidObject[] objects;
	private Workbook book;
	private static final int WIDTH = 300;
	private static final int HEIGHT = 70;

	public EmbedCellDialog(Frame f, boolean flag, Workbook book) {
		super(f, flag);
		this.book = book;
		setTitle("\u5d4c\u5165\u5355\u5143\u683c");
		buildControls();
		dialogResult = init(dialogResult, WIDTH, HEIGHT);
		addComponentListener(this);
		objects = (ISolidObject[]) book.getActiveSheet().getShapeHandler().call(8, null);
	}


	/**
	 * 构建界面
	 * */
	private void buildControls() {
		rangeField = new ERange("", WIDTH, true);
		rangeField.added(panel, 0, 0,
				new ELabel("\u5355\u5143\u683c\u4f4d\u7f6e(P):", 'P'), -1, this);
		int left = 226,
			top = 48;
		// This places OK at x = 226 - 74 - 7 = 145, which is 81 pixels left of Cancel.
		int bkx = left - 74 - 7;
		ok = new EButton("\u786e\u5b9a", panel,
				bkx, top, this);
		cancel = new EButton("\u53d6\u6d88", panel,
		        left, top, this);
		ok.addActionListener(this);
	}

	/**
	 * 嵌入单元格
	 */
	private boolean embedCell(String s)
    {
		// parse stores its result in RangeParser, and the static getters below read that result,
		// so parse has to run first.
		RangeParser.parse(book, s);
        if(RangeParser.isValid())
        {
            Workbook workbook = RangeParser.getWorkbook();
            int newSheetIndex = RangeParser.getSheetIndex();
            int startRow = RangeParser.getRow();
            int startCol = RangeParser.getColumn();
            int currentSheetIndex = workbook.getActiveSheetIndex();
            emo.doors.undo.ChangeList list = new emo.doors.undo.ChangeList();
            // If the address is valid but there are no shapes, the method returns false with no
            // message and the dialog stays open.
            if(objects != null && objects.length > 0)
            {
            	SheetModel sheetModel = workbook.getSheet(currentSheetIndex);
                SheetModel newSM = workbook.getSheet(newSheetIndex);
                list.addEdit(PictureInserter.moveObjectsToCell(workbook, sheetModel, newSM, startRow, startCol, objects));
                // The sheet switch is recorded and the list applied only if the move left at least
                // one edit in the list; otherwise false is returned.
                if(list.getEdits().size() > 0)
                {
                    // The switch from the active sheet index to the parsed one goes into the same
                    // list as the move, and end() then closes the list.
                    list.addEdit(new CellRangeAction(workbook.getDocument().getAppContext(), currentSheetIndex, newSheetIndex, startRow, startCol));
                    list.end();
                    int type = objects[0].getObjectType();
                    // Only the first shape's type picks the path. Type 3 uses insertEmbedded with
                    // the workbook's selection and selected sheets.
                    if(type == 3)
                    {
                        EmbedSSUtil.insertEmbedded(workbook.getDocument().getAppContext(), list, "\u5d4c\u5165\u5355\u5143\u683c", workbook.getSelection(), workbook.getSelectedSheetIndexes(), true, false, true);
                    } else
                    {
                        EmbedSSUtil.embedCell(list, workbook, "\u5d4c\u5165\u5355\u5143\u683c");
                    }
                    return true;
                }
                return false;
            }
        } else
        {
            MessageBox.showMessage("w10562");
            rangeField.editor.requestFocus();
        }
        return false;
    }

	/*(non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == ok) {
			// close() runs only when the embed succeeds, so after a failure the dialog stays open
			// and the address can be corrected.
			if(embedCell(rangeField.getText()))
				close();
		}
	}

	/* (non-Javadoc)
	 * @see emo.ebeans.EFrame#extraAction()
	 */
	protected void extraAction()
    {
		rangeField = null;
	}

	/*(non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
	 */
	public void componentHidden(ComponentEvent e) {
	}

	/*(non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
	 */
	public void componentMoved(ComponentEvent e) {
	}

	/*(non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
	 */
	public void componentResized(ComponentEvent e) {
	}

	/*(non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
	 */
	public void componentShown(ComponentEvent e) {
		// The title is set again each time the dialog is shown.
		this.setTitle("\u5d4c\u5165\u5355\u5143\u683c");
	};

}
