package app.clip.paste;

import app.cell.comment.CellCommentMediator;
import app.cell.comment.DocFlags;
import app.conditional.PictureInserter;
import app.input.SheetView;
import emo.commonkit.image.ImageStore;
import emo.doors.CellRange;
import emo.doors.CodecUtil;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.interfaces.graphics.ISolidContentEvent;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.ss1.security.SheetProtection;
import emo.system.MessageBox;
import emo.system.link.ClipItem;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.File;
import java.util.Vector;
import app.layout.ChartHolder;
import app.model.assist.AssistantInterface;
import office.data.clip.ClipboardContent;
import office.data.clip.ClipboardEntry;
import office.data.clip.ClipboardList;
import app.model.media.data.MediaObjectData;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.model.object.ObjectValue;
import app.ss.util.ImageUtil;
import app.ss.util.SelectionUtil;
import app.media.insert.NativePlayer;
import app.cell.ChartValue;
import office.kit.exchange.ClipDataReader;
import app.event.StateEvents;
import app.shape.group.CompositeObject;
import app.shape.edit.ObjectArranger;
import office.object.edit.ObjectRefresher;
import app.shape.edit.SelectionUndo;
import emo.file.print.PrintSettings;

/**
 * 剪贴内容中对象的粘贴处理。
 */
public class PasteHandler {
	// 连续粘贴时的位置偏移次数
	private static int pasteOffset = 0;
	

	private static String messageKey = "w10087";

	
	/**
	 * 粘贴对象。
	 * 
	 * @param item
	 *            剪贴内容。
	 * @param sheet
	 *            粘贴的目标表。
	 * @param hFrameView
	 *            当前视图。
	 * @return 粘贴的改变。
	 */
	private static Change pasteSolidObject(ClipItem item, SheetModel sheet, SheetView hFrameView) {
		// The object is filled and sized, added to the document, shifted by the view rect, placed,
		// selected and only then saved. The selection undo captures the selection before and
		// after.
		ISolidObject hClipBoard = hFrameView.getMediator().getSolidObject(15);

		ClipboardContent hClipboardData = (ClipboardContent) hClipBoard.getDataByPointer();
		ClipboardEntry[] hClipArray = ClipDataReader.read(item, sheet.getObjectContext());

		ClipboardList hClipboardArray = hClipboardData.getList();
		hClipboardArray.setEntries(hClipArray);
		hClipBoard.setSize(hClipboardArray.getWidth(), hClipboardArray.getHeight());

		ChangeList hResult = new ChangeList();
		hResult.add(sheet.getDocument().addObject(hClipBoard));

		ISolidObject[] hOrgSelected = null;
		hOrgSelected = hFrameView.getMediator().getSelectedObjects();
		Rectangle p = hFrameView.getRect(hFrameView.getOffsetX(), sheet.getScrollX(), sheet.getScrollY(), false);

		// The clip position is relative to the view, so the view rect is added to it.
		hClipBoard.setXY(hClipBoard.getX() + p.x, hClipBoard.getY() + p.y);
		ObjectArranger.placeObject(hClipBoard, sheet);

		hFrameView.getMediator().select(hClipBoard, true, false, true);
		hFrameView.getEditor().setActive(true);

		hClipBoard.justSave(sheet.getContext().getBinder(), sheet.getObjectContext(), 49,
				hClipBoard.getColumnNumber(), false, 0);

		hResult.add(new SelectionUndo(hFrameView.getMediator(), hOrgSelected, hFrameView.getMediator()
				.getSelectedObjects()));

		hResult.end();

		return hResult;

	}

	
	/**
	 * 混合粘贴的实现的函数。
	 * 
	 * @param item
	 *            剪贴内容。
	 * @param doc
	 *            对应的文档对象。
	 * @param sheetIds
	 *            要粘贴的表的显示索引集合。
	 * @param hFrameView
	 *            当前的视图。
	 * @return Change 粘贴的改变。
	 */
	public static Change pasteToCells2(ClipItem item, Workbook doc, int[] sheetIds, SheetView hFrameView) {
		ChangeList retVal = new ChangeList(); 

		// Sheets are pasted in reverse order of sheetIds, and the changes are recorded in that
		// order.
		for (int i = sheetIds.length - 1; i >= 0; i--) { 
			SheetModel sheet = doc.getSheetAt(sheetIds[i]); 
			retVal.add(pasteRootObjects(item, sheet, hFrameView));
			sheet.setFlag(16777216L);

		}
		retVal.end();

		return retVal;
	}
	
	
	// 粘贴多个范围。
	protected static Change pasteSequence(ClipItem item, Workbook doc, Vector n, int[] sheetIds, SheetView hFrameView,
			boolean selClip) {
		ChangeList retVal = new ChangeList(); 

		for (int i = sheetIds.length - 1; i >= 0; i--) {
			SheetModel sheet = doc.getSheetAt(sheetIds[i]);
			if (sheet.isSkipped())
				continue; 
			// Marks are restored after each sheet so every sheet's paste starts from the same undo
			// and selection marks.
			int undomark = doc.getUndoMark(); 
			int selmark = doc.getSelectionMark();
			retVal.add(pasteClipItem(item, n, sheet, hFrameView, selClip));
			doc.restoreUndoMark(undomark); 
			doc.restoreSelectionMark(selmark);
			sheet.setFlag(16777216L); 
		}
		retVal.end();

		return retVal;
	}



	/**
	 * 把剪贴内容中的根对象粘贴到目标表中。
	 * 
	 * @param item
	 *            剪贴内容。
	 * @param sheet
	 *            粘贴的目标表。
	 * @param hFrameView
	 *            当前视图。
	 * @return 粘贴的结果
	 */
	private static Change pasteRootObjects(ClipItem item, SheetModel sheet, SheetView hFrameView) {
		int[][][] roots = item.getRoots();
		// No roots gives null, not an empty change list.
		if (roots == null || roots.length == 0)
			return null;

		int numRoots = roots.length;
		boolean bAddUndo = false;
		Rectangle p = new Rectangle(0, 0, 0, 0);
		// 当前选择的对象
		ISolidObject[] hOrgSelected = null;
		CellCommentMediator hMediator = hFrameView != null ? hFrameView.getMediator() : null;

		// Without a view, p stays at (0,0), so objects move relative to the sheet origin.
		if (hFrameView != null) {
			hOrgSelected = hMediator.getSelectedObjects();
			p = hFrameView.getRect(0, hFrameView.getScrollX(), hFrameView.getScrollY(), false);
		}

		// With an editor selection, current objects are deselected and pasted ones cascade by
		// pasteOffset. Otherwise they are placed at the view origin without offset.
		boolean mid_sel = hFrameView != null && hFrameView.getEditor().isSelected();

		ChangeList list = new ChangeList();

		// 粘贴后需要开始编辑
		boolean ecnu = false; 

		AssistantInterface[] assitant = item.getTextObjectNodes();

		// objIndex runs across all roots and both branches, pairing assistant nodes in order with
		// media objects. It advances only when a non-null node is taken.
		int objIndex = 0;
		
		for (int rootIndex = 0; rootIndex < numRoots; rootIndex++) {
			int[][] inflatedBuffer = roots[rootIndex];
			int incLength = inflatedBuffer.length;
			ISolidObject[] clipObjs = new ISolidObject[incLength];
			ISolidObject[] resultObjs = new ISolidObject[incLength];
			
			int objCount = 0;

			if (mid_sel) { 
				// 把选择对象取消选择。
				if (hFrameView != null) {
					ISolidObject[] hFrmArray = hMediator.getSelectedObjects();
					for (int k = hFrmArray.length - 1; k >= 0; k--) {
						hFrmArray[k].setSelected(hMediator.getView(), false);
						// Deselected charts also drop their active state.
						if (hFrmArray[k].getObjectType() == 3
								&& hFrmArray[k].getDataByPointer() instanceof ChartHolder) {
							(((ChartHolder) hFrmArray[k].getDataByPointer()).getChart()).setActiveState(-1);
						}
					}
				}
				for (int i = 0; i < incLength; i++) {
					// Only entries whose masked type matches are pasted. Skipped entries leave
					// objCount below incLength, and only the first objCount slots of both arrays
					// are filled.
					int typeid = inflatedBuffer[i][1] & 0x1b0000;
					if (typeid != 1769472)
						continue; 
					
					// Read-only sheets take objects only when this flag bit is set.
					if (sheet.isReadOnly() && (sheet.getFlags() & 0x2000) == 0) {
						continue;
					}
					if (!bAddUndo) {
						// pasteOffset is static, so it is shared by every sheet and view and only
						// grows in this class. It rises once per call, before the first object, so
						// each further paste with a selection lands 10 units further down and
						// right.
						pasteOffset = pasteOffset + 1;
					}

					clipObjs[objCount] = (ISolidObject) item.getRootObject(inflatedBuffer[i][2],
							inflatedBuffer[i][0], inflatedBuffer[i][3], inflatedBuffer[i][4]);

					// 把对象复制到目标表
					int angleObj = CodecUtil.encodeCell(item.getDataBinder().getSourceContext(inflatedBuffer[i][2]),
							inflatedBuffer[i][3], inflatedBuffer[i][4], sheet.getObjectContext(), inflatedBuffer[i][3],
							-1, 536870912);
					// Here the result object is read before it is moved; the other branch reads it
					// after the move.
					resultObjs[objCount++] = (ISolidObject) sheet.getObjectContext().readObject(49, angleObj);
					// 增加插入对象的操作，并改变位置
					list.add((Change) sheet.getDocument().call(15, 
							new float[] { angleObj, (p.x - resultObjs[objCount - 1].getX()) + pasteOffset * 10,
									(p.y - resultObjs[objCount - 1].getY()) + pasteOffset * 10}));

					ISolidObject hObject = (ISolidObject) sheet.getObjectContext().readObject(49, angleObj);
					// The column number holds the encoded handle, which later calls use to address
					// the object.
					hObject.setColumnNumber(angleObj);
					SolidContentInterface hDataByPointer = hObject.getDataByPointer();
					
					if (hDataByPointer != null && hDataByPointer instanceof ISolidContentEvent) {
						((ISolidContentEvent) hDataByPointer).addStateChangeListener(hMediator);
					}
					
					if (hDataByPointer != null && hDataByPointer instanceof ClipboardContent &&  
							((ClipboardContent) hDataByPointer).getList().isEditing()) {
						// Only the flag is set here; beginEdit runs once, after all objects are
						// inserted.
						ecnu = true;
					}

					// 支持MediaObject
					if (hDataByPointer != null && hDataByPointer instanceof MediaObjectData) {
						AssistantInterface cellObj = null;
						if (assitant != null && objIndex < assitant.length && assitant[objIndex] != null)
							cellObj = assitant[objIndex++];
						
						list.add(SheetClipUtils.createCopyTarget((MediaObjectData) hDataByPointer, cellObj,
								hObject, false, hFrameView));

						if (hFrameView != null) {
							list.add(new MediaTargetChange(hObject, (MediaObjectData) hDataByPointer, hMediator));
						}
					} else if (hObject instanceof CompositeObject) {
						// 组合对象中的MediaObject
						ISolidObject[] solidObjs = ((CompositeObject) hObject).getObjects();
						for (int j = 0; j < solidObjs.length; j++) {
							SolidContentInterface hSubData = solidObjs[j].getDataByPointer();
							if (hSubData == null || !(hSubData instanceof MediaObjectData))
								continue; 
							
							AssistantInterface cellObj = null;
							if (assitant != null && objIndex < assitant.length && assitant[objIndex] != null)
								cellObj = assitant[objIndex++];
							list.add(SheetClipUtils.createCopyTarget((MediaObjectData) hSubData, cellObj,
									solidObjs[j], false, hFrameView));
							
							if (hFrameView != null) {
								list.add(new MediaTargetChange(solidObjs[j], (MediaObjectData) hSubData, 
										hMediator));
							}
						} 
						
					}

					resultObjs[objCount - 1].setSelected(hMediator.getView(), true);
					resultObjs[objCount - 1].clearOrganizeInfo();
					bAddUndo = true;

				}
			} else { 
				for (int i = 0; i < incLength; i++) { 
					int typeid = inflatedBuffer[i][1] & 0x1b0000;
					if (typeid != 1769472)
						continue;

					if (sheet.isReadOnly() && (sheet.getFlags() & 0x2000) == 0) {
						continue;
					}
					clipObjs[objCount] = (ISolidObject) item.getRootObject(inflatedBuffer[i][2],
							inflatedBuffer[i][0], inflatedBuffer[i][3], inflatedBuffer[i][4]);
					// 把对象复制到目标表
					int angleObj = CodecUtil.encodeCell(item.getDataBinder().getSourceContext(inflatedBuffer[i][2]),
							inflatedBuffer[i][3], inflatedBuffer[i][4], sheet.getObjectContext(), inflatedBuffer[i][3],
							-1, 536870912);
					ISolidObject hObject = (ISolidObject) sheet.getObjectContext().readObject(49, angleObj);
					hObject.setColumnNumber(angleObj);
					SolidContentInterface hDataByPointer = hObject.getDataByPointer();
					if (hDataByPointer != null && hDataByPointer instanceof ISolidContentEvent && hMediator != null) {
						((ISolidContentEvent) hDataByPointer).addStateChangeListener(hMediator);
					}
					
					if (hDataByPointer != null && hDataByPointer instanceof ClipboardContent &&  
							((ClipboardContent) hDataByPointer).getList().isEditing()) {
						ecnu = true;
					}

					// 支持MediaObject
					if (hDataByPointer != null && hDataByPointer instanceof MediaObjectData) {
						AssistantInterface cellObj = null;
						if (assitant != null && objIndex < assitant.length && assitant[objIndex] != null)
							cellObj = assitant[objIndex++];
						list.add(SheetClipUtils.createCopyTarget((MediaObjectData) hDataByPointer, cellObj,
								hObject, false, hFrameView));
					} else if (hObject instanceof CompositeObject) {
						ISolidObject[] solidObjs = ((CompositeObject) hObject).getObjects();
						// Composite children are walked last to first here but first to last in
						// the selected branch, so assistant nodes pair with children in opposite
						// orders.
						for (int j = solidObjs.length - 1; j >= 0; j--) {
							if (!(solidObjs[j].getDataByPointer() instanceof MediaObjectData))
								continue; 
							
							AssistantInterface cellObj = null;
							if (assitant != null && objIndex < assitant.length && assitant[objIndex] != null)
								cellObj = assitant[objIndex++];
							list.add(SheetClipUtils.createCopyTarget(
									(MediaObjectData) solidObjs[j].getDataByPointer(), cellObj, solidObjs[j], false, hFrameView));
						}

					}
					
					ISolidObject rect = ((DocFlags) sheet.getDocument())
							.getObject(angleObj);

					list.add((Change) sheet.getDocument().call(15, 
							new float[] { angleObj, p.x - rect.getX(), p.y - rect.getY()}));

					resultObjs[objCount] = (ISolidObject) sheet.getObjectContext()
							.readObject(49, angleObj);
					resultObjs[objCount].setSelected(hMediator.getView(), true);
					resultObjs[objCount].clearOrganizeInfo();
					objCount++;
				}
				
			}
			
			// 插入具有约束关系的对象：在插入之后再将他们的重复对象建立约束关系
			if (objCount > 0) {
				// clipObjs[k] and resultObjs[k] are the source and copy of the same object.
				// Linking, constraint rebuild and print sync all rely on that index pairing.
				ISolidObject[] receiveObjects = new ISolidObject[objCount];
				ISolidObject[] sentObjects = new ISolidObject[objCount];
				System.arraycopy(clipObjs, 0, receiveObjects, 0, objCount);
				System.arraycopy(resultObjs, 0, sentObjects, 0, objCount);
				ObjectArranger.linkObjects(receiveObjects, sentObjects);
				list.add(sheet.getContext().getConstraintManager()
						.rebuild(item, receiveObjects, sentObjects, sheet.getObjectContext()));
				PrintSettings.getInstance().syncObjects(receiveObjects, sentObjects);
				
				// 同步选择状态
				if(sentObjects[0] != null && hMediator != null){
					hMediator.synchronizeState(sentObjects);
					hMediator.getModel().fireStateChangeEvent(
							StateEvents.create(hMediator.getView(),sentObjects, true));
				}
			}
		}
		if (hFrameView != null) {
			hFrameView.getEditor().setActive(true);
			hFrameView.refresh();
			hFrameView.getEditor().requestFocus();
		}

		list.add(new SelectionUndo(hMediator, hOrgSelected, hMediator.getSelectedObjects()));

		if (hFrameView != null && ecnu) {
			hFrameView.getEditor().beginEdit();
		}

		// The flag is set even when nothing was pasted.
		sheet.setFlag(536870912L);
		
		list.end();

		return list;

	}


	/**
	 * n must hold at least one CellRange; its top-left cell anchors objects placed into cells.
	 */
	private static Change pasteClipItem(ClipItem item, Vector n, SheetModel sheet, SheetView hFrameView, boolean selClip) {
		AssistantInterface node = item.getAssistant();
		ChangeList list = new ChangeList();
		boolean mid_sel = hFrameView != null && hFrameView.getEditor().isSelected();
		float offx = 0, offy = 0;
		
		CellRange range = (CellRange) n.get(0);
		// Each object placed into a cell takes the next row down. With the anchor at row 5, a
		// first chart goes to row 5 and a second to row 6.
		int selrow = range.getRow(), selcol = range.getCol();
		if (node.supports(0)) {
			// Both checks return before anything is built, so a refused paste changes nothing.
			if (sheet.isReadOnly() && (sheet.getFlags() & 0x2000) == 0) {
				MessageBox.show("w11393");
				return null;
			}
			if (SheetProtection.isProtectedSheet(sheet.getWorkbook())
					|| sheet.getWorkbook().isProtected()) {
				showError(messageKey);
				return null;
			} else {
				// 获取root的最小位置
				float[] rootPos = SheetClipUtils.getMinRootPosition(item);
				ISolidObject[][] objectlist = SheetClipUtils.buildSolidObjects(item,
						sheet.getObjectContext(), list); 
				if (objectlist == null)
					return null;
				// objectlist[0] holds the source objects and objectlist[1] their copies, paired by
				// index. Slots set to null below are objects routed to cells or images, and
				// rebuild and the selection undo see them as null.
				ISolidObject[] receiveObjArr = objectlist[1];
				Rectangle rect = new Rectangle(0, 0, 0, 0);
				if (hFrameView != null) {
					rect = hFrameView.getRect(0, hFrameView.getScrollX(), hFrameView.getScrollY(), false);
				}
				
				// 还没有插入对象
				boolean flg = true; 
				// 需要同步选择状态
				boolean midRm = true; 
				ISolidObject[] orgSelected = null;

				if (hFrameView != null) {
					orgSelected = hFrameView.getMediator().getSelectedObjects();
					hFrameView.getMediator().deSelectAll();
				}

				if (receiveObjArr != null) {
					for (int i = 0; i < receiveObjArr.length; i++) {
						if (receiveObjArr[i].isMasterHolder()) {
							receiveObjArr[i].setIsMasterHolder(false);
							ObjectArranger.resetMasterHolder(receiveObjArr[i]);
						}
						if (receiveObjArr[i] != null && receiveObjArr[i].getObjectType() == 8) {
					if (sheet.getSheetId() >= 465537) {
						// 将对象转为图片后粘贴
						java.awt.Image pic = ImageUtil.toImage(
								new ISolidObject[] { receiveObjArr[i] }, true);
						// clear暂存对象，避免悬挂指针
						sheet.getObjectContext().clear(48,
								receiveObjArr[i].getDataPointer());
						sheet.getObjectContext().clear(26,
								receiveObjArr[i].getShapePointer());
						
						list.add(
								pasteAtOrigin(
										ImageStore.store(pic), sheet, hFrameView,
										false));
							// An object converted to an image leaves the synchronized set, so
							// midRm is cleared.
							midRm = false;
							continue;
						} else {
							ObjectValue imgdata = (ObjectValue) receiveObjArr[i]
									.getDataByPointer();
							imgdata.attach(sheet.getObjectContext(),	receiveObjArr[i]);
							imgdata.apply(sheet);
						}
					}
					
						SolidContentInterface scd = receiveObjArr[i].getDataByPointer();
						// A container pasted as an image replaces the object, so its slot is
						// emptied.
						Change pasteRscontain = pasteContainerAsImage(objectlist[0][i], receiveObjArr[i], sheet, hFrameView);
						if (pasteRscontain != null) {
							list.add(pasteRscontain);
							receiveObjArr[i] = null;
							midRm = false;

						} else if (receiveObjArr[i].getObjectType() == 5
								|| receiveObjArr[i].getObjectType() == 6) {
							if (scd instanceof NativePlayer) {
								list.add(sheet.setCellObject(selrow++, selcol, 1, 1,
										((NativePlayer) scd).clone(), 5));
							}
							// The player clone lives in a cell, so the floating object's slot is
							// overwritten with 0 and dropped.
							CodecUtil.writeCell(sheet.getObjectContext(),
									49, receiveObjArr[i]
											.getColumnNumber(),
									0);
							receiveObjArr[i] = null;
							midRm = false;
						} else {
							if (scd instanceof ChartValue
									&& SheetClipUtils.canEditSheet(sheet.getContext().getMainFrame())&& receiveObjArr[i].getObjectType() != 14
									) {
								// 粘贴对象是图表，放入单元格。
								PictureInserter.applyPictureCellFormat(
										sheet, selrow,
										selcol,
										sheet.getContext().getMainFrame().getOptions()
												.getPictureMode() == 1);
								list.add(sheet.setCellObject(selrow++, selcol, 1, 1, scd, 5));
							} else {
								// 将HyperLink清除
								if (sheet.getSheetId() >= 465537) {
									receiveObjArr[i].setHyperLinkByPointer(null);
								}
								receiveObjArr[i]
										.setCellPosition(0);
								if (mid_sel) {
									// As in pasteRootObjects, the cascade grows once per call,
									// before the first floating object.
									if (flg)
										pasteOffset = pasteOffset + 1;

									list.add((Change) sheet
											.getDocument()
											.call(15, 
													new float[] {
															receiveObjArr[i]
																	.getColumnNumber(),
															pasteOffset * 10,
															pasteOffset * 10 }));
								} else {
									if (flg) {
										// Offsets are computed only for the first floating object
										// and reused for the rest, so their layout is kept. With
										// rect.x 200 and the leftmost root at 50, every object
										// shifts by 150.
										offx = rect.x - rootPos[0];
										offy = rect.y - rootPos[1];
									}
									list
											.add((Change) sheet
													.getDocument()
													.call(15, 
															new float[] {
																	receiveObjArr[i]
																			.getColumnNumber(),
																	offx, offy }));
								}
								if (receiveObjArr[i].getObjectType() == 3) {
									if (receiveObjArr[i].getDataByPointer() instanceof ChartHolder) {
										(((ChartHolder) receiveObjArr[i]
												.getDataByPointer()).getChart())
												.setActiveState(0);
									}
								} else if (hFrameView != null) {
									receiveObjArr[i].setSelected(hFrameView.getEditor(), true);
								}
								flg = false;
							}
						}
					}
				}
				list
						.add(sheet.getContext().getConstraintManager().rebuild(
								item, objectlist[0], receiveObjArr,
								sheet.getObjectContext()));
				// The view is updated only when at least one floating object was placed.
				if (hFrameView != null && !flg) {
					hFrameView.updateView();
					hFrameView.getEditor().requestFocus();
					
					hFrameView.getMediator()
					.getModel()
					.fireStateChangeEvent(
							StateEvents.create(hFrameView.getMediator().getView(),
									receiveObjArr, true));

					list.add(new SelectionUndo(hFrameView.getMediator(),
							orgSelected, receiveObjArr));
                    
                    // 清除编辑状态
                    sheet.getContext().getMainFrame().getStateHolder().clearState(8388608);
                    hFrameView.getEditor().setActive(true);
				}


				
				// Selection is synchronized only if no object was diverted into a cell or image.
				if (midRm) {
					hFrameView.getMediator().synchronizeState(receiveObjArr);
				}
			}
		} else if (node.supports(7)) {
			ClipItem clip = SheetClipUtils.getSourceClip(item);
			if (clip.getSourceObjectType() == 1) {
				Workbook doc = sheet.getWorkbook();
				// As in pasteSequence, marks are restored so the table paste leaves them
				// unchanged.
				int undomark = doc.getUndoMark(); 
				int selmark = doc.getSelectionMark();
				if (selClip)
					list.add(pasteTable(sheet, n, clip));
				else
					list.add(buildCellsFromItem(sheet, n, clip, hFrameView));
				doc.restoreUndoMark(undomark); 
				doc.restoreSelectionMark(selmark);
			} else if (clip.getSourceObjectType() == 5) {
				list.add(pasteSingleItem(sheet, n, clip, hFrameView));
			}
		} else if (node.supports(8) || node.supports(10) || node.supports(11)) {
			// Text is used when supported; otherwise image data is fetched and dispatched by its
			// runtime type.
			if (node.supports(9)) {
				String content = (String) item.getData(ClipItem.TEXT_DATAFLAVOR);
				if (content != null && content.length() != 0) {
					int[] scope = { sheet.getSheetId() };
					list.add(pasteClipboard(content, item, sheet.getWorkbook(), sheet, scope, n, false, hFrameView));
				}
			} else {
				try {
					Object obj = item.getTransferData(ClipItem.IMAGE_DATAFLAVOR);
					Change paste = null;
					if (obj instanceof Image) {
						paste = pasteImage((Image) obj, sheet, hFrameView, false);
					} else if (obj instanceof String) {

						paste = pasteAtOrigin((String) obj, sheet, hFrameView, false);
					} else if (obj instanceof File) {	
						paste = pasteFile((File) obj, sheet, hFrameView, false);
					}
					// An exception while fetching or pasting adds no change.
					list.add(paste);
				} catch (Exception e) {
				}
			}
		}
		list.end();
		
		// Whatever branch ran, the document's current selection is refreshed, and the status bar
		// shows text only for exactly one selected object.
		ISolidObject[] selectobjs = (ISolidObject[]) sheet.getDocument().call(8, null);
		if (selectobjs != null) {
			for (int i = 0; i < selectobjs.length; i++) {
				selectobjs[i].clearOrganizeInfo();
			}
		}
		ObjectRefresher.refresh(selectobjs, true);
		if (selectobjs != null && selectobjs.length == 1) {
			sheet.getContext().getMainFrame().statusBar.setText(
					SelectionUtil.getStatusText(selectobjs[0]));
		} else {
			sheet.getContext().getMainFrame().statusBar.setText("");
		}
		if (hFrameView != null) {
			hFrameView.getMediator()
					.getModel()
					.fireStateChangeEvent(
							StateEvents.create(
									hFrameView.getMediator()
											.getView(), selectobjs,
									true));
		}
		sheet.setFlag(536870912L);
		

		
		return list;
	}

	

 
	protected static Change pasteEach(Workbook doc, int[] sheetIds, Vector n, ClipItem item, SheetView hFrameView) {
		ChangeList change = new ChangeList();
		// Sheets are visited from last to first; skipped ones add nothing.
		for (int i = sheetIds.length; --i >= 0;) {
			SheetModel sheet = doc.getSheetAt(sheetIds[i]);
			if (sheet.isSkipped())
				continue;

			 change.add(pasteSingleItem(sheet, n, item, hFrameView));

		}
		change.end();
		return change;
	}


}
