package app.clip.paste;

import app.ss.util.EmbedSSUtil;
import app.ss.util.ImageUtil;
import app.ss.util.SelectionUtil;
import app.common.link.HyperLinkData;
import app.media.insert.MediaInserter;
import app.media.insert.MediaItem;
import app.model.media.data.MediaObjectData;
import app.model.sheet.ActiveEditor;
import app.book.ClipState;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.model.assist.AssistantInterface;
import app.model.object.ObjectValue;
import app.text.view.DocumentView;
import emo.file.print.PrintSettings;
import app.cell.ChartValue;
import app.layout.ChartHolder;
import app.event.StateEvents;
import app.shape.edit.ObjectArranger;
import app.object.draw.OrgChartLayout;
import app.shape.edit.SelectionUndo;
import app.object.shape.ChartShape;
import app.draw.group.GroupShape;
import app.object.shape.OrgChartShape;
import app.sheet.edit.text.TextCursor;
import app.input.SheetView;
import app.view.preview.PreviewDialog;

import emo.commonkit.image.ImageConverter;
import emo.doors.AttributeHolder;
import emo.doors.CellRange;
import emo.doors.CodecUtil;
import emo.doors.DocumentModel;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.interfaces.graphics.ISolidContentEvent;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.sheet.layout.DoorLayoutUtil;
import emo.system.AppContext;
import emo.system.link.ClipItem;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

/**
 * 解析粘贴事件,决定调用哪个粘贴方法
 */
public class PasteHandler
{

	protected static int pasteIndex;
	
	//粘贴图形的偏移
	private static int pasteOffset = 0;
	private static boolean pasteFlag;
	// 图形不能粘贴时的提示信息键
	private static String messageKey = "w10087";
	/**
	 * 分析剪贴板中图形对象生成的ClipItem,粘贴到单元格中
	 * 
	 * @param model	SheetModel
	 * @param ranges 	CellRange，单元格区域集合
	 * @param clip  	ClipItem，剪贴板类
	 * @param sheetview SheetView
	 * @param changeList ChangeList，Undo/Redo改变队列
	 */
	private static void pasteRootObjects(
			SheetModel model, Vector<CellRange> ranges, ClipItem clip, SheetView sheetview, ChangeList changeList)
	{
		int[][][] rootTable = clip.getRoots();
		if (rootTable == null) {
			return; // 没有图形类的根
		}
		
		CellRange cellrange = (CellRange)ranges.get(0);
		int row = cellrange.getStartRow();
		int col = cellrange.getStartColumn();
		Rectangle rectangle = new Rectangle(0, 0, 0, 0);
		ISolidObject[] aisolidobject = null;
		if (sheetview != null)
		{
			aisolidobject = sheetview.getSolidView().getSelectedObjects();
			rectangle = sheetview.getCellBounds(0, row, col, false);
		}
		int rootLength = rootTable.length;
		
		Vector<Object> vector = new Vector<Object>();
		Vector<Object> vector2 = new Vector<Object>();
		HashMap<Integer, Integer> originCellIdMapping = new HashMap<Integer, Integer>();
		Vector<HyperLinkData> vector3 = new Vector<HyperLinkData>();
		ISolidObject objImg = null;
		boolean isConvertImageOjbect = false;
		
		boolean isSheetSelected = (sheetview != null) && (sheetview.getSolidPane().isSelected());
		float tx = 0.0F, ty = 0;
		
		// j3 is one cursor into roots shared by every root, group and child. Each MediaObjectData
		// takes the next node in paste order, and the cursor stays put on a null entry, so
		// reordering these loops changes which node each object gets.
		int j3 = 0;
		AssistantInterface roots[] = clip.getTextObjectNodes();
		
		boolean isAutoShape = clip.isCopyAutoShape();
		// aff holds the smallest root position in the clip, so tx = rectangle.x - aff[0] moves the
		// whole set with its top-left corner kept. Example: cell x 120 and minimum root x 40 give
		// a shift of 80.
		float[] aff = SheetClipUtils.getMinRootPosition(clip);
		boolean isSelectSolidObj = false;

		for (int i = 0; i < rootLength; i++)
		{
			int j[][] = rootTable[i];
			if (j != null)
			{
				int fcount = j.length;
				ISolidObject[] from = new ISolidObject[fcount];
				ISolidObject[] to = new ISolidObject[fcount];
				int count = 0;
				for (int k = 0; k < fcount; k++)
				{
					int column[] = j[k];
					// Only entries whose second field is 1769472 and whose fourth field is not 65
					// are pasted. All others are skipped.
					if ((column[1] != 1769472 || column[3] == 65))
						continue;

					Workbook book = model.getWorkbook();
					// A protected sheet or book ends the whole paste at the first eligible entry.
					// Changes already added to changeList by earlier entries stay there.
					if (DoorLayoutUtil.isProtectedSheet(book)
							|| book.isProtected())
					{
						showError(messageKey);
						return;
					}
					//受限且没有0x2000权限标志时跳过该图形
					if(model.isRestricted()&&!((model.getAccessFlags()&0x2000)!=0)) {
						continue;
					}
					from[count] = (ISolidObject) clip.getRootObject(column[2], column[0], column[3], column[4]);
					int columnindex2;
					ISolidObject object2;

					if (((from[count].getObjectType() == 3 || from[count].getObjectType() == 14 || from[count].getObjectType() == 9)
							&& clip.isFromSystem()))
					{
						object2 = copyChartObject(sheetview, model.getBinder(),
								clip.getBinderFileName(), from[count]);
						columnindex2 = model.getBinder().addObject(49, object2);

					}
					else if (from[count] instanceof ChartShape && clip.isFromSystem()) {
						ISolidObject obj = cloneChartObjects(sheetview, model.getBinder(),
								clip.getDataBinder().getBinderAt(column[2]), clip.getBinderFileName(), (ChartShape)from[count]);
						int id = model.getBinder().addObject(49, obj);
						object2 = obj;
						columnindex2 = id;
					} else {
						columnindex2 = CodecUtil.copyObject(clip.getDataBinder().getBinderAt(column[2]), column[3], column[4], model.getBinder(), 49, -1, 0x20000000);
						object2 = (ISolidObject) model.getBinder().getObject(49, columnindex2);
					}
					object2.setColumnNumber(columnindex2);
					object2.setIsDefaultName(true);
					object2.setLayoutType((byte) 5);
					
					short ss[] = CodecUtil.filterAttributes(((AttributeHolder) object2).getAttributes(), 0x3FB7);
					((AttributeHolder) object2).setAttributes(ss);
					
					// At version 465537 or later a type 8 object is rendered to an image, removed
					// from the binder and pasted at the origin. It never reaches to[], so it is
					// not arranged or selected.
					if(object2 != null && object2.getObjectType() == 8) {
						//版本达到465537时将该对象转为图片粘贴
						if ((model.getVersion() >= 465537)) {
							ISolidObject[] tempObjects = new ISolidObject[]{object2};
							Image image = ImageUtil.createImage(tempObjects, true);
							int ss_index = object2.getColumnNumber();
							CodecUtil.removeObject(model.getBinder(), 49, ss_index, 0);
							changeList.add(pasteAtOrigin(ImageConverter.toImageString(image), model, sheetview, false));
							isConvertImageOjbect = true;	
							continue;
						}
						
						ObjectValue temp = (ObjectValue) object2.getDataByPointer();
						temp.bindObject(model.getBinder(), object2);
						temp.attachModel(model);
					}
					// Type 14 objects get the same image conversion as type 8 at version 465537 or
					// later.
					if (model.getVersion() >= 465537) {
						if(object2 != null && object2.getObjectType() == 14) {
							ISolidObject[] tempObjects = new ISolidObject[]{object2};
							Image image = ImageUtil.createImage(tempObjects, true);
							int ss_index = object2.getColumnNumber();
							CodecUtil.removeObject(model.getBinder(), 49, ss_index, 0);
							changeList.add(pasteAtOrigin(ImageConverter.toImageString(image), model, sheetview, false));
							isConvertImageOjbect = true;	
							continue;
						}
					}
					
					// Media children of a group are set up before pasteContainerAsImage. A group
					// pasted as an image still uses up its nodes from roots.
					if (isGroupWithContent(object2)) {
						ISolidObject[] objs = ((GroupShape)(object2)).getObjects();
						for (int j1 = 0; j1 < objs.length; j1++) {
							SolidContentInterface temp = objs[j1].getDataByPointer();
							if ((temp == null) || !(temp instanceof MediaObjectData)) {
								continue;
							}
							
							if (objs[j1].getObjectType() == 28) {
								//类型28改为7
								objs[j1].setObjectType(7);
							}
							AssistantInterface node = null;
							if (roots != null && j3 < roots.length && roots[j3] != null) {
								node = roots[j3++];
							}
							SheetClipUtils.createCopyTarget((MediaObjectData)temp, node, objs[j1], true, sheetview);
						}
					}
					
					// A non-null change means the object was pasted as an image, so it is not
					// positioned or added to to[].
					Change change = pasteContainerAsImage(from[count], object2, model, sheetview);
					if (change != null) {
						changeList.add(change);
						continue;
					}
					object2.clearLocationPoint();
					object2.setCellPosition(0);
					SolidContentInterface solidcontent = object2.getDataByPointer();
					if (solidcontent != null && (solidcontent instanceof ISolidContentEvent)
							&& sheetview != null)
					{
						((ISolidContentEvent) solidcontent).addStateChangeListener(sheetview.getSolidView());
					}

					// Media content is kept only as a clone with its hyperlink. The pasted object
					// itself is removed from the binder and disposed.
					if (solidcontent instanceof MediaItem)
					{
						vector.add(((MediaItem) solidcontent).clone());
						HyperLinkData hyperlink = (HyperLinkData) object2.getHyperLinkByPointer();
						if (hyperlink != null)
						{
							hyperlink = (HyperLinkData) hyperlink.clone(clip.getDataBinder().getBinderAt(column[2]), 0x1e, model.getBinder(),
									0x1e, 0);
						}
						// vector and vector3 stay parallel: one hyperlink entry, possibly null,
						// for each collected content.
						vector3.add(hyperlink);
						CodecUtil.removeObject(model.getBinder(), 49, columnindex2, model.getVersion());
						object2.dispose();
						object2 = null;
					}
					else
					{
						if (solidcontent instanceof ChartValue)
						{
							// Charts are collected like media when the context asks for it, except
							// type 14. Here the object is not removed from the binder.
							if (SheetClipUtils.shouldCollectCharts(model.getSheetControl().getAppContext())
									&& object2.getObjectType() != 14)
							{
								vector.add(solidcontent);
								HyperLinkData hyperlink = (HyperLinkData) object2.getHyperLinkByPointer();
								if (hyperlink != null)
								{
									hyperlink = (HyperLinkData) hyperlink.clone(clip.getDataBinder().getBinderAt(column[2]), 0x1e, model.getBinder(),
											0x1e, 0);
								}
								vector3.add(hyperlink);
								object2 = null;
								continue;
							}
							// A chart that stays as an object gets cell position 1 rather than 0.
							object2.setCellPosition(1);
						}
						to[count++] = object2;
						// At version 465537 or later the placed object drops its hyperlink.
						if (model.getVersion() >= 465537) {
							object2.setHyperLinkByPointer(null);
						}
						if (isSheetSelected)
						{//已经处于选择图形状态
							// The existing selection is cleared once per call, before the first
							// placed object. Chart holders also reset their selected index to -1.
							if (!isSelectSolidObj)
							{
								ISolidObject[] selobj = sheetview.getSolidView()
										.getSelectedObjects();
								for (int j1 = selobj.length - 1; j1 >= 0; j1--)
								{
									selobj[j1].setSelected(sheetview.getSolidPane(), false);
									if (selobj[j1].getObjectType() == 3 && selobj[j1].getDataByPointer() instanceof ChartHolder) {
										((ChartHolder)selobj[j1].getDataByPointer()).getChartModel().setSelectedIndex(-1);
									}
								}
								isSelectSolidObj = true;
							}
							if (!isConvertImageOjbect) {
								// pasteOffset is static and never reset here, so repeated pastes
								// while objects are selected cascade by 10 per paste. The third
								// such paste lands at 30, 30. The offset stops growing once any
								// object has been turned into an image.
								pasteOffset++;
							}
							changeList.add((Change) model.getObjectHandler().call(
									15,
									new float[] { columnindex2,
											pasteOffset * 10,
											pasteOffset * 10 }));
						}
						else
						{
							// After an image conversion the last shift is reused, so later objects
							// keep the same placement.
							if (!isConvertImageOjbect) {
								tx = rectangle.x - aff[0];
								ty = rectangle.y - aff[1];
							}
							changeList.add((Change) model.getObjectHandler().call(15,
									new float[] { columnindex2, tx, ty }));
						}
						if (solidcontent != null && solidcontent instanceof MediaObjectData) {
							if (object2.getObjectType() == 28) {
								//类型28改为7
								object2.setObjectType(7);
							}
							AssistantInterface node = null;
							if (roots != null && j3 < roots.length && roots[j3] != null) {
								node = roots[j3++];
							}
							changeList.add(SheetClipUtils.createCopyTarget((MediaObjectData) solidcontent,node, object2, true, sheetview));
							if (sheetview != null) {
								changeList.add(new SolidFillCommand(object2, (MediaObjectData) solidcontent, sheetview.getSolidView()));
							}
						} else if (object2 instanceof GroupShape) {//图形组
							ISolidObject[] objs = ((GroupShape)(object2)).getObjects();
							for (int j1 = 0; j1 < objs.length; j1++) {
								SolidContentInterface temp = objs[j1].getDataByPointer();
								if ((temp == null) || !(temp instanceof MediaObjectData)) {
									continue;
								}
								if (objs[j1].getObjectType() == 28) {
									//类型28改为7
									objs[j1].setObjectType(7);
								}
								AssistantInterface node = null;
								if (roots != null && j3 < roots.length && roots[j3] != null) {
									node = roots[j3++];
								}
								Change change3 = SheetClipUtils
								.createCopyTarget((MediaObjectData) temp, node, objs[j1], true, sheetview);
								changeList.add(change3);
								if (sheetview != null) {
									changeList.add(new SolidFillCommand(objs[j1], (MediaObjectData) temp, sheetview.getSolidView()));
								}
							}
						}	
						if (object2.getObjectType() == 21
								&& !object2.isOrganization()) {
							OrgChartLayout.layoutChildren(sheetview.getSolidView(), (OrgChartShape) object2,
									((OrgChartShape) object2).getDirectChild());
						}
						if (isAutoShape) {
							// to[count - 1] is object2, which was just stored.
							to[count - 1].setSelected(sheetview.getSolidPane(), true);
						}
						to[count - 1].clearOrganizeInfo();
					}
				}
				// Arrays are trimmed to count so arranging and copying see only the paired
				// objects.
				if (count > 0) {
					ISolidObject[] from2 = new ISolidObject[count];
					ISolidObject[] to2 = new ISolidObject[count];
					System.arraycopy(from, 0, from2, 0, count);
					System.arraycopy(to, 0, to2, 0, count);
					ObjectArranger.arrange(from2, to2);
					
					changeList.add(model.getSheetControl().getObjectCopier()
							.copyObjects(clip, from2, to2, model.getBinder()));
					PrintSettings.getInstance().copySettings(from2, to2);
					if (sheetview != null && to2[0] != null)
					{
						sheetview.getSolidView().synchronizeState(to2);
					}
					sheetview.getSolidView().getModel().fireStateChangeEvent(
							StateEvents.createSelectionEvent(sheetview.getSolidView().getView(),
									to2, true));
				}
			}
		}
		
		// Image conversions change the selection, so the status bar text, the selection event and
		// an undo step are refreshed. The undo step goes from the selection taken before the paste
		// to the current one.
		if (sheetview != null && isConvertImageOjbect) {
			if (isAutoShape) {
				sheetview.releaseEditing();
				sheetview.getSolidPane().requestFocus();
			}
			
			sheetview.getSolidPane().updateSelection(true);
			
			//变换选择图形后的高亮和缩放框
			ISolidObject[] objs = (ISolidObject[]) model.getObjectHandler().call(8, null);
			if (objs != null) {
				if (objs.length == 1) {
					// The status bar shows a name only when exactly one object is selected.
					sheetview.getContext().statusBar.setText(SelectionUtil.getObjectName(objs[0]));
				} else {
					sheetview.getContext().statusBar.setText("");
				}
			}
			sheetview.getSolidView().getModel().fireStateChangeEvent(
					StateEvents.createSelectionEvent(sheetview.getSolidView().getView(), objs, true));
			
			changeList.add(new SelectionUndo(sheetview.getSolidView(), aisolidobject, objs));
		}
	}

	/**
	 * 选择性粘贴
	 * 
	 * @param workbook 工作簿
	 * @param smodel SheetModel
	 * @param rows 行数组
	 * @param ranges 选择区域范围
	 */
	public static void pasteSpecial(Workbook workbook, SheetModel smodel, int[] rows, Vector<CellRange> ranges){
		AppContext appcontext = workbook.getControl().getAppContext();			// 应用环境
		// The HTML flag is on only while the clip is fetched and is cleared before any return.
		appcontext.getClipboard().pasteWithHtml(true);			// 设置粘贴status为true
		ClipItem clipitem = null;						// 操作时，存储数据的ClipItem，
		ClipState cliostate = workbook.getClipState();			// 得到ClipState记录工作薄的cs
		
		int clipNameIndex = 0;
		
		// With a ClipState the clip is read by its stored index. Otherwise the current clipboard
		// content is used.
		if(cliostate != null) {				// cs不为空
			clipNameIndex = cliostate.getClipIndex();	// 得到索引
			clipitem = appcontext.getClipboard().getClipItem(appcontext, clipNameIndex);	// 按索引取得对应的ClipItem
		} else {								// cs为空情况
			clipitem = appcontext.getClipboard().getClip(appcontext);	// 取得剪切板上的内容
		}
		
		appcontext.getClipboard().pasteWithHtml(false);	// 清除粘贴status
		
		if(clipitem == null) {	// 判断剪切板上的内容是否为空
			return ;
		}
		
		Object content = clipitem.getData();	// 取得ClipItem中的内容
		if (content == null)	// 判断取得是否为空
			return;
		
		SheetView sheetview = (SheetView)appcontext.getActiveView();
		ChangeList changelist = new ChangeList();		// 存储undo/redo

		// Order of precedence: the object editor (equation or document), then an active in-cell
		// editor, then a paste into cells.
		if(sheetview != null && sheetview.getSolidPane().getEditor() != null) {	// 判断编辑器是否为空
			if(sheetview.getContext().getEditState().getSelectEquation() != -1) {	// 是否用公式编辑器
				sheetview.getContext().getEquationHandler().pasteEquation(workbook.getControl().getAppContext());	// 执行公式编辑器粘贴
				return ;	// 返回
			} else {							// 执行一般的编辑类粘贴
				DocumentView docview = (DocumentView) sheetview.getSolidPane().getEditor();	// 得到编辑内容
				docview.getActionHandler().paste(docview, 0, clipNameIndex);		// 进行粘贴
				return;
			}
		} else if(sheetview.getEditorHost().getActiveEditor() != null) {
			ActiveEditor activeEditor = sheetview.getEditorHost().getActiveEditor();
			
			if(activeEditor instanceof TextCursor) {
				TextCursor textCursor = (TextCursor)activeEditor;
				
				textCursor.getTextView().getActionHandler().paste(textCursor.getTextView(), 0, clipNameIndex);
				String text = textCursor.getTextView().getText();
				// One trailing '\r' from the pasted text is dropped before the text is applied.
				if(text.length() > 0 && text.charAt(text.length() - 1) == '\r') 
					text = text.substring(0, text.length() - 1);
				SheetClipUtils.applyPastedText(workbook.getControl().getAppContext(), text);
				
				int row = (int) textCursor.getTextView().getCaretRow();
				int col = (int) textCursor.getTextView().getCaretColumn();
				smodel.getSheetControl().getAppContext().statusBar.showPosition(row, col);
			}
			return;
		} else {						// 根据格式选择类别进行粘贴
			if(cliostate != null) {
				// When EmbedSSUtil.level is above 0, the paste is only marked as skipped and the
				// ranges are left as given.
				if(!(EmbedSSUtil.level>0)){
					if(cliostate.getSourceType() == 1 
							&& cliostate.getSourceRange() != null)
						EmbedSSUtil.forContext(workbook.getControl().getAppContext()).expandSelection(workbook, 1);
					int row = cliostate.getTargetRow();
					// A source of type 1 with a target row replaces the ranges with that single
					// cell.
					if(row != -1 && cliostate.getSourceType() == 1) {
						int col = cliostate.getTargetColumn();
						ranges = new Vector<CellRange>();
						ranges.add(new CellRange(row, col, row, col));
					} else {
						SheetModel pasteModel = workbook.getActiveModel();
						cliostate.setSelectionStart(pasteModel.getSelectionStart());
						cliostate.setSelectionEnd(pasteModel.getSelectionEnd());
					}
				} else {
					cliostate.skipPaste();
				}
			}
		
			// 按来源类型进行粘贴
			if(content instanceof DocumentModel) {
				// Source types other than 0, 1, 2, 4 and 5 add nothing to the change list.
				switch(clipitem.getSourceObjectType()) {
				case 0 :
						changelist.add(pasteClip(workbook, smodel, rows, ranges, clipitem, (byte) -1, sheetview));
						break;
				case 1 :
						changelist.add(pasteAllSheets(workbook, rows, ranges, clipitem, sheetview));
						break;
				case 2 :
						changelist.add(pasteSequence(clipitem, workbook, ranges, rows, sheetview, false));
						break;
				case 4 :
						changelist.add(pasteToCells(clipitem, workbook, rows, sheetview));
						break;
				case 5 :
						changelist.add(pasteEach(workbook, rows, ranges, clipitem, sheetview));
						break;
				}
			} else {// 其余按文本处理
				Object text = clipitem.getData(ClipItem.TEXT_DATAFLAVOR);
				if(text != null)
					changelist.add(pasteClipboard((String)text, clipitem, workbook, smodel, rows, ranges, false, sheetview));
				else	// 没有文本时按图片、字符串或文件处理
					try{
						Object data = clipitem.getTransferData(ClipItem.IMAGE_DATAFLAVOR);
						Change image = null;
						if(data instanceof java.awt.Image)
							image = pasteImage((java.awt.Image)data, smodel, sheetview, false);
						else if(data instanceof String)
							image = pasteAtOrigin((String)data, smodel, sheetview, false);
						else if(data instanceof File)
							image = pasteFile((File)data, smodel, sheetview, false);
						changelist.add(image);
					}catch(Exception errE) {
						
					}
			}
		}
		
		// The list is optimized before it is pushed as one undoable "选择性粘贴" step.
		changelist.optimize();		// 进行最优化
		
		// 压入Undo/Redo栈
		EmbedSSUtil.pushUndo(workbook.getControl().getAppContext(), changelist, "选择性粘贴",clipitem.getSourceBinderName(), workbook.getUndoSource(), workbook.getActiveIndex(), 
				workbook.getActiveIndex(), true, false, false);
		// 在存在ClipState的情况下，重新设置它的参数
		if(cliostate != null) {
			cliostate.setChangeList(changelist);		// 设置Undo/Redo列表
			
			cliostate.setActiveState(workbook.getActiveState());
			cliostate.setActiveModel(workbook.getActiveModel());
			cliostate.setPending(false);
			
			cliostate.setSheetView((SheetView)workbook.getControl().getAppContext().getActiveView());
		}		
	}
	
	/** 按类型和标志返回对应的字节值 */
	private static byte resolveCursorByte(int j, boolean kuohao) {
		byte result;
		if (j == 3) {
			if (kuohao) {
				result = (byte) -72;
			} else {
				result = (byte) -71;
			}
		} else if (j == 4) {
			if (kuohao) {
				result = (byte) -80;
			} else {
				result = (byte) -79;
			}
		} else if (j == 5 || j == 7) {
			if (kuohao) {
				result = (byte) -66;
			} else {
				result = (byte) -65;
			}
		} else {
			if (kuohao) {
				result = (byte) -2;
			} else {
				result = (byte) -1;
			}
		}

		return result;
	}
	
	/**
	 * 当前对话框的所有者是owner时关闭该对话框
	 * @param owner
	 */
	protected static void clearEditorOwner(Object owner) {
		PreviewDialog parent = MediaInserter.getCurrentDialog();
		// The owner is compared by identity, so the dialog is hidden only for this exact object.
		if(parent != null && parent.getOwner() == owner) {
			MediaInserter.setDialogShown(false);
		}
	}
	
	/**
	 * 为给定图形对象生成ClipItem
	 * @param book
	 * @param sd
	 * @param obj
	 * @return
	 */
	private static ClipItem findClipItem(Workbook book, SheetModel sd, ISolidObject[] obj){
		// Always passes false to buildObjectClip.
		return buildObjectClip(book, sd, obj, false);		
	}
}
