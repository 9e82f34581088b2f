package emo.sheet;

import app.ss.util.EmbedSSUtil;
import app.attr.NumberUtil;
import app.ss.util.ValueUtil;
import app.style.CellStyle;
import app.chart.formula.link.FormulaLinks;
import base.resource.text.labels.Labels;
import base.script.binding.LinkUtil;
import base.share.edit.actions.CollabSession;
import app.persist.ShareMessages;
import app.model.sheet.Workbook;
import app.model.sheet.SheetModel;
import app.sheet.recalc.RangeTracker;
import app.sheet.recalc.RecalcEngine;
import app.sheet.edit.ReferenceUtil;
import app.sheet.edit.area.CellHandler;
import app.sheet.edit.view.SheetData;
import app.clip.paste.PasteHandler;
import app.border.PrintPreview;
import emo.doors.DocumentModel;
import emo.doors.CellMap;
import emo.doors.CodecUtil;
import emo.doors.Disposable;
import emo.interfaces.graphics.ISolidObject;
import emo.sheet.layout.DoorLayoutUtil;
import emo.system.AppContext;
import emo.system.MessageBox;
import java.util.Arrays;
import java.util.Vector;

public class SheetTable extends SheetBase implements Disposable, Workbook
{

	private DocumentModel document;
	private Vector columns = new Vector<>(0, 1);
	private CellMap cellMap;
	private Vector auxShapes;
	private SheetModel activeCell;
	private CellHandler[] cellHandlers;
	public CellStyle cursor;
	public int activeIndex = -1;
	private int[] columnIndices;
	private int[] logIds;
	private CollabSession formatter;
	private int activeIndex3;
	private int activeIndex2;

	public SheetModel addLogSheet()
	{
		if (isBusy())
		{
			return null;
		}

		addSheetInternal(null);

		SheetModel lastSheet = (SheetModel) columns.lastElement();

		if (lastSheet != null)
		{
			SheetModel sheet;
			int nameIndex = 2;
			int size = columns.size();
			for (int i = 0; i < size; i++)
			{
				sheet = (SheetModel) columns.get(i);
				if (sheet.getName().equals("\u65e5\u5fd7"))
				{
					applyRename(sheet, "\u65e5\u5fd7" + nameIndex++);
				}
			}
			applyRename(lastSheet, "\u65e5\u5fd7");
		}

		setBusy(true);

		return (SheetModel) columns.lastElement();
	}

	public void removeLogSheet()
	{
		if (!isBusy())
		{
			return;
		}

		SheetModel sheet = null;

		int focusIndex = 0;
		int[] nextActiveIndex = new int[1];

		int size = columns.size();

		for (int i = 0; i < size; i++)
		{
			sheet = (SheetModel) columns.get(i);
			if (sheet.getName().equals("\u65e5\u5fd7"))
			{
				doRemove(new SheetModel[]
				{ sheet });

				int curColId = getCurrent().getId();
				if (ValueUtil.getIdType(curColId) == 0)
				{
					focusIndex = getFocusedIndex();
					if (i == focusIndex)
					{
						nextActiveIndex[0] = 0;
					}
					else
					{
						nextActiveIndex[0] = i < focusIndex ? focusIndex - 1 : focusIndex;
					}
					focusItem(getSheetIndex(), nextActiveIndex[0]);

					int[] ids = new int[]
					{ sheet.getId() };
					applyLayoutTo(ids, getFocusedColumnId());
					applyFlags(nextActiveIndex);
				}
				else
				{
					int[] ids = new int[]
					{ sheet.getId() };
					applyLayoutTo(ids, ((SheetModel) columns.get(0)).getId());
				}

				fireSheetChanged(4, getSheetIndex());

				sheet.dispose();

				document.getContext().getUI().refreshTabs(getModel(), null);
				setBusy(false);
				return;
			}
		}
	}

	public boolean isMergeable()
	{
		return DoorLayoutUtil.hasDoorOverlaps(getCurrentList());
	}

	public boolean validateDirections()
	{
		boolean isToLimit = true;

		for (int i = 0; i < 4; i++)
		{
			if (!DoorLayoutUtil.canFitRowsAndColumns(this, getCurrent().getCorner((i & 1) == 0, (i & 2) == 0)))
			{
				isToLimit = false;
				break;
			}
		}

		if (!isToLimit)
		{
			MessageBox.show("w10004");
			return false;
		}

		return true;
	}

	public boolean containsSheetId(int cur)
	{
		int[] containsIds = getSelectedIndices();
		boolean contain = false;
		for (int j = 0; j < containsIds.length; j++)
		{
			if (cur == containsIds[j])
			{
				contain = true;
				break;
			}
		}

		return contain;
	}

	private boolean allSheetsReady()
	{
		SheetModel sheetItem = null;
		Vector sheetList = columns;

		int len = sheetList.size();
		for (int i = 0; i < len; i++)
		{
			sheetItem = (SheetModel) sheetList.get(i);
			if (!sheetItem.isHidden() && !containsSheetId(i))
			{
				return false;
			}
		}

		return true;
	}

	public boolean isFeatureEnabled()
	{
		Object val = getProperty(600010, 1, 1);
		if (val instanceof Boolean && (Boolean) val && !EmbedSSUtil.locked)
		{
			return true;
		}

		return false;
	}

	public CellStyle getCellInfo(int sheetID, int row, int col)
	{
		SheetModel sheetModel = getItem(sheetID);

		if (sheetModel != null)
		{
			CellStyle cursor = sheetModel.getCellStyle(row, col);
			if (cursor != null && cursor.valid)
			{

				CellStyle cellInfo = new CellStyle(document);
				cellInfo.valid = true;
				cellInfo.first = cursor.first;
				cellInfo.second = cursor.second;
				return cellInfo;
			}
		}

		return null;
	}

	public String getNextName()
	{
		int[] allIds = nextNumbers(logIds);
		return Labels.texts[5] + allIds[0];
	}

	private void assignName(SheetModel sheetItem)
	{
		if (sheetItem.usesLabelPrefix())
		{
			logIds = nextNumbers(logIds);
			sheetItem.setName(Labels.texts[5] + logIds[0]);
		}
		else
		{
			columnIndices = nextNumbers(columnIndices);
			sheetItem.setName("\u5de5\u4f5c\u8868" + columnIndices[0]);
		}
	}

	// Element 0 holds the number just taken, the rest are the used numbers in ascending order.
	private int[] nextNumbers(int[] startIds)
	{
		if (startIds == null)
		{
			return new int[]
			{ 1, 1 };
		}

		int prev = 0;
		int newId = startIds[0] + 1;
		int len = startIds.length;
		int[] trimIds = null;

		for (int i = 1; i < len; i++)
		{
			prev = startIds[i];
			if (prev == newId)
			{
				newId++;
			}
			else if (prev > newId)
			{
				trimIds = new int[len + 1];
				System.arraycopy(startIds, 1, trimIds, 1, i - 1);
				trimIds[i] = newId;
				trimIds[0] = newId;
				System.arraycopy(startIds, i, trimIds, i + 1, len - i);

				return trimIds;
			}
		}

		trimIds = new int[len + 1];
		System.arraycopy(startIds, 1, trimIds, 1, len - 1);
		trimIds[len] = newId;
		trimIds[0] = newId;

		return trimIds;
	}

	public boolean renameSheet(SheetModel model, String sheetName)
	{
		if (model == null || sheetName == null)
		{
			return false;
		}

		if (!ValueUtil.isValidName(sheetName))
		{
			return false;
		}

		SheetModel sheetData = null;

		String name = null;

		int length = this.columns.size();

		for (int index = 0; index < length; index++)
		{
			sheetData = (SheetModel) columns.get(index);

			if (model == sheetData)
			{
				continue;
			}

			name = sheetData.getName();

			if (ValueUtil.namesEqual(sheetName, name))
			{
				return false;
			}
		}
		if (applyRename(model, sheetName))
		{
			document.getContext().getUI().refreshTabs(document, null);
			return true;
		}

		return false;
	}

	private boolean applyRename(SheetModel model, String sheetName)
	{
		try
		{
			FormulaLinks.renameSheet(document.getContext(), model.getName(), sheetName);
		}
		catch (Exception e)
		{
		}

		if (!sheetName.equals(model.getName()))
		{
			RangeOps.setCellProperty(this, model.getName(), sheetName);
			model.setName(sheetName);

			registerName(model);
		}

		startUpdate();

		try
		{
			LinkUtil.sheetRenamed(document, model);
		}
		catch (Exception e)
		{
		}

		fireSheetChanged(2, getSheetIndex());

		return true;
	}

	private void refreshNames(Vector list)
	{
		if (list == null)
		{
			return;
		}

		int len = list.size() - 1;
		for (int i = len; i >= 0; i--)
		{
			registerName((SheetModel) list.get(i));
		}
	}

	private void registerName(SheetModel model)
	{
		String sheetName = model.getName();
		if (sheetName == null)
		{
			return;
		}

		sheetName = ValueUtil.normalize(sheetName).toLowerCase();
		boolean isLog = false;

		if (sheetName.startsWith(Labels.texts[5].toLowerCase()))
		{
			try
			{
				int idx = Labels.texts[5].length();
				if (NumberUtil.parseInteger(sheetName.substring(idx)) != null)
				{
					isLog = true;
				}
			}
			catch (Exception e)
			{
			}
		}

		if (isLog)
		{
			logIds = addNumber(Labels.texts[5].toLowerCase(), sheetName, logIds);
		}
		else
		{
			columnIndices = addNumber(("\u5de5\u4f5c\u8868").toLowerCase(),
					sheetName, columnIndices);
		}
	}

	// Inserts the number following the prefix into the ascending list, keeping element 0.
	private int[] addNumber(String field, String name, int[] startIds)
	{
		int idx = field.length();

		try
		{
			Integer integer;
			if (name.startsWith(field) && (integer = NumberUtil.parseInteger(name.substring(idx))) != null)
			{
				int value = integer.intValue();
				if (value <= 0)
				{
					return startIds;
				}
				if (startIds == null)
				{
					startIds = new int[] { 0, value };
					return startIds;
				}
				int len = startIds.length;
				int trimCount = 0;

				for (int i = 1; i < len; i++)
				{
					trimCount = startIds[i];

					if (value == trimCount)
					{
						return startIds;
					}
					if (value < trimCount)
					{
						int[] ids = new int[len + 1];
						System.arraycopy(startIds, 0, ids, 0, i);
						ids[i] = value;
						System.arraycopy(startIds, i, ids, i + 1, len - i);

						return ids;
					}
				}

				int[] ids = new int[len + 1];
				System.arraycopy(startIds, 0, ids, 0, len);
				ids[len] = value;

				return ids;
			}
		}
		catch (Exception e)
		{
		}

		return startIds;
	}

	private void refreshSheetViews()
	{
		if (columns == null && auxShapes == null)
		{
			return;
		}

		boolean refresh = false;

		if (hasPrintPage())
		{
			if (isPainting())
			{
				refresh = true;
			}
		}
		else if (this.formatter.getMode() < 3 || this.formatter.isSuspended())
		{
			refresh = true;
		}
		else if (getViewScale() != 1 && isPainting())
		{
			refresh = true;
		}

		Vector list = new Vector();

		if (columns != null)
		{
			list.addAll(columns);
		}

		if (auxShapes != null)
		{
			list.addAll(auxShapes);
		}

		SheetModel[] sBooks = (SheetModel[]) list.toArray(new SheetModel[list.size()]);

		RecalcEngine.prepareRecalc(this, sBooks, true);

		if (refresh)
		{
			RangeTracker.refreshAll(this, list);
		}
		else
		{
			RangeTracker.refresh(this, list, false, true);
		}
	}

	private void removeViews(Vector viewList, boolean dispose)
	{
		if (viewList == null)
		{
			return;
		}

		RangeTracker.detachViews(this, viewList, dispose);
	}

	public boolean markCellDirty(SheetModel sBook, int row, int col)
	{
		if (setRangeBorder(sBook, row, col, row, col, true))
		{
			return false;
		}

		DoorLayoutUtil.handleCellObject(this, sBook, row, col, sBook.getCell(row, col), 1);

		RecalcEngine.recalcRange(this, sBook, row, col, row, col);

		sBook.addChangeFlags(16777218L);

		return true;
	}

	public String getSheetName(int col)
	{
		int sheetId = col;
		SheetModel sBook = getItem(sheetId);
		return sBook != null ? sBook.getName() : null;
	}

	// Each line holds a sheet id as its first char followed by the sheet's name.
	public void setSheetNames(Object value)
	{
		String text = "";
		if (value instanceof String)
		{
			text = (String) value;
			if (text.length() <= 0)
			{
				return;
			}

			String sheetName = null;
			SheetModel sBook = null;
			char index;
			int idx = 0;

			while (text.length() > 0)
			{
				idx = text.indexOf("\n");
				if (idx > 0)
				{
					sheetName = text.substring(0, idx);
					index = sheetName.charAt(0);
					sBook = getItem(index);
					if (sBook != null)
					{
						sBook.setName(sheetName.substring(1, idx));
					}
					text = text.substring(idx + 1, text.length());
				}
				else
				{
					break;
				}
			}
		}
	}

	public SheetModel getSelectedCopy()
	{
		if (!DoorLayoutUtil.canAddSheet(this))
		{
			MessageBox.show("w10714");
			return null;
		}
		if (activeCell == null)
		{
			return null;
		}

		int curId = activeCell.getId();
		int[] indeices = getSelectedIndices();
		return insertSheets(curId, indeices);
	}

	public void addSheet(SheetModel insertSheet)
	{
		if (isProtected2())
		{
			MessageBox.show("w11414");
			return;
		}

		int count = columns.size();

		if (count > 65536)
		{
			MessageBox.show("w10714");
			return;
		}

		addSheetInternal(insertSheet);
	}

	private void addSheetInternal(SheetModel sheetModel)
	{
		int id = -1;
		if (sheetModel != null)
		{
			id = indexOfId(sheetModel.getId());
		}

		int[] positions = new int[] { id };
		insertSheets(sheetModel == null ? -1 : sheetModel.getId(), positions);
	}

	public SheetModel insertSheets(int beginPos, int[] positons)
	{
		if (isProtected2())
		{
			MessageBox.show("w11414");
			return null;
		}

		SheetModel addedSheet = null;
		SheetModel sBook = null;

		int right = 0;
		String actionPrefix = String.valueOf('2');
		String action = actionPrefix + '\0'
				+ CodecUtil.encodeInt(beginPos);
		boolean isImport = isDocumentReady();
		int posId = nextShapeId();
		AppContext uiContext = document.getContext();

		if (beginPos == -1)
		{
			sBook = createSheet(beginPos, isImport ? positons[0] : posId, (byte) 0);
			addedSheet = sBook;

			RangeOps.collectCellData(this, false, false);

			RangeOps.refreshSheetItems(uiContext);
			moveFocus(getSheetIndex(), sBook);

			markDirty(this, 0x200000L);

			fireSheetChanged(3, getSheetIndex());

			uiContext.getUI().sheetAdded(document, sBook);
			uiContext.getUI().refreshTabs(document, null);

			try
			{
				LinkUtil.sheetsAdded(document, new SheetModel[]
				{ sBook });
			}
			catch (Exception e)
			{
			}

			startUpdate();

			ShareMessages.record(this, action + String.valueOf(posId - 1),
					null);

			int[] ids = getIds();
			Vector list = getCurrentList();

			ShareMessages.sendInsert(this, action + String.valueOf(posId - 1),
					ids, list, null, null);
			return addedSheet;
		}

		int iPos = indexOfId(beginPos);
		right = posId + positons.length;

		SheetModel[] sheets = new SheetModel[positons.length];
		for (int i = 0; i < positons.length; i++)
		{
			if (isImport)
			{
				right = positons[i];
			}
			else
			{
				right -= 1;
			}
			action += CodecUtil.encodeInt(right);

			sBook = createSheet(iPos++, right, (byte) 0);
			sheets[i] = sBook;
			if (addedSheet == null)
			{
				addedSheet = sBook;
			}
		}

		RangeOps.collectCellData(this, false, false);

		RangeOps.refreshSheetItems(uiContext);
		moveFocus(getSheetIndex(), addedSheet);

		markDirty(this, 0x200000L);

		uiContext.getUI().refreshTabs(document, null);

		try
		{
			LinkUtil.sheetsAdded(document, sheets);
		}
		catch (Exception e)
		{
		}

		startUpdate();
		{
			ShareMessages.record(this, action, null);
			ShareMessages.send(this, action, null, getModel().getShareTarget());
		}
		return addedSheet;
	}

	public SheetModel[] insertSheetsAt(int beginPos, int locations)
	{
		if (locations <= 0)
		{
			return null;
		}

		int right = 0;
		String actionPrefix = String.valueOf('2');
		String action = actionPrefix + '\0'
				+ CodecUtil.encodeInt(getIdAt(beginPos));
		int posId = nextShapeId();

		SheetModel sBook = null;

		right = posId + locations;

		SheetModel[] sheets = new SheetModel[locations];
		for (int i = 0; i < locations; i++)
		{
			right -= 1;

			action = action + CodecUtil.encodeInt(right);
			sBook = createSheet(beginPos != -1 ? beginPos++ : beginPos, right,
					(byte) 0);
			sheets[i] = sBook;
		}

		moveFocus(getSheetIndex(), sheets[0]);

		markDirty(this, 0x200000L);

		RangeOps.collectCellData(this, false, false);

		RangeOps.refreshSheetItems(document.getContext());

		document.getContext().getUI().refreshTabs(getModel(), null);

		try
		{
			LinkUtil.sheetsAdded(document, sheets);
		}
		catch (Exception e)
		{
		}
		startUpdate();

		ShareMessages.record(this, action, null);
		ShareMessages.send(this, action, null, getModel().getShareTarget());

		return sheets;
	}

	public SheetModel addLastSheet()
	{
		return addNewSheet();
	}

	public SheetModel addNewSheet()
	{
		return addSheetAt(-1);
	}

	public SheetModel addSheetAt(int index)
	{
		return addSheetOfType(index, (byte) 0);
	}

	public SheetModel addSheetWithType(byte sheetType)
	{
		return addSheetOfType(-1, sheetType);
	}

	public SheetModel addSheetOfType(int index, byte sheetType)
	{
		int shapeId = nextShapeId();
		SheetModel sheetModel = createSheet(index, shapeId, sheetType);

		RangeOps.collectCellData(this, false, false);
		RangeOps.refreshSheetItems(document.getContext());

		fireSheetChanged(3, getSheetIndex());

		document.getContext().getUI().refreshTabs(getModel(), null);

		String action = String.valueOf('2') + '\0'
				+ CodecUtil.encodeInt(-1);
		action += CodecUtil.encodeInt(sheetModel.getId());
		ShareMessages.record(this, action, null);
		ShareMessages.send(this, action, null,
				getModel().getShareTarget());
		try
		{
			LinkUtil.sheetsAdded(document, new SheetModel[]
					{ sheetModel });
		}
		catch (Exception e)
		{
		}

		return sheetModel;
	}

	public SheetModel copySheet(SheetModel sBook)
	{
		if (isProtected2())
		{
			MessageBox.show("w11414");
			return null;
		}

		int count = columns.size();

		if (count > 0x10000)
		{
			return null;
		}

		int position = indexOfItem(sBook);
		int shapeId = nextShapeId();
		SheetModel sheetModel = createSheet(position, shapeId, (byte) 1);

		SheetData[] sheetData = (SheetData[]) sheetModel.getSheetData();
		for (int i = 0; i < sheetData.length; i++)
		{
			sheetData[i].setSelected(false);
			sheetData[i].setActive(false);
		}
		sheetModel.setCopied(true);

		RangeOps.collectCellData(this, false, false);
		RangeOps.refreshSheetItems(document.getContext());

		try
		{
			LinkUtil.sheetsAdded(document, new SheetModel[]
			{ sheetModel });
		}
		catch (Exception e)
		{
		}

		int modelId = sBook.getId();
		String action = String.valueOf('2');
		action += '\u0001';
		action += CodecUtil.encodeInt(modelId);
		action += CodecUtil.encodeInt(sheetModel.getId());
		ShareMessages.record(this, action, null);
		ShareMessages.send(this, action, null,
				getModel().getShareTarget());

		return sheetModel;
	}

	public SheetModel createSheet(int index, int shapeId, byte sheetType)
	{

		int count = columns.size();

		if (count > 0x10000)
		{
			return null;
		}

		SheetModel sheetModel = new PivotContainer(this, shapeId);

		sheetModel.setSheetType(sheetType);

		assignName(sheetModel);

		if (index == -1)
		{
			columns.add(sheetModel);
		}
		else
		{
			columns.add(index, sheetModel);
		}

		if (cellHandlers != null && !isDocumentReady())
		{
			int len = cellHandlers.length;
			for (int i = 0; i < len; i++)
			{
				if (ValueUtil.getIdType(cellHandlers[i].getSheetId()) == 0)
				{
					sheetModel.addHandlerIndex(cellHandlers[i].getIndex());
				}
			}
		}

		DoorLayoutUtil.adjustDoorRefs(this, cellHandlers, columns, index, activeIndex2, 0);

		int[] ids =
		{ index != -1 ? index : columns.size() - 1 };

		PrintPreview.insertBlankRow(ids[0], this);

		document.fireEvent(32, sheetModel);
		return sheetModel;
	}

	public void moveSheet(int index)
	{
		if (isProtected2())
		{
			MessageBox.show("w11414");
			return;
		}

		document.getContext().setRepaintEnabled(false);

		int currentSheetID = getCurrent().getId();

		startUpdate();

		if (formatter != null)
		{
			int[] ids = getSelectedIndices();

			formatSheetKey(currentSheetID, index, ids);
			String moveDescription = CodecUtil.encodeInt(currentSheetID)
					+ (char) index;

			{
				ShareMessages.recordMove(this, String.valueOf('4'), ids,
						null, moveDescription, null);

				ShareMessages.sendMove(this, String.valueOf('4'), ids,
						null, moveDescription, null);
			}
		}

		String shetName = getActiveSheetName();
		String rfTabNames = null;
		if (index == columns.size())
		{
			rfTabNames = null;
		}
		else
		{
			rfTabNames = ((SheetModel) columns.get(index)).getName();
		}
		FormulaLinks.moveSheet(this, shetName, rfTabNames);

		document.getContext().setRepaintEnabled(true);
	}

	public String formatSheetKey(int iPos, int jPos, int[] indices)
	{
		String result = new StringBuilder()
				.append((char) jPos).toString();

		SheetModel sBook = getItem(iPos);

		moveFocus(getSheetIndex(), sBook);

		result += moveSheetsTo(jPos, indices);

		return result;
	}

	public String moveSheetsTo(int targetIndex, int[] fromIndices)
	{
		String moveResult = "";
		Vector movedItems = new Vector();
		boolean tabChanged = false;
		int offset = 0;
		Arrays.sort(fromIndices);

		for (int i = fromIndices.length - 1; i >= 0; i--)
		{
			if (fromIndices[i] > targetIndex)
			{
				tabChanged = true;
			}
			moveResult += (char) fromIndices[i];
			movedItems.add(0, getItemOf((byte) 0, fromIndices[i]));
			if (fromIndices[i] < targetIndex)
			{
				offset++;
			}
		}

		Vector sheets = (Vector) columns.clone();
		columns.removeAll(movedItems);
		if (targetIndex - offset < columns.size())
		{
			columns.addAll(targetIndex - offset, movedItems);
		}
		else
		{
			columns.addAll(movedItems);
		}

		for (int i = fromIndices.length - 1; i >= 0; i--)
		{
			PrintPreview.copyRows(fromIndices[i],
					indexOfItem((SheetModel) movedItems.get(i)), this);
		}
		Object[] data = RangeOps.collectCellData(this, tabChanged, true);

		RangeOps.refreshSheetItems(document.getContext());

		ReferenceUtil.updateRefsFromPairs(this, data);

		RecalcEngine.runSheetOperation(this);

		DoorLayoutUtil.adjustDoorRefs(this, cellHandlers, sheets, indexOfItem((SheetModel) movedItems.get(0)), activeIndex2, 2);

		markDirty(this, 0x200000L);

		startUpdate();

		document.getContext().getUI().refreshTabs(document, null);

		PasteHandler.clearPasteState(document.getContext());

		return moveResult;
	}

	public boolean deleteSelectedSheets()
	{
		if (columns.size() == getSelectedIndices().length)
		{
			if (document.getContext().getUI().confirmDeleteAll(document, document, true) != 0)
			{
				return false;
			}
		}
		else if (allSheetsReady())
		{
			MessageBox.show("w10149");
			return false;
		}

		int[] selected = getCellIndexArray();
		int len = selected.length;
		while (--len >= 0)
		{
			SheetModel sBook = getItem(selected[len]);
			if (!sBook.hasContent())
			{
				ISolidObject[] shapes = sBook.getDrawing().getAllObjects(false);
				if ((shapes == null || shapes.length == 0) && sBook.getLastRow() < 0 && sBook.getLastColumn() < 0)
				{
					continue;
				}
			}
			if (MessageBox.show("w20176") != 0)
			{
				return false;
			}
			break;
		}

		setUpdating(true);

		int moveId = getCurrent().getId();
		return deleteByIds(moveId, selected);
	}

	public void deleteSheet(int index)
	{
		deleteSheetAt(index, true);
	}

	public void deleteSheetAt(int index, boolean moveFocus)
	{
		SheetModel sBook = getItem(index);

		if (sBook == null)
		{
			return;
		}

		int type = ValueUtil.getIdType(index);
		if (type == 20)
		{
			if (cellMap != null)
			{
				cellMap.removeSheet(index);
			}

			sBook.dispose();
		}
		else if (type == 10)
		{
			if (auxShapes == null)
			{
				return;
			}

			EmbedSSUtil.getInstance(getModel().getContext()).sheetRemoved(getActiveSheetName(), index);
			removeViewArea(index);

			if (moveFocus)
			{
				if (index == activeIndex3)
				{
					int len = cellHandlers.length - 1;
					if (len >= 0)
					{
						activeIndex2 = cellHandlers[len].getIndex();
					}
					else
					{
						activeIndex2 = 0;
					}
				}
				else
				{
					activeIndex2 = activeIndex3;
				}
			}

			DoorLayoutUtil.adjustDoorRefs(this, cellHandlers, null, indexOfItem(sBook), index, 1);

			Vector viewlist = new Vector();
			viewlist.add(sBook);
			removeViews(viewlist, false);
			auxShapes.remove(sBook);
		}
	}

}
