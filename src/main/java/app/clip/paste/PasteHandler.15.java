package app.clip.paste;

import app.chart.data.ChartData;
import app.sheet.formula.FormulaEvaluator;
import app.clip.view.BinderChart;
import app.input.SheetView;
import app.calc.cell.FormulaCell;
import emo.file.print.PrintSettings;
import app.model.assist.AssistantInterface;
import app.model.layout.clip.SheetClipAssistant;
import app.model.media.clip.ClipCell;
import app.model.media.data.MediaObjectData;
import app.layout.ChartHolder;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.model.object.ObjectValue;
import app.shape.EventFactory;
import app.shape.connector.ConnectorShape;
import app.shape.group.CompositeObject;
import app.shape.group.SolidGroup;
import app.shape.layout.ChildLayout;
import app.ss.util.ImageUtil;
import app.ss.util.ValueUtil;
import app.util.base.EvaluationException;
import app.media.insert.MediaItem;

import emo.commonkit.image.ImageFileUtil;
import emo.doors.AttributedObject;
import emo.doors.CodecUtil;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.interfaces.graphics.ISolidContentEvent;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.sheet.layout.DoorLayoutUtil;
import emo.system.MessageBox;
import emo.system.link.ClipItem;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

// Paste helpers that turn clip items into changes, with the suppression and clip-mode flags.
public class PasteHandler
{
	/**
	 * Static flags are shared by every caller in the process.
	 */
	private static boolean busy = false;
	/**
	 * Message shown when the workbook is restricted or protected and the paste is refused.
	 */
	private static String messageKey = "w10087";
	private static boolean cellEditFlag = false;

	// Replaces a chart, or a group holding a chart or media item, by a pasted image of the source object.
	private static Change pasteContainerAsImage(ISolidObject source, ISolidObject target, SheetModel model, SheetView view)
	{
		Change change = null;
		SolidContentInterface data = target.getDataByPointer();
		if (data != null && data instanceof ChartHolder)
		{
			String fileName = ImageFileUtil.saveImage(ImageUtil.createImage(new ISolidObject[]{source}, true));
			if (source != null)
			{
				SolidContentInterface sourceData = source.getDataByPointer();
				if (sourceData != null && sourceData instanceof ChartHolder)
				{
					((ChartHolder)sourceData).releaseCache();
				}
			}

			Enumeration connectors = target.getConnector();
			if (connectors != null)
			{
				while(connectors.hasMoreElements())
				{
					ISolidObject connector = (ISolidObject)connectors.nextElement();
					ConnectorShape shape = (ConnectorShape)connector.getShapeByPointer();
					shape.setStartObject(connector, null);
					shape.setEndObject(connector, null);
				}
			}

			// The image is saved from the source before the target is removed. Connectors are
			// detached first so none still points at the disposed target.
			CodecUtil.removeObject(model.getObjectSheet(), 49, target.getColumnNumber(), 0);
			target.dispose();
			target = null;
			change = pasteAtOrigin(fileName, model, view, false);
		}
		else if (target instanceof SolidGroup)
		{
			ISolidObject[] children = ((SolidGroup)target).getObjects();
			boolean replaced = false;
			String fileName = null;

			// Only the first chart or media child counts; one image replaces the whole group, and
			// the loop stops there.
			for(int index = 0; index < children.length; ++index)
			{
				if (children[index] != null)
				{
					data = children[index].getDataByPointer();
					if (data != null && (data instanceof ChartHolder || data instanceof MediaItem))
					{
						if (!replaced)
						{
							fileName = ImageFileUtil.saveImage(ImageUtil.createImage(new ISolidObject[]{source}, true));
							if (source != null)
							{
								data = source.getDataByPointer();
								if (data != null && data instanceof ChartHolder)
								{
									((ChartHolder)data).releaseCache();
								}
							}
						}

						Enumeration connectors = target.getConnector();
						if (connectors != null)
						{
							while(connectors.hasMoreElements())
							{
								ISolidObject connector = (ISolidObject)connectors.nextElement();
								ConnectorShape shape = (ConnectorShape)connector.getShapeByPointer();
								shape.setStartObject(connector, null);
								shape.setEndObject(connector, null);
							}
						}

						CodecUtil.removeObject(model.getObjectSheet(), 49, target.getColumnNumber(), 0);
						target.dispose();
						target = null;
						replaced = true;
						break;
					}
				}
			}

			if (replaced)
			{
				change = pasteAtOrigin(fileName, model, view, false);
			}
		}

		return change;
	}

	private static boolean isGroupWithContent(ISolidObject object)
	{
		object.getDataByPointer();
		if (object instanceof SolidGroup)
		{
			ISolidObject[] children = ((SolidGroup)object).getObjects();
			int index = children.length;

			while(--index >= 0)
			{
				if (children[index] != null)
				{
					SolidContentInterface data = children[index].getDataByPointer();
					if (data != null && (data instanceof ChartHolder || data instanceof MediaItem))
					{
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * The holder must be a BinderChart; the cast fails otherwise.
	 */
	private static Change renderBinderItemToImage(SheetModel model, ChartHolder holder, SheetView view, ClipItem item)
	{
		BinderChart chart = (BinderChart)holder;
		ISolidObject owner = chart.getOwnerObject();
		String binderFileName = item.getBinderFileName();
		// The binder file name must contain '.', otherwise substring throws. For example,
		// "book.bin" with id 3 and index 2 gives "book_3_2.bmp".
		String baseName = binderFileName.substring(0, binderFileName.lastIndexOf('.'));
		String fileName;
		if (owner != null)
		{
			int id = ((ChartData)owner.getDataByPointer()).getId();
			fileName = baseName + "_" + Integer.toString(id) + "_" + Integer.toString(chart.getIndex()) + ".bmp";
		}
		else
		{
			// Without an owner the name is "book_2.bmp". An existing file of that name is reused;
			// otherwise a temporary object is rendered, and its entries are freed and it is
			// disposed.
			fileName = baseName + "_" + Integer.toString(chart.getIndex()) + ".bmp";
			File file = new File(fileName);
			if (!file.exists())
			{
				ISolidObject object = view.getObjectView().getSolidObject(holder);
				object.setFillAttLib(object.getFillInfo().copyFill(object.getShareAttLib(), object.getFillAttRow(), object.getFillAttLib(), false));
				object.setSize(chart.getWidth(false), chart.getHeight(false));
				fileName = ImageFileUtil.saveImage(ImageUtil.createImage(new ISolidObject[]{object}, true));
				model.getObjectSheet().freeEntry(48, object.getDataPointer());
				model.getObjectSheet().freeEntry(26, object.getShapePointer());
				object.dispose();
				object = null;
			}
		}

		return pasteAtOrigin(fileName, model, view, false);
	}

	private static Change pasteClipItem(SheetModel model, ClipItem item, SheetView view)
	{
		float[] origin = SheetClipUtils.getMinRootPositionFromAssistant(item);
		Rectangle cellRect = new Rectangle(0, 0, 0, 0);
		if (view != null)
		{
			cellRect = view.getCellRect(0, view.getActiveRow(), view.getActiveColumn(), false);
		}

		// Shifts the clip's minimum root position onto the active cell's top-left corner. For
		// example, a cell at (120, 40) and an origin of (30, 10) give an offset of (90, 30). With
		// no view, the cell rectangle stays at (0, 0), so the offset is the negated origin.
		float offsetX = cellRect.x - origin[0];
		float offsetY = cellRect.y - origin[1];
		ClipCell[][] cells = ((SheetClipAssistant)item.getAssistant()).getCells();
		ChangeList changes = new ChangeList();
		Vector pastedObjects = new Vector();
		Vector sourceObjects = new Vector();

		for(int row = 0; row < cells.length; ++row)
		{
			// Every row is read with the width of row 0, so the cell grid must be rectangular.
			for(int column = 0; column < cells[0].length; ++column)
			{
				int[][] refs = cells[row][column] == null ? null : cells[row][column].getObjectRefs();
				AssistantInterface[] assistants = (AssistantInterface[])(cells[row][column] == null ? null : cells[row][column].getAssistants());
				// Assistants are taken in order across this cell's media objects, and the index
				// moves only when a non-null entry is taken. A null entry is never skipped, so
				// every later media object in the cell also gets none.
				int assistantIndex = 0;
				if (refs != null)
				{
					for(int refIndex = 0; refIndex < refs.length; ++refIndex)
					{
						int[] ref = refs[refIndex];
						if (ref[1] == 1769472 && ref[3] != 65)
						{
							Workbook workbook = model.getWorkbook();
							if (DoorLayoutUtil.isRestricted(workbook) || workbook.isProtected())
							{
								MessageBox.show(messageKey);
								// Returns null instead of a change list, so changes already
								// collected for earlier references are dropped without end() being
								// called.
								return null;
							}

							ISolidObject source = (ISolidObject)item.getDataBinder().getSheet(ref[2]).getObject(49, ref[4]);
							// sourceObjects and pastedObjects are both filled before any branch
							// can continue, so they stay index-aligned for copyLinks and
							// copyObjects at the end.
							sourceObjects.add(source);
							int objectIndex = CodecUtil.copyObject(item.getDataBinder().getSheet(ref[2]), ref[3], ref[4], model.getObjectSheet(), 49, -1, 536870912);
							ISolidObject pasted = (ISolidObject)model.getObjectSheet().getObject(49, objectIndex);
							// The column number must equal the new index, because the removal
							// calls below locate the object by its column number.
							pasted.setColumnNumber(objectIndex);
							pastedObjects.add(pasted);
							pasted.clearLocationPoint();
							pasted.setCellPosition(0);
							short[] attributes = CodecUtil.removeAttribute(((AttributedObject)pasted).getAttributes(), 16311);
							((AttributedObject)pasted).setAttributes(attributes);
							Change change;
							if (pasted != null && pasted.getObjectType() == 8)
							{
								if (model.getVersion() >= 465537)
								{
									Image image = ImageUtil.createImage(new ISolidObject[]{pasted}, true);
									// For models at or above this version, the object is rendered
									// to an image before its data and shape entries are freed.
									// Older models instead attach the value to this sheet and
									// model.
									model.getObjectSheet().freeEntry(48, pasted.getDataPointer());
									model.getObjectSheet().freeEntry(26, pasted.getShapePointer());
									changes.add(pasteAtOrigin(ImageFileUtil.saveImage(image), model, view, false));
									// Skips the remaining handling for this reference, but the
									// copy stays in both lists, so it still receives links and
									// selection.
									continue;
								}

								ObjectValue value = (ObjectValue)pasted.getDataByPointer();
								value.attach(model.getObjectSheet(), pasted);
								value.setModel(model);
							}

							if (pasted != null && (pasted.getObjectType() == 5 || pasted.getObjectType() == 12 || pasted.getObjectType() == 6 || pasted.getObjectType() == 30))
							{
								Image image = ImageUtil.createImage(new ISolidObject[]{pasted}, true);
								// The image is rendered before the object is removed; reversing
								// the order would render a removed object.
								CodecUtil.removeObject(model.getObjectSheet(), 49, pasted.getColumnNumber(), 0);
								changes.add(pasteAtOrigin(ImageFileUtil.saveImage(image), model, view, false));
							}
							else
							{
								if (pasted.getObjectType() == 21)
								{
									ChildLayout.layout(view.getObjectView(), (CompositeObject)pasted, ((CompositeObject)pasted).getDirectChild());
								}

								AssistantInterface assistant;
								if (isGroupWithContent(pasted))
								{
									ISolidObject[] children = ((SolidGroup)pasted).getObjects();
									for(int childIndex = 0; childIndex < children.length; ++childIndex)
									{
										SolidContentInterface childData = children[childIndex].getDataByPointer();
										if (childData != null && childData instanceof MediaObjectData)
										{
											if (children[childIndex].getObjectType() == 28)
											{
												children[childIndex].setObjectType(7);
											}

											assistant = null;
											if (assistants != null && assistantIndex < assistants.length && assistants[assistantIndex] != null)
											{
												assistant = assistants[assistantIndex++];
											}

											SheetClipUtils.createCopyTarget((MediaObjectData)childData, assistant, children[childIndex], true, view);
										}
									}
								}

								// Returns null unless the copy is a chart holder or a group with a
								// chart or media child. In that case the object is placed through
								// command 15 using the offsets.
								change = pasteContainerAsImage(source, pasted, model, view);
								if (change != null)
								{
									changes.add(change);
								}
								else
								{
									changes.add((Change)model.getCommandHandler().call(15, new float[]{objectIndex, offsetX, offsetY}));
									SolidContentInterface data = pasted.getDataByPointer();
									if (data != null && data instanceof ISolidContentEvent && view != null)
									{
										((ISolidContentEvent)data).addStateChangeListener(view.getObjectView());
									}

									AssistantInterface dataAssistant;
									if (data != null && data instanceof MediaObjectData)
									{
										dataAssistant = null;
										if (assistants != null && assistantIndex < assistants.length && assistants[assistantIndex] != null)
										{
											dataAssistant = assistants[assistantIndex++];
										}

										changes.add(SheetClipUtils.createCopyTarget((MediaObjectData)data, dataAssistant, pasted, true, view));
										if (view != null)
										{
											changes.add(new SolidFillCommand(pasted, (MediaObjectData)data, view.getObjectView()));
										}
									}
									else if (pasted instanceof SolidGroup)
									{
										ISolidObject[] children = ((SolidGroup)pasted).getObjects();
										for(int childIndex = 0; childIndex < children.length; ++childIndex)
										{
											SolidContentInterface childData = children[childIndex].getDataByPointer();
											if (childData != null && childData instanceof MediaObjectData)
											{
												dataAssistant = null;
												if (assistants != null && assistantIndex < assistants.length && assistants[assistantIndex] != null)
												{
													dataAssistant = assistants[assistantIndex++];
												}

												changes.add(SheetClipUtils.createCopyTarget((MediaObjectData)childData, dataAssistant, children[childIndex], true, view));
												if (view != null)
												{
													changes.add(new SolidFillCommand(children[childIndex], (MediaObjectData)childData, view.getObjectView()));
												}
											}
										}
									}

									pasted.clearOrganizeInfo();
								}
							}
						}
					}
				}
			}
		}

		if (pastedObjects.size() > 0 && view != null)
		{
			ISolidObject[] pasted = (ISolidObject[])pastedObjects.toArray(new ISolidObject[1]);
			ISolidObject[] sources = (ISolidObject[])sourceObjects.toArray(new ISolidObject[1]);
			Change linkChange = model.getDocument().getLinkManager().copyLinks(item, sources, pasted, model.getObjectSheet());
			changes.add(linkChange);
			PrintSettings.getInstance().copyObjects(sources, pasted);
			view.getObjectView().getModel().fireStateChangeEvent(EventFactory.createSelectionEvent(view.getObjectView().getView(), pasted, true));
		}

		// Closes the list so it can be returned as a single change.
		changes.end();
		return changes;
	}

	/**
	 * A Number or Formula result counts as numeric; an evaluation error yields false.
	 */
	private static boolean isNumericResult(SheetModel model, FormulaCell cell)
	{
		boolean numeric = false;
		String formula = ValueUtil.getFormulaText(cell);
		try
		{
			Object value = FormulaEvaluator.evaluateObjectSimple(formula, model);
			if (value instanceof Number || value instanceof Formula)
			{
				numeric = true;
			}
		}
		catch (EvaluationException e)
		{
			numeric = false;
		}

		return numeric;
	}
	
	public static boolean getSuppressed()
	{
		return busy;
	}
	
	public static void setSuppressed(boolean value)
	{
		busy = value;
	}
	
	public static void setInClipMode(boolean value)
	{
		cellEditFlag = value;
	}
	
	public static boolean isInClipMode()
	{
		return cellEditFlag;
	}
}
