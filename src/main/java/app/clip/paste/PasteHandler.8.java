package app.clip.paste;

import app.attr.data.util.AttributeReader;
import app.style.CellStyle;
import app.cell.ChartValue;
import app.cell.TableFormat;
import app.layout.ChartHolder;
import app.clip.source.ClipSource;
import app.sheet.clip.ClipHelper;
import app.ss.util.SelectionUtil;
import app.common.ShapeImages;
import app.ss.util.mark.LineBreakMark;
import app.media.insert.MediaItem;
import app.model.assist.AssistantInterface;
import app.model.sheet.SheetModel;
import app.grid.core.TableObject;
import app.model.sheet.Workbook;
import app.base.layout.cell.Element2;
import app.model.media.data.MediaObjectData;
import app.editor.model.text.DocumentModel;
import app.core.text.model.TextElement;
import app.model.object.ObjectValue;
import app.shape.ShapeEvents;
import app.shape.edit.MapLinker;
import app.shape.edit.ObjectArranger;
import app.shape.edit.SelectionUndo;
import app.shape.impl.AutoShape;
import app.object.shape.ChartShape;
import app.draw.group.GroupShape;
import app.sheet.edit.RoundRobinController;
import app.sheet.edit.insert.HyperlinkStyler;
import app.conditional.PictureInserter;
import app.sheet.format.select.SelectionSync;
import app.sheet.format.style.CellStyleHelper;
import app.sheet.notify.RangeNotifier;
import app.sheet.text.TextMerger;
import app.input.SheetView;
import app.text.model.FormulaProvider;
import app.text.model.RootObject;
import app.text.model.TextRun;
import emo.file.print.PrintSettings;

import emo.commonkit.image.ImageData;
import emo.doors.CellRange;
import emo.doors.DoorsCodecUtil;
import app.sheet.formula.FormulaEvaluator;
import emo.doors.SolidObjectBase;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.interfaces.graphics.ISolidContentEvent;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import app.sheet.format.StyleCache;
import emo.sheet.TimeProcess;
import emo.ss1.command.ConversionCommand;
import emo.ss1.command.StyleCommand;
import emo.sheet.layout.DoorLayoutUtil;
import emo.ss1.layout.RangeOps;
import emo.system.MessageBox;
import emo.system.link.ClipItem;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class PasteHandler {
	
	// Pastes the nodes of one clip item at the selected cell and returns the collected changes.
	private static Change pasteClipItem(SheetModel sheetModel, Vector selection, ClipItem item, SheetView sheetView){
		if (selection.size() > 1) {
			MessageBox.showMessage("w10011");
			return null;
		}
		if (selection.size() == 0) {
			selection.add(new CellRange(0, 0, 0, 0));
		}
		if (item == null) {
			return null;
		}
		int selectedObjectLength = sheetView != null && sheetView.getMediator().getSelectedObjects() != null ? sheetView.getMediator().getSelectedObjects().length : 0;
		if (sheetModel.getBinder().getMainControl().getStateFlags().hasState(16384) && selectedObjectLength != 0 && !item.isCopyAutoShape() && item.getShapeType() != 9
				|| sheetModel.isChartSheet() && !item.isCopyAutoShape()) {
			return SheetClipUtils.pasteIntoSelection(sheetModel, sheetView.getMediator(), item);
		}
		CellRange dest = (CellRange) selection.get(0);
		int row = dest.getStartRow();
		int column = dest.getStartColumn();
		int xx = row;
		int yy = column;
		Rectangle srRange = new Rectangle(0, 0, 0, 0);
		ISolidObject destObjects[] = null;
		if (sheetView != null) {
			destObjects = sheetView.getMediator().getSelectedObjects();
			srRange = sheetView.getCellBounds(0, row, column, false);
		}
		ChangeList changeList = new ChangeList();
		int[][][] nodeId = item.getRoots();
		if (nodeId == null) {
			return null;
		}
		Vector vector2 = new Vector();
		Vector vector = new Vector();
		HashMap hashmap2 = new HashMap();
		Vector vector3 = new Vector();
		LineBreakMark linkmark = null;
		boolean def = false;
		boolean flag2 = false;
		boolean canvasSelected = sheetView != null && sheetView.getCanvas().isSelected();
		float xOffset = 0.0F;
		float yOffset = 0.0F;
		AssistantInterface fp2[] = item.getTextObjectNodes();
		int textIndex = 0;
		ArrayList v = (ArrayList) item.getAssistant().getEntry(50);
		int w = v != null ? v.size() : 0;
		int charIndex = 0;
		boolean isSystemAutoShape = item.isCopyAutoShape();
		float copyRangeMeasure[] = SheetClipUtils.getCopyRangeMeasure(item);
		boolean flag4 = false;
		boolean noDelSpace = false;
		for (int m = 0; m < nodeId.length; m++) {
			int[][] subNode = nodeId[m];
			if (subNode != null) {
				int subLen = subNode.length;
				ISolidObject ai2[] = new ISolidObject[subLen];
				ISolidObject pasted[] = new ISolidObject[subLen];
				int objectCount = 0;
				for (int i = 0; i < subLen; i++) {
					int[] node = subNode[i];
					if (node[1] == 4259840) {
						Object fp3 = charIndex < w ? v.get(charIndex++) : null;
						if (flag2) {
							flushTextRuns(sheetModel, vector, vector2, vector3, hashmap2);
							vector.clear();
							hashmap2.clear();
							linkmark = null;
							RootObject rootObject = (RootObject) item.getRootObject(node[2], node[0], node[3], node[4]);
							Object chartObjectElement = SheetClipUtils.getChartElement(item.getDataBinder(), item.getDataBinder().getSheet(node[2]), rootObject);
							Object tableObjectElement = SheetClipUtils.getTableElement(item.getDataBinder(), item.getDataBinder().getSheet(node[2]), rootObject);
							if (chartObjectElement != null){
								Element2 element2 = (Element2) chartObjectElement;
								vector2.add(chartObjectElement);
								charIndex += ClipHelper.countNodes(item, element2);
								vector3.add(linkmark);
							} else if (tableObjectElement != null && tableObjectElement instanceof TableObject) {
								changeList.add(renderBinderItemToImage(sheetModel, (TableObject) tableObjectElement, sheetView, item));
								def = isSystemAutoShape;
							} else if (fp3 != null && fp3 instanceof TextRun) {
								vector.add((TextRun) ((TextRun) fp3).copyTo(item.getDataBinder().getSheet(node[2]), -1, sheetModel, -1, 0, SheetClipUtils.copyMode));
							}
						} else {
							vector.clear();
							hashmap2.clear();
							linkmark = null;
							RootObject rootObject = (RootObject) item.getRootObject(node[2], node[0], node[3], node[4]);
							Object chartObjectElement = SheetClipUtils.getChartElement(item.getDataBinder(), item.getDataBinder().getSheet(node[2]), rootObject);
							Object tableObjectElement = SheetClipUtils.getTableElement(item.getDataBinder(), item.getDataBinder().getSheet(node[2]), rootObject);
							if (chartObjectElement != null){
								Element2 element2 = (Element2) chartObjectElement;
								vector2.add(chartObjectElement);
								charIndex += ClipHelper.countNodes(item, element2);
								vector3.add(linkmark);
							} else if (tableObjectElement != null && tableObjectElement instanceof TableObject) {
								changeList.add(renderBinderItemToImage(sheetModel, (TableObject) tableObjectElement, sheetView, item));
								def = isSystemAutoShape;
							} else if (fp3 != null && fp3 instanceof TextRun) {
								vector.add((TextRun) ((TextRun) fp3).copyTo(item.getDataBinder().getSheet(node[2]), -1, sheetModel, -1, 0, SheetClipUtils.copyMode));
							}
							flag2 = true;
						}
					} else if (node[1] == 4325376) {
						TextRun fb = (TextRun) item.getRootObject(node[2], node[0], node[3], node[4]);
						if (fb.getText().charAt(0) != '\u0007') {
							linkmark = SheetClipUtils.createLink(fb, item.getDataBinder().getSheet(node[2]).getObjectManager(), sheetModel);
							if (sheetView != null) {
								int type = AttributeReader.getValue(fb.getAttributes(), 16370);
								if (type > 0) {
									if (DoorLayoutUtil.isProtectedSheet(sheetModel.getWorkbook())) {
										MessageBox.showMessage("w10087");
										return null;
									}
									Change chTmp = SheetClipUtils.pasteSpecialObject(sheetModel.getObjectManager(), sheetView.getMediator(), item.getDataBinder().getSheet(node[2]), type);
									if (chTmp != null) {
										changeList.add(chTmp);
										def = isSystemAutoShape;
										continue;
									}
								}
							}
							char first = fb.getText().charAt(0);
							if (first != '\b' && first != '\u0007' && first != '\u0002' && first != '\u000e' && first != '\f' && first != '\u0001'
									&& !SheetClipUtils.isSpecialText(fb) && !SheetClipUtils.isLinkedText(fb, item.getDataBinder().getAttributeTable(), (AssistantInterface) item.getAssistant().getValue(34, (short) 0))) {
								TextRun fp = (TextRun) fb.copyTo(item.getDataBinder().getSheet(node[2]), -1, sheetModel, -1, 0, SheetClipUtils.copyMode);
								vector.add(fp);
								hashmap2.put(fp, linkmark);
							} else if (fb.getText().charAt(0) == '\u0002') {
								DocumentModel document = PrintSettings.getTextService().getEditor(sheetModel, 7).getDocumentModel();
								char sentence[] = new char[] { ' ' };
								TextRun fp = new TextRun(sheetModel.getBinder().getAttributeTable().register(new short[0], 268435470), sentence, null, document);
								vector.add(fp);
								hashmap2.put(fp, linkmark);
							}
						}
					} else if (node[1] == 1769472 && node[3] != 65) {
						Workbook book = sheetModel.getWorkbook();
						if (DoorLayoutUtil.isProtectedSheet(book) || book.isShared()) {
							showError(messageId);
							return null;
						}
						if (sheetModel.isLocked() && (sheetModel.getProtectionFlags() & 0x2000) == 0) {
							noDelSpace = true;
						} else {
							ai2[objectCount] = (ISolidObject) item.getRootObject(node[2], node[0], node[3], node[4]);
							ISolidObject objectWithIndex;
							int col;
							if (ai2[objectCount].getObjectType() != 3 && ai2[objectCount].getObjectType() != 14
									&& ai2[objectCount].getObjectType() != 9 || !item.isFromSystem()) {
								if (ai2[objectCount] instanceof ChartShape && item.isFromSystem()) {
									objectWithIndex = cloneChartObjects(sheetView, sheetModel.getObjectManager(), item.getDataBinder().getObjectBinder(node[2]), item.getBinderFileName(), (ChartShape) ai2[objectCount]);
									col = sheetModel.getObjectManager().addObject(49, objectWithIndex);
								} else {
									col = DoorsCodecUtil.copyObject(item.getDataBinder().getObjectBinder(node[2]), node[3], node[4], sheetModel.getObjectManager(), 49, -1, 536870912);
									objectWithIndex = (ISolidObject) sheetModel.getObjectManager().getObject(49, col);
								}
							} else {
								objectWithIndex = copyChartObject(sheetView, sheetModel.getObjectManager(), item.getBinderFileName(), ai2[objectCount]);
								col = sheetModel.getObjectManager().addObject(49, objectWithIndex);
							}
							objectWithIndex.setColumnNumber(col);
							objectWithIndex.setIsDefaultName(true);
							objectWithIndex.setLayoutType((byte) 5);
							// force to create a default name
							short shortBuffer2[] = DoorsCodecUtil.makeDefaultName(((SolidObjectBase) objectWithIndex).getNameData(), 16311);
							((SolidObjectBase) objectWithIndex).setNameData(shortBuffer2);
							if (objectWithIndex != null && objectWithIndex.getObjectType() == 8) {
								if (sheetModel.getVersion() >= 465537) {
									Image img = ShapeImages.toImage(new ISolidObject[] { objectWithIndex }, true);
									DoorsCodecUtil.removeObject(sheetModel.getObjectManager(), 49, objectWithIndex.getColumnNumber(), 0);
									changeList.add(pasteImage(ImageData.fromImage(img), sheetModel, sheetView, false));
									def = true;
									continue;
								}
								ObjectValue content = (ObjectValue) objectWithIndex.getDataByPointer();
								content.attach(sheetModel.getObjectManager(), objectWithIndex);
								content.bindSheet(sheetModel);
							}

							if (sheetModel.getVersion() >= 465537 && objectWithIndex != null && objectWithIndex.getObjectType() == 14) {
								Image img = ShapeImages.toImage(new ISolidObject[] { objectWithIndex }, true);
								DoorsCodecUtil.removeObject(sheetModel.getObjectManager(), 49, objectWithIndex.getColumnNumber(), 0);
								changeList.add(pasteImage(ImageData.fromImage(img), sheetModel, sheetView, false));
								def = true;
							} else {
								if (isGroupWithContent(objectWithIndex)) {
									ISolidObject so[] = ((GroupShape) objectWithIndex).getObjects();
									for (int so_i = 0; so_i < so.length; so_i++) {
										SolidContentInterface dataByPointer = so[so_i].getDataByPointer();
										if (dataByPointer != null && dataByPointer instanceof MediaObjectData) {
											if (so[so_i].getObjectType() == 28)
												so[so_i].setObjectType(7);
											AssistantInterface aid = null;
											if (fp2 != null && textIndex < fp2.length && fp2[textIndex] != null)
												aid = fp2[textIndex++];
											SheetClipUtils.attachTextContent((MediaObjectData) dataByPointer, aid, so[so_i], true, sheetView);
										}

									}
								}
								Change chTmp = pasteContainerAsImage(ai2[objectCount], objectWithIndex, sheetModel, sheetView);
								if (chTmp != null) {
									changeList.add(chTmp);
								} else {
									objectWithIndex.clearLocationPoint();
									objectWithIndex.setCellPosition(0);
									SolidContentInterface dataByPointer = objectWithIndex.getDataByPointer();
									if (dataByPointer != null && dataByPointer instanceof ISolidContentEvent && sheetView != null) {
										((ISolidContentEvent) dataByPointer).addStateChangeListener(sheetView.getMediator());
									}
									if (dataByPointer instanceof MediaItem) {
										vector2.add(((MediaItem) dataByPointer).clone());
										LineBreakMark link2 = (LineBreakMark) objectWithIndex.getHyperLinkByPointer();
										if (link2 != null)
											link2 = (LineBreakMark) link2.clone(item.getDataBinder().getObjectBinder(node[2]), 30, sheetModel.getObjectManager(), 30, 0);
										vector3.add(link2);
										linkmark = null;
										DoorsCodecUtil.removeObject(sheetModel.getObjectManager(), 49, col, sheetModel.getVersion());
										objectWithIndex.dispose();
										dataByPointer = null;
									} else {
										if (dataByPointer instanceof ChartValue) {
											if (SheetClipUtils.isOldFormat(sheetModel.getBinder().getMainControl()) && (objectWithIndex.getObjectType() != 14)) {
												vector2.add(dataByPointer);
												LineBreakMark link2 = (LineBreakMark) objectWithIndex.getHyperLinkByPointer();
												if (link2 != null)
													link2 = (LineBreakMark) link2.clone(item.getDataBinder().getObjectBinder(node[2]), 30, sheetModel.getObjectManager(), 30, 0);
												vector3.add(link2);
												linkmark = null;
												continue;
											}
											objectWithIndex.setCellPosition(1);
										}

										pasted[objectCount++] = objectWithIndex;
										if (sheetModel.getVersion() >= 465537)
											objectWithIndex.setHyperLinkByPointer(null);
										if (canvasSelected) {
											if (!flag4) {
												ISolidObject selectedObjectList[] = sheetView.getMediator().getSelectedObjects();
												for (int sp_i = selectedObjectList.length - 1; sp_i >= 0; sp_i--) {
													selectedObjectList[sp_i].setSelected(sheetView.getCanvas(), false);
													if (selectedObjectList[sp_i].getObjectType() == 3 && (selectedObjectList[sp_i].getDataByPointer() instanceof ChartHolder)) {
														((ChartHolder) selectedObjectList[sp_i].getDataByPointer()).getChart().setSelectionIndex(-1);
													}
												}
												flag4 = true;
											}
											if (!def) {
												pasteOffset++;
											}
											changeList.add((Change) sheetModel.getObjectEngine().call(15, new float[] { col, pasteOffset * 10, pasteOffset * 10 }));

										} else {
											if (!def) {
												xOffset = srRange.x - copyRangeMeasure[0];
												yOffset = srRange.y - copyRangeMeasure[1];
											}
											changeList.add((Change) sheetModel.getObjectEngine().call(15, new float[] { col, xOffset, yOffset }));
										}

										if (dataByPointer != null && dataByPointer instanceof MediaObjectData) {
											if (objectWithIndex.getObjectType() == 28)
												objectWithIndex.setObjectType(7);
											AssistantInterface aid = null;
											if (fp2 != null && textIndex < fp2.length && fp2[textIndex] != null)
												aid = fp2[textIndex++];
											changeList.add(SheetClipUtils.attachTextContent((MediaObjectData) dataByPointer, aid, objectWithIndex, true, sheetView));
											if (sheetView != null) {
												changeList.add(new SolidFillCommand(objectWithIndex, (MediaObjectData) dataByPointer, sheetView.getMediator()));
											}
										} else if (objectWithIndex instanceof GroupShape) {
											ISolidObject so[] = ((GroupShape) objectWithIndex).getObjects();
											for (int so_i = 0; so_i < so.length; so_i++) {
												SolidContentInterface childData = so[so_i].getDataByPointer();
												if (childData != null && childData instanceof MediaObjectData) {
													if (so[so_i].getObjectType() == 28)
														so[so_i].setObjectType(7);
													AssistantInterface aid = null;
													if (fp2 != null && textIndex < fp2.length && fp2[textIndex] != null)
														aid = fp2[textIndex++];
													changeList.add(SheetClipUtils.attachTextContent((MediaObjectData) childData, aid, so[so_i], true, sheetView));
													if (sheetView != null) {
														changeList.add(new SolidFillCommand(so[so_i], (MediaObjectData) childData, sheetView.getMediator()));
													}
												}
											}

										}

										if (objectWithIndex.getObjectType() == 21 && !objectWithIndex.isOrganization()) {
											MapLinker.linkChild(sheetView.getMediator(), (AutoShape) objectWithIndex, ((AutoShape) objectWithIndex).getDirectChild());
										}
										if (isSystemAutoShape)
											pasted[objectCount - 1].setSelected(sheetView.getCanvas(), true);
										pasted[objectCount - 1].clearOrganizeInfo();
										def = true;
									}
								}
							}
						}
					}
				}

				flushTextRuns(sheetModel, vector, vector2, vector3, hashmap2);
				vector3.add(linkmark);
				if (objectCount > 0) {
					ISolidObject target[] = new ISolidObject[objectCount];
					ISolidObject src[] = new ISolidObject[objectCount];
					System.arraycopy(ai2, 0, target, 0, objectCount);
					System.arraycopy(pasted, 0, src, 0, objectCount);
					ObjectArranger.arrange(target, src);
					changeList.add(sheetModel.getBinder().getLinkUpdater().relink(item, target, src, sheetModel.getObjectManager()));
					PrintSettings.getObjectService().copyProperties(target, src);
					if (sheetView != null && src[0] != null) {
						sheetView.getMediator().synchronizeState(src);
					}
					sheetView.getMediator().getModel().fireStateChangeEvent(ShapeEvents.createSelectionEvent(sheetView.getMediator().getView(), src, true));
				}
			}
			vector.clear();
			hashmap2.clear();
			linkmark = null;
		}
		int subLen = vector2.size();
		if (noDelSpace && subLen == 0) {
			TimeProcess.markDirty();
			MessageBox.showMessage("w11393");
			return null;
		}
		for (int ti = 0; ti < subLen; ti++) {
			if ((vector2.get(ti) instanceof ClipSource) && ti + 1 < subLen) {
				Object tmpObj = vector2.get(ti + 1);
				if (tmpObj instanceof TextRun && !SheetClipUtils.isPastableText(((TextRun) tmpObj).getText())) {
					vector2.remove(tmpObj);
					subLen--;
				}
			}
		}

		int range[] = SheetClipUtils.computePasteRange(sheetModel, item, row, column, vector2);
		String errMsg = SheetClipUtils.checkPasteRange(sheetModel, row, column, range[0], range[1]);
		if (!"CORRECT".equals(errMsg)) {
			if ("w20060".equals(errMsg)) {
				if (MessageBox.showMessage(errMsg) == 2) {
					return null;
				}
			} else {
				MessageBox.showMessage(errMsg);
				return null;
			}
		}
		// check if there is any array formula on range
		int IRet = DoorLayoutUtil.checkArrayFormula(sheetModel, row, column, range[0] - row + 1, range[1] - column + 1);
		if (IRet == 2) {
			return null;
		}

		Workbook book = sheetModel.getWorkbook();
		changeList.add(RoundRobinController.snapshot(book));
		changeList.add(RangeOps.prepareRange(sheetModel, row, column, range[0], range[1], false));
		subLen = vector2.size();
		boolean isProtected = book.isProtected();
		book.setProtected(false);
		try {
			ConversionCommand convCommandBak = new ConversionCommand(sheetModel, row, column, range[0], range[1]);
			changeList.add(convCommandBak);

			for (int ci = xx; ci <= range[0]; ci++)
				for (int cj = column; cj <= range[1]; cj++)
					sheetModel.setCellObject(ci, cj, null);

			for (int ti = 0; ti < subLen; ti++) {
				if (row > 1048575) {
					row = 1048575;
					break;
				}
				if (column > 16383) {
					column = 16383;
					break;
				}
				Object etmp = vector2.get(ti);
				LineBreakMark link = (LineBreakMark) vector3.get(ti);

				if (etmp instanceof TextRun) {
					String text = ((TextRun) etmp).getText();
					if (text.length() == 1 && (text.charAt(0) == '\b' || text.charAt(0) == '\n' || text.charAt(0) == '\u0006')) {
						continue;
					}
					FormulaEvaluator choker = sheetModel.getBinder().getAttributeTable();
					short att[] = choker.getAttributes(268435470, ((TextRun) etmp).getFormatIndex());
					int fmt = choker.register(att, 268435470);

					int ss = sheetModel.getStyleIndex(row, column);
					int v2 = ((StyleCache) book.getStyleCache()).merge(ss, fmt);

					CellStyle cs = book.getStyleCache().get(v2);
					if (cs == null) {
						Change ch = new StyleCommand(sheetModel, row, column, row, column, 1);
						changeList.add(ch);
						sheetModel.setStyleIndex(row, column, -2, 1);
					}
					changeList.add(sheetModel.setCellStyle(row, column, cs, 5));
					int line = AttributeReader.getValue(att, 152);
					if (line >= 0) {
						att = new short[0];
						char[] sentence = new char[] { '\n' };
						DocumentModel doc = PrintSettings.getTextService().getEditor(sheetModel, 7).getDocumentModel();
						TextRun fp = new TextRun(sheetModel.getBinder().getAttributeTable().register(att, 268435470), sentence, null, doc);
						changeList.add(sheetModel.setCellContent(row, column, 1, 1, TextMerger.merge(sheetModel, new TextRun[] { (TextRun) etmp, fp }), 5));
					} else {
						text = text.replaceAll("\n", "").replaceAll("\r", "");
						while (text.length() > 0 && text.charAt(text.length() - 1) == 11)
							text = text.substring(0, text.length() - 1);
						boolean isNewLine = false;
						if (text.indexOf(11) != -1) {
							isNewLine = true;
							String texttmp = text.replaceAll("\u000B", "\n");
							text = texttmp;
						}
						Object value = parseCellInput(text, sheetModel, row, column);
						if (value != text) {
							CellStyle cellStyle = null;
							cellStyle = CellStyleHelper.getInputStyle(sheetModel);
							if (isNewLine) {
								if (cellStyle == null)
									cellStyle = new CellStyle(book.getBinder());
								cellStyle.setWrapText(true);
							}
							changeList.add(sheetModel.applyCellStyle(row, column, cellStyle));
						} else if (isNewLine) {
							if (cs == null)
								cs = new CellStyle(book.getBinder());
							cs.setWrapText(true);
							changeList.add(sheetModel.applyCellStyle(row, column, cs));
						}
						changeList.add(sheetModel.setCellContent(row, column, 1, 1, value, 5));
					}
					row += 1;
				} else if (etmp instanceof Element2) {
					int as = ((Element2) etmp).getStartRow();
					int ae = ((Element2) etmp).getStartColumn();
					int es = ((Element2) etmp).getEndRow();
					int ee = ((Element2) etmp).getEndColumn();
					int table = ((Element2) etmp).getSheetId();
					SheetModel sm = item.getDataBinder().getTableSheet(table);
					Vector tmpV = sm.getMergedRanges();
					TableFormat cfTmp = getCellFormat(sm);
					int styleIndex = sm.getDefaultStyleIndex();
					if (styleIndex != -1) {
						styleIndex = FormulaEvaluator.convertIndex(item.getDataBinder().getAttributeTable(), sheetModel.getBinder().getAttributeTable(), 268435484, styleIndex, 0);
					}
					CellStyle defStyle = book.getStyleCache().get(styleIndex);
					CellState cellStates[][] = new CellState[((Element2) etmp).getRowCount()][((Element2) etmp).getColumnCount() - 1];
					for (int si = as; si <= es; si++) {
						yy = Math.max(yy, column);
						for (int sj = ae; sj < ee; sj++) {
							CellState cs = new CellState();
							cellStates[si][sj] = cs;
							Object eTo = getCellObject(sm, si, sj);
							boolean isHeadCol = sj == ae;
							boolean isTailCol = sj == ee - 1;
							boolean isHeadRow = si == as;
							boolean isTailRow = si == es;
							int cellIndex = sm.getStyleIndex(si, sj);
							if (cellIndex != -1) {
								cellIndex = FormulaEvaluator.convertIndex(item.getDataBinder().getAttributeTable(), sheetModel.getBinder().getAttributeTable(), 268435484, cellIndex, 0);
							}
							CellStyle sourceStyle = book.getStyleCache().get(cellIndex);
							CellStyle cellStyle = sourceStyle != null ? (CellStyle) sourceStyle.clone() : null;
							if (defStyle != null) {
								CellStyle mergedStyle = (CellStyle) defStyle.clone();
								if (cellStyle != null) {
									mergedStyle.apply(cellStyle);
								}
								cellStyle = mergedStyle;
							}
							CellStyle tableStyle = SheetClipUtils.applyTableFormat(cellStyle, cfTmp, isHeadCol, isTailCol, isHeadRow, isTailRow);
							cs.setStyle(tableStyle);
							if (tableStyle != null && tableStyle.mergeCells) {
								int span[] = SheetClipUtils.getSpan(tmpV, si, sj);
								if (span[0] != 1 || span[1] != 1) {
									cs.setRowSpan(span[0]);
									cs.setColumnSpan(span[1]);
								}

							}
							if (eTo instanceof FormulaProvider)
								SheetClipUtils.copyCellContent(sheetModel, item, sm, (FormulaProvider) eTo, cs);
						}

					}

					SheetClipUtils.convertStyles(cellStates, sheetModel.getBinder().getAttributeTable());

					int cellXY[] = SheetClipUtils.getExtent(cellStates);
					ConversionCommand convCommand = new ConversionCommand(sheetModel, row, column, row + cellXY[0], column + cellXY[1], 1);
					changeList.add(convCommand);
					int newPosXY[] = SheetClipUtils.writeCells(sheetModel, row, column, cellStates, changeList);
					row = newPosXY[0];
					yy = Math.max(yy, newPosXY[1]);
				} else if (etmp instanceof MediaItem) {
					Change ch = sheetModel.setCellContent(row, column, 1, 1, etmp, 5);
					changeList.add(ch);
					row++;
				} else if (etmp instanceof ChartValue) {
					PictureInserter.prepareCell(sheetModel, row, column, sheetModel.getBinder().getMainControl().getSettings().getFileFormat() == 1);
					Change ch3 = sheetModel.setCellContent(row, column, 1, 1, etmp, 5);
					changeList.add(ch3);
					row++;
				} else if (link != null) {
					Change ch3 = sheetModel.setCellContent(row, column, 1, 1, ((FormulaProvider) etmp).getText(), 5);
					changeList.add(ch3);
					row++;
				} else {
					TextElement textElement = SheetClipUtils.toTextElement((FormulaProvider) etmp);
					FormulaEvaluator choker = sheetModel.getBinder().getAttributeTable();
					short att[] = choker.getAttributes(268435470, textElement.getFormatIndex());
					int fmt = choker.register(att, 268435470);

					int ss = sheetModel.getStyleIndex(row, column);
					int v2 = ((StyleCache) book.getStyleCache()).merge(ss, fmt);
					CellStyle cs = book.getStyleCache().get(v2);
					if (cs == null) {
						Change ch = new StyleCommand(sheetModel, row, column, row, column, 1);
						changeList.add(ch);
						sheetModel.setStyleIndex(row, column, -2, 1);
					}
					changeList.add(sheetModel.setCellStyle(row, column, cs, 5));
					if (!isNumericResult(sheetModel, (FormulaProvider) etmp) && !((FormulaProvider) etmp).isFormula()) {
						String tempTxt = ((FormulaProvider) etmp).getText();
						if ((tempTxt.length() == 1 && (tempTxt.charAt(0) == '\b' || tempTxt.charAt(0) == '\n')) || ((tempTxt.length() == 2) && (tempTxt.charAt(0) == ' ' || tempTxt.charAt(0) == '\0' || tempTxt.charAt(0) == '\u0001') && tempTxt.charAt(1) == '\n')) {
							continue;
						}
						Change temChange = sheetModel.setCellContent(row, column, 1, 1, etmp, 5);
						changeList.add(temChange);
						row++;
					} else {
						String text = ((FormulaProvider) etmp).getText();
						if (text.length() == 1 && (text.charAt(0) == '\b' || text.charAt(0) == '\n' || text.charAt(0) == '\u0006')) {
							continue;
						}
						int line = AttributeReader.getValue(att, 152);
						if (line < 0) {
							text = text.replaceAll("\n", "").replaceAll("\r", "");
							char lengthj = text.charAt(text.length() - 1);
							for (; lengthj == 11; lengthj = text.charAt(text.length() - 1)) {
								text = text.substring(0, text.length() - 1);
							}
							boolean isNewLine = false;
							if (text.indexOf(11) != -1) {
								isNewLine = true;
								String texttmp = text.replaceAll("\u000B", "\n");
								text = texttmp;
							}
							Object value = parseCellInput(text, sheetModel, row, column);
							if (value != text) {
								CellStyle cellStyle = null;
								cellStyle = CellStyleHelper.getInputStyle(sheetModel);
								if (isNewLine) {
									if (cellStyle == null)
										cellStyle = new CellStyle(book.getBinder());
									cellStyle.setWrapText(true);
								}
								changeList.add(sheetModel.applyCellStyle(row, column, cellStyle));
							} else if (isNewLine) {
								if (cs == null)
									cs = new CellStyle(book.getBinder());
								cs.setWrapText(true);
								changeList.add(sheetModel.applyCellStyle(row, column, cs));
							}
							changeList.add(sheetModel.setCellContent(row, column, 1, 1, value, 5));
						} else {
							char[] sentence = new char[] { '\n' };
							att = new short[0];
							DocumentModel doc = PrintSettings.getTextService().getEditor(sheetModel, 7).getDocumentModel();
							TextRun fp = new TextRun(sheetModel.getBinder().getAttributeTable().register(att, 268435470), sentence, null, doc);
							changeList.add(sheetModel.setCellContent(row, column, 1, 1, TextMerger.merge(sheetModel, new TextRun[] { (TextRun) etmp, fp }), 5));
						}
						row++;
					}
				}
				if (link != null) {
					sheetModel.setHyperlink(row - 1, column, link, 1);
					Change ch = HyperlinkStyler.applyLinkStyle(sheetModel, row - 1, column, row - 1, column, true, 5);
					changeList.add(ch);
				}
			}

			Change recover = sheetModel.adjustRowHeights(xx, row);
			changeList.add(recover);

			if (sheetView != null) {
				if (def) {
					if (isSystemAutoShape) {
						sheetView.finishEditing();
						sheetView.getCanvas().requestFocus();
					}
					sheetView.getCanvas().setObjectMode(true);
					ISolidObject origin[] = (ISolidObject[]) sheetModel.getObjectEngine().call(8, null);
					if (origin != null) {
						if (origin.length == 1) {
							sheetView.getWorkspace().nameBox.setText(SelectionUtil.getName(origin[0]));
						} else {
							sheetView.getWorkspace().nameBox.setText("");
						}
					} else {
						Vector vs = new Vector();

						int offX = (row == xx) ? row : row - 1;
						int offY = (column == yy) ? yy : yy - 1;
						accumulatedWidth = accumulateExtent ? accumulatedWidth + offX - xx + 1 : 0;
						accumulatedHeight = accumulateExtent ? accumulatedHeight < (offY - column + 1) ? (offY - column + 1) : accumulatedHeight : 0;
						if (!accumulateExtent) {
							vs.add(new CellRange(xx, column, offX, offY));
							sheetView.setSelection(vs);
						}
						SelectionSync.reset(book.getBinder().getMainControl());
						RangeNotifier.notifyRange(xx, column, offX - xx + 1, offY - column + 1, sheetModel);
						SelectionSync.update(book, sheetModel, xx, column, offX, offY);
					}
					sheetView.getMediator().getModel().fireStateChangeEvent(ShapeEvents.createSelectionEvent(sheetView.getMediator().getView(), origin, true));
					changeList.add(new SelectionUndo(sheetView.getMediator(), destObjects, origin));
					sheetModel.getBinder().getMainControl().getStateFlags().markState(8388608);
				} else {
					Vector vs = new Vector();
					int offX = row == xx ? row : row - 1;
					int offY = column == yy ? yy : yy - 1;
					accumulatedWidth = accumulateExtent ? accumulatedWidth + offX - xx + 1 : 0;
					accumulatedHeight = accumulateExtent ? accumulatedHeight < (offY - column + 1) ? (offY - column + 1) : accumulatedHeight : 0;
					if (!accumulateExtent) {
						vs.add(new CellRange(xx, column, offX, offY));
						sheetView.setSelection(vs);
					}
					SelectionSync.reset(book.getBinder().getMainControl());
					RangeNotifier.notifyRange(xx, column, offX - xx + 1, offY - column + 1, sheetModel);
					SelectionSync.update(book, sheetModel, xx, column, offX, offY);
				}
			}
			changeList.end();
			return changeList;
		} finally {
			book.setProtected(isProtected);
		}

	}

	protected static int pasteIndex;
	private static int pasteOffset;
	private static boolean busy;
	private static int accumulatedWidth;

	private static int accumulatedHeight;

	private static boolean accumulateExtent;

	private static String messageId = "w10087";
}
