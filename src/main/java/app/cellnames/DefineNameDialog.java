/*
 * Runs a modal dialog where the user names a cell range: it suggests a name from text near the
 * selection, lists existing names with their references, and defines or deletes names through
 * PrintRangeManager. The three parallel vectors in entries are filled by sortEntries and kept in
 * step with the manager's name table as names are added or removed. List rows are shown in reverse
 * of storage order, so row r maps to storage slot size - r - 1. Changes go through change lists,
 * and close starts a recalculation once any name has changed.
 */
package app.cellnames;

import app.sheet.recalc.RecalcEngine;
import app.datasource.CellFilters;
import app.sheet.edit.QualifiedRef;
import app.overlay.PrintRangeManager;
import app.ss.util.CellRefParser;
import app.ss.util.EmbedSSUtil;
import app.ss.util.IntKeys;
import app.ss.util.ValueUtil;
import app.util.cell.CellWrapper;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.calc.cell.FormulaCell;
import app.style.CellStyle;
import emo.doors.CellRange;
import emo.doors.undo.ChangeList;
import emo.system.MessageBox;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.ERange;
import emo.ebeans.ETextField;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 作用：
 *      单元格定名对话框。
 */
public class DefineNameDialog extends EDialog implements ActionListener, ListSelectionListener, FocusListener
{
	/**
	 * Window state passed to init and stored from its result; it is static, so it carries over
	 * between openings of the dialog.
	 */
	private static int wstate = 0;

    private ETextField nameField;// 名称输入框
    private EList nameList;  // 显示名称的列表
	private ERange referenceRange;
    /**
     * Parallel vectors: [0] names (String or String[]), [1] reference text, [2] Integer position
     * of the name in PrintRangeManager, where -1 marks an entry that deleteSelected refuses to
     * remove. Slot i of each vector describes the same name.
     */
    Vector[] entries = new Vector[]{ new Vector(), new Vector(), new Vector() };// 缓存名称列表数据
    private Workbook context;
    private ListModel listModel;
    private EButton okButton,      // 定义按钮
                    addButton,     // 添加
                    deleteButton;  // 删除
	private String initialReference;
	/**
	 * Set after a successful define or delete; close reads it to decide whether to recalculate.
	 */
	private boolean changed;

    /**
     * Reset to -1 by loadState; sortEntries sets it to the displayed row of a matching name, and
     * the Add branch selects that row.
     */
    private static int index;
	/**
	 * Public flag set once a name is defined or the delete button is pressed, readable by callers.
	 */
	public boolean confirmed;

	public DefineNameDialog(Frame frame, Workbook workbook)
	{
		super(frame,true);
		this.context = workbook;
		listModel = new ReversedListModel(this);
		setTitle("定义名称");
		loadState();
		buildUi();
		// A fresh ChangeList is made pending before the dialog is shown; extraAction sets it back
		// to null.
		PrintRangeManager.setPendingActions(new ChangeList());
		show();
	}

	@Override
	protected void extraAction()
	{
		// Menu items 108 and 109 are enabled or disabled together by whether any name exists; with
		// no name manager both are disabled.
		PrintRangeManager nm = PrintRangeManager.forContext(context);
		boolean hasNames = nm != null ?	nm.hasNames() : false;
        context.getApp().getViewState().getMenuBar().setEnabled(108, hasNames);
		context.getApp().getViewState().getMenuBar().setEnabled(109, hasNames);
		PrintRangeManager.setPendingActions(null);
	}

	private void loadState()
	{
		// Reset before sorting, so a row chosen during an earlier opening is not reused.
		index = -1;
		PrintRangeManager nm = PrintRangeManager.forContext(context);
		if (nm != null)
			entries = sortEntries("", nm.collectNameInfo(true));
		initialReference = PrintRangeManager.sheetAreaReference(
			context.getActiveSheet());
	}

    private void buildUi()
    {
        // 输入框
        nameField = new ETextField("", 300);
		nameField.setLimit(255);
        nameField.added(panel, 0, 0, new ELabel("电子表格文档中的名称(S):", 'S'), -1, this);
        nameField.setUpdateListener(this);
        // 已定义名称列表
		nameList = new EList(listModel, 300, 130, true);
		nameList.setPrefix("名称列表");
        nameList.setCellRenderer(new NameCellRenderer());
        nameList.added(panel, 0, 40, null, 0, this);
		nameList.clearSelection();
		nameList.repaint();
		nameList.addListSelectionListener(this);
        nameList.addFocusListener(this);
        referenceRange = new ERange("", 390, 4120);
        referenceRange.setAbsolute( true);
		referenceRange.added(panel, 0, 170, new ELabel("引用位置(R):", 'R'), -1, this);
		referenceRange.setText(initialReference);

        // 按钮
        okButton = new EButton("确定", panel, 316, 20, this);
		okButton.addActionListener(this);
        cancel = new EButton("关闭", panel, 316, 48,   this);
		addButton = new EButton("添加(A)", 'A', panel, 316, 76, this);
		addButton.addActionListener(this);
		deleteButton = new EButton("删除(D)", 'D', panel, 316, 104, this);
		deleteButton.addActionListener(this);

        // The suggested name must be in the field before updateButtons reads it to set the button
        // states.
        refreshName();
        updateButtons();

        wstate = init(wstate, 390, 210);
    }

    /**
     * Proposes a name only for a single-range selection; returns an empty string when nothing
     * usable is found or the proposal already appears in entries[0].
     */
    private String suggestName()
    {
        SheetModel ss = context.getActiveSheet();
        Vector sel = ss.getSelection();

		// Only a single-range selection gets a suggested name.
		if (sel != null && sel.size() == 1)
		{
			CellRange cr = (CellRange)sel.get( 0);
			String inferred = suggestFromCell( ss, cr);
			// An empty result is returned as is, skipping normalization and the duplicate check.
			if (inferred.length() == 0) return inferred;
			String name = normalizeName(unwrapName(inferred));
			if (!PrintRangeManager.isNameAbsent(entries[0], name))
				name = "";
			return name;
		}

        return "";
    }

	/**
	 * Tries the active cell first, then the cell left of the range's top-left corner, then the
	 * cell above it; each neighbour is skipped at column or row 0. A cell wins once cellName
	 * returns non-null, even an empty string.
	 */
	private String suggestFromCell(SheetModel ss, CellRange cr)
	{
		int r = ss.getActiveRow(), c = ss.getActiveCol();
		String text = cellName( context, ss, r, c);
		if (text != null) return text;

		int ar = cr.getRow(), ac = cr.getCol();
		if (ac > 0)
		{
			text = cellName( context, ss, ar, ac - 1);
			if (text != null) return text;
		}
		if (ar > 0)
		{
			text = cellName( context, ss, ar - 1, ac);
			if (text != null) return text;
		}
		return "";
	}
 
	/**
	 * Unwraps CellWrapper and Formula values, turns numbers into display text when their style is
	 * formatted with type 4, and returns null for any other kind of value so the caller moves to
	 * the next cell.
	 */
	static String cellName(Workbook context, SheetModel ss, int r, int c)
	{
		Object _obj = ss.getCellValue( r, c);
		if (_obj == null) return null;
		if (_obj instanceof CellWrapper)
		{
			CellWrapper cw = (CellWrapper)_obj;
			_obj = cw.getValue();
		}
		if (_obj instanceof Formula)
		{
			Formula fm = (Formula)_obj;
			_obj = fm.getValue();
		}
		if (_obj instanceof Number)
		{
			CellStyle style = ss.getCellStyle( r, c, 2097152);
			if (style != null && style.formatted && style.formatType == 4)
			{
				if (ValueUtil.needsFormat(_obj))
					_obj = ValueUtil.toDisplay(ValueUtil.formatValue(context, _obj, style));
			}
		}
		if (_obj instanceof String)
		{
			String _s = normalizeSpaces((String)_obj);
			if (_s.length() == 0) return _s;
			// Text for which CellRefParser.parseRef returns null gets a leading underscore before
			// QualifiedRef cleaning.
			if (CellRefParser.parseRef(_s, ss) == null) _s = "_" + _s;
			return cleanName(_s);
		}
		if (_obj instanceof FormulaCell)
		{
			FormulaCell macro = (FormulaCell)_obj;
			return cleanName(ValueUtil.formulaText(macro));
		}
		
		return null;
	}

    /**
     * Trims only spaces at both ends, then turns each inner space or newline into an underscore;
     * e.g. "  Total sales\n" becomes "Total_sales_" because the trailing newline is not trimmed.
     * An all-space string becomes "".
     */
    private static String normalizeSpaces(String s)
    {
		int i;
		for (i = 0; i < s.length(); i++)
			if (s.charAt( i) != ' ') break;
		if (i > 0) s = s.substring( i);
		for (i = s.length() - 1; i >= 0; i--)
			if (s.charAt( i) != ' ') break;
		if (i < s.length() - 1) s = s.substring(0, i + 1);
        char[] chars = s.toCharArray();
        for (i = s.length() - 1; i >= 0; i--)
        {
            char ch = s.charAt(i);
            if (ch == ' ' || ch == '\n')
                chars[i] = '_';
        }
        return String.valueOf(chars);
    }

    /**
     * Runs the text through QualifiedRef and keeps its trimmed ref name; any exception during
     * parsing gives null, which suggestFromCell treats as no candidate.
     */
    private static String cleanName(String s)
    {
        try
        {
            QualifiedRef ref = new QualifiedRef(s);
            s = ref.getRefName();
            if (s != null) s = s.trim();
            return s;
        }
        catch (Exception ex)
        {
            return null;
        }
    }
    
    private String normalizeName(String s)
    {
		return QualifiedRef.trimTrailingUnderscores(s);
    }

    private String unwrapName(String s)
    {
        return ValueUtil.toDisplay(s);
    }

	private void refreshName()
	{
        nameField.setText(suggestName());
	}
 
    /**
     * With fewer than two entries the vectors are returned unsorted and index is left untouched.
     * Otherwise each slot is wrapped in a SortableNameEntry, sorted, and written back.
     */
    public static Vector[] sortEntries(String oldname, Vector[] vectors)
    {
		int len = vectors[0].size();
		if (len < 2) return vectors;
		
		SortableNameEntry[] names = new SortableNameEntry[len];
		for (int i = 0; i < len; i++)
			names[i] = new SortableNameEntry( vectors[0].elementAt(i),
				vectors[1].elementAt(i), vectors[2].elementAt(i));
		Arrays.sort( names);
		boolean b = false;
		for (int i = 0; i < len; i++)
		{
			Object _obj1 = names[i].getKey();
			// Writes sorted entries from the end, so storage ends in reverse sort order and
			// displayed row i shows the i-th sorted name; e.g. sorted A, B, C is stored C, B, A
			// and shown A, B, C.
			int j = len - i - 1;

            // Only the first match sets index, and i is that name's displayed row.
            if (!b && oldname.equals(_obj1))
            {
                b = true;
                index = i;
            }
            
			vectors[0].setElementAt( _obj1, j);
			vectors[1].setElementAt( names[i].getValue(), j);
			vectors[2].setElementAt( names[i].getExtra(), j);
		}
		
        return vectors;
    }

    /**
     * For OK or Add the checks run in order: non-empty name, name not resolvable as a cell
     * reference, non-empty reference, parsable reference; each failure refocuses the field at
     * fault and stops.
     */
    public void actionPerformed(ActionEvent ae)
    {
        Object source = ae.getSource();

		if (source == nameField)
		{
            updateButtons();
		} else if (source == okButton || source == addButton)
		{
			String na = nameField.getText().trim();
			String refText = referenceRange.getText();
		
			if (na.length() == 0)
			{
                MessageBox.show("w10510");
                nameField.requestFocus();
                nameField.setText("");
                return;
			}
			if (nameExists(context, na))
			{
                MessageBox.show("w10118");
                nameField.requestFocus();
                return;
			}
			String reference = refText.trim();
			if ((reference == null) || (reference.length() == 0))
			{
                MessageBox.show("c10075");
				referenceRange.editor.requestFocus();
				referenceRange.setText("");
				return;
			}
			// When the reference does not parse, only the focus moves and no name is defined.
			if (PrintRangeManager.parseNameRange(context.getActiveSheet(), reference) == null)
			{
				referenceRange.editor.requestFocus();
			}
			else
			{
                if(!PrintRangeManager.defineNameWithUndo(context, na, reference))
                {
                    nameField.requestFocus();
                    return;
                }
				changed = true;
				confirmed = true;
				// OK closes the dialog; Add keeps it open, reloads the list and selects the new
				// name.
				if (source == okButton)
                    close();
                else
				{
                    nameField.requestFocus();
					PrintRangeManager nm = PrintRangeManager.forContext(context);
					if (nm != null)
                        entries = sortEntries(na.substring(na.indexOf("!")+1), nm.collectNameInfo(true));
					// The listener is detached so that clearing the selection does not run
					// valueChanged and overwrite the fields.
					nameList.removeListSelectionListener(this);
					nameList.clearSelection();
					nameList.addListSelectionListener(this);
                    // The update listener is removed while setSelectedIndex fills the field
                    // through valueChanged, so that change does not loop back into
                    // actionPerformed; updateButtons is then called directly.
                    nameField.setUpdateListener(null);
                    nameList.setSelectedIndex( index == -1 ? 0 : index );
                    updateButtons();
                    nameField.setUpdateListener(this);
					nameList.revalidate();
                    nameList.ensureIndexIsVisible(index);
				}
                if (context.getApp().getViewState().listener != null)
                    context.getApp().getViewState().listener.notify(2);
			}
		}
		else if (source == deleteButton)
		{
			// Set before deleting, so it is true even when nothing is removed; the view listener
			// below is also notified in that case.
			confirmed = true;
			if (deleteSelected())
			{
				nameField.setText("");
				referenceRange.setText("");
				nameField.requestFocus();
				updateButtons();
				changed = true;
			}
            if (context.getApp().getViewState().listener != null)
                context.getApp().getViewState().listener.notify(2);
		}

		nameList.repaint();
    }

	/**
	 * A name clashes when CellRefParser resolves it as a reference in the workbook.
	 */
	private static boolean nameExists(Workbook context, String name)
	{
        return CellRefParser.parseRefInSheet(name, context, 0, 0) != null
				|| ( !context.getApp().getViewState().getSettings().isReferenceAllowed()
					&& CellRefParser.parseRefInSheet(name, context, 0, 0) != null);
	}

	@Override
	public void close()
	{
		super.close();
		// Recalculation runs only after the dialog has closed and only when a name was defined or
		// deleted.
		if (changed)
			RecalcEngine.recalcNaturalIfReady(context);
	}

    private boolean deleteSelected()
    {
        int sel = nameList.getSelectedIndex();
        int size = entries[0].size();

        if (sel >= size || sel < 0) return false;

        // Row sel maps to storage slot size - sel - 1; entries[2] there holds the name's position
        // in the manager.
        int find = ((Integer)entries[2].elementAt(size - sel - 1)).intValue();
		if (find == -1)
		{
            MessageBox.show("w11421");
			return false;
		}
		
        ChangeList ops = new ChangeList();
        SheetModel current = context.getActiveSheet();
        // Filters tied to the selected name are reapplied before the name is removed.
        CellFilters.reapplyFor(context, current, nameList.getSelectedValue());
        
		entries[0].removeElementAt(size - sel - 1);
		entries[1].removeElementAt(size - sel - 1);
        PrintRangeManager nm = PrintRangeManager.forContext(context);
        ops.add(nm.removeNameAt(find));
        
		entries[2].removeElementAt(size - sel - 1);
		// Positions above the removed one shift down by one to match the manager; e.g. removing
		// position 2 turns 3 and 4 into 2 and 3. size - 1 is the new vector length.
		for (int i = 0; i < size - 1; i++)
		{
			int helpIdx = ((Integer)entries[2].elementAt(i)).intValue();
			if (helpIdx > find)
				entries[2].setElementAt(IntKeys.of(helpIdx - 1), i);
		}
		
		nameList.removeListSelectionListener(this);
		nameList.clearSelection();
        nameList.addListSelectionListener(this);
        nameList.revalidate();
		nameList.ensureIndexIsVisible(size - 1);
		// Makes the next focusGained reload the fields from the selection once.
		inputEmpty = true;
        // The removal is applied first, then handed to EmbedSSUtil with its description.
        ops.apply();
        EmbedSSUtil.embedCell(ops, context, "设置单元格名称");
		return true;
    }

    /**
     * The event argument is never read, so focusGained can pass null. With no selection the mapped
     * index equals size and the method returns with no change; String[] entries show their first
     * element.
     */
    public void valueChanged(ListSelectionEvent ae)
    {
        int index = entries[0].size() - nameList.getSelectedIndex() - 1;
        
        if (index >= entries[0].size() || index < 0)
            return;
        
        Object obj = entries[0].elementAt(index);
        if (obj instanceof String)
        {
            nameField.setText(obj.toString());
        }
        else if (obj instanceof String[])
        {
            String[] na = (String[])obj;
            nameField.setText(na[0]);
        }
		referenceRange.setText(entries[1].elementAt(index).toString());
    }

    /**
     * An empty name disables OK and Add; Delete is enabled only while a list row is selected.
     */
    private void updateButtons()
    {
        String s = nameField.getText();
        boolean isEmpty = (s == null || s.length() == 0);
        
        inputEmpty = isEmpty;
        
        addButton.setEnabled(!isEmpty);
        deleteButton.setEnabled(nameList.getSelectedValue() != null);
        okButton.setEnabled(!isEmpty);
        
        if(isEmpty)
            setButton(cancel, null);
        else
            setButton(okButton, cancel);
    }

	/**
	 * True when the name field was empty at the last updateButtons or after a delete; focusGained
	 * clears it after one reload.
	 */
	private boolean inputEmpty;
    public void focusGained(FocusEvent fe)
    {
		if (inputEmpty)
		{
			valueChanged(null);
			inputEmpty = false;
		}
		Object obj = fe.getSource();
		if (obj == nameList)
		{
			// Focusing a list with no selection selects its first row.
			if(nameList.getSelectedIndex() == -1)
				nameList.setSelectedIndex(0);
		}
		return;
    }

    public void focusLost(FocusEvent fe)
    {
    }
}
