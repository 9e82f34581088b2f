package app.clip.paste;

import app.attr.data.util.AttributeReader;
import app.base.layout.cell.Element2;
import app.book.ClipState;
import app.book.data.ClipItemHolder;
import app.calc.cell.FormulaCell;
import app.cell.ChartValue;
import app.cell.comment.CellCommentMediator;
import app.cell.comment.DocFlags;
import app.chart.data.ChartData;
import app.chart.edit.ChartMediator;
import app.chart.view.SheetComponent;
import app.clip.ClipUndo;
import app.clip.source.ClipSource;
import app.clip.view.BinderChart;
import app.common.ShapeImages;
import app.common.UndoSupport;
import app.common.link.HyperLinkData;
import app.conditional.CellFormatActions;
import app.conditional.PictureInserter;
import app.control.ClipStateHandler;
import app.core.text.model.TextElement;
import app.core.text.container.TextContainer;
import app.doc.util.SectionLookup;
import app.draw.mediator.MediaAttributes;
import app.draw.group.GroupObject;
import app.draw.group.GroupShape;
import app.draw.select.PasteRefresh;
import app.editor.special.SpecialEditor;
import app.event.StateEvents;
import app.event.args.SelectionChange;
import app.export.html.HtmlBuilder;
import app.format.FormatInfo;
import app.format.FormatUtil;
import app.formula.ui.FormulaBar;
import app.grid.core.TableObject;
import app.hyperlink.LinkUtil;
import app.input.AttributeController;
import app.input.SheetView;
import app.layout.ChartHolder;
import app.media.insert.MediaInserter;
import app.media.insert.MediaItem;
import app.media.insert.NativePlayer;
import app.model.assist.AssistantInterface;
import app.model.book.SourceAttachment;
import app.model.layout.clip.SheetClipAssistant;
import app.model.media.clip.ClipCell;
import app.model.media.data.MediaObjectData;
import app.model.object.ObjectValue;
import app.model.sheet.ActiveEditor;
import app.model.sheet.Assistant;
import app.model.sheet.CellAttributes;
import app.model.sheet.Document2;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import app.model.text.content.TextContent;
import app.model.tree.node.NodeRef;
import app.object.draw.OrgChartLayout;
import app.object.edit.DocumentSettings;
import app.object.edit.ObjectUtil;
import app.object.group.ObjectGroup;
import app.object.ole.OleHelper;
import app.object.shape.ChartShape;
import app.object.shape.OrgChartShape;
import app.persist.ShareMessages;
import app.print.action.FillResultHandler;
import app.print.action.FormatUndoAction;
import app.shape.EventFactory;
import app.shape.ShapeEvents;
import app.shape.ShapeList;
import app.shape.SheetTableView;
import app.shape.arrange.ObjectProps;
import app.shape.connector.ConnectorShape;
import app.shape.edit.MapLinker;
import app.shape.edit.ObjectArranger;
import app.shape.edit.SelectionUndo;
import app.shape.group.CompositeObject;
import app.shape.group.SolidGroup;
import app.shape.impl.AutoShape;
import app.shape.layout.ChildLayout;
import app.share.event.task.ChangePoster;
import app.sheet.clip.ClipHelper;
import app.sheet.control.SheetControl;
import app.sheet.dialog.paste.PasteDoorDialog;
import app.sheet.edit.DoorManager;
import app.sheet.edit.RevisionTracker;
import app.sheet.edit.RoundRobinController;
import app.sheet.edit.SheetOps;
import app.sheet.edit.SheetRanges;
import app.sheet.edit.VerticalSliceAction;
import app.sheet.edit.paste.RegionData;
import app.sheet.edit.criteria.FilterRange;
import app.sheet.edit.insert.HyperlinkStyler;
import app.sheet.format.StyleCache;
import app.sheet.format.select.SelectionSync;
import app.sheet.format.style.CellStyleHelper;
import app.sheet.formula.FormulaEvaluator;
import app.sheet.layout.CellUtil;
import app.sheet.layout.TextOps;
import app.sheet.notify.RangeNotifier;
import app.sheet.recalc.RangeTracker;
import app.sheet.recalc.RecalcEngine;
import app.sheet.select.FilterTable;
import app.sheet.text.TextMerger;
import app.sheet.text.edit.TextCursor;
import app.sheet.validation.CellValidator;
import app.ss.util.ClassLoaderUtil;
import app.ss.util.EmbedSSUtil;
import app.ss.util.GraphicUtil;
import app.ss.util.ImageUtil;
import app.ss.util.ObjectFactory;
import app.ss.util.SelectionUtil;
import app.ss.util.ShapeSelection;
import app.ss.util.ValueUtil;
import app.ss.util.mark.LineBreakMark;
import app.style.CellStyle;
import app.text.edit.EditorRefresher;
import app.text.model.FormulaProvider;
import app.text.model.RangeLinker;
import app.text.model.RootObject;
import app.text.model.TextBlock;
import app.text.model.TextRun;
import app.text.model.TextStyle;
import app.text.view.DocumentView;
import app.track.change.event.PasteNotifier;
import app.transfer.data.formula.CellFormulaSetter;
import app.util.ShapeUtil;
import app.util.base.EvaluationException;
import app.view.preview.PreviewDialog;
import core.chart.undo.ShapeUndoFactory;
import core.fmt.ImageContent;
import app.style.ShapeStyle;
import core.shape.draw.DefaultShapeMediator;
import core.shape.draw.ShapeCopy;
import core.shape.group.CompoundShape;
import core.shape.group.GroupBuilder;
import core.sheet.node.ClipNode;
import core.sheet.text.node.TextNodeData;
import core.util.ShapeText;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartFactory;
import emo.chart.dialog.wizard.WizardHelper;
import emo.commonkit.image.ImageConverter;
import emo.commonkit.image.ImageData;
import emo.commonkit.image.ImageFileUtil;
import emo.commonkit.image.ImageSaver;
import emo.commonkit.image.ImageStore;
import emo.doors.AttributeHolder;
import emo.doors.AttributedObject;
import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.CodecUtil;
import emo.doors.DocumentModel;
import emo.doors.DoorsCodecUtil;
import emo.doors.FilterContext;
import emo.doors.ObjectCopier;
import emo.doors.SolidObjectBase;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.enative.ENativeMethods;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidContentEvent;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.sheet.RangeOps;
import emo.sheet.StyleStore;
import emo.sheet.TimeProcess;
import emo.sheet.layout.CellStyler;
import emo.sheet.layout.DoorLayoutUtil;
import emo.ss1.command.ConversionCommand;
import emo.ss1.command.RangeCommand;
import emo.ss1.command.StyleCommand;
import emo.ss1.kit.SheetGuard;
import emo.ss1.security.SheetProtection;
import emo.system.AppContext;
import emo.system.ErrorLog;
import emo.system.MenuState;
import emo.system.MessageBox;
import emo.system.Messages;
import emo.system.link.ClipItem;
import emo.system.link.base.LinkChecker;
import emo.system.link.ops.LinkOps;
import emo.system.link.text.TextClipSupport;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JComponent;
import office.data.clip.ClipboardContent;
import office.data.clip.ClipboardEntry;
import office.data.clip.ClipboardList;
import office.doc.text.TextObjectNode;
import office.graph.shape.BasicShape;
import office.kit.exchange.ClipDataReader;
import office.object.edit.ObjectRefresher;
import office.util.ChartProps;
import office.util.ObjectKeys;

// Cut and paste state of the sheet: paste mode, edit menu states, cutting of cells and objects,
// and image objects built from clipboard data.
// Handles clipboard paste operations for the application.
// Paste handling for sheets: places drawing objects, pictures and clipped cells into a sheet.
// Assembles clip items for copied cells, fill ranges and embedded objects,
// and attaches their text nodes.
// Paste helpers that turn clip items into changes, with the suppression and clip-mode flags.
/**
 * Static entry points for pasting, moving and linking cell blocks. All state here is static and
 * shared by every workbook.
 *
 * 剪贴内容中对象的粘贴处理。
 *
 * Paste entry points for sheets. The static extent fields persist between calls, so one paste's
 * extent can carry into the next when accumulateExtent is set.
 *
 * Pastes graphic objects and charts from a clip item into the current sheet view. Every step is
 * gathered into one change list.
 *
 * 粘贴处理器：负责数据粘贴操作
 * 
 * 主要功能：
 * - 按范围粘贴：把数据粘贴到指定的单个或多个范围内
 * - 粘贴剪贴板内容：从系统剪贴板粘贴内容
 *
 * 解析粘贴事件,决定调用哪个粘贴方法
 */
public class PasteHandler {
   protected static int pageIndex;

   // 连续粘贴时的位置偏移次数
   //粘贴图形的偏移
   private static int pasteOffset = 0;
   /**
    * In cut mode, paste() goes to cutClip, and addClipItem marks clips as cut and not
    * link-pastable.
     *
     * Static flags are shared by every caller in the process.
    */
   private static boolean busy = false;
   /**
    * Reset to 0 after a paste with bit 8 set.
    */
   private static int lastPasteIndex = 0;
   /**
    * Gates showError: after one message is shown it stays false, so later errors are silent until
    * pasteAt turns it back on.
     *
     * Set on each prepareAndPaste from the workbook's manual-update setting.
    */
   private static boolean autoUpdate = true;
   /**
    * When set, pasteAt uses key e10863, keeps autoUpdate as it is and leaves ClipState alone.
    */
   // 是否累计范围
   private static boolean accumulateExtent = false;
   // message shown when the paste target is not allowed
   /**
    * Message shown both for a refused paste and for a chart aimed at a chart sheet.
    */
   // 图形不能粘贴时的提示信息键
   /**
    * Message shown when the workbook is restricted or protected and the paste is refused.
    */
   private static String messageKey = "w10087";
   /**
    * Set to false when pasteAt refuses a paste (sheet id 0 or too many regions).
    */
   // cleared when a paste is refused or cannot start
   /**
    * Cleared when pasteFromClipboard refuses a paste because of the selection.
     *
     * Set to false by prepareClipItems whenever a range paste is refused.
    */
   // 粘贴是否成功
   public static boolean pasteOk = true;
   /**
    * Reset on every executePaste call. Set only when an object or chart selection was put on the
    * clipboard.
    */
   private static boolean clipRequested = false;
   private static boolean deferred;
   private static String lastMessage = null;
   private static Vector pendingItems = null;
   private static boolean cellEditFlag = false;


   public static int getPasteMode(AppContext context) {
      // Modes 1 and 3 move up by one when the pending range does not overlap the target. For
      // example, after a partial cell cut lastPasteIndex is 1, so this reports 2 unless
      // isPasteOverlapping is true. Modes 0, 2 and other values are returned unchanged.
      return !isPasteOverlapping(context) && (lastPasteIndex == 3 || lastPasteIndex == 1) ? lastPasteIndex + 1 : lastPasteIndex;
   }

   private static boolean isPasteOverlapping(AppContext context) {
      if(context.getViewContext().getWorkbookView().getActiveEditor() == null) {
         return false;
      } else {
         SheetModel sheet = context.getViewContext().getWorkbookView().getActiveEditor().getSheetModel();
         if(sheet == null) {
            return false;
         } else {
            Vector vector = sheet.getRanges();
            // Only a non-null selection holding exactly one range is checked. A null selection or
            // one with several ranges never counts as overlapping.
            if(vector != null && (vector == null || vector.size() == 1)) {
               SheetView sheetView = SheetClipUtils.getSheetView(context, pageIndex);
               if(sheetView != null && sheetView.getCursorState() == -1) {
                  return false;
               } else if(context.getClipManager().isFromSystem()) {
                  return false;
               } else {
                  ClipItem clip = context.getClipManager().getClip(context);
                  if(clip != null && clip.getAssistant() != null && clip.getAssistant() instanceof Assistant) {
                     Assistant assistant = (Assistant)clip.getAssistant();
                     CellRange cellRange = (CellRange)vector.elementAt(0);
                     int lastRow = cellRange.getLastRow();
                     int lastCol = cellRange.getLastCol();
                     int offset = 0;
                     int rowSpan = ((CellBlock) assistant).rowSpan;
                     int colSpan = ((CellBlock) assistant).colSpan;
                     int ownerFlag = assistant.getOwnerSheet() == sheet ? 1 : 0;
                     // A target whose last row is 1048576 or last column is 16384 is never treated
                     // as overlapping.
                     if(lastRow != 1048576 && lastCol != 16384) {
                        if(busy && ownerFlag != 0) {
                           if(busy) {
                              // While busy and cutting from the same sheet, a target that starts
                              // on the cut block's first row or column does not overlap when its
                              // spans line up with the block, or when its last row and last column
                              // are both 1.
                              if(cellRange.getStartRow() == ((CellBlock) assistant).startRow && (rowSpan == lastRow && colSpan >= lastCol || lastCol == lastRow && lastRow == 1)) {
                                 return false;
                              }

                              if(cellRange.getStartCol() == ((CellBlock) assistant).startCol && (colSpan == lastCol && rowSpan >= lastRow || lastCol == lastRow && lastCol == 1)) {
                                 return false;
                              }
                           }
                        }

                        return true;
                     }

                     return false;
                  } else {
                     return false;
                  }
               }
            } else {
               return false;
            }
         }
      }
   }

   public static void resetPasteTargets(Vector vector) {
      lastPasteIndex = 0;

      for (AppContext context : (Vector<AppContext>) vector) {
         SheetView sheetView = SheetClipUtils.getSheetView(context, pageIndex);
         if (sheetView == null) {
            sheetView = context.getAttachedView();
         }

         if (sheetView == null) {
            // A context with no view ends the whole loop, so contexts after it are not reset.
            // lastPasteIndex has already been cleared by then.
            return;
         }

         int cursorState = sheetView.getCursorState();
         if (cursorState != -1) {
            // The state is kept here because it is set to -1 next, and restoreCursor still needs
            // the old value. Throughout this class, -1 means no pending cursor state.
            int index = cursorState;
            sheetView.setCursorState(-1);
            sheetView.restoreCursor(index);
            if (EmbedSSUtil.level > 0) {
               sheetView.setCursor(CellUtil.defaultCursor);
            }

            if (!sheetView.isLockedView() && sheetView.getSheetRef() != null && sheetView.getSheetRef().getSheetModel() != null && EmbedSSUtil.getLevel() != 1) {
               sheetView.getStatusBar().setCellStatus(sheetView.getSheetRef().getSheetModel(), "就绪");
            }
         }

         ((AttributeController) context.getViewState().getAttribute(null, 0)).refreshState(null, 0);
      }

   }

   /**
    * Does the same reset as resetPasteTargets, but for one context, and also refreshes its sheet.
    */
   public static void finishPaste(AppContext context) {
      lastPasteIndex = 0;
      SheetView sheetView = SheetClipUtils.getSheetView(context, pageIndex);
      if (sheetView == null) {
         sheetView = context.getAttachedView();
      }

      if (sheetView == null) {
         return;
      }

      int cursorState = sheetView.getCursorState();
      if (cursorState != -1) {
         int index = cursorState;
         sheetView.setCursorState(-1);
         sheetView.restoreCursor(index);
         if (EmbedSSUtil.level > 0) {
            sheetView.setCursor(CellUtil.defaultCursor);
         }

         if (!sheetView.isLockedView() && sheetView.getSheetRef() != null && sheetView.getSheetRef().getSheetModel() != null && EmbedSSUtil.getLevel() != 1) {
            sheetView.getStatusBar().setCellStatus(sheetView.getSheetRef().getSheetModel(), "就绪");
         }
      }

      sheetView.getSheetRef().getRefresher().refresh();
      ((AttributeController) context.getViewState().getAttribute(null, 0)).refreshState(null, 0);
   }

   /**
    * Only acts inside an embedded level. With no pending cursor it just drops the level and hides
    * menu item 288. Otherwise it runs a full cancelPaste, which also does both of those.
    */
   public static void exitPasteMode(AppContext context) {
      if (EmbedSSUtil.level > 0) {
         SheetView sheetView = SheetClipUtils.getSheetView(context, pageIndex);
         if (sheetView != null && sheetView.getCursorState() == -1) {
            sheetView.setCursor(CellUtil.defaultCursor);
            EmbedSSUtil.setLevel((byte) 0);
            context.getMenuState().setItemVisible(288, false);
         } else {
            cancelPaste(context);
         }
      }

   }

   public static void updateEditMenu(AppContext context, MenuState menu) {
      // The same five items are always switched together: 4 while suppressed, with link mode
      // turned off, and -5 otherwise. cutSelection sets the same five to 4 after a cell cut.
      if (getSuppressed()) {
         LinkOps.setLinkMode(context, false);
         menu.setItemState(285, 4);
         menu.setItemState(286, 4);
         menu.setItemState(287, 4);
         menu.setItemState(24, 4);
         menu.setItemState(575, 4);
      } else {
         menu.setItemState(285, -5);
         menu.setItemState(286, -5);
         menu.setItemState(287, -5);
         menu.setItemState(24, -5);
         menu.setItemState(575, -5);
      }
   }

   public static void cancelPaste(AppContext context) {
      SheetView sheetView = SheetClipUtils.getSheetView(context, pageIndex);
      int cursorState = sheetView != null ? sheetView.getCursorState() : -1;
      // The temporary clip is deleted only when all of these hold: a cursor state is pending, the
      // clip did not come from the system, its data is a DocumentModel, it passes
      // checkClipType(0), and its assistant is not working. pasteOffset is reset only together
      // with that deletion.
      if (cursorState != -1 && !context.getClipManager().isFromSystem() && context.getClipManager().getClip(context) != null
              && context.getClipManager().getClip(context).getData() instanceof DocumentModel
              && context.getClipManager().checkClipType(context, 0)
              && !((Assistant) context.getClipManager().getClip(context).getAssistant()).isWorking()) {
         context.getClipManager().deleteTempItem(context);
         pasteOffset = 0;
      }

      if (EmbedSSUtil.level > 0) {
         EmbedSSUtil.setLevel((byte) 0);
         context.getMenuState().setItemVisible(288, false);
         context.getStatusBar().showStatus(null, "就绪");
      }

      Vector contexts = AppContext.allContexts;
      int size = contexts.size();

      // Walks every context from last to first and refreshes each attached sheet, so views in
      // other windows drop the pending cut as well.
      while (--size >= 0) {
         AppContext other = (AppContext) contexts.elementAt(size);
         if (other != null) {
            Document2 doc = other.getAttachedView();
            if (doc != null) {
               SheetView otherView = (SheetView) doc;
               if (otherView != null && otherView.getSheetRef() != null) {
                  otherView.getSheetRef().getRefresher().refresh();
               }
            }
         }
      }

      busy = false;
      updateEditMenu(context, context.getMenuState());
      resetPasteTargets(AppContext.allContexts);
   }

   /** Drops the copy marks (the moving borders of a copied range) of the active view. */
   public static void clearMarquee(AppContext context) {
      SheetView view = context == null ? null : context.getActiveView();
      if (view != null) {
         view.clearMarquees();
      }
   }

   public static void clearMarquee(app.model.book.BookModel book) {
      clearMarquee(book == null ? null : book.getContext());
   }

   /** Repaints the active view after its cells changed in place. */
   public static void refresh(AppContext context) {
      SheetView view = context == null ? null : context.getActiveView();
      if (view != null) {
         view.repaint();
      }
   }

   /** The pending paste state of the active view (its cursor state), or 0 when none is pending. */
   public static int getPasteState(AppContext context) {
      SheetView view = context == null ? null : context.getActiveView();
      int state = view == null ? -1 : view.getCursorState();
      return state < 0 ? 0 : state;
   }

   public static void clearPasteState(AppContext context) {
      // Same as cancelPaste, but without the cursor-state and assistant-working checks, and
      // without leaving the embedded level or refreshing other sheets.
      if (!context.getClipManager().isFromSystem() && context.getClipManager().getClip(context) != null
              && context.getClipManager().getClip(context).getData() instanceof DocumentModel
              && context.getClipManager().checkClipType(context, 0)) {
         context.getClipManager().deleteTempItem(context);
         pasteOffset = 0;
      }

      busy = false;
      updateEditMenu(context, context.getMenuState());
      resetPasteTargets(AppContext.allContexts);
   }

   public static void setCutMenuEnabled(AppContext context, boolean flag) {
      MenuState menu = context.getMenuState();
      // Items 22, 25, 24 and 26 are touched only while clipRequested is true. cutSelection sets it
      // only for an object cut and clears it at the start of every cut.
      if (clipRequested) {
         menu.setItemEnabled(22, flag);
         menu.setItemEnabled(25, flag);
         menu.setItemEnabled(24, flag);
         menu.setItemEnabled(26, flag);
      }

      menu.setItemEnabled(285, flag);
      menu.setItemEnabled(286, flag);
      menu.setItemEnabled(287, flag);
      menu.setItemEnabled(575, flag);
   }

   public static void setPasteMenuEnabled(AppContext context, boolean flag) {
      context.getMenuState().setItemEnabled(25, flag);
      context.getMenuState().setItemEnabled(26, flag);
   }

   public static void cutSelection(final Workbook workbook, final SheetModel sheetModel, final Vector vector) {
      SheetView sheetView = sheetModel.getOwner().getAppContext().getAttachedView();
      pasteOffset = 0;
      clipRequested = false;
      ChartControl chartControl = findChart(sheetView);
      // In an embedded sheet whose object layer is inactive and has nothing selected, the cut does
      // nothing.
      if(sheetModel.isEmbedded() && sheetView.getObjectLayer() != null && !sheetView.getObjectLayer().isActive() && sheetView.getObjectLayer().getMediator().getSelectedObjects() == null) {
         return;
      }

      if (sheetModel.getName().equals("日志")) {
         MessageBox.show("w11392");
         return;
      }

      IShapeMediator mediator = sheetView.getViewMediator();
      // While a text or equation editor is open and the active editor is not active, the cut only
      // updates the editor; no clip is made.
      if(sheetView != null && mediator.getView().getEditor() != null && !sheetModel.getOwner().getAppContext().activeEditor.isActive()) {
         if(sheetView.getDocumentModel().getSelectionInfo().getSelectEquation() != -1) {
            sheetView.getDocumentModel().getEquationEditor().apply(mediator.getMainControl());
         } else {
            DocumentView editor = (DocumentView) mediator.getView().getEditor();
            editor.getRefresher().refreshEditor(editor);
         }

         return;
      }

      if(chartControl != null && chartControl.isActive()) {
         DocumentView editor = chartControl.getEditorView();
         editor.getRefresher().refreshEditor(editor);
         return;
      }

      ChartControl foundControl = ChartFactory.findChartControl(sheetModel.getOwner().getAppContext(), true);
      IShapeMediator chartMediator = null;
      if(foundControl != null) {
         chartMediator = foundControl.getMediator();
      }

      IShapeMediator innerMediator = null;
      if(chartMediator != null) {
         innerMediator = (IShapeMediator)chartMediator.call(3, null);
      }

      // The inner mediator of the chart is used instead in three cases: in mode 0, in mode -2 with
      // nothing selected, or when the inner mediator itself has a selection.
      if(foundControl != null && (foundControl.getMode() == 0 || foundControl.getMode() == -2 && foundControl.getMediator().getSelectedObjects() == null || innerMediator != null && innerMediator.isObjectSelect())) {
         chartMediator = innerMediator;
      }

      if(sheetView != null && (sheetView.getObjectSelection().isSelected() || chartMediator != null && chartMediator.getSelectedObjects() != null) && !sheetModel.getOwner().getAppContext().activeEditor.isActive()) {
         ISolidObject[] objects = sheetView.getShapeMediator().getSelectedObjects(3);
         ISolidObject[] chartObjects = null;
         if(chartMediator != null) {
            chartObjects = chartMediator.getSelectedObjects(3);
         }

         cancelPaste(sheetModel.getOwner().getAppContext());
         busy = true;
         clipRequested = true;
         Object data = null;
         ClipItem item;
         if(chartObjects != null) {
            if(chartObjects == null || chartObjects.length == 0) {
               return;
            }

            item = buildObjectClip(workbook, sheetModel, chartObjects, true);
         } else {
            if(objects == null || objects.length == 0) {
               return;
            }

            item = findClipItem(workbook, sheetModel, objects);
         }

         item.setCanPasteLink(false);
         workbook.getHost().getAppContext().getClipManager().addClip(workbook.getHost().getAppContext(), item);
         LinkOps.setLinkMode(sheetView.getDocumentModel(), false);
         resetPasteTargets(AppContext.allContexts);
         if(!sheetModel.isEmbedded() && !sheetModel.getOwner().getAppContext().getMenuState().isItemEnabled(360) && ObjectUtil.findOwner(objects[0]) == null) {
            sheetModel.getOwner().getAppContext().getViewState().refresh();
         }

         if(chartObjects != null) {
            if(chartMediator instanceof ChartMediator) {
               ((SheetComponent)chartMediator.getView()).stopChartEdit();
            }

            // The settings entry is added before the deletion, so it is recorded first. The
            // deletion gets busy, which is always true at this point.
            ChangeList changes = new ChangeList();
            changes.add(new DocumentSettings(chartMediator, chartObjects));
            changes.add(chartMediator.deleteSelectObjects(busy));
            changes.commit();
            EmbedSSUtil.applyEmbed(workbook.getHost().getAppContext(), changes, "剪切", item.getSourceBinderName(), workbook.getName(), workbook.getSelectedSheetIndexes(), workbook.getSelectedSheetIndexes(), true, false, false);
         } else {
            // Same sequence as for chart objects, but on the sheet's own shape mediator.
            ChangeList changes = new ChangeList();
            changes.add(new DocumentSettings(sheetView.getShapeMediator(), objects));
            changes.add(sheetView.getShapeMediator().deleteSelectObjects(busy));
            changes.commit();
            EmbedSSUtil.applyEmbed(workbook.getHost().getAppContext(), changes, "剪切", item.getSourceBinderName(), workbook.getName(), workbook.getSelectedSheetIndexes(), workbook.getSelectedSheetIndexes(), true, false, false);
         }

         sheetView.clearSelection();
         sheetView.refreshView();
         sheetView.getDocumentModel().activeEditor.reset(0);
         if(sheetView.getObjectLayer() != null && sheetView.getObjectLayer().getMediator().isObjectSelect()) {
            sheetView.getObjectLayer().getMediator().setObjectSelected(false);
         }

      } else {
         CellValidator.updateDropdown(sheetView, null, null, false, false);
         if(sheetView != null && sheetView.getCurrentBinder() != null) {
            sheetView.commitEdit();
         }

         sheetView.getStatusBar().setText("");
         if(sheetView.getStatusBar().getActiveEditor() != null) {
            ActiveEditor activeEditor = sheetView.getStatusBar().getActiveEditor();
            if (activeEditor instanceof TextCursor) {
               TextCursor cursor = (TextCursor) activeEditor;
               cursor.getOwnerView().getRefresher().refreshEditor(cursor.getOwnerView());
               DocumentView editor = cursor.getDocumentView();
               int caretX = editor.getCaretX();
               int caretY = editor.getCaretY();
               SheetClipUtils.setCellText(editor.getContext(), editor.getText());
               sheetModel.getOwner().getAppContext().activeEditor.selectRange(caretX, caretY);
               if (sheetView.getStatusBar().isEditingCell()) {
                  editor.getTextStyle().setActive(false);
               }
            } else {
               MessageBox.show("w10629");
            }

            return;
         }

         // Cell cuts are refused while the formula bar's name editor is active or its field has
         // focus; only that editor is refreshed.
         if(sheetModel.getOwner().getAppContext().activeEditor.isActive()) {
            app.formula.ui.CellTextField editor = ((FormulaBar)sheetModel.getOwner().getAppContext().activeEditor).nameEditor.getDocumentView();
            editor.getRefresher().refreshEditor(editor);
            return;
         }

         if(sheetModel.getOwner().getAppContext().activeEditor.hasFocus()) {
            app.formula.ui.CellTextField focused = ((FormulaBar)sheetModel.getOwner().getAppContext().activeEditor).formulaField;
            focused.getRefresher().refreshEditor(focused);
            return;
         }

         // Only a single range can be cut. Several ranges show message w10011 and stop.
         if(vector.size() != 1) {
            MessageBox.show("w10011");
            return;
         }

         CellRange cellRange = (CellRange)vector.get(0);
         String message = new CellBlock(workbook, sheetModel, cellRange.getStartRow(), cellRange.getStartCol(), cellRange.getEndRow(), cellRange.getEndCol()).validateFlagsInternal((byte) -1, false);
         if(message != "CORRECT") {
            MessageBox.showMessage(sheetModel.getOwner().getAppContext().getParentFrame(), message);
            return;
         }

         // cancelPaste always clears busy, so busy must be set to true after this call, not before
         // it. The same order is needed at 336.
         cancelPaste(sheetModel.getOwner().getAppContext());
         busy = true;
         addClipItem(workbook, sheetModel, vector, sheetView, 1, false);
         // 2 marks a full-sheet cut and 1 a partial one; getPasteMode may report one more than
         // either.
         if(SheetClipUtils.isWholeLineCopy(vector)) {
            lastPasteIndex = 2;
         } else {
            lastPasteIndex = 1;
         }

         sheetView.getStatusBar().setCellStatus(sheetModel, "选定目标区域，然后按 Enter 或选择“粘贴”命令");
         AppContext context = sheetModel.getOwner().getAppContext();
         ((AttributeController)context.getViewState().getAttribute(null, 0)).refreshState(null, 0);
         LinkOps.setLinkMode(context, false);
         context.getMenuState().setItemState(285, 4);
         context.getMenuState().setItemState(286, 4);
         context.getMenuState().setItemState(287, 4);
         context.getMenuState().setItemState(24, 4);
         context.getMenuState().setItemState(575, 4);
      }

   }

   public static boolean cutAtIndex(Workbook workbook, SheetModel sheet, Vector vector, int index) {
      return executePaste(workbook, sheet, vector, index, false);
   }

   /**
    * A null image stores nothing. Otherwise the image is stored twice: encoded as a string, and as
    * a .bmp file whose path is kept in the clip once it is saved. A negative index is left out of
    * the file name. For example, with temp name "clip", (2, -1) gives "clip_2.bmp" and (2, 3) gives
    * "clip_2_3.bmp".
    */
   public static void saveImageClip(Image image, ClipItem item, int id, int index) {
      String tempBinderFileName = item.getTempBinderFileName();
      if(image != null) {
         String imageData = ImageUtil.encodeImage(image);
         item.setData(ClipItem.IMAGE_DATAFLAVOR, imageData);
         String path = tempBinderFileName;
         if(id >= 0) {
            path = tempBinderFileName + "_" + Integer.toString(id);
         }

         if(index >= 0) {
            path = path + "_" + Integer.toString(index);
         }

         String bmpPath = path + ".bmp";
         if(ImageUtil.saveImage(image, bmpPath)) {
            item.setData(ClipItem.BMP_DATAFLAVOR, bmpPath);
         }
      }

   }

   /**
    * Builds a group of the same size as the source. Object types 3, 14 and 9 are rebuilt as image
    * objects from their saved bitmaps, keeping their cell anchors and bounds. Every other object
    * is cloned. Each new object gets its column number from target.resolveColumn(49, ...).
    */
   protected static ISolidObject cloneChartObjects(SheetView sheetView, CellData target, CellData source, String name, ObjectGroup group) {
      ISolidObject[] objects = group.getObjects();
      ObjectGroup newGroup = new ObjectGroup(target, objects.length);
      ISolidObject[] newObjects = new ISolidObject[objects.length];
      // 46 is the character '.'. name must contain one, or substring(0, -1) throws
      // StringIndexOutOfBoundsException. For example, "tmp/clip.bin" with object ID 7 maps to
      // "tmp/clip_7.bmp".
      String baseName = name.substring(0, name.lastIndexOf(46));

      for(int index = 0; index < objects.length; ++index) {
         if(objects[index].getObjectType() == 3 || objects[index].getObjectType() == 14 || objects[index].getObjectType() == 9) {
            String bmpPath = baseName + "_" + Integer.toString(objects[index].getObjectID()) + ".bmp";
            ISolidObject object = getImageObject(sheetView.getShapeMediator(), target, bmpPath);
            object.setStartRow(objects[index].getStartRow());
            object.setStartColumn(objects[index].getStartColumn());
            object.setEndRow(objects[index].getEndRow());
            object.setEndColumn(objects[index].getEndColumn());
            object.setBounds(objects[index].getX(), objects[index].getY(), objects[index].getWidth(), objects[index].getHeight());
            object.setColumnNumber(target.resolveColumn(49, object));
            newObjects[index] = object;
         } else {
            newObjects[index] = (ISolidObject)objects[index].clone(source, target, 536870912, false);
            int columnNumber = target.resolveColumn(49, newObjects[index]);
            newObjects[index].setColumnNumber(columnNumber);
         }
      }

      newGroup.setObjects(newObjects, 0);
      return newGroup;
   }

   /**
    * Unlike cloneChartObjects, this handles one object and always turns it into an image object,
    * whatever its type.
    */
   protected static ISolidObject copyChartObject(SheetView sheetView, CellData target, String name, ISolidObject object) {
      ISolidObject copy = createImageObject(sheetView.getShapeMediator(), target, object, name);
      copy.setColumnNumber(target.resolveColumn(49, copy));
      return copy;
   }

   public static ISolidObject createImageObject(IShapeMediator mediator, CellData target, ISolidObject object, String name) {
      int objectID = object.getObjectID();
      // As in cloneChartObjects, name must contain a '.'; the bitmap name is the base name, "_",
      // the object ID and ".bmp".
      String baseName = name.substring(0, name.lastIndexOf(46));
      ISolidObject result = getImageObject(mediator, target, baseName + "_" + Integer.toString(objectID) + ".bmp");
      result.setStartRow(object.getStartRow());
      result.setStartColumn(object.getStartColumn());
      result.setEndRow(object.getEndRow());
      result.setEndColumn(object.getEndColumn());
      result.setBounds(object.getX(), object.getY(), object.getWidth(), object.getHeight());
      return result;
   }

   public static ISolidObject getImageObject(IShapeMediator mediator, CellData target, String name) {
      // Always works on the mediator's first solid object. Its existing ChartValue is reused and
      // only retitled; a new one is created only when none is attached.
      ISolidObject result = mediator.getSolidObject(0);
      ChartValue chartValue = (ChartValue)result.getDataByPointer();
      if(chartValue == null) {
         chartValue = new ChartValue(mediator.getMainControl(), name);
         result.setDataByPointer(chartValue);
      } else {
         chartValue.setTitle(name);
      }

      result.setCellPosition(1);
      // The label is set only once per target, so a reused value keeps its earlier label even
      // after being retitled. For example, "dir/clip_7.bmp" is labelled "clip_7".
      if(chartValue.getCellRef(target) == null) {
         int lastIndexOf = name.lastIndexOf(".");
         // display name: file name without directory and extension
         chartValue.setCellRef(target, name.substring(name.lastIndexOf(File.separator) + 1, lastIndexOf == -1 ? name.length() : lastIndexOf));
      }

      // Refreshed on every call, including when the value was only retitled.
      chartValue.refresh(target);
      return result;
   }

    /**
     * History position at the moment copy marks were placed. Compared later to tell whether the
     * sheet has changed since the copy.
     */
    protected static int pasteIndex;
    // Rows and columns covered so far while all clipboard items are pasted one after another.
    // 粘贴累计高度
    private static int accumulatedWidth = 0;

    /**
     * Puts the current selection on the clipboard and returns true when handled, false after
     * showing a message. Sources are tried in this order: a whole chart sheet, a shape's text
     * editor, chart text, selected objects, the cell editor, the name box, the formula bar, and
     * finally cell ranges. With pasteMode 0 a cell clip is kept in SheetClipUtils.clipItem and
     * does not go to the system clipboard.
     */
    public static boolean executePaste(Workbook workbook, SheetModel sheet, Vector reservedRanges, int pasteMode, boolean saveMode)
    {
        pasteOffset = 0;
        clipRequested = false;

        AppContext context = sheet.getOwner().getContext();

        context.getActionManager().setSelected(86, true);

        ClipState clipState = workbook.getClipState();
        // Clears any recorded repeat-paste position so a later paste doesn't reuse the previous
        // target.
        clipState.reset();

        SheetView sheetView = context.getView();
        ChartControl chartCtrl = ChartFactory.getActiveChart(context, true);
        // A chart sheet with nothing selected inside the chart is copied as a whole: a holder
        // object, a rendered picture and a link-capable clip.
        if (sheet.isChartSheet() && sheetView.getActiveChart().getMediator().getSelectedObjects() == null) {
            if(chartCtrl != null && chartCtrl.isTextEditing()) {
                DocumentView docView = chartCtrl.getTextEditor();
                docView.getEditActions().copy(docView);
                return true;
            }
            clearPasteState(context);
            if(pasteMode != 0){
                if(EmbedSSUtil.level > 0){
                    EmbedSSUtil.setLevel((byte)0);
                    context.getActionManager().setEnabled(288, false);
                }
            }

            ClipItem clipEntry = context.getClipboard().createClipItem(context);
            // addr[3] and addr[4] are also the create arguments below, so the clip root and the
            // created holder agree.
            int[] addr = new int[]{0, 65536, sheet.getBinder().getId(), 202, 1, -1, -1};
            ChartHolder holder = (ChartHolder) CodecUtil.createObject(sheet.getBinder(), addr[3], addr[4], clipEntry.getDataBinder(), 16777216);
            Assistant cellWrapper = new CellBlock(workbook, sheet);
            cellWrapper.setRowOffset(0);
            cellWrapper.setColumnOffset(0);
            cellWrapper.setChartCopy(true);
            clipEntry.setAssistant((AssistantInterface)cellWrapper);
            clipEntry.setRoots(new int[][][]{{addr}});
            clipEntry.setSourceObjectType(0);
            clipEntry.setSourceApplicationType(0);
            clipEntry.setSourceBinderName(workbook.getName());
            clipEntry.setSourceSheetID(sheet.getId());
            clipEntry.setShapeType(5);

            ChartHolder sourceHolder = workbook.getSheetObject(sheet.getId());
            SheetModel clipSheet = clipEntry.getDataBinder().getWorkbook().getSheet(sheet.getId());
            clipSheet.setChartSheet(true);
            // The clip shape takes the source holder's width and height so the pasted chart keeps
            // its size.
            GraphicUtil.setShapeAttribute(clipSheet.getBinder(), holder.getObjectId(), 196608, 16277, sourceHolder.getSize().getWidth());
            GraphicUtil.setShapeAttribute(clipSheet.getBinder(), holder.getObjectId(), 196608, 16278, sourceHolder.getSize().getHeight());
            ISolidObject chart = sheetView.getShapeView().getSolidObject(sourceHolder);
            // Placing the chart at the origin makes the rendered image cover exactly the holder's
            // area.
            chart.setBounds(0.0f, 0.0f, sourceHolder.getSize().getWidth(), sourceHolder.getSize().getHeight());
            Image img = ImageUtil.createImage(new ISolidObject[]{chart}, true);
            // The pointers are stored on the binder before dispose; the local is cleared so the
            // disposed object is not reused.
            sheet.getBinder().setAttribute(48, chart.getDataPointer());
            sheet.getBinder().setAttribute(26, chart.getShapePointer());
            chart.dispose();
            chart = null;

            saveImageClip(img, clipEntry, holder.getObjectId(), -1);
            clipEntry.setCanPasteLink(true);
            clipEntry.setCanPasteAsLink(false);
            context.getClipboard().addClip(context, clipEntry);
            busy = false;
            ((AttributeController)context.getControllers().getController(null, 0)).update(null, 0);
            resetPasteTargets(AppContext.pasteTargets);
            return true;
        }

        IShapeMediator view;
        // An open shape text editor wins unless the name box is being edited. Selected equations
        // and SpecialEditor go to the equation handler instead.
        if (sheetView != null && (view = sheetView.getShapeMediator()) != null && view.getView().getEditor() != null && !context.inputBar.isNameBoxEditing()) {
            if (context.getEquationManager().getSelectEquation() == -1 && !(view.getView().getEditor() instanceof SpecialEditor)) {
                DocumentView docView = (DocumentView)view.getView().getEditor();
                docView.getEditActions().copy(docView);

                // For a single selected object of type 10 or 7, a type-1 text clip gets the
                // document text and loses paste-link.
                if (view.getSelectedObjects() != null && view.getSelectedObjects().length == 1 && (view.getSelectedObjects()[0].getObjectType() == 10 || view.getSelectedObjects()[0].getObjectType() == 7)) {
                    ClipItem te = context.getClipboard().getClip(context);
                    if (te.getSourceObjectType() == 1) {
                        te.setCanPasteLink(false);
                        TextClipSupport.fillClip(docView.getDocument(), te);
                    }
                }
            } else {
                context.getEquationHandler().copy(context);
            }
            resetPasteTargets(AppContext.pasteTargets);
            return true;
        }

        if (chartCtrl != null && chartCtrl.isTextEditing()) {
            DocumentView docView = chartCtrl.getTextEditor();
            docView.getEditActions().copy(docView);
            return true;
        }

        sheetView.getEditManager().setStatus("");
        ISolidObject[] selection = (ISolidObject[])null;

        if (chartCtrl != null) {
            IShapeMediator mediator = chartCtrl.getMediator();
            IShapeMediator subMediator = null;
            if (mediator != null) {
                subMediator = (IShapeMediator)mediator.call(3, (Object)null);
            }
            // The sub-mediator is used when it has an object selection, or when a chart sheet's
            // whole chart (part -2) has nothing selected.
            if ((subMediator != null && subMediator.isObjectSelect()) || (chartCtrl.getSelectedPart() == -2 && chartCtrl.getMediator().getSelectedObjects() == null && sheet.isChartSheet())) {
                mediator = subMediator;
            }
            if (mediator != null) {
                selection = mediator.getSelectedObjects();
            }
            // For part 0, the selection of the embedded sheet component replaces the mediator's
            // selection.
            if (chartCtrl.getSelectedPart() == 0) {
                JComponent comp = chartCtrl.getEditorComponent();
                if (comp != null && comp instanceof SheetComponent) {
                    selection = ((SheetComponent)comp).getMediator().getSelectedObjects();
                }
            }
        }

        if ((sheetView.getChartSelection().isSelected() && !context.inputBar.isNameBoxEditing()) || selection != null) {
            ISolidObject[] objs = sheetView.getShapeView().getSelectedObjects(3);
            clearPasteState(context);
            pasteIndex = context.getHistory().getPosition();
            if (selection != null) {
                // An empty selection copies nothing but still counts as handled.
                if (selection == null || selection.length == 0) {
                    return true;
                }
                context.getClipboard().addClip(context, buildObjectClip(workbook, sheet, selection, true));
            } else {
                if (objs == null || objs.length == 0) {
                    return true;
                }
                context.getClipboard().addClip(context, findClipItem(workbook, sheet, objs));
            }

            // 0 marks an object copy. The cell path uses 3 for a partial range and 4 for a
            // full-sheet range.
            lastPasteIndex = 0;
            ((AttributeController)context.getControllers().getController(null, 0)).update(null, 0);
            busy = false;
            clipRequested = true;
            return true;
        }

        // With a cell editor open only a TextCursor can copy. Any other editor type shows w10629
        // and fails.
        if (sheetView.getEditManager().getActiveEditor() != null) {
            resetPasteTargets(AppContext.pasteTargets);
            ActiveEditor active = sheetView.getEditManager().getActiveEditor();

            if (active instanceof TextCursor) {
                TextCursor tc = (TextCursor) active;
                tc.getEditor().getEditActions().copy(tc.getEditor());
                ((AttributeController)context.getControllers().getController(null, 0)).update(null, 0);
                return true;
            }

            MessageBox.show("w10629");
            return false;
        }

        if (context.inputBar.isNameBoxEditing()) {
            javax.swing.JTextField view2 = context.inputBar.nameEditor.getEditor();
            view2.copy();
            return true;
        }

        if (context.inputBar.isFormulaEditing()) {
            javax.swing.JTextField view2 = context.inputBar.formulaField;
            view2.copy();
            return true;
        }

        // No region left after filter splitting means there is nothing to copy.
        Vector regions = SheetClipUtils.splitHiddenRows(sheet, reservedRanges);
        if (regions.size() == 0) {
            MessageBox.show("w10629");
            return false;
        }

        if (regions.size() != 1) {
            Vector pasteRegions = ValueUtil.normalize(regions);
            // Several regions are accepted only if they form a regular grid after normalizing.
            // Otherwise a message is shown, the embedded level is dropped and nothing is copied.
            if (!SheetClipUtils.isRegularGrid(pasteRegions)) {
                MessageBox.show("w10011");
                if(EmbedSSUtil.level > 0){
                    EmbedSSUtil.setLevel((byte)0);
                    sheet.getOwner().getContext().getActionManager().setEnabled(288, false);
                }
                return false;
            }

            clearPasteState(sheet.getOwner().getContext());
            // Any pasteMode other than 0 leaves the embedded level and disables that action, as in
            // the other copy paths.
            if(pasteMode != 0){
                if(EmbedSSUtil.level > 0){
                    EmbedSSUtil.setLevel((byte)0);
                    sheet.getOwner().getContext().getActionManager().setEnabled(288, false);
                }
            }

            CellRange[][] ranges = SheetClipUtils.toGrid(pasteRegions);
            ClipItem clipEntry = buildGridClip(workbook.getMainControl().getContext(), workbook, sheet, ranges, ENativeMethods.getRuningEIOCount());

            if(pasteMode != 0){
                clipEntry.setDelayFlag(true);
                clipEntry.setTooltip(SheetClipUtils.getPreviewText(clipEntry));
                // HTML is added when saving, or when the copy-html setting is on in mode 1. The
                // single-region path uses the same test for asImage.
                if(saveMode || (context.getSettings().isCopyHtml() && pasteMode == 1)){
                    clipEntry.setData(ClipItem.HTML_DATAFLAVOR, HtmlBuilder.build(0, sheet));
                }
                context.getClipboard().addClip(context, clipEntry);
            } else {
                // pasteMode 0 keeps the clip off the system clipboard and only clears the paste
                // targets.
                SheetClipUtils.clipItem = clipEntry;
                resetPasteTargets(AppContext.pasteTargets);
            }

            // Flattens the grid row by row into cloned ranges so the copy marks never share
            // objects with the clip. For example, a 2x3 grid gives 6 entries, and ranges[1][0]
            // lands at index 3.
            int rowCount = ranges.length;
            int colCount = ranges[0].length;
            CellRange[] block = (CellRange[]) null;
            if (rowCount > 0) {
                block = new CellRange[rowCount * colCount];
                int idx = 0;
                for  (int i = 0; i < rowCount; ++i) {
                    for (int j = 0; j < colCount; ++j) {
                        block[idx++] = (CellRange) ranges[i][j].clone();
                    }
                }
            }

            ((CellBlock)clipEntry.getAssistant()).setSourceSelection(sheetView.getSelection());
            sheetView.setCopyMarks(block, false);
            sheetView.setCopySheet(sheet.getId());
            // Recorded after the marks are set, so later history entries show the marked source
            // may have changed.
            pasteIndex = sheet.getOwner().getContext().getHistory().getPosition();
            lastPasteIndex = 0;
        } else {
            clearPasteState(sheet.getOwner().getContext());
            if(pasteMode != 0){
                if(EmbedSSUtil.level > 0){
                    EmbedSSUtil.setLevel((byte)0);
                    sheet.getOwner().getContext().getActionManager().setEnabled(288, false);
                }
            }
            busy = false;
            boolean asImage = saveMode || (context.getSettings().isCopyHtml() && pasteMode == 1);
            addClipItem(workbook, sheet, regions, sheetView, pasteMode, asImage);
            if (SheetClipUtils.isWholeLineCopy(regions)) {
                lastPasteIndex = 4;
            } else {
                lastPasteIndex = 3;
            }
        }

        // The marquee starts only when the view has a timer for it.
        if (sheetView != null && sheetView.getMarqueeTimer() != null) {
            sheetView.startMarquee();
        }

        sheetView.getEditManager().showPrompt(sheet, pasteMode == 0 ? "使用鼠标对对象应用复制格式" : "选定目标区域，然后按 Enter 或选择“粘贴”命令");
        busy = false;

        ((AttributeController)sheet.getOwner().getContext().getControllers().getController(null, 0)).update(null, 0);
        return true;
    }

    /**
     * Shows at most one message until autoUpdate is set again.
     */
    private static void showError(String msg) {
        if (autoUpdate) {
            MessageBox.show(msg);
            autoUpdate = false;
        }
    }

    public static void pasteClip(Workbook workbook, SheetModel sheet, Vector regions, ClipItem clipEntry) {
        int[] singleSheet = new int[]{sheet.getIndex()};
        pasteItem(workbook, sheet, singleSheet, regions, clipEntry);
    }

    /**
     * Dispatches on payload type and source object type. Images and files are refused for more
     * than one target sheet, and a refusal returns before cancelPaste. Payloads of other types
     * write nothing but still end the paste.
     */
    public static void pasteItem(Workbook workbook, SheetModel sheet, int[] sheetIds, Vector regions, ClipItem clipEntry) {
        Object payload = clipEntry.getData();
        SheetView sheetView = sheet.getOwner().getContext().getView();
        // Ends any edit in progress before clip data is written into the sheet.
        workbook.getMainControl().finishEditing();

        if (payload instanceof DocumentModel) {
            switch (clipEntry.getSourceObjectType()) {
                case 0:
                    pasteClip(workbook, sheet, sheetIds, regions, clipEntry, (byte) 0, sheetView);
                    break;
                case 1:
                    pasteAllSheets(workbook, sheetIds, regions, clipEntry, sheetView);
                    break;
                case 2:
                    pasteSequence(clipEntry, workbook, regions, sheetIds, sheetView, true);
                    break;
                case 4:
                    pasteToCells(clipEntry, workbook, sheetIds, sheetView);
                    break;
                case 5:
                    pasteEach(workbook, sheetIds, regions, clipEntry, sheetView);
                    break;
                default:
                    pasteToCells2(clipEntry, workbook, sheetIds, sheetView);
                    break;
            }
        } else if (payload instanceof String) {
            pasteClipboard((String)payload, clipEntry, workbook, sheet, sheetIds, regions, false, sheetView);
        } else if (payload instanceof Image) {
            if (sheetIds != null && sheetIds.length > 1) {
                MessageBox.show(messageKey);
                return;
            }
            pasteImage((Image)payload, sheet, sheetView, false);
        } else if (payload instanceof File) {
            if (sheetIds != null && sheetIds.length > 1) {
                MessageBox.show(messageKey);
                return;
            }
            pasteFile((File)payload, sheet, sheetView, false);
        }

        cancelPaste(sheet.getOwner().getContext());
    }

    /**
     * Like pasteItem, but collects the result as one ChangeList. Source type 1 goes through
     * pasteItems here, not pasteAllSheets. Any step returning null makes the whole result null.
     */
    public static Change buildPasteResult(Workbook workbook, int[] sheetIds, SheetModel sheet, Vector regions, ClipItem clipEntry) {
        Vector targetSheets = new Vector();
        // Ids with no matching sheet are skipped. If none match, the result is null.
        for (int i = 0; i < sheetIds.length; i++) {
            SheetModel m = workbook.getSheet(sheetIds[i]);
            if (m != null) {
                targetSheets.add(m);
            }
        }

        if (targetSheets.size() < 1) {
            return null;
        }

        SheetModel[] targets = new SheetModel[targetSheets.size()];
        targetSheets.toArray(targets);
        // Refused with W11392 when the door flag can be applied to the targets.
        if (DoorLayoutUtil.canApplyDoorsFlag(workbook, targets, regions, false)) {
            MessageBox.show("W11392");
            return null;
        }

        Object payload = clipEntry.getData();
        SheetView sheetView = sheet.getOwner().getContext().getView();
        ChangeList change = new ChangeList();
        workbook.getMainControl().finishEditing();

        if (payload instanceof DocumentModel) {
            switch (clipEntry.getSourceObjectType()) {
                case 0: {
                    Change c = pasteClip(workbook, sheet, sheetIds, regions, clipEntry, (byte) 0, sheetView);
                    if (c == null) {
                        return null;
                    }
                    change.add(c);
                    break;
                }
                case 1: {
                    Change c = pasteItems(workbook, sheetIds, regions, clipEntry);
                    if (c == null) {
                        return null;
                    }
                    change.add(c);
                    break;
                }
                case 2: {
                    Change c = pasteSequence(clipEntry, workbook, regions, sheetIds, sheetView, true);
                    if (c == null) {
                        return null;
                    }
                    change.add(c);
                    break;
                }
                case 4: {
                    Change c = pasteToCells(clipEntry, workbook, sheetIds, sheetView);
                    if (c == null) {
                        return null;
                    }
                    change.add(c);
                    break;
                }
                case 5: {
                    Change c = pasteEach(workbook, sheetIds, regions, clipEntry, sheetView);
                    if (c == null) {
                        return null;
                    }
                    change.add(c);
                    break;
                }
                default: {
                    Change c = pasteToCells2(clipEntry, workbook, sheetIds, sheetView);
                    if (c == null) {
                        return null;
                    }
                    change.add(c);
                    break;
                }
            }
        } else if (payload instanceof String) {
            Change c = pasteClipboard((String)payload, clipEntry, workbook, sheet, sheetIds, regions, false, sheetView);
            if (c == null) {
                return null;
            }
            change.add(c);
        } else if (payload instanceof Image) {
            if (sheetIds != null && sheetIds.length > 1) {
                MessageBox.show(messageKey);
                return null;
            }
            Change c = pasteImage((Image)payload, sheet, sheetView, false);
            if (c == null) {
                return null;
            }
            change.add(c);
        } else if (payload instanceof File) {
            if (sheetIds != null && sheetIds.length > 1) {
                MessageBox.show(messageKey);
                return null;
            }
            Change c = pasteFile((File)payload, sheet, sheetView, false);
            if (c == null) {
                return null;
            }
            change.add(c);
        }

        // Only reached when every step succeeded. Payloads of other types give an ended, empty
        // list.
        change.end();
        return change;
    }

    public static void pasteAt(Workbook workbook, SheetModel sheet, int[] sheetIds, Vector regions, int clipIndex) {
        // accumulateExtent switches the message key and keeps the current autoUpdate value. A run
        // of accumulated pastes then reports at most one error. Otherwise every call may show one
        // again.
        messageKey = accumulateExtent ? "e10863" : "w10087";
        autoUpdate = accumulateExtent ? autoUpdate : true;
        accumulatedWidth = 0;

        AppContext context = sheet.getOwner().getContext();
        SheetView sheetView = context.getView();

        // Without a sheet view there is nothing to paste into.
        if (sheetView == null) {
            return;
        }

        // Sheet id 0 is refused with an error and pasteOk = false.
        if (sheet.getId() == 0) {
            showError("w11392");
            pasteOk = false;
            return;
        }

        // An explicit clip index clears busy, so the region-count limit below applies only to the
        // default (-1) paste.
        if (clipIndex != -1) {
            busy = false;
        }

        workbook.getMainControl().finishEditing();
        IShapeMediator view = sheetView.getShapeMediator();

        if (view.getView().getEditor() != null) {
            // The default index (-1) may take an OLE object from the system clipboard before any
            // internal clip.
            if (clipIndex == -1 && context.getClipboard().hasOleObjectInSystem()) {
                OleHelper.pasteOle(context);
                return;
            }

            ClipItem clip = context.getClipboard().getClipItem(context, clipIndex == -1 ? 0 : clipIndex);
            if (clip == null) {
                return;
            }

            // Images cannot go into a shape's text editor.
            if (clip.getData() instanceof Image) {
                MessageBox.show(messageKey);
                return;
            }

            if (context.getEquationManager().getSelectEquation() != -1) {
                context.getEquationHandler().paste(context, clipIndex);
            } else {
                DocumentView docView = (DocumentView)view.getView().getEditor();
                // Font and layout are reset before the text is inserted.
                EditorRefresher.resetFont(docView.getTextComponent());
                EditorRefresher.resetLayout(docView.getTextComponent());
                docView.getEditActions().paste(docView, clipIndex);
                // The paste ends by offering the paste options (keep source format, destination format, text only).
                app.text.view.DocumentView editor = PrintSettings.getActiveEditor(context);
                if (editor != null) {
                    editor.setPastePending(true);
                    app.paste.PasteOptionsPopup.showPasteOptions(editor);
                }
            }

            return;
        }

        sheetView.getEditManager().setStatus("");
        ChartControl chartCtrl = findChart(sheetView);
        if (sheetView.getEditManager().getActiveEditor() != null) {
            if (chartCtrl != null && chartCtrl.isTextEditing()) {
                DocumentView docView = chartCtrl.getTextEditor();
                docView.getEditActions().paste(docView, clipIndex);
                return;
            }

            ActiveEditor active = sheetView.getEditManager().getActiveEditor();

            if (!(active instanceof TextCursor)) {
                return;
            }

            TextCursor tc = (TextCursor)active;
            tc.getEditor().getEditActions().paste(tc.getEditor(), clipIndex);

            if (context.inputBar.isFormulaEditing()) {
                tc.getEditor().getCaret().setVisible(false);
            }

            // A trailing '\r' is dropped before the text is mirrored into the input bar.
            String text = tc.getEditor().getText();
            if (text.charAt(text.length() - 1) == '\r') {
                text = text.substring(0, text.length() - 1);
            }

            SheetClipUtils.setCellText(context, text);
            // The input bar gets the editor's selection so both show the same caret range.
            int[] start = new int[]{(int) tc.getEditor().getSelectionStart(), (int) tc.getEditor().getSelectionEnd()};
            context.inputBar.setSelection(start[0], start[1]);
            return;
        }

        if (context.inputBar.isNameBoxEditing()) {
            javax.swing.JTextField view2 = context.inputBar.nameEditor.getEditor();
            view2.paste();
            return;
        }

        if (context.inputBar.isFormulaEditing()) {
            javax.swing.JTextField view2 = context.inputBar.formulaField;
            view2.paste();
            return;
        }

        if (chartCtrl != null && chartCtrl.isTextEditing()) {
            DocumentView docView = chartCtrl.getTextEditor();
            docView.getEditActions().paste(docView, clipIndex);
            return;
        }

        if (clipIndex == -1 && context.getClipboard().hasOleObjectInSystem()) {
            OleHelper.pasteOle(context);
            return;
        }

        // HTML is enabled only while the clip is fetched. Clips without an assistant are converted
        // by PasteHelper first.
        context.getClipboard().pasteWithHtml(true);
        ClipItem clipEntry = context.getClipboard().getClipItem(context, clipIndex == -1 ? 0 : clipIndex);
        if (clipEntry.getAssistant() == null) {
            PasteHelper.pasteFromClip(context, clipEntry);
        }
        context.getClipboard().pasteWithHtml(false);

        // While busy is set, only a single target region is accepted, unless the clip is an auto
        // shape. Anything else ends in w10011 and pasteOk = false.
        if ((!busy || regions.size() == 1) || clipEntry.isCopyAutoShape()) {
            ChangeList changes = new ChangeList();
            ClipState clipState = workbook.getClipState();
            Change result = null;

            // ClipState is not touched while extents accumulate or for auto shapes. Those pastes
            // can't be repeated from the recorded cell.
            if (clipState != null && (!accumulateExtent && !clipEntry.isCopyAutoShape())) {
                // In mode 1 with a known source, the latest undo edit of this workbook is
                // discarded before the new paste is recorded.
                if (clipState.getMode() == 1 && clipState.getSource() != null) {
                    EmbedSSUtil.getUndoManager(context).discard(workbook, 1);
                }

                // On the first paste, ClipState has no row (-1), so the active cell is recorded.
                // On a repeat paste the target becomes only that recorded cell. For example, a
                // recorded row 4 and column 2 gives one CellRange(4, 2, 4, 2) in place of the
                // caller's regions.
                int targetRow = clipState.getRow();
                if (targetRow == -1) {
                    SheetModel sheetModel = workbook.getActiveSheet();
                    clipState.setRow(sheetModel.getActiveRow());
                    clipState.setColumn(sheetModel.getActiveColumn());
                } else {
                    int targetCol = clipState.getColumn();
                    Vector singleCell = new Vector();
                    CellRange range = new CellRange(targetRow, targetCol, targetRow, targetCol);
                    singleCell.add(range);
                    regions = singleCell;
                }
                clipState.setClipIndex(clipIndex == -1 ? 0 : clipIndex);
            }

            ChartControl objCtrl = (ChartControl)ObjectFactory.getActiveObject(context, false, false);
            if (sheetView.getActiveChart() != null && sheetView.getActiveChart().getMediator().isObjectSelect()) {
                objCtrl = sheetView.getActiveChart();
            }

            // An object controller with a selected part, a chart sheet, an object selection
            // outside table editing, or part -2 routes the paste into the object.
            boolean useInplaceEditor = objCtrl != null && (objCtrl != null && objCtrl.getSelectedPart() >= 0 && !objCtrl.isTextEditing() || sheet.isChartSheet() && !objCtrl.isTextEditing() || objCtrl != null && objCtrl.getMediator() != null && objCtrl.getMediator().getSelectedObjects() != null && objCtrl.getTableEditor() != null && !objCtrl.getTableEditor().isEditing() || objCtrl != null && objCtrl.getSelectedPart() == -2);

            if (useInplaceEditor) {
                // Pasting into an object is refused when the workbook is protected, editing is
                // disabled, or several sheets are selected.
                if (DoorLayoutUtil.isProtectedSheet(workbook) || !context.getSettings().isEditable(context) || sheetIds.length > 1) {
                    showError(messageKey);
                    return;
                }

                // Only auto shapes can go into an object. They become a single "paste" edit, and
                // the repeat position is cleared.
                if (clipEntry.isCopyAutoShape()) {
                    changes.add(pasteIntoChart(objCtrl, workbook, sheet, clipEntry, sheetView));
                    changes.end();
                    EmbedSSUtil.postEditWithExtra(context, changes, "粘贴", clipEntry.getSourceBinderName(), workbook.getName(), workbook.getSelectedSheetIndexes(), workbook.getSelectedSheetIndexes(), true, false, false);
                    if (clipState != null) {
                        clipState.reset();
                    }
                    return;
                }

                showError(messageKey);
                return;
            }

            Object data = clipEntry.getData();
            if (data instanceof DocumentModel) {
                sheetView.getChartSelection().stopChartEdit();
                // Auto recalculation is suspended while the cell data is written, then turned back
                // on once the result is collected.
                boolean keepSelection = context.isAutoRecalc();
                if (keepSelection) {
                    context.setAutoRecalc(false);
                }

                switch (clipEntry.getSourceObjectType()) {
                    case 0:
                        // This call passes -1 as the mode byte; pasteItem and buildPasteResult
                        // pass 0.
                        result = pasteClip(workbook, sheet, sheetIds, regions, clipEntry, (byte)-1, sheetView);
                        break;
                    case 1:
                        result = pasteAllSheets(workbook, sheetIds, regions, clipEntry, sheetView);
                        break;
                    case 2:
                        result = pasteSequence(clipEntry, workbook, regions, sheetIds, sheetView, false);
                        break;
                    case 4:
                        result = pasteToCells(clipEntry, workbook, sheetIds, sheetView);
                        break;
                    case 5:
                        result = pasteEach(workbook, sheetIds, regions, clipEntry, sheetView);
                        break;
                    default:
                        result = pasteToCells2(clipEntry, workbook, sheetIds, sheetView);
                        break;
                }

                // An empty or failed result records nothing and clears the repeat position.
                if (result == null || result.isEmpty()) {
                    if (clipState != null) {
                        clipState.reset();
                    }
                    return;
                }

                changes.add(result);
                // Captures the shape selection as it is after the paste.
                changes.add(new DocumentSettings(sheetView.getShapeView(), sheetView.getShapeView().getSelectedObjects()));
                if (keepSelection) {
                    context.setAutoRecalc(true);
                }
            } else if (data instanceof String) {
                result = pasteClipboard((String)data, clipEntry, workbook, sheet, sheetIds, regions, false, sheetView);
                changes.add(result);
            } else if (data instanceof Image) {
                if (sheetIds != null && sheetIds.length > 1) {
                    MessageBox.show(messageKey);
                    return;
                }
                // Image mode 2 passes false here; every other mode passes true.
                result = pasteImage((Image)data, sheet, sheetView, context.getSettings().getImageMode() != 2);
                changes.add(result);
            } else if (data instanceof File) {
                if (sheetIds != null && sheetIds.length > 1) {
                    MessageBox.show(messageKey);
                    return;
                }
                result = pasteFile((File)data, sheet, sheetView, context.getSettings().getImageMode() != 2);
                changes.add(result);
                changes.add(new DocumentSettings(sheetView.getShapeView(), sheetView.getShapeView().getSelectedObjects()));
            }

            changes.end();
            int[] srcRegion = (int[])null;
            // The source's selected sheets are used only while the source binder and its workbook
            // are still open; otherwise null is passed.
            if (context.getBinderManager().findBinder(clipEntry.getSourceBinderName()) != null && context.getBinderManager().findBinder(clipEntry.getSourceBinderName()).getWorkbook() != null) {
                srcRegion = context.getBinderManager().findBinder(clipEntry.getSourceBinderName()).getWorkbook().getSelectedSheetIndexes();
            }

            EmbedSSUtil.postEditWithExtra(context, changes, "粘贴", clipEntry.getSourceBinderName(), workbook.getName(), srcRegion, workbook.getSelectedSheetIndexes(), true, false, false);
            // The last undo edit is used as a FillResultHandler. It gets the target regions, which
            // may be the single recorded cell.
            ChangeList e = (ChangeList)EmbedSSUtil.getUndoManager(context).getLastEdit();
            if (e != null) {
                ((FillResultHandler)e).setRanges(regions, workbook.getActiveSheetId());
            }

            if (workbook.getActiveSheet() != null) {
                workbook.getActiveSheet().addState(0x20000000L);
            }

            // Records this edit and its sheet so the next paste can repeat at the stored position.
            if (clipState != null && (!accumulateExtent && !clipEntry.isCopyAutoShape())) {
                clipState.setEdit(changes);
                clipState.setSheetId(workbook.getActiveSheetId());
                clipState.setSheet(workbook.getActiveSheet());
                clipState.setPending(false);
                clipState.setView(workbook.getMainControl().getContext().getView());
            }
            // The paste ends by offering the paste options at the pasted cells.
            if (data instanceof DocumentModel || data instanceof String) {
                app.paste.CellPasteOptions.show(context, sheetView, workbook, sheet, sheetIds, regions, e);
            }
        } else {
            // Reached only when busy is set and more than one region was given for a
            // non-auto-shape clip.
            showError("w10011");
            pasteOk = false;
        }
    }


    
    /**
     * Adds obj and returns one list holding the insertion and a selection undo. Returns null after
     * a message when the workbook is protected or read-only, when the selection is not exactly one
     * cell, when the view is editing, or when the sheet is protected without bit 0x2000.
     */
    static private Change insertObject( Workbook book, SheetModel sheet, 
             int[] selCells, Vector targets, ISolidObject obj,  SheetView view)
    {
        
        boolean add = false;
        if( DoorLayoutUtil.isProtectedSheet( book) || book.isReadOnly() 
                || selCells.length !=1 || view.isEditing())
        {
            showError(messageKey);
            return null;
        }
        
        if( sheet.isProtected() && ( sheet.getProtectionFlags() & 0x2000) == 0)
        {
            MessageBox.show("w11393");
            return null;
        }
        
        ChangeList comChange = new ChangeList();
  
        Change insertOlap = null;
        boolean update = false;
        
        
        // add is true when the grid is selected or there are no targets; in that case the undo
        // restores the previous selection.
        if( !view.getGridComponent().isSelected() && targets != null && targets.size() !=0)
            add = false;
        else
            add = true; 
        
       // The old selection is read before deSelectAll so the selection undo can bring it back.
       ISolidObject[] oldSelected = view.getMediator().getSelectedObjects();
       view.getMediator().deSelectAll( false);
       insertOlap = view.getMediator().addObject( obj);
       comChange.add( insertOlap); 
        
       
       // The state is synchronized and announced before the new selection is read for the undo.
       view.getMediator().synchronizeState( obj);
       view.updateObjects();
       view.getMediator().getModel().fireStateChangeEvent(
                  EventFactory.createStateEvent( view.getMediator().getView(), obj, true));
       
     
       if( add)
       {
           ISolidObject[] newSelected = view.getMediator().getSelectedObjects();
           SelectionUndo undo = new SelectionUndo( view.getMediator(),
                   oldSelected, newSelected);
           comChange.add( undo);
           
           if( sheet.isChartSheet())
           {
               ChartControl chart = findChart( view );
               if( chart != null )
                   chart.setSelectedElement( -1);
           }
       }
       else
       {
           // On this path the undo starts from no selection and focus returns to the grid.
           view.getGridComponent().requestFocus();
           ISolidObject[] newSelected = view.getMediator().getSelectedObjects();
           SelectionUndo selUndo = new SelectionUndo( view
                   .getMediator(), null, newSelected);
           comChange.add( selUndo);
       }
       comChange.end();
       if( update)
       {
           view.getGridComponent().setObjectSelected( true);
       }
       return comChange;  
    }
    
    /**
     * Lookup order is the first selected object, then the chart sheet's holder, then a ChartHolder
     * in the active cell. Returns null when none applies.
     */
    public static ChartControl findChart( SheetView view )
    {
        Workbook book = view.getWorkbook ();
        SheetModel sheet = book.getActiveSheet ();
        ISolidObject solidObject = null;
        CellCommentMediator mediator = view.getMediator ();
        if( mediator != null && mediator.getSelectedObjects ()!=null && mediator.getSelectedObjects ().length > 0)
        	solidObject = mediator.getSelectedObjects ()[0];
        ChartControl chart = null;
        // If the first selected object has type 3 but holds no ChartHolder, the result is null and
        // the chart-sheet and active-cell lookups are skipped.
        if( solidObject!= null && solidObject.getObjectType ()== 3)
        {
            if( solidObject.getDataByPointer () instanceof ChartHolder)
            {
                chart = ((ChartHolder)solidObject.getDataByPointer ()).getChartControl ();
            }
        }
        else if( sheet.isChartSheet()) 
        {
            ClipItemHolder holder = book.getChartHolder( sheet.getIndex());
            if( holder != null)
            {
                chart = holder.getControl();
                if( chart != null)
                {
                    ISolidObject[] selectedObjects = SelectionUtil.filterObjects(
                    		chart.getMediator().getSelectedObjects());
                    // The chart sheet's own control is replaced only by a single selected,
                    // ungrouped type-3 object that holds a ChartHolder.
                    if( selectedObjects != null && selectedObjects.length == 1 &&
                    		selectedObjects[0].getObjectType() == 3 &&
                    		selectedObjects[0].isSelected() &&  selectedObjects[0].getGroup() == null && selectedObjects[0].getDataByPointer() instanceof ChartHolder)
                    chart = ((ChartHolder)selectedObjects[0].getDataByPointer()).getChartControl();
                }
            }
        }
        else
        {
            Object obj = book.getCellObject( sheet.getIndex(), sheet.getActiveRow(),
                        sheet.getActiveColumn());
            if( obj instanceof ChartHolder )
                chart = ((ChartHolder)obj).getChartControl ();
        }
        
        return chart;
    }
    /**
     * The temp file is only marked for deletion at exit, so it still exists when pasteFile builds
     * the picture from its path.
     */
    private static Change pasteImage(Image image, SheetModel model, 
            SheetView view, boolean invertColor)
    {
        String imgName = ImageSaver.saveToTempFile( image);
        File file = new File( imgName);
        file.deleteOnExit();
        
        return pasteFile( file, model, view, invertColor );
    }
    
    /**
     * With invertColor false the picture becomes a floating object at the active cell, and view
     * must be non-null. With true it is stored as a cell object in the active cell. Returns null
     * after a message when the workbook or sheet refuses the paste.
     */
    private static Change pasteFile(File file, SheetModel model, 
            SheetView view, boolean invertColor)
    {                     
        
        if( DoorLayoutUtil.isProtectedSheet( model.getWorkbook()) ||
                model.getWorkbook().isReadOnly()) 
        {
            showError(messageKey);
            return null;
        }
        
        if( model.isProtected() && ( model.getProtectionFlags() & 0x2000) == 0)
        {
            MessageBox.show("w11393");
            return null;
        }

        
        ISolidObject oldSelected[] = null;
        if( view != null)
        	oldSelected = view.getMediator().getSelectedObjects();
        ChangeList bList = new ChangeList();
        
        String imgName = file.getPath();
        
        CellData cd = model.getCellData();
        ChartValue chartValue = new ChartValue( cd.getDocument().getAppContext(), imgName);
        
        chartValue.setCellData( cd);
        if(  invertColor == false)
        {
         
            ISolidObject obj = view.getMediator().getSolidObject( chartValue);
            obj.setLineOtherLib( obj.getLineInfo().updateLineLib(
                    obj.getShareAttLib(), obj.getFillAttRow(), 
                         obj.getLineOtherLib(), false));
            
            obj.setBounds( 0.0F, 0.0F, chartValue.getWidth(), chartValue.getHeight());
            obj.setCellPosition( 0);
            Change change = model.getObjectMediator().addObject( obj);
            bList.add( change);
      
            // offset of the active cell from the sheet origin
            int cellW = 0;
            // With columns 0 to 2 at widths 64, 64 and 80 and active column 3, cellW is 208. On a
            // right-to-left sheet 10000 wide it becomes 9792, measured from the right edge.
            for( int i = model.getActiveColumn() - 1; i >= 0; i --)
            {
                cellW += model.getColumnWidth( i);
            }
      
            int cellH = 0;
            for( int i = model.getActiveRow() - 1; i >= 0; i --)
            {
                cellH += model.getRowHeight( i);
            }
            
            if( model.isRightToLeft())
            {
                cellW = model.getSheetWidth() - cellW;
            }
            
            obj.setXY( obj.getX() + cellW, obj.getY() + cellH);
            
            view.getMediator().select( obj, true, false, true);
            view.getGridComponent().setObjectSelected( true);
            
            Rectangle2D bounds = obj.getShowBounds( 3);
            
            int w = model.getSheetWidth();
            int h = model.getSheetHeight();
            float addW = 0, addH = 0;
            boolean tempbl = false;
            // move the object back inside the sheet where it sticks out
            if( bounds.getX() + bounds.getWidth() > w)
            {
                // Only right and bottom overflow is corrected. With sheet width 1000 and a right
                // edge at 1150, addW is -150, moving the object left by 150.
                addW = (float)w - (float)(bounds.getX() + bounds.getWidth());
                tempbl = true;
            }
            
            if( bounds.getY() + bounds.getHeight() > h)
            {
                addH = (float)h - (float)(bounds.getY() + bounds.getHeight());
                tempbl = true;
            }
            if( tempbl)
            {
                obj.moveByValue( addW, addH, addW, addH, 0);
            }
            // The anchor is updated after the final move, so it reflects the pulled-back position.
            ObjectArranger.updateAnchor( obj, model);
            
            obj.setCellPosition( 1);
             SelectionUndo undoSelection = new SelectionUndo( view.getMediator(), 
                     oldSelected, view.getMediator().getSelectedObjects());
            bList.add( undoSelection);
        }
        else
        {
            int newRow = model.getActiveRow();
            int newCol = model.getActiveColumn();
            PictureInserter.applyPictureCellFormat( model, newRow, newCol, 
    				model.getDocument().getAppContext().getOptions().getPicturePasteMode() == 1);
            bList.add( model.setCellObject( newRow, newCol, 1, 1,
                    chartValue, 5));
        }
        bList.end();
        
        model.fireChange( 536870912L);
        return bList;
    }

    /**
     * Same as pasteAtOffset with a zero offset.
     */
    private static Change pasteAtOrigin(String fileName, SheetModel model,
            SheetView view, boolean invertColor) {
		return pasteAtOffset(fileName, model, view, 0.0f, 0.0f, invertColor);
	}
    
    /**
     * Unlike pasteFile, this checks only workbook protection and read-only state, not the sheet's
     * protection flags.
     */
    private static Change pasteAtOffset(String fileName, SheetModel model, 
            SheetView view, float xOff, float yOff, boolean invertColor)
    {
        
        if( DoorLayoutUtil.isProtectedSheet( model.getWorkbook()) ||
                model.getWorkbook().isReadOnly()) 
        {
            showError(messageKey);
            return null;
        }
        
        ISolidObject oldSelected[] = null;
        if( view != null)
        	oldSelected = view.getMediator().getSelectedObjects();
        ChangeList bList = new ChangeList();
        
        CellData cd = model.getCellData();
        ChartValue chartValue = new ChartValue( cd.getDocument().getAppContext(), fileName);
        
        chartValue.setCellData( cd);
        if(  invertColor == false)
        {
         
            ISolidObject obj = view.getMediator().getSolidObject( chartValue);
            obj.setLineOtherLib( obj.getLineInfo()
            		.updateLineLib( obj.getShareAttLib(), obj.getFillAttRow(),
                         obj.getLineOtherLib(), false));
            
            obj.setBounds( 0.0F, 0.0F, chartValue.getWidth(), chartValue.getHeight());
            obj.setCellPosition( 0);
            Change change = model.getObjectMediator().addObject( obj);
            bList.add( change);
            
            // offset of the active cell from the sheet origin
            int cellW = 0;
            for( int i = model.getActiveColumn() - 1; i >= 0; i --)
            {
                cellW += model.getColumnWidth( i);
            }
      
            int cellH = 0;
            for( int i = model.getActiveRow() - 1; i >= 0; i --)
            {
                cellH += model.getRowHeight( i);
            }
            
            if( model.isRightToLeft())
            {
                cellW = model.getSheetWidth() - cellW;
            }
            
            // The offset is added before the overflow check, so a large offset is still pulled
            // back inside the sheet.
            obj.setXY( xOff + obj.getX() + cellW, yOff + obj.getY() + cellH);
            
            view.getMediator().select( obj, true, false, true);
            view.getGridComponent().setObjectSelected( true);
            
            Rectangle2D bounds = obj.getShowBounds( 3);
            
            int w = model.getSheetWidth();
            int h = model.getSheetHeight();
            float addW = 0, addH = 0;
            boolean tempbl = false;
            // move the object back inside the sheet where it sticks out
            if( bounds.getX() + bounds.getWidth() > w)
            {
                addW = (float)w - (float)(bounds.getX() + bounds.getWidth());
                tempbl = true;
            }
            
            if( bounds.getY() + bounds.getHeight() > h)
            {
                addH = (float)h - (float)(bounds.getY() + bounds.getHeight());
                tempbl = true;
            }
            if( tempbl)
            {
                obj.moveByValue( addW, addH, addW, addH, 0);
            }
            ObjectArranger.updateAnchor( obj, model);
            obj.setCellPosition( 1);
            SelectionUndo undoSelection = new SelectionUndo( view.getMediator(), 
            		oldSelected, view.getMediator().getSelectedObjects());
            bList.add( undoSelection); 
            
        }
        else
        {
            int newRow = model.getActiveRow();
            int newCol = model.getActiveColumn();
            PictureInserter.applyPictureCellFormat( model, newRow, newCol, 
    				model.getDocument().getAppContext().getOptions().getPicturePasteMode() == 1);
            bList.add( model.setCellObject( newRow, newCol, 1, 1,
            		chartValue, 5));
        }
        bList.end();
        model.fireChange( 536870912L);
        return bList;
    }
    
    
    /**
     * Only source object type 0 is pasted; other types return null without a message.
     */
    public static Change pasteItem(Workbook workbook, SheetModel sheetModel,
            ClipItem clipItem, Vector vec, byte bAction)
    {
        int oSourceType = clipItem.getSourceObjectType();
        if( oSourceType != 0)
            return null;
        Assistant tmpAssistent = ( Assistant )clipItem.getAssistant();
        return pasteAssistant(workbook, sheetModel, tmpAssistent, vec, bAction);   
    }
    
    
    public static Change pasteCurrentClip(Workbook book, SheetModel sheet,
            Vector vec, byte bAction)
    {
        ClipItem item = book.getDocument().getAppContext().getClipboard()
                .getClip( book.getDocument().getAppContext());
        int oSourceType = item.getSourceObjectType();
        if( oSourceType != 0)
            return null;
        Assistant tmpAssistent = ( Assistant )item.getAssistant();
        return pasteAssistant(book, sheet, tmpAssistent, vec, bAction);
    }

    
    /**
     * Clears the clip state and stops editing before the target is computed; returns null after
     * any refusal.
     */
    private static Change pasteAssistant(Workbook book, SheetModel sheet,
			Assistant tmpAssistent, Vector vec, byte bAction) {
		
        ClipState clipState = book.getClipState();
        if( clipState != null)
        {
            clipState.clear();
        }
        book.getDocument().stopEditing();
        
        // vec must hold at least one element, and the first must be a CellRange; later ranges are
        // not read here.
        CellRange cr = (CellRange)(vec.get( 0));
        
        
        int currentSheetIndex = sheet.getIndex();
        String currentSheetName = book.getName();
		int startRow = ((CellBlock) tmpAssistent).startRow, startCol = ((CellBlock) tmpAssistent).startColumn,
				rowCount = ((CellBlock) tmpAssistent).rowCount, colCount = ((CellBlock) tmpAssistent).columnCount;
        
        // Above 65536 cells the user is asked first; for example, 300 x 300 = 90000 asks. Any
        // answer other than 0 cancels.
        if( rowCount * colCount > 65536)
        {
            if( MessageBox.show( "w21094") != 0)
            {
                return null;
            }
        }
        
        
		SheetView view = sheet.getDocument().getAppContext().getView();
        
        String preSheetName = ((CellBlock) tmpAssistent).sheetName;
        int preSheetIndex = ((CellBlock) tmpAssistent).sheetIndex;
        boolean isCurrent = preSheetName.equals(currentSheetName)
                    && preSheetIndex == currentSheetIndex;
        
        Assistant targetAssistant;
        String checkRange = null;
        // minWH scales the clip size to the target. For a 2 x 3 clip and minWH {2, 1}, the target
        // covers 4 rows by 3 columns. A zero in minWH[0] refuses the paste with w10005 wherever a
        // scaled target is built.
        int[] minWH = SheetClipUtils.computeMergeSpanFor( rowCount, colCount, 
        		cr, false);
        // sheet indexes from 100000 on belong to clip data and only paste onto themselves
		if ( !( preSheetIndex < 100000 && currentSheetIndex < 100000
        	|| preSheetIndex == currentSheetIndex ) ){
            MessageBox.show( "w10615");
            return null;
        }
        if(rowCount == 1 && colCount == 1)
        {
            if( SheetClipUtils.matchesCellRange( book.getDocument().getAppContext(),
                    currentSheetName, currentSheetIndex, cr))
            {
                targetAssistant 
            		= createRangeAssistant( sheet.getDocument().getAppContext(), currentSheetName,
                    currentSheetIndex, cr.getStartRow(), cr.getStartColumn(),
                        	1, 1);
                // check returns "CORRECT" or a message key, which is shown before giving up.
                checkRange = targetAssistant.check( (byte) -2);
                if( checkRange != "CORRECT")
                {
                    MessageBox.show( checkRange);
                    return null;
                }
                
                // Conflict level 2 ends the paste with no message from this method.
                int value = DoorLayoutUtil.getDoorConflictLevel( targetAssistant.getTargetSheet(), cr.getStartRow(), cr.getStartColumn(),
                		 1, 1 );
                if( value == 2 ){
                    return null;
                }    
            }
            else
            {
                
                if( minWH[0] == 0 )
                {
                    MessageBox.show( "w10005"); 
                    return null;
                }
                targetAssistant 
                	= createRangeAssistant( sheet.getDocument().getAppContext(), currentSheetName,
                    currentSheetIndex, cr.getStartRow(), cr.getStartColumn(), rowCount * minWH[0],
                    colCount * minWH[1]);
                checkRange = targetAssistant.check( (byte) -2);
                if( checkRange != "CORRECT")
                {
                    MessageBox.show( checkRange);
                    return null;
                }
                int value = DoorLayoutUtil.getDoorConflictLevel( targetAssistant.getTargetSheet(), cr.getStartRow(), cr.getStartColumn(),
                		rowCount * minWH[0], colCount * minWH[1] );
                if( value == 2 )
                {
                    return null;
                }
            }
        }
        else
        {
            // When the source matches the data range, the source is narrowed to its 1 x 1 top-left
            // cell before the target is chosen.
            if( SheetClipUtils.matchesDataRange( book.getDocument().getAppContext(),
                    preSheetName, preSheetIndex, startRow, startCol, rowCount, colCount))
            {
                tmpAssistent 
                	= createRangeAssistant( book.getDocument().getAppContext(), preSheetName,
                    preSheetIndex, startRow, startCol, 1, 1); 
                
                // The target is scaled only when the selection does not match and covers more than
                // one cell; otherwise it is the single cell at the selection start.
                if(!SheetClipUtils.matchesCellRange( book.getDocument().getAppContext(), currentSheetName,
                    currentSheetIndex, cr) && (cr.getRowCount() != 1 || cr.getColumnCount() != 1))
                {
                    if( minWH[0] == 0)
                    {
                        MessageBox.show( "w10005");
                        return null;
                    } 
                    targetAssistant 
                        = createRangeAssistant( book.getDocument().getAppContext(),
                                currentSheetName, currentSheetIndex, cr.getStartRow(), cr.getStartColumn(),
                                rowCount * minWH[0], colCount * minWH[1]);
                    checkRange = targetAssistant.check( (byte) -2);
                    if( checkRange != "CORRECT")
                    {
                        MessageBox.show( checkRange);
                        return null;
                    }
                    int value = DoorLayoutUtil.getDoorConflictLevel( targetAssistant.getTargetSheet(), cr.getStartRow(), cr.getStartColumn(),
                    		rowCount * minWH[0], colCount * minWH[1] );
                    if( value == 2 ){
                        return null;
                    }  
                }
                else
                {
                    targetAssistant 
                        = createRangeAssistant( book.getDocument().getAppContext(),
                            currentSheetName, currentSheetIndex, cr.getStartRow(), cr.getStartColumn(), 
                            1, 1);
                    checkRange = targetAssistant.check( (byte) -2);
                    if( checkRange != "CORRECT")
                    {
                        MessageBox.show( checkRange);
                        return null;
                    }
                    int value = DoorLayoutUtil.getDoorConflictLevel( targetAssistant.getTargetSheet(), cr.getStartRow(), cr.getStartColumn(), 1, 1 );
                    if( value == 2 ){
                        return null;
                    }  
                }
            }
            else
            {
                if( minWH[0] == 0)
                {
                    MessageBox.show( "w10005");
                    return null;
                } 
                targetAssistant 
                	= createRangeAssistant( book.getDocument().getAppContext(),
                		currentSheetName, currentSheetIndex, cr.getStartRow(), 
                		cr.getStartColumn(), rowCount * minWH[0],
                        colCount * minWH[1]);
                checkRange = targetAssistant.check( (byte) -2);
                if( checkRange != "CORRECT")
                {
                    MessageBox.show( checkRange);
                    return null;
                }
                int value = DoorLayoutUtil.getDoorConflictLevel( targetAssistant.getTargetSheet(), cr.getStartRow(), cr.getStartColumn(),
                		rowCount * minWH[0], colCount * minWH[1] );
                if( value == 2 )
                {
                    return null;
                }  
            }
        }
        
        // Bit 0x10 refuses a paste onto the same sheet and workbook name when containsCell reports
        // a hit between the source block and the target start.
        if( ( bAction & 0x10) > 0 && isCurrent &&
        		SheetClipUtils.containsCell( startRow, startCol, rowCount, colCount,
                        cr.getStartRow(), cr.getStartColumn(),
                        minWH[0], minWH[1]))
        {
            MessageBox.show( "w10091");
            return null;
        }
     
        // sameCR is taken before dragCells changes any cells; it is used only under bit 8 to call
        // cancelPaste.
        boolean sameCR = (( CellBlock)targetAssistant).overlaps( ( CellBlock)tmpAssistent);
        Vector tmpVec = new Vector();
        tmpVec.add( targetAssistant.getRange());
        // Bit 0x20 posts the target range before the cells are moved.
        if(( bAction & 0x20) > 0)
        {
            ChangePoster.post( book, String.valueOf( 'Z'), 
            		new int[]{currentSheetIndex}, tmpVec, tmpAssistent.getSourceInfo(), null);
        }
        
        // The change from dragCells is the one returned, and with bit 1 it is passed to
        // applyEmbed.
        Change currentUndo = CellDrag.dragCells( tmpAssistent, 
    			targetAssistant);
        
        // Bit 8 selects the target range, resets lastPasteIndex and refreshes the attribute
        // controller.
        if( ( bAction & 8) > 0)
        {
            if( sameCR )
                cancelPaste( sheet.getDocument().getAppContext()); 
            view.setSelection( tmpVec);
            lastPasteIndex = 0;
            AttributeController controller = (AttributeController)view.getControl()
            		.getAttributeRegistry().getController( null, 0);
            controller.update( null, 0);
            
            sheet.fireChange( 16777216L);
        }
        if(( bAction & 1) > 0)
        {
            EmbedSSUtil.applyEmbed(book.getDocument().getAppContext(), currentUndo, 
                    "\u7c98\u8d34\u94fe\u63a5", preSheetName,
                    book.getName(), book.getSelectedSheetIndexes(),
                    book.getSelectedSheetIndexes(), true, false, false);
        }
        if( book.getActiveSheet() != null)
        {
           	book.getActiveSheet().fireChange( 536870912L); 
        }
        return currentUndo;
	}  
    
    /**
     * The clip at the clip state's index is used when a clip state exists, else the clipboard's
     * current clip. Passing (byte) -1 sets every bit (0xFF), so any bAction bit test on it is
     * true.
     */
    public static void pasteSelection(Workbook workbook, SheetModel sheetModel,
            int[] selCells, Vector vec, int nOperation, int nOpMode, 
            boolean hasUpdate, boolean bActiveData)
    {
        
        
        AppContext controller = workbook.getDocument().getAppContext();
        ClipItem clipItem = null;
        ClipState clipState = workbook.getClipState();
        int index = -1;
        if( clipState != null)
        {
            index = clipState.getIndex();
            clipItem = controller
                    .getClipboard().getClipItem( controller, index);
        }
        else
        {
             clipItem = controller
                    .getClipboard().getClip( controller);
        }
        prepareAndPaste(workbook, sheetModel, selCells, vec, nOperation, nOpMode, hasUpdate, bActiveData,
				(byte) -1, clipItem);
    }
    
    /**
     * Resets messageKey and autoUpdate on every call. No paste happens while an editor is active,
     * when the clip holds no Assistant, or when a cut from a sheet index of 100000 or more targets
     * another sheet, unless nOperation is 4, 5 or 7.
     */
    public static void prepareAndPaste(Workbook workbook, SheetModel sheetModel,
            int[] selRowNumber, Vector vec, int nOperation, int nOpMode, 
            boolean hasUpdate, boolean bActiveData, byte bAction, ClipItem clipItem) {
        messageKey = "w10087"; 
        autoUpdate = !workbook.isManualUpdate();
        
        if( workbook.getEditState().getActiveEditor() != null)
        {
            pasteOk = false;
            return;
        }
        
        SheetView view = workbook.getDocument()
                .getAppContext().getView();
        
         
        // This return leaves pasteOk as it was, unlike the refusals before and after it that clear
        // it.
        if( clipItem.getAssistant() == null || !(clipItem.getAssistant() instanceof Assistant))
        	return;
        Assistant pastingAssistent = (Assistant)clipItem.getAssistant();

        if( nOperation != 4 && nOperation != 7
                && nOperation != 5 
                && pastingAssistent.isCut()
                && ((CellBlock) pastingAssistent).sheetIndex >= 100000 
                && ((CellBlock) pastingAssistent).sheetIndex != sheetModel.getIndex()) 
        {
            pasteOk = false;
            MessageBox.show( messageKey);
            return;
        }
        
		// Operation 7 is refused when canApplyDoorsFlag is true and bit 8 of the protection flags
		// is clear; pasteOk is not cleared on this path.
		if( nOperation == 7
                && DoorLayoutUtil.canApplyDoorsFlag( workbook, 
                		new SheetModel[]{sheetModel},
                        vec, false)
                && (sheetModel.getProtectionFlags() & 8) == 0)
        {
            MessageBox.show( "w11392");
            return;
        }
       
        // selectedSheets starts as the caller's selRowNumber array, so the -1 marks written below
        // also change the caller's array; only the compacted copy is a new array.
        int[] selectedSheets = selRowNumber;
        
        int tempChartNum = selectedSheets.length;
        
        // chart sheets take no cell paste, so they are left out when several sheets are selected
        if( selectedSheets.length > 1)
        {
            for( int i = 0; i < selectedSheets.length; i ++)
            {
                SheetModel localSheet = workbook.getSheet( selectedSheets[i]);
                if( localSheet.isChartSheet())
                {
                    tempChartNum --;
                    selectedSheets[i] = -1;
                }
            }
            // With sheets {0, 2, 5} where 2 is a chart sheet, tempChartNum drops to 2 and the
            // result is {0, 5}. A single selected sheet is kept even if it is a chart sheet.
            if(tempChartNum != selectedSheets.length)
            {
                int[] tempSheets = new int[tempChartNum];
                int tempCount = 0;
                for( int i = 0; i < selectedSheets.length; i ++)
                {
                    if( selectedSheets[i] != -1)
                    {
                        tempSheets[tempCount ++] = selectedSheets[i];
                    }
                }
                selectedSheets = tempSheets;
            }
        }
        
        applyPaste( workbook, sheetModel, selectedSheets, vec,
				nOperation, nOpMode, hasUpdate, bActiveData, clipItem,
				bAction, view);
    }


   private static void applyPaste(Workbook book, SheetModel sheet, int[] sheetIndexes, Vector<CellRange> ranges, int pasteType, int operation, boolean skipBlanks, boolean transpose, ClipItem item, byte flags, SheetView view) {
      Assistant assistant = (Assistant)item.getAssistant();
      int size = ranges.size();
      if(assistant.isMultiArea() && size > 1) {
         showError("w10011");
         pasteOk = false;
         return;
      }

      if(!RangeFill.isWithinLimit(size, ranges, false) && MessageBox.showMessage("w20493") != 0) {
         pasteOk = false;
         return;
      }

      ClipState clipState = book.getClipState();
      int rowCount = ((CellBlock)assistant).rowSpan;
      int columnCount = ((CellBlock)assistant).colSpan;
      CellRange target = ranges.get(0);
      if(pasteType == 1) {
         target = new CellRange(target.getActiveRow(), target.getActiveColumn(), target.getActiveRow(), target.getActiveColumn());
      }

      int[] repeat = SheetClipUtils.computeMergeSpanFor(rowCount, columnCount, target, transpose);
      if(repeat[0] == 0) {
         MessageBox.showMessage("w10005");
         pasteOk = false;
         return;
      }

      if(clipState != null) {
         if(EmbedSSUtil.level > 0) {
            clipState.reset();
         } else {
            if(clipState.getMode() == 1 && clipState.getRanges() != null) {
               EmbedSSUtil.getActiveUndoManager(book.getControl().getContext()).commitPending(book, 1);
            }

            int row = clipState.getRow();
            if(row != -1 && clipState.getMode() == 1) {
               int column = clipState.getColumn();
               new Vector<CellRange>().add(target = new CellRange(row, column, row, column));
            } else {
               SheetModel activeSheet = book.getActiveSheet();
               clipState.setRow(activeSheet.getActiveRow());
               clipState.setColumn(activeSheet.getActiveColumn());
               // the cell's sheet with it: a paste refused below leaves a cell that lapses once the cursor moves
               clipState.setSheet(activeSheet);
            }
         }
      }

      int sourceRow = ((CellBlock)assistant).startRow;
      int sourceColumn = ((CellBlock)assistant).startCol;
      String sourceBinder = assistant.getBinderName();
      int sourceSheet = assistant.getSheetIndex();
      String binderName = book.getBinderName();
      int sheetIndex = sheet.getIndex();
      int sheetCount = sheetIndexes.length;
      int clipSheet = sourceSheet;
      int itemIndex = -1;
      book.getControl().commitEdit();
      ChangeList changes = new ChangeList();
      ClipItem[] items;
      Assistant[] targets;
      if(assistant.isMultiArea()) {
         int startRow = target.getStartRow();
         int startColumn = target.getStartColumn();
         boolean sameSource = binderName == sourceBinder && clipSheet == sheet.getIndex() && !((CellBlock)assistant).isAcrossSheets();
         if(repeat[0] == 0 || SheetClipUtils.intersectsAny(startRow, startColumn, rowCount * repeat[0], columnCount * repeat[1], ((CellBlock)assistant).ranges) && sameSource) {
            showError("w10005");
            pasteOk = false;
            return;
         }

         items = new ClipItem[sheetCount * repeat[0] * repeat[1] * assistant.getAreaCount()];
         targets = new Assistant[sheetCount * repeat[0] * repeat[1] * assistant.getAreaCount()];

         for(int sheetNo = 0; sheetNo < sheetCount; sheetNo++) {
            if(sheetCount != 1 && ((CellBlock)assistant).isAcrossSheets()) {
               clipSheet = sheetIndexes[sheetNo];
            }

            SheetModel targetSheet = book.getSheet(sheetIndexes[sheetNo]);
            if(pasteType != 4 && pasteType != 7) {
               Assistant area;
               if(transpose) {
                  area = new CellBlock(book, targetSheet, startRow, startColumn, startRow + columnCount * repeat[0] - 1, startColumn + rowCount * repeat[1] - 1);
               } else {
                  area = new CellBlock(book, targetSheet, startRow, startColumn, startRow + rowCount * repeat[0] - 1, startColumn + columnCount * repeat[1] - 1);
               }

               String result = area.validate(resolveCursorByte(pasteType, false));
               if(result != "CORRECT") {
                  MessageBox.showMessage(result);
                  pasteOk = false;
                  return;
               }

               if(transpose && DoorLayoutUtil.checkOverwrite(targetSheet, startRow, startColumn, columnCount * repeat[0], rowCount * repeat[1]) == 2) {
                  return;
               }

               if(!transpose && DoorLayoutUtil.checkOverwrite(targetSheet, startRow, startColumn, rowCount * repeat[0], columnCount * repeat[1]) == 2) {
                  return;
               }
            }

            int blockRow = startRow;
            int blockColumn = startColumn;
            CellRange[][] blocks = ((CellBlock)assistant).getBlocks();
            int blockRows = blocks.length;
            int blockColumns = blocks[0].length;
            if(transpose) {
               // Each block is laid out with rows and columns swapped.
               for(int repeatRow = 0; repeatRow < repeat[0]; repeatRow++) {
                  int column = startColumn;

                  for(int repeatColumn = 1; repeatColumn <= repeat[1]; repeatColumn++) {
                     int firstRow = blockRow;
                     int areaColumn = column;
                     int clipIndex = -1;

                     for(int blockRowIndex = 0; blockRowIndex < blockRows; blockRowIndex++) {
                        CellRange block = null;
                        int areaRow = blockRow;

                        for(int blockColumnIndex = 0; blockColumnIndex < blockColumns; blockColumnIndex++) {
                           block = blocks[blockRowIndex][blockColumnIndex];
                           itemIndex++;
                           targets[itemIndex] = new RangeAssistant(book, targetSheet, areaRow, areaColumn, areaRow + block.getColumnCount() - 1, areaColumn + block.getRowCount() - 1);
                           items[itemIndex] = ((CellBlock)assistant).clipItems[++clipIndex];
                           areaRow += block.getColumnCount();
                        }

                        areaColumn += block.getRowCount();
                     }

                     column += assistant.getRowExtent();
                  }

                  blockRow += assistant.getColumnExtent();
               }
            } else {
               for(int repeatRow = 0; repeatRow < repeat[0]; repeatRow++) {
                  int column = startColumn;

                  for(int repeatColumn = 1; repeatColumn <= repeat[1]; repeatColumn++) {
                     int areaRow = blockRow;
                     int firstColumn = column;
                     int clipIndex = -1;

                     for(int blockRowIndex = 0; blockRowIndex < blockRows; blockRowIndex++) {
                        CellRange block = null;
                        int areaColumn = column;

                        for(int blockColumnIndex = 0; blockColumnIndex < blockColumns; blockColumnIndex++) {
                           block = blocks[blockRowIndex][blockColumnIndex];
                           itemIndex++;
                           targets[itemIndex] = new RangeAssistant(book, targetSheet, areaRow, areaColumn, areaRow + block.getRowCount() - 1, areaColumn + block.getColumnCount() - 1);
                           items[itemIndex] = ((CellBlock)assistant).clipItems[++clipIndex];
                           areaColumn += block.getColumnCount();
                        }

                        areaRow += block.getRowCount();
                     }

                     column += assistant.getColumnExtent();
                  }

                  blockRow += assistant.getRowExtent();
               }
            }

            if(pasteType == 3 && binderName == sourceBinder && clipSheet == sheet.getIndex() && !SheetClipUtils.intersectsAny(startRow, startColumn, rowCount * repeat[0], columnCount * repeat[1], ((CellBlock)assistant).ranges) && !DoorLayoutUtil.isSharedWorkbook(book)) {
               changes.add(targetSheet.snapshotRange(startRow, startColumn, rowCount * repeat[0], columnCount * repeat[1]));
            }
         }
      } else {
         items = new ClipItem[sheetCount];
         targets = new Assistant[sheetCount];
         int startRow = target.getStartRow();
         int startColumn = target.getStartColumn();
         int targetRows = target.getRowCount();
         int targetColumns = target.getColumnCount();
         int clipRows = rowCount;
         int clipColumns = columnCount;

         for(int sheetNo = 0; sheetNo < sheetCount; sheetNo++) {
            if(sheetCount != 1 && ((CellBlock)assistant).isAcrossSheets()) {
               clipSheet = sheetIndexes[sheetNo];
            }

            boolean rebuildClip = clipSheet != sourceSheet;
            if(pasteType == 3) {
               clipRows = rowCount;
               clipColumns = columnCount;
               if(repeat[0] == 0 && ((clipRows == 1048576 && clipColumns == 16384) || startRow + clipRows - 1 > 1048575 || startColumn + clipColumns - 1 > 16383)) {
                  MessageBox.showMessage("w10005");
                  pasteOk = false;
                  return;
               }

               if(targetRows == 1 && targetColumns == 1) {
                  targetRows = transpose?columnCount * repeat[0]:rowCount * repeat[0];
                  targetColumns = transpose?rowCount * repeat[1]:columnCount * repeat[1];
               }
            } else if(SheetClipUtils.matchesCellRange(book.getControl().getContext(), binderName, sheetIndex, target) && !book.getControl().isBatchMode()) {
               if(repeat[0] == 0) {
                  MessageBox.showMessage("w10005");
                  pasteOk = false;
                  return;
               }

               if(rowCount == 1 && columnCount == 1) {
                  clipRows = rowCount;
                  clipColumns = columnCount;
                  targetRows = 1;
                  targetColumns = 1;
               } else if(SheetClipUtils.containsDataRange(book.getControl().getContext(), sourceBinder, clipSheet, sourceRow, sourceColumn, rowCount, columnCount)) {
                  clipRows = 1;
                  clipColumns = 1;
                  targetRows = 1;
                  targetColumns = 1;
                  rebuildClip = true;
               }
            } else {
               clipRows = rowCount;
               clipColumns = columnCount;
               targetRows = transpose?columnCount * repeat[0]:rowCount * repeat[0];
               targetColumns = transpose?rowCount * repeat[1]:columnCount * repeat[1];
            }

            ++itemIndex;
            targets[itemIndex] = createRangeAssistant(book.getControl().getContext(), binderName, sheetIndexes[sheetNo], startRow, startColumn, targetRows, targetColumns);
            String result = targets[itemIndex].validate(resolveCursorByte(pasteType, true));
            if(pasteType != 4 && pasteType != 7 && result != "CORRECT") {
               if(!book.isQuiet()) {
                  MessageBox.showMessage(result);
               }

               pasteOk = false;
               return;
            }

            if(rebuildClip) {
               items[itemIndex] = buildRangeClip(sheet.getControl().getContext(), sourceBinder, clipSheet, -1, sourceRow, sourceColumn, clipRows, clipColumns, pasteType, 1);
            } else {
               items[itemIndex] = item;
            }

            if(pasteType == 3 && binderName == sourceBinder && clipSheet == sheet.getIndex() && !SheetClipUtils.intersectsAny(startRow, startColumn, rowCount * repeat[0], columnCount * repeat[1], ((CellBlock)assistant).ranges) && !DoorLayoutUtil.isSharedWorkbook(book)) {
               changes.add(book.getSheet(sheetIndexes[sheetNo]).snapshotRange(startRow, startColumn, rowCount * repeat[0], columnCount * repeat[1]));
            }
         }
      }

      Vector pastedRanges = new Vector();
      boolean overlapped = false;
      ShapeTransformer.undoEnabled = false;

      for(int index = items.length - 1; index >= 0; index--) {
         ShapeTransformer.undoEnabled = (index == 0);
         Assistant source = (Assistant)items[index].getAssistant();
         Assistant area = targets[index];
         if(transpose && source.getRanges()[0].intersects(((CellBlock)area).ranges[0]) && source.getBinderName() == area.getBinderName() && ((CellBlock)source).sheetIndex == ((CellBlock)area).sheetIndex) {
            showError("w10005");
            return;
         }

         SheetModel areaSheet = area.getSheet();
         if((pasteType == 0 || pasteType == 1 || pasteType == 6) && operation == 0) {
            String merges = SheetClipUtils.findRegionCodes(book.getControl().getContext(), ((CellBlock)source).sheetId, ((CellBlock)source).sheetIndex, ((CellBlock)source).startRow, ((CellBlock)source).startCol, ((CellBlock)source).rowSpan, ((CellBlock)source).colSpan);
            if(merges != null) {
               // Merge data comes in records of five characters.
               if(DoorLayoutUtil.isSharedWorkbook(book)) {
                  for(int record = 0; record < merges.length() / 5; record++) {
                     if(merges.charAt(5 * record) == '\u0002') {
                        MessageBox.showMessage("w11031");
                        return;
                     }
                  }
               }

               changes.add(SheetClipUtils.createRangeCommand(((CellBlock)source).startRow, ((CellBlock)source).startCol, ((CellBlock)area).startRow - ((CellBlock)source).startRow, ((CellBlock)area).startCol - ((CellBlock)source).startCol, ((CellBlock)area).rowSpan, ((CellBlock)area).colSpan, ((CellBlock)source).rowSpan, ((CellBlock)source).colSpan, merges, binderName, areaSheet, transpose));
            }
         }

         changes.add(buildClipCell(items[index], targets[index], pasteType, operation, skipBlanks, transpose));
         changes.add(RangeTracker.createRecalcChange(areaSheet, true));
         LinkUtil.refreshLinksInRange(((CellBlock)area).startRow, ((CellBlock)area).startCol, ((CellBlock)area).rowSpan, ((CellBlock)area).colSpan, book.getSheet(((CellBlock)area).sheetIndex));
         pastedRanges.add(((CellBlock)area).getRange());
         if(((CellBlock)area).overlaps((CellBlock)source)) {
            overlapped = true;
         }
      }

      ShapeTransformer.undoEnabled = true;
      changes.finish();
      Vector selection = SheetClipUtils.unionRanges(pastedRanges);
      if((flags & 8) > 0) {
         if(overlapped && view != null && view.getDragState() != -1 && EmbedSSUtil.getLevel() < 2) {
            cancelPaste(sheet.getControl().getContext());
         } else {
            lastPasteIndex = 0;
            ((AttributeController)sheet.getControl().getContext().getControllers().find(null, 0)).refresh(null, 0);
         }

         if(view != null) {
            view.setSelection(selection);
            CellValidator.revalidate(view);
         }

         sheet.markState(16777216L);
         if(pasteType == 3) {
            RangeOps.updateAfterMove(book.getControl().getContext());
         }
      }

      if((flags & 1) > 0) {
         EmbedSSUtil.postEditWithExtra(book.getControl().getContext(), changes, "选择性粘贴", sourceBinder, book.getBinderName(), book.getSelectedSheetIndexes(), book.getSelectedSheetIndexes(), true, false, false);
      }

      if((flags & 2) > 0 && pasteType != 4) {
         String options = String.valueOf((char)pasteType) + (char)operation + (skipBlanks?"0":"1") + (transpose?"0":"1");
         ShareMessages.sendIntRangeWith(book, String.valueOf('H'), sheetIndexes, selection, ((CellBlock)item.getAssistant()).toRecordString() + options, null);
         ShareMessages.sendIntMessage(book, String.valueOf('H'), sheetIndexes, selection, ((CellBlock)item.getAssistant()).toRecordString() + options, null);
      }

      if(book.getActiveSheet() != null) {
         book.getActiveSheet().markState(536870912L);
      }

      if(clipState != null) {
         clipState.setChanges(changes);
         clipState.setSelection(book.getSelection());
         clipState.setSheet(book.getActiveSheet());
         clipState.setActive(false);
         clipState.setView(book.getControl().getContext().getActiveView());
      }
   }

   // Drops control characters and turns line and page breaks into newlines.
   public static String cleanClipText(ClipItem clip) {
      String raw;
      try {
         raw = clip.toString();
      } catch (Exception e) {
         return "";
      }

      if(raw == null) {
         return "";
      }

      char[] chars = raw.toCharArray();
      StringBuffer result = new StringBuffer(chars.length);

      for(int i = 0; i < chars.length; i++) {
         switch(chars[i]) {
         case 1:
         case 2:
         case 5:
         case 6:
         case 8:
            break;
         case 11:
         case 12:
         case 13:
         case 14:
         case 15:
            result.append('\n');
            break;
         default:
            result.append(chars[i]);
         }
      }

      return result.toString();
   }

   public static void pasteSelective(Workbook book, MediaAttributes drawContext, SheetModel sheet, int[] sheetIndexes, Vector ranges, int mode, int format) {
      SheetView view = sheet.getControl().getContext().getActiveView();
      if(view.getInputHandler().getActiveEditor() != null) {
         return;
      }

      AppContext context = view.getContext();
      book.getControl().commitEdit();
      autoUpdate = true;
      ClipItem item = null;
      ChangeList changes = null;
      if(mode == 0) {
         changes = new ChangeList();
         messageKey = "e10863";
         if(format == 0) {
            if(ranges.size() > 1) {
               MessageBox.showMessage("w10011");
               return;
            }

            item = context.getClipboard().getClip(context);
            String text = cleanClipText(item);
            int row = sheet.getActiveRow();
            int column = sheet.getActiveColumn();
            changes.add(new CellPasteTask(book.getDocument(), sheet.getIndex(), row, column, text, "正在粘贴").execute(book.getControl().getContext(), false));
            int[] extent = CellPasteTask.getLastExtent();
            if(view != null && extent != null) {
               view.selectRange(new CellRange(row, column, extent[0], extent[1]));
            }
         } else if(format == 1) {
            context.getClipboard().pasteWithHtml(true);
            item = context.getClipboard().getClip(context);
            context.getClipboard().pasteWithHtml(false);
            if(item.getData() instanceof DocumentModel) {
               switch(item.getSourceObjectType()) {
               case 0:
                  changes.add(pasteClip(book, sheet, sheetIndexes, ranges, item, (byte)-1, view));
                  break;
               case 1:
                  changes.add(pasteAllSheets(book, sheetIndexes, ranges, item, view));
                  break;
               case 2:
                  changes.add(pasteSequence(item, book, ranges, sheetIndexes, view, false));
                  break;
               case 4:
                  changes.add(pasteToCells(item, book, sheetIndexes, view));
                  break;
               case 5:
                  changes.add(pasteEach(book, sheetIndexes, ranges, item, view));
                  break;
               default:
                  changes.add(pasteSequence(item, book, ranges, sheetIndexes, view, false));
               }
            } else {
               String text = cleanClipText(item);
               int row = sheet.getActiveRow();
               int column = sheet.getActiveColumn();
               changes.add(new CellPasteTask(book.getDocument(), sheet.getIndex(), sheet.getActiveRow(), sheet.getActiveColumn(), text, "正在粘贴").execute(book.getControl().getContext(), false));
               int[] extent = CellPasteTask.getLastExtent();
               if(view != null && extent != null) {
                  view.selectRange(new CellRange(row, column, extent[0], extent[1]));
               }
            }
         } else if(format == 3) {
            if(sheet.isProtected() && (sheet.getProtectionFlags() & 0x2000) == 0) {
               MessageBox.showMessage("w11393");
               return;
            }

            if(context.getClipboard().hasOleObjectInSystem()) {
               item = context.getClipboard().getOleClipItem(context);
            } else {
               item = context.getClipboard().getClipItem(context, 0);
            }

            try {
               Object transferData = item.getTransferData(ClipItem.IMAGE_DATAFLAVOR);
               if(transferData instanceof Image) {
                  changes.add(pasteImage((Image)transferData, sheet, view, context.getSettings().getImageMode() != 2));
               } else if(transferData instanceof String) {
                  changes.add(pasteAtOrigin((String)transferData, sheet, view, context.getSettings().getImageMode() != 2));
               } else if(transferData instanceof File) {
                  changes.add(pasteFile((File)transferData, sheet, view, context.getSettings().getImageMode() != 2));
               }
            } catch (Exception e) {
               return;
            }
         } else if(format == 4 || format == 6 || format == 5 || format == 9 || format == 8 || format == 7 || format == 12 || format == 10 || format == 9 || format == 11 || format == 14 || format == 13 || format == 16) {
            if(context.getClipboard().hasOleObjectInSystem()) {
               OleHelper.pasteOle(context);
            } else {
               item = context.getClipboard().getClip(context);
               switch(item.getSourceObjectType()) {
               case 0:
                  changes.add(pasteClip(book, sheet, sheetIndexes, ranges, item, (byte)-1, view));
                  break;
               case 1:
                  changes.add(pasteAllSheets(book, sheetIndexes, ranges, item, view));
                  break;
               case 2:
                  changes.add(pasteSequence(item, book, ranges, sheetIndexes, view, false));
                  break;
               default:
                  changes.add(pasteSequence(item, book, ranges, sheetIndexes, view, false));
               }
            }
         }

         changes.finish();
         if(item == null) {
            EmbedSSUtil.addUndoEdit(changes, book, "选择性粘贴");
         } else {
            EmbedSSUtil.postEditWithExtra(book.getControl().getContext(), changes, "选择性粘贴", item.getSourceBinderName(), book.getBinderName(), book.getSelectedSheetIndexes(), book.getSelectedSheetIndexes(), true, false, false);
         }

         messageKey = "w10087";
      } else if(mode == 1) {
         LinkUtil.pasteLink(book, drawContext, book.getActiveSheet(), format, "选择性粘贴");
         ISolidObject[] objects = (ISolidObject[])book.getActiveSheet().getObjectMediator().call(8, null);
         if(objects != null && objects.length == 1) {
            sheet.getControl().getContext().notifier.post(ShapeSelection.describe(objects[0]));
         }
      }

      if(book.getActiveSheet() != null) {
         book.getActiveSheet().markState(536870912L);
      }

      ClipState clipState = book.getClipState();
      clipState.setSelection(book.getSelection());
      clipState.setSheet(book.getActiveSheet());
      clipState.setActive(false);
      clipState.setView(book.getControl().getContext().getActiveView());
      clipState.setChanges(changes);
   }

   public static void pasteAllClips(Workbook book) {
      autoUpdate = true;
      messageKey = "e10863";
      SheetView view = book.getControl().getContext().getActiveView();
      if(view == null) {
         return;
      }

      AppContext context = view.getContext();
      int clipAmount = context.getClipboard().getClipAmount();
      IShapeMediator mediator = view.getShapeMediator();
      if(mediator != null && mediator.getView() != null && mediator.getView().getEditor() != null) {
         // A text editor inside a shape is active: paste the clips there.
         for(int index = clipAmount - 1; index >= 0; index--) {
            ClipItem clipItem = context.getClipboard().getClipItem(context, index);
            if(clipItem == null) {
               return;
            }

            if(clipItem.getData() instanceof Image) {
               MessageBox.showMessage("w10087");
            } else {
               if(mediator.getMainControl().getEditorState().getSelectEquation() != -1) {
                  context.getClipService().prepareEquationClip(context, index);
               }

               DocumentView editor = (DocumentView)mediator.getView().getEditor();
               EditorRefresher.prepare(editor.getDocument());
               EditorRefresher.reset(editor.getDocument());
               editor.getActionHandler().pasteClip(editor, index);
            }
         }

         return;
      }

      int row = view.getActiveRow();
      int column = view.getActiveColumn();
      CellRange cell = new CellRange(row, column, row, column);
      Vector ranges = new Vector();
      ranges.add(cell);
      accumulateExtent = true;
      accumulatedWidth = 0;
      accumulatedHeight = 0;
      setSuppressed(false);
      resetPasteTargets(AppContext.pendingClips);
      ClipState clipState = book.getClipState();
      if(clipAmount == 1 && clipState != null && clipState.getRow() == -1) {
         SheetModel activeSheet = book.getActiveSheet();
         clipState.setRow(activeSheet.getActiveRow());
         clipState.setColumn(activeSheet.getActiveColumn());
      }

      for(int index = clipAmount - 1; index >= 0; index--) {
         view.getShapeView().deSelectAll(false);
         pasteAt(book, book.getActiveSheet(), book.getSelectedSheetIndexes(), ranges, index);
         CellRange last = (CellRange)ranges.get(0);
         ranges.clear();
         ranges.add(new CellRange(Math.min(last.getStartRow() + accumulatedWidth, 1048575), column, Math.min(last.getStartRow() + accumulatedWidth, 1048575), column));
      }

      if(accumulatedWidth != 0) {
         Vector selection = new Vector();
         CellRange last = (CellRange)ranges.get(0);
         int endRow = 1048575;
         if(last.getStartRow() < 1048575) {
            endRow = last.getStartRow() - 1;
         }

         selection.add(new CellRange(row, column, endRow, Math.min(column + accumulatedHeight - 1, 16383)));
         view.refresh();
         view.setSelection(selection);
      }

      if(clipAmount == 1 && clipState != null) {
         clipState.setSelection(book.getSelection());
         clipState.setSheet(book.getActiveSheet());
         clipState.setActive(false);
         clipState.setView(book.getControl().getContext().getActiveView());
      }

      accumulateExtent = false;
      accumulatedWidth = 0;
      accumulatedHeight = 0;
   }


    public static void paste(Workbook book, SheetModel sheet, Vector ranges) {
        if (book.isLocked()) {
            return;
        }
        if (ranges.size() > 1) {
            MessageBox.show("w10011");
            return;
        }
        ClipItem clipItem = book.getSession().getContext().getClipboard().getClip(book.getSession().getContext());
        if (clipItem == null || clipItem.getAssistant() == null) {
            return;
        }
        if (!(clipItem.getAssistant() instanceof Assistant)) {
            return;
        }
        book.getSession().beginOperation();
        autoUpdate = true;
        // The caller's screen-updating state is saved so the finally block restores it on every
        // exit, including the early returns in the paste routines.
        boolean bScreenUpdating = book.isScreenUpdating();
        book.setScreenUpdating(false);
        try {
            // busy also makes addClipItem mark new clips as cut; here it sends the paste to
            // cutClip instead of pasteClip.
            if (busy) {
                cutClip(clipItem, book, sheet, ranges);
            } else {
                pasteClip(clipItem, book, sheet, ranges);
            }
        } finally {
            book.setScreenUpdating(bScreenUpdating);
        }
    }

    private static void pasteClip(ClipItem clipItem, Workbook book, SheetModel sheet, Vector ranges) {
        AppContext appContext = sheet.getSession().getContext();
        // Automatic updates are off for the paste and are switched back on at the end only if they
        // were on before.
        boolean bAutoUpdate = appContext.isAutoUpdate();
        if (bAutoUpdate) {
            appContext.setAutoUpdate(false);
        }
        SheetView sheetView = appContext.getActiveView();
        Assistant assistant = (Assistant) clipItem.getAssistant();
        CellRange activeRange = (CellRange) ranges.elementAt(0);
        int startRow = activeRange.getStartRow();
        int startCol = activeRange.getStartCol();
        int endRow = activeRange.getEndRow();
        int endCol = activeRange.getEndCol();
        if (assistant == null) {
            return;
        }
        // The clip's assistant must be a CellBlock; these casts fail for any other Assistant.
        int srcRow = ((CellBlock) assistant).startRow;
        int srcCol = ((CellBlock) assistant).startCol;
        int rows = ((CellBlock) assistant).rowSpan;
        int cols = ((CellBlock) assistant).colSpan;
        boolean b = (assistant.getSheet() == sheet);
        // Inserting inside the copied block is only allowed at its origin with a matching selection shape
        if (b && startRow >= srcRow && startRow < srcRow + rows && startCol >= srcCol
                && startCol < srcCol + cols && ((startRow != srcRow || srcCol != startCol) || !((endRow == 1 && endCol == 1) || (endRow == rows && endCol == cols) || (endRow == 1 && endCol == cols) || (endCol == 1 && endRow == rows)))) {
            MessageBox.show("w10005");
            return;
        } else if ((rows == 1048576 && endRow != 1048576 && startRow != 0)
                || (cols == 16384 && endCol != 16384 && startCol != 0)) {
            MessageBox.show("w10005");
            return;
        } else if (startRow + rows - 1 > 1048575 || startCol + cols - 1 > 16383) {
            MessageBox.show("w10005");
            return;
        }
        Change ch = null;
        Vector selRange = new Vector();
        // The target rectangle takes the size of the source block, not of the selection. Example:
        // a 3x2 source pasted at (5,4) covers (5,4) to (7,5).
        selRange.add(new CellRange(startRow, startCol, startRow + rows - 1, startCol + cols - 1));
        Change doorChange = null;
        boolean rowMode;
        // A block spanning every row (the bound check below puts the last row index at 1048575)
        // can only push cells sideways, so no dialog is shown and rowMode is false.
        if (rows == 1048576) {
            if (selRange != null &&
                    DoorLayoutUtil.mergeDoorsInDirection(book, 0, selRange)) {
                ch = book.createDoorChange(false, false, selRange);
                if (ch == null) {
                    book.releaseDoors(ranges);
                    return;
                }
            } else {
                return;
            }
            rowMode = false;
        } else if (cols == 16384) {
            if (selRange != null &&
                    DoorLayoutUtil.mergeDoorsInDirection(book, 1, selRange)) {
                ch = book.createDoorChange(false, true, selRange);
                if (ch == null) {
                    book.releaseDoors(ranges);
                    return;
                }
            } else {
                return;
            }
            rowMode = true;
        } else {
            // The dialog hands back cancelled, result and rowMode through static fields that are
            // read right after show(). Those values must still belong to this call when show()
            // returns.
            PasteDoorDialog dialog = new PasteDoorDialog(sheet.getSession().getContext().getFrame(),
                    book, srcRow, srcCol, rows, cols, startRow, startCol, b);
            dialog.show();
            if (PasteDoorDialog.cancelled) {
                return;
            }
            // The dialog replaced the clipboard content with something other than cells: paste that instead
            if (appContext.getClipboard().getClip(appContext) != null && !(appContext.getClipboard().getClip(appContext).getData() instanceof DocumentModel)) {
                Workbook book2 = sheetView.getWorkbook();
                SheetModel sheet2 = book2.getActiveSheet();
                int[] nIndexes = book2.getSelectedIndexes();
                Vector ranges2 = sheet2.getSelectedRanges();
                pasteAt(book2, sheet2, nIndexes, ranges2, -1);
                return;
            }
            ch = (Change) PasteDoorDialog.result;
            if (ch == null) {
                book.releaseDoors(ranges);
                return;
            }
            rowMode = PasteDoorDialog.rowMode;
        }

        // The inserted cells push the source block when it lies behind the target on the same sheet
        if (b && rowMode) {
            // Inserting at or above the source in the same column pushes the source down by the
            // block height. Example: a 3-row source at row 10 with a target at row 4 is copied
            // from row 13.
            if (startRow <= srcRow && startCol == srcCol) {
                srcRow += rows;
            }
        } else if (b && !rowMode) {
            if (startCol <= srcCol && srcRow == startRow) {
                srcCol += cols;
            }
        }
        // If the copy cannot be built, the door change already created is discarded and the doors
        // are released before leaving.
        Change ch2 = CellPaste.previewDragCells(srcRow, srcCol, rows, cols, startRow, startCol,
                assistant.getBook(),
                assistant.getSheetIndex(), book);
        if (ch2 == null) {
            ch.discard();
            book.releaseDoors(ranges);
            return;
        }
        // The insertion goes before the copy because srcRow and srcCol already point to where the
        // source sits after the insertion. In the other order, ch2 would read cells that the
        // insertion has not yet shifted.
        ChangeList newChange = new ChangeList();
        newChange.add(ch);
        newChange.add(ch2);
        newChange.seal();

        EmbedSSUtil
                .applyEmbed(book.getSession().getContext(), newChange, "插入复制单元格",
                        clipItem.getSourceBinderName(),
                        book.getSheetName(), book.getSelectedIndexes(), book.getSelectedIndexes(), true,
                        false, false);
        // The undo manager's current entry is taken as the list just applied. It must also
        // implement FillResultHandler for the cast below.
        ChangeList result = (ChangeList) EmbedSSUtil.getActiveUndoManager(book.getSession().getContext()).getCurrent();
        if (result != null) {
            ((FillResultHandler) result).apply(ranges);
        }
        if (bAutoUpdate) {
            sheet.getSession().getContext().setAutoUpdate(true);
        }
    }

    private static void cutClip(ClipItem clipItem, Workbook book, SheetModel sheet, Vector ranges) {
        AppContext appContext = sheet.getSession().getContext();
        boolean bAutoUpdate = appContext.isAutoUpdate();
        if (bAutoUpdate) {
            appContext.setAutoUpdate(false);
        }
        SheetView sheetView = appContext.getActiveView();
        Assistant assistant = (Assistant) clipItem.getAssistant();
        if (assistant == null) {
            return;
        }
        CellRange activeRange = (CellRange) ranges.elementAt(0);
        int startRow = activeRange.getStartRow();
        int startCol = activeRange.getStartCol();
        int endRow = activeRange.getEndRow();
        int endCol = activeRange.getEndCol();
        int srcRow = ((CellBlock) assistant).startRow;
        int srcCol = ((CellBlock) assistant).startCol;
        int rows = ((CellBlock) assistant).rowSpan;
        int cols = ((CellBlock) assistant).colSpan;
        boolean b = (assistant.getSheet() == sheet);
        if (b && startRow >= srcRow && startRow < srcRow + rows && startCol >= srcCol
                && startCol < srcCol + cols && ((startRow != srcRow || srcCol != startCol) || !((endRow == 1 && endCol == 1) || (endRow == rows && endCol == cols) || (endRow == 1 && endCol == cols) || (endCol == 1 && endRow == rows)))) {
            MessageBox.show("w10005");
            return;
        } else if (((CellBlock) assistant).isMultiSheet() && book.getSelectedIndexes().length == 1 || book.getSelectedIndexes().length > 1) {
            MessageBox.show("w10005");
            return;
        } else {
            // Refuses spans that do not fit and, on the same sheet, targets that overlap the
            // source block.
            if (SheetClipUtils.isInvalidSpan(((CellBlock) assistant).rowSpan, ((CellBlock) assistant).colSpan, rows, cols, startRow, startCol)
                    || (b && SheetClipUtils.intersectsRange(rows, cols, srcRow,
                    srcCol, startRow, startCol, false, true))) {
                MessageBox.show("w10006");
                return;
            } else if (b && (srcRow == startRow && srcCol == startCol)) {
                MessageBox.show("w10700");
                return;
            } else if ((rows == 1048576 && endRow != 1048576 && startRow != 0)
                    || (cols == 16384 && endCol != 16384 && startCol != 0)) {
                MessageBox.show("w10005");
                return;
            } else if (startRow + rows - 1 > 1048575 || startCol + cols - 1 > 16383) {
                MessageBox.show("w10005");
                return;
            } else {
                Change ch = null;
                Vector selRange = new Vector();
                selRange.add(new CellRange(startRow, startCol, startRow + rows - 1, startCol + cols - 1));

                // Shapes on the source sheets must lie wholly inside or outside the cut block
                Workbook doorBook = assistant.getBook();
                ShapeList list = (ShapeList) doorBook.getShapeList("LIST");
                if (list != null) {
                    int[] indexes = doorBook.getSelectedIndexes();
                    // With one sheet selected in the source book, the shape check runs on the
                    // clip's own sheet instead.
                    if (indexes.length == 1) {
                        indexes[0] = assistant.getSheetIndex();
                    }
                    for (int i = indexes.length; --i >= 0; ) {
                        SheetModel currSheet = doorBook.getSheetAt(indexes[i]);
                        Collection col = list.getShapes(currSheet);
                        if (col != null) {
                            Iterator iterator = col.iterator();
                            while (iterator.hasNext()) {
                                SheetTableView view = (SheetTableView) iterator.next();
                                if (view == null) continue;
                                // The bounds passed are srcRow + rows and srcCol + cols, one past
                                // the last row and column of the block.
                                int relation = view.getRelation(currSheet, srcRow, srcCol, srcRow + rows, srcCol + cols);
                                if (!(relation == 1 || relation == 3)) {
                                    MessageBox.show("w11419");
                                    return;
                                }
                            }
                        }
                    }
                }

                Change doorChange = null;
                boolean rowMode;
                if (rows == 1048576) {
                    if (selRange != null && DoorLayoutUtil.mergeDoorsInDirection(book, 0, selRange)) {
                        ch = book.createDoorChange(false, false, selRange);
                        if (ch == null) {
                            return;
                        }
                    } else {
                        return;
                    }
                    rowMode = false;
                } else if (cols == 16384) {
                    if (selRange != null && DoorLayoutUtil.mergeDoorsInDirection(book, 1, selRange)) {
                        ch = book.createDoorChange(false, true, selRange);
                        if (ch == null) {
                            return;
                        }
                    } else {
                        return;
                    }
                    rowMode = true;
                } else {
                    // On the same sheet with the same top row, cells are shifted along the row
                    // (direction 2) without asking. This needs a selection whose end equals the
                    // block height and does not exceed its width, or one ending at 1,1.
                    if (b && startRow == srcRow && (rows == endRow && cols >= endCol || endCol == endRow && endRow == 1)) {
                        if (selRange == null || !DoorLayoutUtil.mergeDoorsInDirection(book, 2, selRange)) {
                            return;
                        }
                        Vector doorRange = new Vector();
                        doorRange.add(new CellRange(startRow, startCol, startRow + rows - 1, startCol + cols - 1));
                        // The change is stored in the dialog's static result so the shared code
                        // below reads it the same way whether or not the dialog was shown.
                        PasteDoorDialog.result = book.createDoorChange(true, false, doorRange);
                        rowMode = false;
                    } else if (b && startCol == srcCol && (cols == endCol && rows >= endRow || endCol == endRow && endCol == 1)) {
                        if (selRange == null || !DoorLayoutUtil.mergeDoorsInDirection(book, 3, selRange)) {
                            return;
                        }
                        Vector doorRange = new Vector();
                        doorRange.add(new CellRange(startRow, startCol, startRow + rows - 1, startCol + cols - 1));
                        PasteDoorDialog.result = book.createDoorChange(true, true, doorRange);
                        rowMode = true;
                    } else {
                        PasteDoorDialog dialog = new PasteDoorDialog(sheet.getSession().getContext().getFrame(),
                                book, srcRow, srcCol, rows, cols, startRow, startCol, b);
                        dialog.show();
                        if (PasteDoorDialog.cancelled) {
                            return;
                        }
                        if (appContext.getClipboard().getClip(appContext) != null && !(appContext.getClipboard().getClip(appContext).getData() instanceof DocumentModel)) {
                            Workbook book2 = sheetView.getWorkbook();
                            SheetModel sheet2 = book2.getActiveSheet();
                            int[] nIndexes = book2.getSelectedIndexes();
                            Vector ranges2 = sheet2.getSelectedRanges();
                            pasteAt(book2, sheet2, nIndexes, ranges2, -1);
                            return;
                        }
                        rowMode = PasteDoorDialog.rowMode;
                    }
                    ch = (Change) PasteDoorDialog.result;
                    if (ch == null) {
                        return;
                    }
                }

                if (b && rowMode) {
                    // Strict < is enough here. A target equal to the source origin was already
                    // refused with w10700, so this matches the <= used when copying.
                    if (startRow < srcRow && startCol == srcCol) {
                        srcRow += rows;
                    }
                } else if (b && !rowMode) {
                    if (startCol < srcCol && srcRow == startRow) {
                        srcCol += cols;
                    }
                }

                Change ch2 = CellPasteHelper.buildPasteAction(srcRow, srcCol, rows, cols, startRow, startCol,
                        doorBook,
                        assistant.getSheetIndex(), book);
                if (ch2 == null && ch != null) {
                    setSuppressed(false);
                    ch.discard();
                    return;
                }

                // On the same sheet the emptied source cells are removed and the new selection follows the moved block
                Change deleteDoorChange = null;
                // A clone leaves the caller's range untouched. The copy is resized to the pasted
                // block and becomes the new selection.
                CellRange range = (CellRange) activeRange.clone();
                Vector vector = new Vector();
                range.setEndRow(startRow + rows - 1);
                range.setEndCol(startCol + cols - 1);
                if (b) {
                    if (rows == 1048576) {
                        Vector delRange = new Vector();
                        delRange.add(new CellRange(0, srcCol, 1048576, srcCol + cols - 1));
                        deleteDoorChange = book.createDoorRemoval(false, false, delRange);
                        // Removing source columns that lie before the target pulls the inserted
                        // block left by cols, and the selection follows it. Example: source
                        // columns 2-3 (cols 2) and target column 8 leave the block in columns 6-7.
                        if (srcCol < startCol) {
                            range.setStartCol(startCol - cols);
                            range.setEndCol(startCol - 1);
                        }
                    } else if (cols == 16384) {
                        Vector delRange = new Vector();
                        delRange.add(new CellRange(srcRow, 0, srcRow + rows - 1, 16384));
                        deleteDoorChange = book.createDoorRemoval(false, true, delRange);
                        if (srcRow < startRow) {
                            range.setStartRow(startRow - rows);
                            range.setEndRow(startRow - 1);
                        }
                    } else {
                        Vector delRange = new Vector();
                        // A source sharing the target's top row is removed along the row, and one
                        // sharing its left column along the column. If the source came first, the
                        // selection moves back by the block size.
                        if (startRow == srcRow) {
                            if (srcCol < startCol) {
                                range.setStartCol(startCol - cols);
                                range.setEndCol(startCol - 1);
                                range.setEndRow(startRow + rows - 1);
                            }
                            delRange.add(new CellRange(srcRow, srcCol, srcRow + rows - 1, srcCol + cols - 1));
                            deleteDoorChange = book.createDoorRemoval(true, false, delRange);
                        } else if (startCol == srcCol) {
                            if (srcRow < startRow) {
                                range.setStartRow(startRow - rows);
                                range.setEndRow(startRow - 1);
                                range.setEndCol(startCol + cols - 1);
                            }
                            delRange.add(new CellRange(srcRow, srcCol, srcRow + rows - 1, srcCol + cols - 1));
                            deleteDoorChange = book.createDoorRemoval(true, true, delRange);
                        }
                    }
                }
                vector.add(range);
                ChangeList newChange = new ChangeList();
                // The order is insert, then copy, then remove the source. The copy reads the
                // source cells, so their removal has to run last.
                newChange.add(ch);
                newChange.add(ch2);
                newChange.add(deleteDoorChange);
                newChange.seal();
                // The new selection is applied before the change list is embedded.
                sheetView.applyChanges(vector);

                EmbedSSUtil.applyEmbed(book.getSession().getContext(), newChange, "插入剪切单元格",
                        clipItem.getSourceBinderName(),
                        book.getSheetName(), book.getSelectedIndexes(), book.getSelectedIndexes(), true,
                        false, false);
                ChangeList result = (ChangeList) EmbedSSUtil.getActiveUndoManager(book.getSession().getContext()).getCurrent();
                if (result != null) {
                    ((FillResultHandler) result).apply(ranges);
                }
                if (bAutoUpdate) {
                    sheet.getSession().getContext().setAutoUpdate(true);
                }
            }
        }
    }

    /**
     * Pastes the clip held in SheetClipUtils.clipItem, which addClipItem sets for clip type 0,
     * into the active selection. Does nothing unless EmbedSSUtil.level is above 0.
     */
    public static void pasteFromClipboard(Workbook book) {
        if (EmbedSSUtil.level > 0) {
            ClipItem clipItem = SheetClipUtils.clipItem;
            if (clipItem != null && clipItem.getData() instanceof DocumentModel) {
                if (clipItem.getSourceObjectType() != 0) {
                    return;
                }
                if (clipItem.getAssistant() == null) {
                    return;
                }
                Assistant assistant = (Assistant) clipItem.getAssistant();
                // A rowSpan of -1 ends the call without pasting.
                if (((CellBlock) assistant).rowSpan == -1) {
                    return;
                }
                Vector selectionVector = book.getSelectionList();
                if (selectionVector.size() > 1) {
                    // Level 1 covers a single paste: the pending paste is cancelled and the level
                    // reset to 0 after a refusal as well as after pasting.
                    if (EmbedSSUtil.level == 1) {
                        cancelPaste(book.getSession().getContext());
                        EmbedSSUtil.setLevel((byte) 0);
                    }
                    MessageBox.show("w10011");
                    pasteOk = false;
                    return;
                }
                // Whole-row or whole-column clips need a selection for which computeMergeSpanFor
                // gives a non-zero first element.
                if ((((CellBlock) assistant).rowSpan == 1048576 || ((CellBlock) assistant).colSpan == 16384) && SheetClipUtils.computeMergeSpanFor(((CellBlock) assistant).rowSpan, ((CellBlock) assistant).colSpan, (CellRange) selectionVector.get(0), false)[0] == 0) {
                    if (EmbedSSUtil.level == 1) {
                        cancelPaste(book.getSession().getContext());
                        EmbedSSUtil.setLevel((byte) 0);
                    }
                    MessageBox.show("w10005");
                    pasteOk = false;
                    return;
                }
                SheetModel activeSheet = book.getActiveSheet();
                prepareAndPaste(book, activeSheet, book.getSelectedIndexes(), activeSheet.getSelectedRanges(), 3, 0, false, false, (byte) -1, clipItem);
                if (EmbedSSUtil.level == 1) {
                    cancelPaste(book.getSession().getContext());
                    EmbedSSUtil.setLevel((byte) 0);
                }
            }
        }
    }

    /**
     * Writes into the active cell a formula calling function 800 on the copied range. Refuses a
     * locked cell, or a cell inside the copied block, whose formula would then refer to itself.
     */
    public static void linkRegion(Workbook book) {
        SheetModel sheet = book.getActiveSheet();
        int row = sheet.getActiveRow();
        int col = sheet.getActiveCol();
        if (DoorLayoutUtil.isRangeLocked(sheet, row, col, row, col)) {
            MessageBox.show("w11392");
            return;
        }

        Assistant assistant = null;

        ClipItem clip = book.getSession().getContext().getClipboard().getClip(book.getSession().getContext());
        if (clip != null && clip.getAssistant() != null && clip.getAssistant() instanceof Assistant) {
            assistant = (Assistant) clip.getAssistant();
            if (book.getSheetName().equals(assistant.getSheetName()) && sheet.getIndex() == assistant.getSheetIndex()
                    && (assistant.getStartRow()) <= row && assistant.getStartRow() + assistant.getRowSpan() - 1 >= row
                    && (assistant.getStartCol()) <= col && assistant.getStartCol() + assistant.getColSpan() - 1 >= col) {
                MessageBox.show("w10091");
                return;
            }
        }
        if (assistant == null) {
            return;
        }
        if (sheet.getIndex() >= 100000 && sheet.getIndex() != assistant.getSheet().getIndex() || assistant == null || assistant.getSheet().getIndex() >= 100000 && assistant.getSheet().getIndex() != book.getSession().getContext().getDocument().getSheetCount()) {
            MessageBox.show("w10615");
            return;
        }
        if (!DoorManager.clipDoorsForMove(book.getSession().getContext(), book.getSheetName(), sheet.getIndex(), row, col, row, col)) {
            MessageBox.show("w10013");
            return;
        }
        if (!DoorManager.clipWindowsInRect(book.getSession().getContext(), book.getSheetName(), sheet.getIndex(), row, col, row, col)) {
            MessageBox.show("w10203");
            return;
        }
        // Every refusal comes before this, so a rejected link opens no operation.
        book.getSession().beginOperation();

        // Builds a formula calling function 800 on the copied range, qualified by book and sheet when they differ
        StringBuffer buf = new StringBuffer();
        StringBuffer buffer = new StringBuffer();
        buf.append('=');
        buf.append(ValueUtil.functionName(800));
        buf.append('(');
        // A range in another book is prefixed '<path>[<book name>]<sheet>'!, and one on another
        // sheet of the same book '<sheet>'!. The same sheet gets no prefix.
        if (book != assistant.getBook()) {
            Workbook book2 = assistant.getBook();
            SheetModel clipSheet = assistant.getSheet();
            buffer.append('\'');
            buffer.append(book2.getPath());
            buffer.append('[');
            buffer.append(book2.getBookName());
            buffer.append(']');
            buffer.append(clipSheet.getName());
            buffer.append('\'');
            buffer.append('!');
        } else if (sheet.getIndex() != ((CellBlock) assistant).sheetIndex) {
            SheetModel clipSheet = assistant.getSheet();
            buffer.append('\'');
            buffer.append(clipSheet.getName());
            buffer.append('\'');
            buffer.append('!');
        }
        // Ends are inclusive. Example: a block at row 2, column 1 with 3 rows and 2 columns ends
        // at row 4, column 2.
        int endRow = assistant.getStartRow() + assistant.getRowSpan() - 1;
        int endCol = assistant.getStartCol() + assistant.getColSpan() - 1;
        buffer.append(ValueUtil.cellAddress(assistant.getStartRow(), assistant.getStartCol()) + ":");
        buffer.append(ValueUtil.cellAddress(endRow, endCol));
        buf.append(buffer);
        buf.append(')');
        String val = new String(buf);

        Object value = null;
        // If evaluation throws, the error is logged and the cell change below is built with a null
        // value.
        try {
            value = FormulaEvaluator.evaluateText(val, sheet, row, col);
        } catch (Exception e) {
            ErrorLog.log("SS004002", e);
        }
        ChangeList changeList = new ChangeList();
        changeList.add(sheet.createCellChange(row, col, 1, 1, value, 5));
        RecalcEngine.recalcRange(book, sheet, row, col, row, col);
        LinkUtil.refreshLinksInRange(row, col, 1, 1, sheet);
        // This is the same flag pasteToCells sets on each sheet it pastes into.
        sheet.addFlags(16777216L);
        // buffer holds the range reference alone, without '=' or the function call.
        CellFormulaSetter.setValue(book.getSession().getContext(), buffer.toString(), value);
        changeList.add(sheet.createRowChange(row, row, 5));
        changeList.add(sheet.createRangeChange(col, row, col, row, 5));
        changeList.seal();

        if (clip == null) {
            EmbedSSUtil.embedCell(changeList, book, "区域链接");
        } else {
            EmbedSSUtil.applyEmbed(book.getSession().getContext(), changeList, "区域链接", clip.getSourceBinderName(),
                    book.getSheetName(), book.getSelectedIndexes(), book.getSelectedIndexes(), true,
                    false, false);
        }
        book.getRedrawer().redraw();
    }

    /**
     * Builds the change for clip types 0 to 8; any other type gives null. specialMode 0 means a
     * plain paste, other values go to pasteSpecial, and types 3, 4, 5 and 7 ignore it. For types 0
     * and 8, a plain paste with neither bRange nor bUpdate takes the single-cell route.
     */
    protected static Change buildClipCell(ClipItem clipItem, Assistant assistant, int clipType, int specialMode, boolean bRange, boolean bUpdate) {
        Assistant clipAssistant = (Assistant) clipItem.getAssistant();
        switch (clipType) {
            case 0:
                if (specialMode == 0) {
                    if (bRange || bUpdate) {
                        return ClipPaster.paste(clipItem, assistant, bRange, bUpdate, clipType);
                    } else {
                        return CellPaste.pasteCell(clipItem, assistant);
                    }
                } else {
                    return ClipPaster.pasteSpecial(clipAssistant.getSheet().getSession().getContext(), clipItem, assistant, specialMode, bRange, bUpdate, clipType);
                }
            case 1:
            case 2:
                if (specialMode == 0) {
                    return CellDragHelper.prepareDrop(clipItem, assistant, bRange, bUpdate, clipType);
                } else {
                    return ClipPaster.pasteSpecial(clipAssistant.getSheet().getSession().getContext(), clipItem, assistant, specialMode, bRange, bUpdate, clipType);
                }
            case 3:
                return PasteHelper2.buildPaste(clipItem, assistant, bRange, bUpdate);
            case 4:
                return SheetPaste.pasteWithTranspose(clipAssistant, assistant, bUpdate);
            case 5:
                return ShapeTransformer.buildMove(clipAssistant, assistant, bUpdate);
            case 6:
                if (specialMode == 0) {
                    return ClipPaster.paste(clipItem, assistant, bRange, bUpdate, clipType);
                } else {
                    return ClipPaster.pasteSpecial(clipAssistant.getSheet().getSession().getContext(), clipItem, assistant, specialMode, bRange, bUpdate, clipType);
                }
            case 7:
                return CellSwapper.create(clipAssistant, assistant, bUpdate);
            case 8:
                if (specialMode == 0) {
                    if (bRange || bUpdate) {
                        return ClipPaster.paste(clipItem, assistant, bRange, bUpdate, clipType);
                    } else {
                        return CellPaste.pasteCellAt(clipItem, assistant, clipType, false);
                    }
                } else {
                    return ClipPaster.pasteSpecial(clipAssistant.getSheet().getSession().getContext(), clipItem, assistant, specialMode, bRange, bUpdate, clipType);
                }
        }
        return null;
    }

    /**
     * Creates a clip from the first range only. Types other than 0 go to the shared clipboard with
     * a tooltip, plus HTML when bHtml is set. Type 0 is kept in SheetClipUtils.clipItem for
     * pasteFromClipboard.
     */
    private static void addClipItem(Workbook book, SheetModel sheet, Vector ranges, SheetView sheetView, int clipType, boolean bHtml) {
        CellRange range = (CellRange) ranges.elementAt(0);
        ClipItem item = buildRangeClip(book.getSession().getContext(), book.getSheetName(), sheet.getIndex(), sheetView.getTargetId(), range.getStartRow(), range.getStartCol(), range.getEndRow() - range.getStartRow() + 1, range.getEndCol() - range.getStartCol() + 1, -1, 1);
        item.setCut(busy);
        // Paste-link is offered only for a copy, not a cut, of a non-exclusive, single-sheet
        // block.
        item.setCanPasteLink(!((Assistant) item.getAssistant()).isExclusive() && !((CellBlock) item.getAssistant()).isMultiSheet() && !busy);
        if (clipType != 0) {
            item.setDelayFlag(true);
            item.setTooltip(SheetClipUtils.getPreviewText(item));
            if (bHtml) {
                item.setData(ClipItem.HTML_DATAFLAVOR, HtmlBuilder.buildHtml(0, sheet));
            }
            book.getSession().getContext().getClipboard().addClip(book.getSession().getContext(), item);
        } else {
            SheetClipUtils.clipItem = item;
            resetPasteTargets(AppContext.pendingClipTargets);
        }
        sheetView.setClipRange((CellRange) range.clone(), false);
        sheetView.setSheetIndex(sheet.getIndex());
        pasteIndex = book.getSession().getContext().getPrefs().getCurrentIndex();
    }

    /**
     * Pastes into each selected sheet, last index first. A protected sheet without flag 0x2000 is
     * skipped with a message, so the returned list can be empty.
     */
    private static Change pasteToCells(ClipItem clipItem, Workbook book, int[] nIndexes, SheetView sheetView) {
        ChangeList newChanges = new ChangeList();
        for (int nSheetIndex = nIndexes.length - 1; nSheetIndex >= 0; nSheetIndex--) {
            SheetModel sheet = book.getSheetAt(nIndexes[nSheetIndex]);
            if (sheet.isProtected() && (sheet.getFlags() & 0x2000) == 0) {
                MessageBox.show("w11393");
            } else {
                newChanges.add(pasteSolidObject(clipItem, sheet, sheetView));
                sheet.addFlags(16777216L);
            }
        }
        newChanges.seal();
        if (sheetView != null) {
            sheetView.getRepaint().setDirty(true);
        }
        return newChanges;
    }


	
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
					resultObjs[objCount++] = sheet.getObjectLayer().getObject(angleObj);
					// 增加插入对象的操作，并改变位置
					list.add((Change) sheet.getDocument().call(15, 
							new float[] { angleObj, (p.x - resultObjs[objCount - 1].getX()) + pasteOffset * 10,
									(p.y - resultObjs[objCount - 1].getY()) + pasteOffset * 10}));

					ISolidObject hObject = sheet.getObjectLayer().getObject(angleObj);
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
						
						list.add(SheetClipUtils.createCopyTarget((TextContainer) hDataByPointer, cellObj,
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
							list.add(SheetClipUtils.createCopyTarget((TextContainer) hSubData, cellObj,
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
					ISolidObject hObject = sheet.getObjectLayer().getObject(angleObj);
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
						list.add(SheetClipUtils.createCopyTarget((TextContainer) hDataByPointer, cellObj,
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
									(TextContainer) solidObjs[j].getDataByPointer(), cellObj, solidObjs[j], false, hFrameView));
						}

					}
					
					ISolidObject rect = sheet.getObjectLayer()
							.getObject(angleObj);

					list.add((Change) sheet.getDocument().call(15, 
							new float[] { angleObj, p.x - rect.getX(), p.y - rect.getY()}));

					resultObjs[objCount] = sheet.getObjectLayer()
							.getObject(angleObj);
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
				float[] rootPos = SheetClipUtils.getObjectsOrigin(item);
				ISolidObject[][] objectlist = SheetClipUtils.copySolidObjects(item,
						sheet.getCellStore(), list); 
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
									&& SheetClipUtils.canEditSheet(sheet.getContext())&& receiveObjArr[i].getObjectType() != 14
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
									receiveObjArr[i].setSelected(hFrameView.getObjectView(), true);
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
			ClipItem clip = SheetClipUtils.getNestedClipItem(item);
			if (clip.getSourceObjectType() == 1) {
				Workbook doc = sheet.getWorkbook();
				// As in pasteSequence, marks are restored so the table paste leaves them
				// unchanged.
				int undomark = doc.getUndoMark(); 
				int selmark = doc.getSelectionMark();
				if (selClip)
					list.add(pasteTable(sheet, n, clip));
				else
					list.add(pasteClipItem(sheet, n, clip, hFrameView));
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


    /**
     * Pastes one clip item into the single selected range and returns the undo changes, or null
     * when the paste is refused or has nothing to paste. Refusal paths return before anything is
     * added to the change list, so a null result leaves the sheet untouched.
     */
    private static Change pasteSingleItem(SheetModel sheetModel, Vector vector, ClipItem clipItem, SheetView inputController) {
        // Only a single target range is accepted. Any other count shows w10011.
        if (vector.size() != 1) {
            MessageBox.show("w10011");
            return null;
        } else {
            if (clipItem == null) {
                return null;
            } else if ((sheetModel.getBook().getOwner().getOptions().hasOption(16384) && inputController != null && inputController.getDrawingView().getSelectedObjects() != null && !clipItem.isCopyAutoShape() && clipItem.getShapeType() != 9 || sheetModel.isObjectSheet()) && !clipItem.isCopyAutoShape()) {
                return SheetClipUtils.pasteObjects(sheetModel, inputController.getDrawingView(), clipItem);
            } else {
                CellRange range = (CellRange)vector.get(0);
                int top = range.getStartRow();
                int nLeft = range.getStartColumn();
                int nRight = nLeft;
                int nBottom = top;
                int[][][] roots = clipItem.getRoots();
                if (roots == null) {
                    return null;
                } else {
                    // Only the first entry of the first root row is used. Its fields 3..6 give the
                    // clip's start and end row and column.
                    int[] s = roots[0][0];
                    if (s == null) {
                        return null;
                    } else {
                        // This provisional extent is kept for non-cell clips. For example, top 10
                        // with s[5] 3 gives nBottom 13. For cell blocks it is recomputed from the
                        // collected states.
                        nBottom += s[5];
                        nRight += s[6];
                        ChangeList changeList = new ChangeList();
                        // The clip holds a block of sheet cells
                        if (s[1] == 2818048) {
                            SheetModel sheetModel2 = clipItem.getDataBinder().getModel(s[2]);
                            Vector mergedRanges = sheetModel2.getMergedRanges();
                            // The array has one entry per source row and column. For example, rows
                            // 2..4 and columns 0..1 give a 3×2 array.
                            CellState[][] cellStates = new CellState[s[5] - s[3] + 1][s[6] - s[4] + 1];
                            FormatInfo formatInfo = PasteHandler.getCellFormat(sheetModel2);
                            int fw0 = sheetModel2.getSheetStyleIndex();
                            if (fw0 != -1) {
                                // Style indices are copied from the clip's style table into the
                                // target book before lookup. -1 means no style, and that index is
                                // passed on unchanged.
                                fw0 = StyleTable.copyEntry(clipItem.getDataBinder().getStyleTable(), sheetModel.getBook().getStyleTable(), 268435484, fw0, 0);
                            }

                            CellStyle cStyle0 = sheetModel.getBookData().getCellStyles().getStyle(fw0);
                            int row = s[3];

                            while(true) {
                                if (row > s[5]) {
                                    SheetClipUtils.restoreFillPatterns(cellStates, sheetModel.getBinder().getAttrLibrary());
                                    int[] gridSize = SheetClipUtils.computeGridSize(cellStates);
                                    // The written extent comes from the resolved states, not from
                                    // the clip bounds, so it includes any spans.
                                    nBottom = top + gridSize[0] - 1;
                                    nRight = nLeft + gridSize[1] - 1;
                                    String status = SheetClipUtils.checkCopySource(sheetModel, top, nLeft, nBottom, nRight);
                                    // "CORRECT" goes ahead. w20060 asks the user, and an answer of
                                    // 2 cancels. Any other status is shown and aborts the paste.
                                    if (!"CORRECT".equals(status)) {
                                        if (!"w20060".equals(status)) {
                                            MessageBox.show(status);
                                            return null;
                                        }

                                        if (MessageBox.show(status) == 2) {
                                            return null;
                                        }
                                    }

                                    // Level 2 aborts without a message.
                                    int doorConflictLevel = DoorLayoutUtil.getDoorConflictLevel(sheetModel, top, nLeft, nBottom - top + 1, nRight - nLeft + 1);
                                    if (doorConflictLevel == 2) {
                                        return null;
                                    }

                                    // Clamping happens after the range and conflict checks, so
                                    // those checks see the unclamped extent.
                                    if (nBottom > 1048575) {
                                        nBottom = 1048575;
                                    }

                                    if (nRight > 16383) {
                                        nRight = 16383;
                                    }

                                    // The merges of the range are removed before the cells are
                                    // written. Row heights are adjusted only after the write.
                                    changeList.add(new ConversionCommand(sheetModel, top, nLeft, nBottom, nRight, 1));
                                    changeList.add(DoorManager.createView(sheetModel.getBookData()));
                                    changeList.add(emo.sheet.layout.RangeOps.unmergeRange(sheetModel, top, nLeft, nBottom, nRight, false));
                                    int[] written = SheetClipUtils.applyGridLayout(sheetModel, top, nLeft, cellStates, changeList);
                                    changeList.add(sheetModel.adjustRows(top, written[0], true, 5));
                                    break;
                                }

                                for(int i = s[4]; i <= s[6]; ++i) {
                                    CellState cState = new CellState();
                                    cellStates[row][i] = cState;
                                    Object cellObject = PasteHandler.getCellObject(sheetModel2, row, i);
                                    boolean firstCol = i == s[4];
                                    boolean lastCol = i == s[6];
                                    boolean firstRow = row == s[3];
                                    boolean lastRow = row == s[5];
                                    int fw1 = sheetModel2.getCellStyleIndex(row, i);
                                    if (fw1 != -1) {
                                        fw1 = StyleTable.copyEntry(clipItem.getDataBinder().getStyleTable(), sheetModel.getBook().getStyleTable(), 268435484, fw1, 0);
                                    }

                                    CellStyle cStyle1 = sheetModel.getBookData().getCellStyles().getStyle(fw1);
                                    // The stored styles are cloned so that the merge and the edge
                                    // borders never alter the entries held by the style store.
                                    CellStyle cStyle2 = cStyle1 == null ? null : (CellStyle)cStyle1.clone();
                                    // The source sheet style, when present, is the base, and the
                                    // cell's own style is merged onto it.
                                    if (cStyle0 != null) {
                                        CellStyle cStyle3 = (CellStyle)cStyle0.clone();
                                        if (cStyle2 != null) {
                                            cStyle3.merge(cStyle2);
                                        }

                                        cStyle2 = cStyle3;
                                    }

                                    CellStyle cStyle4 = SheetClipUtils.mergeStyle(cStyle2, formatInfo, firstCol, lastCol, firstRow, lastRow);
                                    cState.setFormat(cStyle4);
                                    // A span is recorded only for merged cells that cover more
                                    // than one cell.
                                    if (cStyle4 != null && cStyle4.merged) {
                                        int[] doorSize = SheetClipUtils.getMergeSpan(mergedRanges, row, i);
                                        if (doorSize[0] != 1 || doorSize[1] != 1) {
                                            cState.setCount(doorSize[0]);
                                            cState.setWidth(doorSize[1]);
                                        }
                                    }

                                    if (cellObject instanceof FormulaCell) {
                                        SheetClipUtils.fillCellState(sheetModel, clipItem, sheetModel2, (FormulaCell)cellObject, cState);
                                    }
                                }

                                ++row;
                            }
                        }

                        // Every clip kind, cell blocks included, also goes through pasteClipItem.
                        changeList.add(PasteHandler.pasteClipItem(sheetModel, clipItem, inputController));
                        if (inputController != null) {
                            // With accumulateExtent set, width adds this paste's row count and
                            // height keeps the largest column count. Otherwise both reset to 0 and
                            // the selection moves to the pasted range. Links, recalculation and
                            // the change mark happen only when there is a controller.
                            PasteHandler.accumulatedWidth = PasteHandler.accumulateExtent ? PasteHandler.accumulatedWidth + nBottom - top + 1 : 0;
                            PasteHandler.accumulatedHeight = PasteHandler.accumulateExtent ? (PasteHandler.accumulatedHeight < nRight - nLeft + 1 ? nRight - nLeft + 1 : PasteHandler.accumulatedHeight) : 0;
                            if (!PasteHandler.accumulateExtent) {
                                Vector selection = new Vector();
                                selection.add(new CellRange(top, nLeft, nBottom, nRight));
                                inputController.setSelection(selection);
                            }

                            LinkUtil.updateLinks(top, nLeft, nBottom - top + 1, nRight - nLeft + 1, sheetModel);
                            RecalcEngine.recalcRange(sheetModel.getBookData(), sheetModel, top, nLeft, nBottom, nRight);
                            sheetModel.markChanged(16777216L);
                        }

                        changeList.end();
                        return changeList;
                    }
                }
            }
        }
    }

    /**
     * Returns null when the cell has no attribute entry (-1).
     */
    protected static Object getCellObject(SheetModel sheetModel, int row, int col) {
        int attrType = sheetModel.getAttributeIndex(row, col, 32708);
        return attrType == -1 ? null : sheetModel.getCellData().getObject(23, attrType);
    }

    /**
     * Pastes into each listed sheet, last id first, and collects everything in one change list.
     */
    protected static Change pasteItems(Workbook workbook, int[] sheetIdList, Vector rangeList, ClipItem item) {
        ChangeList changeList = new ChangeList();
        int index = sheetIdList.length;

        while(true) {
            --index;
            if (index < 0) {
                changeList.end();
                return changeList;
            }

            changeList.add(PasteHandler.pasteTable(workbook.getSheet(sheetIdList[index]), rangeList, item));
        }
    }

    /**
     * Border settings come from the sheet-level style. The diagonals are read from cell data
     * properties, and when a property is absent they default to style -1, no color and width 0.5.
     */
    protected static FormatInfo getCellFormat(SheetModel sheetModel) {
        FormatInfo formatInfo = new FormatInfo();
        CellStyle cellStyle = sheetModel.getBook().getCellStyles().getStyle(sheetModel.getSheetStyleIndex());
        CellData cellData = sheetModel.getCellData();
        if (cellStyle != null) {
            formatInfo.topStyle = cellStyle.topType;
            formatInfo.topColor = cellStyle.topColor;
            formatInfo.topWidth = cellStyle.topWidth;
            formatInfo.bottomStyle = cellStyle.bottomType;
            formatInfo.bottomColor = cellStyle.bottomColor;
            formatInfo.bottomWidth = cellStyle.bottomWidth;
            formatInfo.leftStyle = cellStyle.leftType;
            formatInfo.leftColor = cellStyle.leftColor;
            formatInfo.leftWidth = cellStyle.leftWidth;
            formatInfo.rightStyle = cellStyle.rightType;
            formatInfo.rightColor = cellStyle.rightColor;
            formatInfo.rightWidth = cellStyle.rightWidth;
            formatInfo.innerHorizontalStyle = cellStyle.innerHorizontalStyle;
            formatInfo.innerHorizontalColor = cellStyle.innerHorizontalColor;
            formatInfo.innerHorizontalWidth = cellStyle.innerHorizontalWidth;
            formatInfo.innerVerticalStyle = cellStyle.innerVerticalStyle;
            formatInfo.innerVerticalColor = cellStyle.innerVerticalColor;
            formatInfo.innerVerticalWidth = cellStyle.innerVerticalWidth;
            Object downStyle = cellData.getProperty(203, 18);
            Object downColor = cellData.getProperty(203, 19);
            Object downWidth = cellData.getProperty(203, 20);
            Object upStyle = cellData.getProperty(203, 21);
            Object upColor = cellData.getProperty(203, 22);
            Object upWidth = cellData.getProperty(203, 23);
            formatInfo.diagonalDownStyle = downStyle != null ? (Integer)downStyle : -1;
            formatInfo.diagonalDownColor = downColor != null ? SectionLookup.toColor((Integer)downColor) : null;
            formatInfo.diagonalDownWidth = downWidth != null ? (Float)downWidth : 0.5F;
            formatInfo.diagonalUpStyle = upStyle != null ? (Integer)upStyle : -1;
            formatInfo.diagonalUpColor = upColor != null ? SectionLookup.toColor((Integer)upColor) : null;
            formatInfo.diagonalUpWidth = upWidth != null ? (Float)upWidth : 0.5F;
        } else {
            // Without a sheet style, every edge gets style 0, no color and width 0.5, and the
            // inner styles get -1. Inner colors and widths stay as a new FormatInfo holds them.
            formatInfo.topStyle = 0;
            formatInfo.topColor = null;
            formatInfo.topWidth = 0.5F;
            formatInfo.bottomStyle = 0;
            formatInfo.bottomColor = null;
            formatInfo.bottomWidth = 0.5F;
            formatInfo.leftStyle = 0;
            formatInfo.leftColor = null;
            formatInfo.leftWidth = 0.5F;
            formatInfo.rightStyle = 0;
            formatInfo.rightColor = null;
            formatInfo.rightWidth = 0.5F;
            formatInfo.innerHorizontalStyle = -1;
            formatInfo.innerVerticalStyle = -1;
            formatInfo.diagonalDownStyle = 0;
            formatInfo.diagonalDownColor = null;
            formatInfo.diagonalDownWidth = 0.5F;
            formatInfo.diagonalUpStyle = 0;
            formatInfo.diagonalUpColor = null;
            formatInfo.diagonalUpWidth = 0.5F;
        }

        return formatInfo;
    }

    /**
     * Converts a text clip into one cell content and writes it into every cell of every target
     * range. Clip text blocks become table rows and their runs become cells.
     */
    private static Change pasteTable(SheetModel sheetModel, Vector vector, ClipItem item) {
        if (item == null) {
            return null;
        } else {
            int[][][] roots = item.getRoots();
            if (roots == null) {
                return null;
            } else {
                Vector v = new Vector();
                int blockCount = 0;
                int lastBlockPos = 0;
                int rows = roots.length;
                int[] rootEntry = (int[])null;
                // Set to the first block's offset, so block ranges are stored relative to it. For
                // example, blocks at 120 and 135 give ranges [0,1) and [15,16).
                long lineNum = 0L;
                int tableRows = 0;
                int tableColumns = 0;
                int xMax = 1;
                app.editor.model.text.DocumentModel docModel = PrintSettings.getInstance().getEditor(sheetModel, 7).getDocument();
                LineBreakMark lineBreakMark = null;

                for(int row = 0; row < rows; ++row) {
                    int[][] fullRow = roots[row];
                    if (fullRow != null) {
                        boolean isToDoor = false;

                        for(int k = 0; k < fullRow.length; ++k) {
                            rootEntry = fullRow[k];
                            // A text block starts a new table row
                            if (rootEntry[1] == 4259840) {
                                // When the previous block ended on a special or linked run, that
                                // block's entry is dropped and the row and block counts are undone
                                // before this block starts.
                                if (isToDoor) {
                                    isToDoor = false;
                                    v.remove(lastBlockPos);
                                    --tableRows;
                                    --blockCount;
                                }

                                ++tableRows;
                                tableColumns = tableColumns < xMax ? xMax : tableColumns;
                                xMax = 1;
                                TextBlock textBlock = (TextBlock)item.getRootObject(rootEntry[2], rootEntry[0], rootEntry[3], rootEntry[4]);
                                if (blockCount != 0) {
                                    long start = textBlock.getOffset(docModel) - lineNum;
                                    lastBlockPos = v.size();
                                    v.add(TextStyle.createRange(docModel, null, start, start + 1L));
                                } else {
                                    lineNum = textBlock.getOffset(docModel);
                                    long start = textBlock.getOffset(docModel) - lineNum;
                                    lastBlockPos = v.size();
                                    v.add(TextStyle.createRange(docModel, null, start, start + 1L));
                                }

                                ++blockCount;
                            } else if (rootEntry[1] == 4325376) {
                                // A text run fills the next cell of the current row
                                TextRun textRun = (TextRun)item.getRootObject(rootEntry[2], rootEntry[0], rootEntry[3], rootEntry[4]);
                                LineBreakMark lineBreakMark1 = SheetClipUtils.findMark(textRun, item.getDataBinder().getModel(rootEntry[2]).getCellData(), sheetModel);
                                // A mark found while another is held clears it, so an even number
                                // of marks leaves none.
                                if (lineBreakMark != null && lineBreakMark1 != null) {
                                    lineBreakMark = null;
                                } else if (lineBreakMark1 != null) {
                                    lineBreakMark = lineBreakMark1;
                                }

                                char first = textRun.getText().charAt(0);
                                // Runs starting with character 8, 7 or 1 are replaced by a newline
                                // run, but they still count as a cell.
                                if (first != 8 && first != 7 && first != 1) {
                                    isToDoor = SheetClipUtils.isRevisionInParagraph(textRun) || SheetClipUtils.isTrackedShape(textRun, item.getDataBinder().getAttrLibrary(), (AssistantInterface)((AssistantInterface)item.getAssistant()).query(34, (short)0));
                                    if (!isToDoor) {
                                        TextRun textCharacters = (TextRun)textRun.copyTo(item.getDataBinder().getModel(rootEntry[2]).getCellStore(), -1, sheetModel, -1, 0, SheetClipUtils.attrCodes);
                                        ++xMax;
                                        v.add(textCharacters);
                                    }
                                } else {
                                    isToDoor = false;
                                    short[] dt = new short[0];
                                    char[] newline = new char[]{'\n'};
                                    ++xMax;
                                    TextRun newRun = new TextRun(sheetModel.getBook().getStyleTable().register(dt, 268435470), newline, null, docModel);
                                    v.add(newRun);
                                }
                            }
                        }
                    }

                    tableColumns = tableColumns < xMax ? xMax : tableColumns;
                }

                // A newline run is appended after a trailing run, and the column count grows with
                // it.
                if (v != null && v.size() > 0 && !(v.lastElement() instanceof TextBlock)) {
                    short[] emptyAttrs = new short[0];
                    char[] s = new char[]{'\n'};
                    v.add(new TextRun(sheetModel.getBook().getStyleTable().register(emptyAttrs, 268435470), s, null, docModel));
                    ++tableColumns;
                }

                FormulaCell content;
                if (blockCount != 0) {
                    NodeRef[][] tableRef = new NodeRef[tableRows][tableColumns];
                    int count = v.size();
                    // From here on tableRows is the index of the current row, so it ends as the
                    // row count minus one.
                    tableRows = -1;
                    int column = 0;

                    for(int id = 0; id < count; ++id) {
                        NodeRef nodeRef = (NodeRef)v.get(id);
                        if (nodeRef instanceof TextBlock) {
                            column = 0;
                            ++tableRows;
                            tableRef[tableRows][column] = nodeRef;
                        } else if (nodeRef instanceof TextRun) {
                            ++column;
                            tableRef[tableRows][column] = nodeRef;
                        }
                    }

                    // When the last row holds no run, the array is cut to the rows before it.
                    if (tableRef[tableRows][1] == null) {
                        NodeRef[][] table = new NodeRef[tableRows][column];
                        System.arraycopy(tableRef, 0, table, 0, tableRows);
                        tableRef = table;
                    }

                    content = TextStyle.createTable(7, docModel, docModel.getRoot(), tableRef);
                    RangeLinker.link(docModel, content, content.getOffset(docModel));
                } else {
                    TextRun[] runs = (TextRun[])v.toArray(new TextRun[0]);
                    content = TextOps.createContent(sheetModel, runs);
                    RangeLinker.link(docModel, content, content.getOffset(docModel));
                }

                ChangeList changeList = new ChangeList();
                NodeRef nodeRef0 = SheetClipUtils.getFirstNode(content);
                StyleTable styleTable = sheetModel.getBook().getStyleTable();
                // All cells share the formatting attributes of the content's first node.
                int fw1 = styleTable.register(styleTable.getEntry(268435470, nodeRef0.getAttributes()), 268435470);
                int size = vector.size();

                int fw0;
                for(int i = 0; i < size; ++i) {
                    CellRange range = (CellRange)vector.get(i);
                    int endRow = range.getEndRow();
                    int endCol = range.getEndColumn();

                    for(int row = range.getStartRow(); row <= endRow; ++row) {
                        for(int col = range.getStartColumn(); col <= endCol; ++col) {
                            changeList.add(new RangeCommand(sheetModel, row, col, row, col, 1));
                            // The existing cell style keeps its non-attribute settings. The
                            // attributes are cleared on a clone before the combine.
                            CellStyle cellStyle = sheetModel.getCellStyle(row, col);
                            if (cellStyle != null) {
                                cellStyle = (CellStyle)cellStyle.clone();
                                cellStyle.clearAttributes();
                            }

                            int styleIndex = sheetModel.getBookData().getCellStyles().indexOf(cellStyle);
                            fw0 = ((StyleStore)sheetModel.getBookData().getCellStyles()).combine(styleIndex, fw1);
                            CellStyle combinedStyle = sheetModel.getBookData().getCellStyles().getStyle(fw0);
                            changeList.add(sheetModel.setCellStyle(row, col, combinedStyle, 1029));
                            changeList.add(sheetModel.setCellContent(row, col, 1, 1, content, 5));
                            // This is true only when the content has more than one table row.
                            if (tableRows > 0) {
                                CellStyle emptyStyle = new CellStyle(sheetModel);
                                changeList.add(CellStyler.applyStyleToRange(sheetModel.getBookData(), sheetModel, row, col, row, col, emptyStyle, 1029));
                            }

                            if (lineBreakMark != null) {
                                sheetModel.setCellMark(row, col, lineBreakMark, 1);
                                changeList.add(CellFormatActions.applyMarkFormat(sheetModel, row, col, row, col, true, 5));
                            }
                        }
                    }

                    changeList.add(sheetModel.fitRowHeights(range.getStartRow(), range.getEndRow(), 5));
                    sheetModel.markRangeChanged(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), 16777216L);
                }

                changeList.end();
                return changeList;
            }
        }
    }

    /**
     * Pastes into each listed non-object sheet, last id first. Auto-shape copies are refused when
     * more than one sheet is listed.
     */
    protected static Change pasteAllSheets(Workbook workbook, int[] sheetIdList, Vector rangeList, ClipItem item, SheetView inputController) {
        int selectionState = workbook.getSelectionState();
        int currentId = workbook.getActiveSheetId();
        int count = sheetIdList.length;
        if (count > 1 && item.isCopyAutoShape()) {
            MessageBox.show(messageKey);
            return null;
        } else {
            ChangeList changeList = new ChangeList();

            for(int i = count - 1; i >= 0; --i) {
                SheetModel sheetModel = workbook.getSheet(sheetIdList[i]);
                if (!sheetModel.isObjectSheet()) {
                    changeList.add(pasteSingleItem(sheetModel, rangeList, item, inputController));
                }
            }

            // The selection state and active sheet are restored after the per-sheet pastes.
            workbook.setSelectionState(selectionState);
            workbook.setActiveSheetId(currentId);
            changeList.end();
            return changeList;
        }
    }

	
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
		Vector newRuns = new Vector();
		Vector oldRuns = new Vector();
		HashMap breakMarks = new HashMap();
		Vector markPositions = new Vector();
		app.common.link.Hyperlink linkmark = null;
		boolean def = false;
		boolean textSeen = false;
		boolean canvasSelected = sheetView != null && sheetView.getCanvas().isSelected();
		float xOffset = 0.0F;
		float yOffset = 0.0F;
		AssistantInterface fp2[] = item.getTextObjectNodes();
		int textIndex = 0;
		ArrayList v = (ArrayList) ((AssistantInterface) item.getAssistant()).getEntry(50);
		int w = v != null ? v.size() : 0;
		int charIndex = 0;
		boolean isSystemAutoShape = item.isCopyAutoShape();
		float copyRangeMeasure[] = SheetClipUtils.getObjectsOrigin(item);
		boolean selectionCleared = false;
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
						if (textSeen) {
							rebuildLineBreaks(sheetModel, oldRuns, newRuns, markPositions, breakMarks);
							oldRuns.clear();
							breakMarks.clear();
							linkmark = null;
							RootObject rootObject = (RootObject) item.getRootObject(node[2], node[0], node[3], node[4]);
							Object chartObjectElement = SheetClipUtils.findTemplateCell(item.getDataBinder(), item.getDataBinder().getSheetAt(node[2]).getCellStore(), rootObject);
							Object tableObjectElement = SheetClipUtils.findEditItem(item.getDataBinder(), item.getDataBinder().getSheetAt(node[2]).getCellStore(), rootObject);
							if (chartObjectElement != null){
								Element2 element2 = (Element2) chartObjectElement;
								newRuns.add(chartObjectElement);
								charIndex += ClipHelper.countNodes(item, element2);
								markPositions.add(linkmark);
							} else if (tableObjectElement != null && tableObjectElement instanceof TableObject) {
								changeList.add(renderBinderItemToImage(sheetModel, (TableObject) tableObjectElement, sheetView, item));
								def = isSystemAutoShape;
							} else if (fp3 != null && fp3 instanceof TextRun) {
								oldRuns.add((TextRun) ((TextRun) fp3).copyTo(item.getDataBinder().getSheetAt(node[2]).getCellStore(), -1, sheetModel, -1, 0, SheetClipUtils.attrCodes));
							}
						} else {
							oldRuns.clear();
							breakMarks.clear();
							linkmark = null;
							RootObject rootObject = (RootObject) item.getRootObject(node[2], node[0], node[3], node[4]);
							Object chartObjectElement = SheetClipUtils.findTemplateCell(item.getDataBinder(), item.getDataBinder().getSheetAt(node[2]).getCellStore(), rootObject);
							Object tableObjectElement = SheetClipUtils.findEditItem(item.getDataBinder(), item.getDataBinder().getSheetAt(node[2]).getCellStore(), rootObject);
							if (chartObjectElement != null){
								Element2 element2 = (Element2) chartObjectElement;
								newRuns.add(chartObjectElement);
								charIndex += ClipHelper.countNodes(item, element2);
								markPositions.add(linkmark);
							} else if (tableObjectElement != null && tableObjectElement instanceof TableObject) {
								changeList.add(renderBinderItemToImage(sheetModel, (TableObject) tableObjectElement, sheetView, item));
								def = isSystemAutoShape;
							} else if (fp3 != null && fp3 instanceof TextRun) {
								oldRuns.add((TextRun) ((TextRun) fp3).copyTo(item.getDataBinder().getSheetAt(node[2]).getCellStore(), -1, sheetModel, -1, 0, SheetClipUtils.attrCodes));
							}
							textSeen = true;
						}
					} else if (node[1] == 4325376) {
						TextRun fb = (TextRun) item.getRootObject(node[2], node[0], node[3], node[4]);
						if (fb.getText().charAt(0) != '\u0007') {
							linkmark = SheetClipUtils.cloneHyperlink(fb, item.getDataBinder().getSheetAt(node[2]).getCellStore(), sheetModel);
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
									&& !SheetClipUtils.isRevisionInParagraph(fb) && !SheetClipUtils.isTrackedShape(fb, item.getDataBinder().getAttributeTable(), (AssistantInterface) ((AssistantInterface) item.getAssistant()).getValue(34, (short) 0))) {
								TextRun fp = (TextRun) fb.copyTo(item.getDataBinder().getSheetAt(node[2]).getCellStore(), -1, sheetModel, -1, 0, SheetClipUtils.attrCodes);
								oldRuns.add(fp);
								breakMarks.put(fp, linkmark);
							} else if (fb.getText().charAt(0) == '\u0002') {
								app.editor.model.text.DocumentModel document = PrintSettings.getTextService().getEditor(sheetModel, 7).getDocumentModel();
								char sentence[] = new char[] { ' ' };
								TextRun fp = new TextRun(sheetModel.getBinder().getAttributeTable().register(new short[0], 268435470), sentence, null, document);
								oldRuns.add(fp);
								breakMarks.put(fp, linkmark);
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
									objectWithIndex = cloneChartObjects(sheetView, sheetModel.getCellData(), item.getDataBinder().getObjectBinder(node[2]), item.getBinderFileName(), (ChartShape) ai2[objectCount]);
									col = sheetModel.getCellData().addObject(49, objectWithIndex);
								} else {
									col = DoorsCodecUtil.copyObject(item.getDataBinder().getObjectBinder(node[2]), node[3], node[4], sheetModel.getCellData(), 49, -1, 536870912);
									objectWithIndex = (ISolidObject) sheetModel.getCellData().getObject(49, col);
								}
							} else {
								objectWithIndex = copyChartObject(sheetView, sheetModel.getCellData(), item.getBinderFileName(), ai2[objectCount]);
								col = sheetModel.getCellData().addObject(49, objectWithIndex);
							}
							objectWithIndex.setColumnNumber(col);
							objectWithIndex.setIsDefaultName(true);
							objectWithIndex.setLayoutType((byte) 5);
							// force to create a default name
							short nameData[] = DoorsCodecUtil.makeDefaultName(((SolidObjectBase) objectWithIndex).getNameData(), 16311);
							((SolidObjectBase) objectWithIndex).setNameData(nameData);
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
											SheetClipUtils.createCopyTarget((TextContainer) dataByPointer, aid, so[so_i], true, sheetView);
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
										newRuns.add(((MediaItem) dataByPointer).clone());
										LineBreakMark link2 = objectWithIndex.getHyperLinkByPointer();
										if (link2 != null)
											link2 = (LineBreakMark) link2.clone(item.getDataBinder().getObjectBinder(node[2]), 30, sheetModel.getObjectManager(), 30, 0);
										markPositions.add(link2);
										linkmark = null;
										DoorsCodecUtil.removeObject(sheetModel.getObjectManager(), 49, col, sheetModel.getVersion());
										objectWithIndex.dispose();
										dataByPointer = null;
									} else {
										if (dataByPointer instanceof ChartValue) {
											if (SheetClipUtils.isOldFormat(sheetModel.getBinder().getMainControl()) && (objectWithIndex.getObjectType() != 14)) {
												newRuns.add(dataByPointer);
												LineBreakMark link2 = objectWithIndex.getHyperLinkByPointer();
												if (link2 != null)
													link2 = (LineBreakMark) link2.clone(item.getDataBinder().getObjectBinder(node[2]), 30, sheetModel.getObjectManager(), 30, 0);
												markPositions.add(link2);
												linkmark = null;
												continue;
											}
											objectWithIndex.setCellPosition(1);
										}

										pasted[objectCount++] = objectWithIndex;
										if (sheetModel.getVersion() >= 465537)
											objectWithIndex.setHyperLinkByPointer(null);
										if (canvasSelected) {
											if (!selectionCleared) {
												ISolidObject selectedObjectList[] = sheetView.getMediator().getSelectedObjects();
												for (int sp_i = selectedObjectList.length - 1; sp_i >= 0; sp_i--) {
													selectedObjectList[sp_i].setSelected(sheetView.getCanvas(), false);
													if (selectedObjectList[sp_i].getObjectType() == 3 && (selectedObjectList[sp_i].getDataByPointer() instanceof ChartHolder)) {
														((ChartHolder) selectedObjectList[sp_i].getDataByPointer()).getChart().setSelectionIndex(-1);
													}
												}
												selectionCleared = true;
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
											changeList.add(SheetClipUtils.createCopyTarget((TextContainer) dataByPointer, aid, objectWithIndex, true, sheetView));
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
													changeList.add(SheetClipUtils.createCopyTarget((TextContainer) childData, aid, so[so_i], true, sheetView));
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

				rebuildLineBreaks(sheetModel, oldRuns, newRuns, markPositions, breakMarks);
				markPositions.add(linkmark);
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
			oldRuns.clear();
			breakMarks.clear();
			linkmark = null;
		}
		int subLen = newRuns.size();
		if (noDelSpace && subLen == 0) {
			TimeProcess.markDirty();
			MessageBox.showMessage("w11393");
			return null;
		}
		for (int ti = 0; ti < subLen; ti++) {
			if ((newRuns.get(ti) instanceof ClipSource) && ti + 1 < subLen) {
				Object tmpObj = newRuns.get(ti + 1);
				if (tmpObj instanceof TextRun && !SheetClipUtils.hasVisibleText(((TextRun) tmpObj).getText())) {
					newRuns.remove(tmpObj);
					subLen--;
				}
			}
		}

		int range[] = SheetClipUtils.computeBlockSize(sheetModel, item, row, column, newRuns);
		String errMsg = SheetClipUtils.checkCopySource(sheetModel, row, column, range[0], range[1]);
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
		changeList.add(emo.sheet.layout.RangeOps.unmergeRange(sheetModel, row, column, range[0], range[1], false));
		subLen = newRuns.size();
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
				Object etmp = newRuns.get(ti);
				LineBreakMark link = (LineBreakMark) markPositions.get(ti);

				if (etmp instanceof TextRun) {
					String text = ((TextRun) etmp).getText();
					if (text.length() == 1 && (text.charAt(0) == '\b' || text.charAt(0) == '\n' || text.charAt(0) == '\u0006')) {
						continue;
					}
					emo.doors.AttributeTable choker = sheetModel.getBinder().getAttributeTable();
					short att[] = choker.getAttributes(268435470, ((TextRun) etmp).getFormatIndex());
					int fmt = choker.register(att, 268435470);

					int ss = sheetModel.getStyleIndex(row, column);
					int mergedIndex = ((StyleCache) book.getStyleCache()).merge(ss, fmt);

					CellStyle cs = book.getStyleCache().get(mergedIndex);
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
						app.editor.model.text.DocumentModel doc = PrintSettings.getTextService().getEditor(sheetModel, 7).getDocumentModel();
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
					FormatInfo cfTmp = getCellFormat(sm);
					int styleIndex = sm.getDefaultStyleIndex();
					if (styleIndex != -1) {
						styleIndex = emo.doors.AttributeTable.convertIndex(item.getDataBinder().getAttributeTable(), sheetModel.getBinder().getAttributeTable(), 268435484, styleIndex, 0);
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
								cellIndex = emo.doors.AttributeTable.convertIndex(item.getDataBinder().getAttributeTable(), sheetModel.getBinder().getAttributeTable(), 268435484, cellIndex, 0);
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
							CellStyle tableStyle = SheetClipUtils.mergeStyle(cellStyle, cfTmp, isHeadCol, isTailCol, isHeadRow, isTailRow);
							cs.setFormat(tableStyle);
							if (tableStyle != null && tableStyle.mergeCells) {
								int span[] = SheetClipUtils.getMergeSpan(tmpV, si, sj);
								if (span[0] != 1 || span[1] != 1) {
									cs.setCount(span[0]);
									cs.setWidth(span[1]);
								}

							}
							if (eTo instanceof FormulaProvider)
								SheetClipUtils.fillCellState(sheetModel, item, sm, (FormulaProvider) eTo, cs);
						}

					}

					SheetClipUtils.restoreFillPatterns(cellStates, sheetModel.getBinder().getAttributeTable());

					int cellXY[] = SheetClipUtils.computeGridSize(cellStates);
					ConversionCommand convCommand = new ConversionCommand(sheetModel, row, column, row + cellXY[0], column + cellXY[1], 1);
					changeList.add(convCommand);
					int newPosXY[] = SheetClipUtils.applyGridLayout(sheetModel, row, column, cellStates, changeList);
					row = newPosXY[0];
					yy = Math.max(yy, newPosXY[1]);
				} else if (etmp instanceof MediaItem) {
					Change ch = sheetModel.setCellContent(row, column, 1, 1, etmp, 5);
					changeList.add(ch);
					row++;
				} else if (etmp instanceof ChartValue) {
					PictureInserter.applyPictureCellFormat(sheetModel, row, column, sheetModel.getBinder().getMainControl().getSettings().getFileFormat() == 1);
					Change ch3 = sheetModel.setCellContent(row, column, 1, 1, etmp, 5);
					changeList.add(ch3);
					row++;
				} else if (link != null) {
					Change ch3 = sheetModel.setCellContent(row, column, 1, 1, ((FormulaProvider) etmp).getText(), 5);
					changeList.add(ch3);
					row++;
				} else {
					TextElement textElement = SheetClipUtils.getFirstObjectOfFormula((FormulaProvider) etmp);
					emo.doors.AttributeTable choker = sheetModel.getBinder().getAttributeTable();
					short att[] = choker.getAttributes(268435470, textElement.getFormatIndex());
					int fmt = choker.register(att, 268435470);

					int ss = sheetModel.getStyleIndex(row, column);
					int mergedIndex = ((StyleCache) book.getStyleCache()).merge(ss, fmt);
					CellStyle cs = book.getStyleCache().get(mergedIndex);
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
							app.editor.model.text.DocumentModel doc = PrintSettings.getTextService().getEditor(sheetModel, 7).getDocumentModel();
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

	private static String messageId = "w10087";


    // Regroups the runs into one run per line, ending a line at each line break character.
    private static void rebuildLineBreaks(SheetModel model, Vector oldRuns, Vector newRuns,
            Vector markPositions, HashMap breakMarks) {
        if (oldRuns == null || oldRuns.size() <= 0) return;
        LineBreakMark currentMark = null;
        Vector pending = new Vector();
        for (TextRun run : (Vector<TextRun>) oldRuns) {
            Vector parts = splitSoftBreaks(model, run);
            if (parts == null) continue;
            LineBreakMark mark = (LineBreakMark) breakMarks.get(run);
            if (run.length() == 1) {
                char ch = run.charAt(0);
                if (ch == '\u000b' || ch == '\n' || ch == '\r') {
                    mark = null;
                }
            }
            if (mark != null) {
                currentMark = currentMark == null ? mark : null;
            }
            TextRun first = (TextRun) parts.firstElement();
            String text = first.getText();
            int n = text.length();
            if (n > 0) {
                char last = text.charAt(n - 1);
                if (last == '\u000b' || last == '\n' || last == '\r') {
                    first.delete(n - 1, 1);
                    if (pending.size() > 0) {
                        pending.add(first);
                        newRuns.add(TextOps.merge(model, (TextRun[]) pending.toArray(new TextRun[0])));
                    } else {
                        newRuns.add(first);
                    }
                    markPositions.add(currentMark);
                    pending.clear();
                    currentMark = null;
                } else {
                    pending.add(first);
                }
            }
            parts.removeElementAt(0);
            int partCount = parts.size();
            if (partCount == 0) continue;
            TextRun trailing = (TextRun) parts.lastElement();
            parts.removeElement(trailing);
            partCount--;
            for (int i = 0; i < partCount; i++) {
                TextRun part = (TextRun) parts.get(i);
                if (part.length() > 0) {
                    part.delete(part.length() - 1, 1);
                }
                newRuns.add(part);
                markPositions.add(mark);
            }
            if (trailing.length() > 0) {
                char tail = trailing.charAt(trailing.length() - 1);
                if (tail == '\u000b' || tail == '\n' || tail == '\r') {
                    trailing.delete(trailing.length() - 1, 1);
                    newRuns.add(trailing);
                    markPositions.add(mark);
                    continue;
                }
            }
            pending.add(trailing);
        }
        if (pending.size() > 0) {
            String lastStr = ((TextRun) pending.lastElement()).getText();
            if (lastStr.length() > 0) {
                char tail = lastStr.charAt(lastStr.length() - 1);
                if (tail != '\n' && tail != '\r') {
                    pending.add(TextOps.createRun(model, ""));
                }
            }
            if (pending.size() > 1) {
                newRuns.add(TextOps.merge(model, (TextRun[]) pending.toArray(new TextRun[0])));
            } else {
                newRuns.add(pending.elementAt(0));
            }
            markPositions.add(currentMark);
        }
    }

    // Splits the run after each vertical tab (char 11); each piece keeps its vertical tab.
    private static Vector splitSoftBreaks(SheetModel model, TextRun run) {
        if (run == null) return null;
        String str = run.getText();
        if (str == null) return null;
        Vector result = new Vector();
        if (str.indexOf(11) >= 0) {
            int idx = 0;
            int pos = 0;
            int total = str.length();
            while (idx >= 0 && pos < total) {
                idx = str.indexOf(11, pos);
                String segment;
                if (idx >= 0) {
                    segment = str.substring(pos, idx + 1);
                    pos = idx + 1;
                } else {
                    segment = str.substring(pos);
                }
                TextRun splitRun = (TextRun) run.copy(model, -1, model, -1, 0, SheetClipUtils.attrCodes);
                splitRun.setChars(segment.toCharArray());
                result.add(splitRun);
            }
            return result;
        }
        result.add(run);
        return result;
    }

    public static Object parseCellInput(String text, SheetModel model, int row, int col) {
        if (text == null || text.length() == 0) return null;
        if (model.getCell(row, col) != null && model.getCell(row, col).cellType == 9) {
            return text;
        }
        Object result = FormulaEvaluator.evaluateWithPosition(text, model, row, col);
        return result == null ? text : result;
    }

    public static Change pasteClipboard(String clip, ClipItem item, Workbook workbook,
            SheetModel sheet, int[] targetIndexes, Vector selections, boolean option, SheetView sheetView) {
        workbook.getView().finishEditing();
        if (sheet.getBinder().getMainControl().getStateFlags().hasState(16384) && sheetView != null) {
            return SheetClipUtils.pasteObject(sheet, sheetView.getSelectedObject(), item);
        }
        if (selections == null || selections.size() > 1) {
            showError("w10011");
            return null;
        } else {
            int startRow = ((CellRange) selections.get(0)).getStartRow();
            int startCol = ((CellRange) selections.get(0)).getStartColumn();
            ChangeList changes = new ChangeList();
            boolean trackChanges = (workbook.getSettings().isEnabled()
                    ? cellEditFlag
                    : DoorLayoutUtil.isTrackingChanges(workbook))
                    && !(EmbedSSUtil.level > 0);

            // Empty clipboard: clear existing content from target cells
            if (clip == null || clip.length() == 0) {
                for (int pi = 0; pi < targetIndexes.length; pi++) {
                    if (trackChanges) {
                        SheetModel preModel = workbook.getSheet(targetIndexes[pi]);
                        int preRow = startRow, preCol = startCol;
                        CellAttributes preAttrs = ClassLoaderUtil.createInstance(
                                "b.a2.j.m.q", "修订单元格",
                                preModel.getIndex(), preModel.getCellObject(preRow, preCol),
                                null, preRow, preCol, workbook);
                        preModel.setCellProperty(preRow, preCol, 16249,
                                RevisionTracker.recordCellEditCounted(workbook, preAttrs));
                        changes.addChange(new VerticalSliceAction(workbook,
                                RevisionTracker.editCount));
                        RevisionTracker.editCount = 0;
                        RevisionTracker.limitWarned = false;
                    }
                    changes.addChange(workbook.getSheet(targetIndexes[pi])
                            .clearCells(startRow, startCol, 1, 1, null, 5));
                    LinkUtil.refreshLinksInRange(startRow, startCol, 1, 1,
                            workbook.getSheet(targetIndexes[pi]));
                    RecalcEngine.recalcRange(workbook,
                            workbook.getSheet(targetIndexes[pi]),
                            startRow, startCol, startRow, startCol);
                }
                changes.finish();
                return changes;
            }

            // Non-empty clipboard: perform paste
            int[] extendedRange = (int[]) null;
            for (int i = targetIndexes.length; --i >= 0; ) {
                if (!workbook.getSheet(targetIndexes[i]).isProtected()) {
                    PasteCommand cmd = new PasteCommand(workbook.getDocument(), targetIndexes[i],
                            startRow, startCol, clip, "正在粘贴");
                    changes.addChange(cmd.execute(workbook.getView().getContext(), option));
                    extendedRange = PasteCommand.getLastRange();
                }
            }

            if (extendedRange == null) return null;

            // Update accumulated dimensions
            accumulatedWidth += extendedRange[0] - startRow + 1;
            accumulatedHeight = accumulatedHeight < extendedRange[1] - startCol + 1
                    ? extendedRange[1] - startCol + 1 : accumulatedHeight;
            if (sheetView != null) {
                Vector selVec = new Vector();
                selVec.add(new CellRange(startRow, startCol,
                        Math.min(extendedRange[0], 1048575),
                        Math.min(extendedRange[1], 16383)));
                sheetView.setSelectedRanges(selVec);
            }
            sheet.addFlags(16777216L);
            changes.finish();
            return changes;
        }
    }


    /**
     * 将剪贴项中的图形对象和图表粘贴到当前视图。
     * 未选定目标区域时按累计偏移放置对象，否则按目标区域放置。
     *
     * @return 若成功，则返回本次粘贴所作的操作；否则，返回空。
     */
    private static Change pasteObjects(final Workbook book, final SheetModel model, final int[] selection,
            final Vector ranges, final ClipItem item, final SheetView view) {
        final Assistant assistant = (Assistant) item.getAssistant();
        // Needs an unlocked, writable book and exactly one selection. Otherwise it falls through
        // to the generic error at the end and returns null.
        if (!SheetGuard.isLocked(book) && !book.isReadOnly() && selection.length == 1) {
            // A protected sheet refuses the paste unless bit 0x2000 is set in its protect flags.
            // It returns before any change is made.
            if (model.isProtected() && (model.getProtectFlags() & 0x2000) == 0) {
                MessageBox.showMessage("w11393");
                return null;
            }
            final int[][][] roots = item.getRoots();
            final int rootCount = roots.length;
            // Runs over every entry before anything is copied, so a chart aimed at a chart sheet
            // aborts with nothing to undo.
            for (int r = 0; r < rootCount; r++) {
                final int[][] group = roots[r];
                for (int[] entry : group) {
                    if (entry[1] == 65536 && model.isChartSheet()) {
                        showError(messageKey);
                        return null;
                    }
                }
            }
            final ChangeList changes = new ChangeList();
            boolean pasted = false;
            final TextObjectNode[] textObjectNodes = item.getTextObjectNodes();
            int nodeIndex = 0;
            // Offset mode applies when the canvas has selected objects, or when there is no range
            // or the range list is empty. Only an unselected canvas with at least one range places
            // objects by cell range. That is why the else branch can read ranges.get(0) without a
            // check.
            final boolean offsetMode = !(!view.getCanvas().isSelected() && ranges != null && ranges.size() != 0);
            // The old selection must be read before deSelectAll, because SelectionUndo later
            // restores it.
            final ISolidObject[] selectedObjects = view.getMediator().getSelectedObjects();
            view.getMediator().deSelectAll(false);
            if (offsetMode) {
                for (int r = 0; r < rootCount; r++) {
                    final int[][] group = roots[r];
                    final int count = group.length;
                    final ISolidObject[] sources = new ISolidObject[count];
                    final ISolidObject[] targets = new ISolidObject[count];
                    model.getObjectLayer().setPendingCount(count);
                    for (int i = 0; i < count; i++) {
                        final int[] entry = group[i];
                        // entry[1] 为对象类型：1769472 为图形对象，65536 为图表
                        if (entry[1] == 1769472) {
                            // pasteOffset is static and never reset here, so it keeps growing
                            // across pastes. It goes up for each graphic object met while nothing
                            // in this call has been pasted yet. For example, on the third such
                            // paste it is 3 and objects shift by 30 on each axis.
                            if (!pasted) {
                                pasteOffset++;
                            }
                            final CellData binder = item.getDataBinder().getBinder(entry[2]);
                            sources[i] = (ISolidObject) binder.getObject(entry[3], entry[4]);
                            int columnNumber;
                            // && binds tighter than ||, so the plain copy path runs unless the
                            // item comes from the system and the source type is 3, 14 or 9. Only
                            // that case goes through copyChartObject.
                            if (sources[i].getObjectType() != 3 && sources[i].getObjectType() != 14
                                    && sources[i].getObjectType() != 9 || !item.isFromSystem()) {
                                if (sources[i] instanceof BasicShape && item.isFromSystem()) {
                                    targets[i] = cloneChartObjects(view, model.getDataBinder(), binder,
                                            item.getBinderFileName(), (BasicShape) sources[i]);
                                    columnNumber = model.getDataBinder().addObject(49, targets[i]);
                                } else {
                                    columnNumber = CodecUtil.copyObject(binder, entry[3], entry[4],
                                            model.getDataBinder(), entry[3], -1, 536870912);
                                    targets[i] = (ISolidObject) model.getDataBinder().getObject(entry[3], columnNumber);
                                }
                            } else {
                                targets[i] = copyChartObject(view, model.getDataBinder(), item.getBinderFileName(),
                                        sources[i]);
                                columnNumber = model.getDataBinder().addObject(49, targets[i]);
                            }
                            // A null target leaves its slot empty. The source slot is still
                            // filled, so later link and print copying sees a null target at that
                            // index.
                            if (targets[i] != null) {
                                targets[i].setColumnNumber(columnNumber);
                                // Newer file formats drop the copied hyperlink.
                                if (model.getFileFormat() >= 465537) {
                                    targets[i].setHyperLinkByPointer(null);
                                }
                                // Image flattening applies to newer formats and to chart sheets.
                                if (model.getFileFormat() >= 465537 || model.isChartSheet()) {
                                    boolean hasImage = false;
                                    if (targets[i].getObjectType() == 8) {
                                        hasImage = true;
                                    } else if (targets[i] instanceof GroupShape) {
                                        final ISolidObject[] children = ((GroupShape) targets[i]).getObjects();
                                        for (int k = 0; k < children.length; k++) {
                                            if (children[k].getObjectType() == 8) {
                                                hasImage = true;
                                                break;
                                            }
                                        }
                                    }
                                    // The whole object is replaced by one flattened image. Its
                                    // data and shape entries are removed from this sheet's binder,
                                    // and only the image paste is recorded. The continue skips
                                    // selection, placement and linking, so this entry does not set
                                    // pasted.
                                    if (hasImage) {
                                        // 含图片的对象改为整体作为图片粘贴
                                        final Image image = ImageUtil.toImage(new ISolidObject[]{targets[i]}, true);
                                        model.getDataBinder().removeObject(48, targets[i].getDataPointer());
                                        model.getDataBinder().removeObject(26, targets[i].getShapePointer());
                                        changes.add(pasteAtOrigin(ImageStore.store(image), model, view, false));
                                        continue;
                                    }
                                }
                                // Media children of a group are bound first with the flag set to
                                // true, before pasteContainerAsImage runs. Nodes taken here are
                                // used up, and the binding further down takes the following ones.
                                if (isGroupWithContent(targets[i])) {
                                    final ISolidObject[] children = ((GroupShape) targets[i]).getObjects();
                                    for (int k = 0; k < children.length; k++) {
                                        final SolidContentInterface dataByPointer = children[k].getDataByPointer();
                                        if (dataByPointer != null && dataByPointer instanceof MediaObjectData) {
                                            if (children[k].getObjectType() == 28) {
                                                children[k].setObjectType(7);
                                            }
                                            TextObjectNode node = null;
                                            // nodeIndex is shared by every object and child in
                                            // this paste, so text nodes are handed out in the
                                            // order objects are met. A null slot does not advance
                                            // the index, so every later object also gets no node.
                                            if (textObjectNodes != null && nodeIndex < textObjectNodes.length
                                                    && textObjectNodes[nodeIndex] != null) {
                                                node = textObjectNodes[nodeIndex++];
                                            }
                                            ClipPasteHelper.bindTextNode((MediaObjectData) dataByPointer, node,
                                                    children[k], true, view);
                                        }
                                    }
                                }
                                // A non-null change means the container went in as an image. It is
                                // then not selected, moved or marked as pasted.
                                final Change change = pasteContainerAsImage(sources[i], targets[i], model, view);
                                if (change != null) {
                                    changes.add(change);
                                } else {
                                    targets[i].setSelected(view.getCanvas(), true);
                                    targets[i].clearOrganizeInfo();
                                    if (targets[i].getObjectType() == 3
                                            && targets[i].getDataByPointer() instanceof ChartHolder) {
                                        final ChartHolder dataByPointer = (ChartHolder) targets[i].getDataByPointer();
                                        // When a group holds one object, part 0 of the pasted
                                        // chart is selected.
                                        if (count == 1) {
                                            dataByPointer.getChartControl().setSelectedPart(0);
                                        }
                                        if (item.isFromSystem()) {
                                            WizardHelper.registerChart(model, model, dataByPointer.getChartId());
                                        }
                                    }
                                    // Operation 15 moves the new object by pasteOffset * 10 in
                                    // both directions. For example, with pasteOffset 2 it moves by
                                    // 20 and 20.
                                    changes.add((Change) model.getObjectManager().call(15,
                                            new float[]{columnNumber, pasteOffset * 10, pasteOffset * 10}));
                                    final SolidContentInterface dataByPointer = targets[i].getDataByPointer();
                                    if (dataByPointer != null && dataByPointer instanceof ISolidContentEvent
                                            && view != null) {
                                        ((ISolidContentEvent) dataByPointer).addStateChangeListener(view.getMediator());
                                    }
                                    if (dataByPointer != null && dataByPointer instanceof MediaObjectData) {
                                        TextObjectNode node = null;
                                        if (textObjectNodes != null && nodeIndex < textObjectNodes.length
                                                && textObjectNodes[nodeIndex] != null) {
                                            node = textObjectNodes[nodeIndex++];
                                        }
                                        changes.add(ClipPasteHelper.bindTextNode((MediaObjectData) dataByPointer, node,
                                                targets[i], false, view));
                                        if (view != null) {
                                            changes.add(new TextBindChange(targets[i], (MediaObjectData) dataByPointer,
                                                    view.getMediator()));
                                        }
                                    } else if (targets[i] instanceof GroupShape) {
                                        final ISolidObject[] children = ((GroupShape) targets[i]).getObjects();
                                        for (int k = 0; k < children.length; k++) {
                                            final SolidContentInterface childData = children[k].getDataByPointer();
                                            if (childData != null && childData instanceof MediaObjectData) {
                                                TextObjectNode node = null;
                                                if (textObjectNodes != null && nodeIndex < textObjectNodes.length
                                                        && textObjectNodes[nodeIndex] != null) {
                                                    node = textObjectNodes[nodeIndex++];
                                                }
                                                changes.add(ClipPasteHelper.bindTextNode((MediaObjectData) childData,
                                                        node, children[k], false, view));
                                                if (view != null) {
                                                    changes.add(new TextBindChange(children[k],
                                                            (MediaObjectData) childData, view.getMediator()));
                                                }
                                            }
                                        }
                                    }
                                    // Cleared again after listeners and text bindings have been
                                    // attached.
                                    targets[i].clearOrganizeInfo();
                                    pasted = true;
                                }
                            }
                        } else if (entry[1] == 65536) {
                            final CellData binder = item.getDataBinder().getBinder(entry[2]);
                            final ChartHolder chart = (ChartHolder) binder.getObject(entry[3], entry[4]);
                            sources[i] = view.getMediator().getSolidObject(chart);
                            // Copied into this sheet's binder under the same row, in a new column
                            // whose number is returned.
                            final int columnNumber = CodecUtil.copyObject(binder, entry[3], entry[4],
                                    model.getDataBinder(), entry[3], -1, 0);
                            final ChartHolder copiedChart = (ChartHolder) model.getDataBinder().getObject(entry[3],
                                    columnNumber);
                            final ISolidObject solidObject = view.getMediator().getSolidObject(copiedChart);
                            int width = ChartProps.getInt(model, copiedChart.getChartId(), 196608, 16197);
                            int height = ChartProps.getInt(model, copiedChart.getChartId(), 196608, 16198);
                            // When the clip came from a chart sheet, that sheet's chart control
                            // size replaces the size stored in the chart properties.
                            if (assistant.getSheetModel() != null && assistant.getSheetModel().isChartSheet()) {
                                final ClipItemHolder chartItem = assistant.getWorkbook()
                                        .getChartItem(assistant.getSheetIndex());
                                if (chartItem != null) {
                                    final ChartControl control = chartItem.getContent();
                                    width = control.getWidth();
                                    height = control.getHeight();
                                }
                            }
                            if (item.isFromSystem()) {
                                WizardHelper.registerChart(model, model, copiedChart.getChartId());
                            }
                            // The chart is sized at the origin first and then shifted by the same
                            // pasteOffset * 10 as the graphic objects.
                            solidObject.setBounds(0.0F, 0.0F, width, height);
                            solidObject.setSelected(view.getCanvas(), true);
                            changes.add(model.getObjectManager().addObject(solidObject));
                            solidObject.moveByValue(pasteOffset * 10, pasteOffset * 10, pasteOffset * 10,
                                    pasteOffset * 10, 0);
                            ObjectArranger.arrange(solidObject, model);
                            ((ChartHolder) solidObject.getDataByPointer()).getChartControl().setSelectedPart(0);
                            targets[i] = solidObject;
                            pasted = true;
                        }
                    }
                    // sources and targets are parallel: index i in both is the same clip entry,
                    // and links and print settings are copied pairwise.
                    ObjectArranger.copyLinks(sources, targets);
                    changes.add(book.getContext().getLinkManager().relink(item, sources, targets,
                            model.getDataBinder()));
                    PrintSettings.getInstance().copySettings(sources, targets);
                    // Only the first slot is checked. The array is passed whole even if other
                    // slots are null.
                    if (targets[0] != null) {
                        view.getMediator().synchronizeState(targets);
                    }
                    view.getMediator().getModel().fireStateChangeEvent(
                            StateEvents.createEvent(view.getMediator().getView(), targets, true));
                }
                // Records the previous and the new selection, so undo restores what was selected
                // before the paste.
                changes.add(new SelectionUndo(view.getMediator(), selectedObjects,
                        view.getMediator().getSelectedObjects()));
                // On a chart sheet, the chart's part selection is cleared so the pasted objects
                // hold the selection.
                if (model.isChartSheet()) {
                    final ChartControl control = findChart(view);
                    if (control != null) {
                        control.setSelectedPart(-1);
                    }
                }
            } else {
                // Not empty here, because offset mode is false only when ranges has entries.
                final CellRange firstRange = (CellRange) ranges.get(0);
                float offsetX = 0.0F;
                float offsetY = 0.0F;
                // In free position the offset is the active cell's top-left minus the clip origin.
                // For example, a cell at (120, 40) and an origin of (100, 30) give an offset of
                // (20, 10).
                if (((CellBlock) assistant).isFreePosition()) {
                    final float[] origin = SheetClipUtils.getGroupObjectsOrigin(item);
                    new Rectangle(0, 0, 0, 0);
                    final Rectangle cellBounds = view.getCellBounds(0, view.getActiveRow(), view.getActiveColumn(),
                            false);
                    offsetX = cellBounds.x - origin[0];
                    offsetY = cellBounds.y - origin[1];
                }
                for (int r = 0; r < rootCount; r++) {
                    final int[][] group = roots[r];
                    final int count = group.length;
                    final ISolidObject[] sources = new ISolidObject[count];
                    final ISolidObject[] targets = new ISolidObject[count];
                    model.getObjectLayer().setPendingCount(count);
                    for (int i = 0; i < count; i++) {
                        final int[] entry = group[i];
                        if (entry[1] == 1769472) {
                            final CellData binder = item.getDataBinder().getBinder(entry[2]);
                            sources[i] = (ISolidObject) binder.getObject(entry[3], entry[4]);
                            int columnNumber;
                            if (sources[i].getObjectType() != 3 && sources[i].getObjectType() != 14
                                    && sources[i].getObjectType() != 9 || !item.isFromSystem()) {
                                if (sources[i] instanceof BasicShape && item.isFromSystem()) {
                                    targets[i] = cloneChartObjects(view, model.getDataBinder(), binder,
                                            item.getBinderFileName(), (BasicShape) sources[i]);
                                    columnNumber = model.getDataBinder().addObject(49, targets[i]);
                                } else {
                                    columnNumber = CodecUtil.copyObject(binder, entry[3], entry[4],
                                            model.getDataBinder(), entry[3], -1, 536870912);
                                    targets[i] = (ISolidObject) model.getDataBinder().getObject(entry[3], columnNumber);
                                }
                            } else {
                                targets[i] = copyChartObject(view, model.getDataBinder(), item.getBinderFileName(),
                                        sources[i]);
                                columnNumber = model.getDataBinder().addObject(49, targets[i]);
                            }
                            if (targets[i] != null) {
                                targets[i].setColumnNumber(columnNumber);
                                if (model.getFileFormat() >= 465537) {
                                    targets[i].setHyperLinkByPointer(null);
                                }
                                if (model.getFileFormat() >= 465537 || model.isChartSheet()) {
                                    boolean hasImage = false;
                                    if (targets[i].getObjectType() == 8) {
                                        hasImage = true;
                                    } else if (targets[i] instanceof GroupShape) {
                                        final ISolidObject[] children = ((GroupShape) targets[i]).getObjects();
                                        for (int k = 0; k < children.length; k++) {
                                            if (children[k].getObjectType() == 8) {
                                                hasImage = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (hasImage) {
                                        final Image image = ImageUtil.toImage(new ISolidObject[]{targets[i]}, true);
                                        model.getDataBinder().removeObject(48, targets[i].getDataPointer());
                                        model.getDataBinder().removeObject(26, targets[i].getShapePointer());
                                        changes.add(pasteAtOrigin(ImageStore.store(image), model, view, false));
                                        continue;
                                    }
                                }
                                targets[i].setSelected(view.getCanvas(), true);
                                targets[i].clearOrganizeInfo();
                                if (targets[i].getObjectType() == 3
                                        && targets[i].getDataByPointer() instanceof ChartHolder) {
                                    final ChartHolder dataByPointer = (ChartHolder) targets[i].getDataByPointer();
                                    if (count == 1) {
                                        dataByPointer.getChartControl().setSelectedPart(0);
                                    }
                                    if (item.isFromSystem()) {
                                        WizardHelper.registerChart(model, model, dataByPointer.getChartId());
                                    }
                                }
                                if (((CellBlock) assistant).isFreePosition()) {
                                    changes.add((Change) model.getObjectManager().call(15,
                                            new float[]{columnNumber, offsetX, offsetY}));
                                } else {
                                    // Operation 17 shifts by the row and column difference between
                                    // the target range start and the source block start. For
                                    // example, a source starting at row 2, column 1 pasted at row
                                    // 5, column 3 gives 3 rows and 2 columns.
                                    changes.add((Change) model.getObjectManager()
                                            .call(17,
                                            new int[]{columnNumber,
                                                    firstRange.getStartRow() - ((CellBlock) assistant).startRow,
                                                    firstRange.getStartColumn() - ((CellBlock) assistant).startColumn,
                                                    1}));
                                }
                                final SolidContentInterface dataByPointer = targets[i].getDataByPointer();
                                if (dataByPointer != null && dataByPointer instanceof ISolidContentEvent
                                        && view != null) {
                                    ((ISolidContentEvent) dataByPointer).addStateChangeListener(view.getMediator());
                                }
                                if (dataByPointer != null && dataByPointer instanceof MediaObjectData) {
                                    TextObjectNode node = null;
                                    if (textObjectNodes != null && nodeIndex < textObjectNodes.length
                                            && textObjectNodes[nodeIndex] != null) {
                                        node = textObjectNodes[nodeIndex++];
                                    }
                                    changes.add(ClipPasteHelper.bindTextNode((MediaObjectData) dataByPointer, node,
                                            targets[i], false, view));
                                    if (view != null) {
                                        changes.add(new TextBindChange(targets[i], (MediaObjectData) dataByPointer,
                                                view.getMediator()));
                                    }
                                } else if (targets[i] instanceof GroupShape) {
                                    final ISolidObject[] children = ((GroupShape) targets[i]).getObjects();
                                    for (int k = 0; k < children.length; k++) {
                                        if (children[k].getDataByPointer() instanceof MediaObjectData) {
                                            TextObjectNode node = null;
                                            if (textObjectNodes != null && nodeIndex < textObjectNodes.length
                                                    && textObjectNodes[nodeIndex] != null) {
                                                node = textObjectNodes[nodeIndex++];
                                            }
                                            changes.add(ClipPasteHelper.bindTextNode(
                                                    (MediaObjectData) children[k].getDataByPointer(), node,
                                                    children[k], false, view));
                                            if (view != null) {
                                                changes.add(new TextBindChange(children[k],
                                                        (MediaObjectData) children[k].getDataByPointer(),
                                                        view.getMediator()));
                                            }
                                        }
                                    }
                                }
                                // Cell-anchored objects are also placed on the grid with the same
                                // row and column difference.
                                if (!((CellBlock) assistant).isFreePosition()) {
                                    model.getObjectLayer().placeObject(columnNumber,
                                            firstRange.getStartRow() - ((CellBlock) assistant).startRow,
                                            firstRange.getStartColumn() - ((CellBlock) assistant).startColumn,
                                            false);
                                }
                                targets[i].clearOrganizeInfo();
                                pasted = true;
                            }
                        } else if (entry[1] == 65536 && !model.isObjectSheet()) {
                            final CellData binder = item.getDataBinder().getBinder(entry[2]);
                            final ChartHolder chart = (ChartHolder) binder.getObject(entry[3], entry[4]);
                            ISolidObject object;
                            int width;
                            int height;
                            // Charts from the system come in as an image object and are not copied
                            // as live charts.
                            if (item.isFromSystem()) {
                                sources[i] = view.getMediator().getSolidObject(chart);
                                final int chartId = chart.getChartId();
                                final String binderFileName = item.getBinderFileName();
                                // The binder file name must contain a dot, or substring gets -1
                                // and throws. For example, "clip.dat" with chart id 7 gives
                                // "clip_7.bmp".
                                final String baseName = binderFileName.substring(0, binderFileName.lastIndexOf(46));
                                final String imageName = new StringBuilder(String.valueOf(baseName)).append("_")
                                        .append(Integer.toString(chartId)).append(".bmp").toString();
                                object = getImageObject(view.getMediator(), model.getDataBinder(), imageName);
                                width = chart.getChartWidth();
                                height = chart.getChartHeight();
                            } else {
                                sources[i] = view.getMediator().getSolidObject(chart);
                                final int column = CodecUtil.copyObject(binder, entry[3], entry[4],
                                        model.getDataBinder(), entry[3], -1, 0);
                                final ChartHolder copiedChart = (ChartHolder) model.getDataBinder().getObject(entry[3],
                                        column);
                                object = view.getMediator().getSolidObject(copiedChart);
                                width = copiedChart.getChartWidth();
                                height = copiedChart.getChartHeight();
                            }
                            object.setBounds(0.0F, 0.0F, width, height);
                            object.setSelected(view.getCanvas(), true);
                            changes.add(model.getObjectManager().addObject(object));
                            // The paste point is derived from the source sheet and block start
                            // together with the target range start.
                            final Point point = ClipPasteHelper.getPastePoint(assistant.getSheetModel(), model,
                                    ((CellBlock) assistant).startRow, ((CellBlock) assistant).startColumn,
                                    firstRange.getStartRow(), firstRange.getStartColumn());
                            object.moveByValue(point.x, point.y, point.x, point.y, 0);
                            ObjectArranger.arrange(object, model);
                            if (object.getDataByPointer() instanceof ChartHolder) {
                                ((ChartHolder) object.getDataByPointer()).getChartControl().setSelectedPart(0);
                            }
                            // The new object's key is cached on the sheet.
                            ((emo.sheet.PivotContainer) view.getSheet()).objectCache.add(ObjectKeys.keyOf(object));
                            targets[i] = object;
                            targets[i].clearOrganizeInfo();
                            pasted = true;
                        }
                    }
                    // pasted is never reset between root groups. Once any group pastes, every
                    // later group also relinks, refreshes and fires the event.
                    if (pasted) {
                        ObjectArranger.copyLinks(sources, targets);
                        changes.add(book.getContext().getLinkManager().relink(item, sources, targets,
                                model.getDataBinder()));
                        if (targets[0] != null) {
                            view.getMediator().synchronizeState(targets);
                        }
                        view.refreshView();
                        view.getCanvas().requestFocus();
                        view.getMediator().getModel().fireStateChangeEvent(
                                StateEvents.createEvent(view.getMediator().getView(), targets, true));
                    }
                }
                // In range mode there is no earlier selection to restore, unlike offset mode.
                changes.add(new SelectionUndo(view.getMediator(), null, view.getMediator().getSelectedObjects()));
            }
            // The list is closed and returned even when nothing was pasted.
            changes.end();
            if (pasted) {
                // The canvas is marked dirty only when at least one object actually went in.
                view.getCanvas().setDirty(true);
            }
            return changes;
        }
        showError(messageKey);
        return null;
    }


    private static Change pasteIntoChart(ChartControl chart, Workbook workbook, SheetModel sheet, ClipItem item,
            SheetControl yControl) {
        // A protected sheet refuses chart pastes unless protection bit 0x2000 is set.
        if (sheet.isProtected() && (sheet.getProtection() & 0x2000) == 0) {
            MessageBox.show("w11393");
            return null;
        }
        ChangeList changeList = new ChangeList();
        IShapeMediator mediator = chart.getMediator();
        ClipNode[] textObjectNodes = item.getTextObjectNodes();
        int textIndex = 0;
        int[][][] roots = item.getRoots();
        int rootCount = roots.length;
        ClipNode assistant = item.getAssistant();
        AppContext context = sheet.getApplication().getContext();
        for (int r = 0; r < rootCount; r++) {
            int[][] entries = roots[r];
            int count = entries.length;
            ISolidObject[] sourceObjects = new ISolidObject[count];
            ISolidObject[] pasted = new ISolidObject[count];
            for (int k = 0; k < count; k++) {
                int[] entry = entries[k];
                // Every entry must be one of these two kinds. Any other kind aborts the whole
                // paste with null, and the changes gathered so far are dropped.
                if (entry[1] != 1769472 && entry[1] != 1777664) {
                    MessageBox.show("w10087");
                    return null;
                }
                CellData data = item.getDataBinder().getStore(entry[2]);
                sourceObjects[k] = (ISolidObject) data.getObject(entry[3], entry[4]);
                // hasLockedObject shows its own message, so nothing more is shown here.
                if (hasLockedObject(sourceObjects[k])) {
                    return null;
                }
                if (LinkChecker.isLinkObject(sourceObjects[k])) {
                    MessageBox.show("w10087");
                    return null;
                }
                if (sourceObjects[k] != null && sourceObjects[k].getDataByPointer() != null
                        && sourceObjects[k].getDataByPointer().getContentType() > 10000) {
                    MessageBox.show("w10087");
                    return null;
                }
                // For kind 2, the stored style is applied to the source, or to each child of a
                // composite source, before copying, so the copy carries it.
                if (assistant.getKind() == 2) {
                    ShapeStyle style = (ShapeStyle) data.getObject(36, (Integer) assistant.getValue(22));
                    if (sourceObjects[k].isComposite()) {
                        ISolidObject[] children = sourceObjects[k].getObjects();
                        for (ISolidObject object : children) {
                            ShapeUtil.applyStyle(object, style);
                        }
                    } else {
                        ShapeUtil.applyStyle(sourceObjects[k], style);
                    }
                }
                // The copier returns the column the copy received in the sheet's cell data. The
                // copy's column number is set to match.
                int column = ObjectCopier.copy(data, entry[3], entry[4], sheet.getCellData(), entry[3], -1,
                        536870912);
                pasted[k] = (ISolidObject) sheet.getCellData().getObject(entry[3], column);
                pasted[k].setColumnNumber(column);
                pasted[k].setLayoutType((byte) 5);
                // Type 21 shapes are broken into their parts. Parts without an ID get a new slot
                // in table 49, and parts that have one are reset to -1.
                if (pasted[k].getObjectType() == 21) {
                    pasted[k].setSelected(yControl.getObjectView(), false);
                    pasted[k].clearLocationPoint();
                    ISolidObject[] children = ((CompoundShape) pasted[k]).getParts(mediator.getView());
                    for (int m = 0; m < children.length; m++) {
                        if (children[m].getObjectID() == -1) {
                            int newColumn = sheet.getCellData().addObject(49, children[m]);
                            children[m].setColumnNumber(newColumn);
                        } else {
                            children[m].setObjectID(-1);
                        }
                        children[m].clearOrganizeInfo();
                    }
                    // rebuild the parts as one new group in place of the pasted shape
                    GroupBuilder group = new GroupBuilder(sheet.getCellData(), children.length);
                    group.setChildren(children, 0);
                    // The old shape pointer and column are emptied before the group is added. The
                    // column then follows the group so that later undo entries point at it.
                    sheet.getCellData().setObject(26, pasted[k].getShapePointer(), null);
                    sheet.getCellData().setObject(49, column, null);
                    int groupColumn = sheet.getCellData().addObject(49, group);
                    column = groupColumn;
                    pasted[k] = (ISolidObject) sheet.getCellData().getObject(49, groupColumn);
                    pasted[k].setColumnNumber(column);
                } else if (pasted[k].getObjectType() == 18) {
                    pasted[k].setObjectType(7);
                    pasted[k].setPositionLock(0);
                    pasted[k].setSizeLock(0);
                    pasted[k].setContentLock(0);
                }
                // Each side is clamped to the chart maximum minus 6. For example, with a maximum
                // width of 400, a 420-wide shape becomes 394. setSize runs only if a side was
                // clamped.
                float width = pasted[k].getWidth();
                int resized = 0;
                if (width > chart.getMaxWidth() - 6) {
                    resized = 1;
                    width = chart.getMaxWidth() - 6;
                }
                float height = pasted[k].getHeight();
                if (height > chart.getMaxHeight() - 6) {
                    resized = 1;
                    height = chart.getMaxHeight() - 6;
                }
                if (resized != 0) {
                    pasted[k].setSize(width, height);
                }
                if (pasted[k] != null) {
                    if (pasted[k] != null && pasted[k].getObjectType() == 8 || pasted[k].getObjectType() == 17
                            || pasted[k].getObjectType() == 5 || pasted[k].getObjectType() == 6
                            || pasted[k].getObjectType() == 3 || pasted[k].getObjectType() == 13) {
                        // these object types are pasted as a picture of the shape
                        String imagePath = ImageStore.store(ShapeImages.createImage(new ISolidObject[]{pasted[k]}, true));
                        // The rendered image replaces the object's content, so the old content
                        // entry in table 48 is removed first.
                        sheet.getCellData().removeObject(48, pasted[k].getDataPointer());
                        ImageContent image = new ImageContent(context, imagePath);
                        pasted[k].setDataByPointer(image);
                        image.attach(chart.chartPane);
                        Dimension dimension = new Dimension(image.getImageWidth(), image.getImageHeight());
                        if (dimension.width > chart.getWidth()) {
                            dimension.width = chart.getWidth() - 10;
                        }
                        if (dimension.height > chart.getHeight()) {
                            dimension.height = chart.getHeight() - 10;
                        }
                        sheet.getCellData().setObject(49, column, pasted[k]);
                        // A per-shape undo entry is added only for a single shape. Several shapes
                        // share one forShapes entry after the loop.
                        if (count == 1) {
                            mediator.call(6, null);
                            changeList.add(((ShapeUndoFactory) chart.getUndoFactory()).forShape(column));
                        }
                    } else {
                        SolidContentInterface dataByPointer = pasted[k].getDataByPointer();
                        if (dataByPointer != null && dataByPointer instanceof ISolidContentEvent && yControl != null) {
                            ((ISolidContentEvent) dataByPointer).addStateChangeListener(yControl.getMediator());
                        }
                        if (dataByPointer != null && dataByPointer instanceof TextContent) {
                            TextNodeData textNode = null;
                            // Text nodes are taken in order, and the same index is shared by
                            // top-level shapes and group children. The clip's text nodes must
                            // therefore follow the order of the text-bearing objects.
                            if (textObjectNodes != null && textIndex < textObjectNodes.length
                                    && textObjectNodes[textIndex] != null) {
                                textNode = (TextNodeData) textObjectNodes[textIndex++];
                            }
                            // Text holding embedded objects, fields, references or attribute 1
                            // refuses the whole paste.
                            if (textNode.hasEmbedded() || textNode.hasField() || textNode.hasReference()
                                    || textNode.hasAttribute(1)) {
                                MessageBox.show("w10087");
                                return null;
                            }
                            changeList.add(ClipPasteHelper.pasteText((TextContent) dataByPointer, (ClipNode) textNode,
                                    pasted[k], false, yControl));
                        } else if (pasted[k] instanceof GroupObject) {
                            GroupObject groupObject = (GroupObject) pasted[k];
                            groupObject.clearLocationPoint();
                            ISolidObject[] children = groupObject.getObjects();
                            for (int m = 0; m < children.length; m++) {
                                if (children[m].getDataByPointer() instanceof TextContent) {
                                    TextNodeData textNode = null;
                                    if (textObjectNodes != null && textIndex < textObjectNodes.length
                                            && textObjectNodes[textIndex] != null) {
                                        textNode = (TextNodeData) textObjectNodes[textIndex++];
                                    }
                                    if (textNode.hasEmbedded() || textNode.hasField() || textNode.hasReference()
                                            || textNode.hasAttribute(1)) {
                                        MessageBox.show("w10087");
                                        return null;
                                    }
                                    if (children[m] != null && children[m].getDataByPointer() != null
                                            && children[m].getDataByPointer().getContentType() > 10000) {
                                        MessageBox.show("w10087");
                                        return null;
                                    }
                                    changeList.add(ClipPasteHelper.pasteText((TextContent) children[m].getDataByPointer(),
                                            (ClipNode) textNode, children[m], false, yControl));
                                }
                            }
                        }
                        mediator.call(6, null);
                        pasted[k].setSelected(yControl.getObjectView(), true);
                        pasted[k].clearOrganizeInfo();
                        if (count == 1) {
                            changeList.add(((ShapeUndoFactory) chart.getUndoFactory()).forShape(column));
                            mediator.getMainControl().infoPanel.show(ShapeText.describe(pasted[k]));
                        }
                    }
                }
            }
            if (count > 1) {
                changeList.add(((ShapeUndoFactory) chart.getUndoFactory()).forShapes(pasted));
            }
            // The selection change is recorded after the shape undo entries for this root. State
            // is synchronized only when the first slot holds an object.
            changeList.add(new SelectionChange((DefaultShapeMediator) chart.getMediator(), null, pasted));
            if (pasted[0] != null) {
                chart.getMediator().synchronizeState(pasted);
            }
            ShapeCopy.finishCopy(sourceObjects, pasted);
            chart.getMediator().getModel().fireStateChangeEvent(
                    ShapeEvents.create(chart.getMediator().getView(), pasted, true));
            chart.getCanvas().requestFocus();
        }
        // After all roots are pasted, the chart leaves its current mode and its objects are
        // deselected.
        chart.setMode(-2);
        chart.getMediator().setObjectSelected(false);
        changeList.finish();
        return changeList;
    }

    /**
     * This check is recursive and only groups are inspected. It returns true, after showing the
     * message, if the group itself or any descendant is a link object or type 3. Non-groups always
     * return false.
     */
    private static boolean hasLockedObject(ISolidObject object) {
        if (object instanceof GroupObject) {
            if (LinkChecker.isLinkObject(object) || object.getObjectType() == 3) {
                MessageBox.show("w10087");
                return true;
            }
            ISolidObject[] directChild = ((GroupObject) object).getDirectChild();
            if (directChild != null) {
                int length = directChild.length;
                for (int i = 0; i < length; i++) {
                    if (LinkChecker.isLinkObject(directChild[i]) || directChild[i].getObjectType() == 3) {
                        MessageBox.show("w10087");
                        return true;
                    }
                    if (hasLockedObject(directChild[i])) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    protected static Change pasteClip(Workbook workbook, SheetModel sheet, int[] sheets, Vector ranges, ClipItem item, byte fillType, SheetControl yControl) {
        // The updating flag is switched off for the whole paste, and the finally block puts back
        // the saved value on every early return as well.
        boolean wasUpdating = workbook.isUpdating();
        AppContext context = workbook.getParent().getContext();
        workbook.setUpdating(false);
        try {
            Change change;
            Assistant assistant = (Assistant) item.getAssistant();
            ChangeList changeList = new ChangeList();
            // A clip whose assistant names a source object and has no row span goes through
            // pasteClipItem, after any pending clip state is cleared.
            if (item.getSourceObjectType() != -1 && ((RegionData) assistant).rowSpan == -1 && yControl != null) {
                ClipState clipState = workbook.getClipState();
                if (clipState != null)
                    clipState.clear();
                change = pasteClipItem(sheet, ranges, item, (SheetView) yControl);
                return change;
            }

            // When status bit 16384 is set and a control exists, objects are pasted without an
            // active link. With an active link, objects are pasted only while shapes are selected,
            // and otherwise the range paste continues.
            if (context.getStatus().isSet(16384) && yControl != null) {
                if (!LinkUtil.isActive()) {
                    return ClipPasteHelper.pasteObjects(sheet, yControl.getMediator(), item);
                } else {
                    if (yControl != null && yControl.getMediator() != null) {
                        ISolidObject[] sobjs = yControl.getMediator().getSelectedObjects();
                        if (sobjs != null && sobjs.length > 0)
                            return ClipPasteHelper.pasteObjects(sheet, yControl.getMediator(), item);
                    }
                }
            }
            if (!sheet.allowsSheetPaste()) {
                if (((RegionData) assistant).isFullSheet() && sheets.length == 1
                        || busy && ((RegionData) assistant).isFullSheet() && assistant.getSheetIndex() != sheet.getSheetId()) {
                    MessageBox.show("w10005");
                    return null;
                }
            }

            if (assistant.isFormatOnly() && ranges.size() > 1) {
                MessageBox.show("w10011");
                return null;
            }

            Assistant rangeAss = (Assistant) item.getAssistant();
            // Restricted clips cannot cross the 465537 sheet id boundary in either direction. For
            // example, a source id of 465537 with a target of 465536 is refused.
            if ((((RegionData) rangeAss).sheetIndex >= 465537 && sheet.getSheetId() < 465537
                    || sheet.getSheetId() >= 465537 && ((RegionData) rangeAss).sheetIndex < 465537)
                    && rangeAss.isRestricted()) {
                showError(messageKey);
                return null;
            }

            // This block handles a same-book, same-sheet paste that is not format-only, has a
            // nonzero fill type and status bit 4 is clear. Such a paste can end as a refresh with
            // no change recorded.
            if (yControl != null && workbook.getName().equals(assistant.getBookName()) && assistant.getSheetIndex() == sheet.getSheetId()
                    && !context.status.has(4) && fillType != 0 && !assistant.isFormatOnly()) {
                if (assistant.isWholeSheet() && sheets.length == 1 && ranges.size() == 1) {
                    CellRange range = (CellRange) ranges.get(0);
                    // A whole-sheet clip dropped on the single cell A1 or on the full 1048576 x
                    // 16384 grid only refreshes and selects the whole sheet. The select call uses
                    // the last indexes 1048575 and 16383.
                    if (range.getStartRow() == 0 && range.getStartColumn() == 0 && range.getRowCount() == 1 && range.getColumnCount() == 1 ||
                            range.getRowCount() == 1048576 && range.getColumnCount() == 16384) {
                        if (busy) {
                            cancelPaste(context);
                            resetPasteTargets(AppContext.clipTargets);
                        }
                        RecalcEngine.refreshSheet(context, workbook);

                        yControl.select(new CellRange(0, 0, 1048575, 16383));
                        return null;
                    }
                }

                FilterTable filterTable = yControl.getFilter();
                FilterRange[] auFilter = null;
                if (filterTable != null) {
                    auFilter = filterTable.getRanges();
                }
                // If every target range exactly matches some filter range, the paste becomes a
                // refresh with no change. The counts must match first.
                if (filterTable != null
                        && auFilter != null && ranges.size() == auFilter.length) {
                    boolean isChecked = true;
                    for (int i = ranges.size(); --i >= 0; ) {
                        CellRange range = (CellRange) ranges.get(i);
                        int top = range.getStartRow();
                        int left = range.getStartColumn();
                        int bottom = range.getEndRow();
                        int right = range.getEndColumn();
                        // The inner loop breaks on a match. Reaching j == 0 without a match marks
                        // the whole set as unmatched. A match at index 0 breaks before that check.
                        for (int j = auFilter.length; --j >= 0; ) {
                            FilterRange temp = auFilter[j];
                            if (top == temp.startRow && left == temp.startColumn
                                    && bottom == temp.endRow && right == temp.endColumn) {
                                break;
                            }
                            if (j == 0) {
                                isChecked = false;
                            }
                        }
                        if (isChecked == false) {
                            break;
                        }
                        // Getting to i == 0 means every range matched.
                        if (i == 0) {
                            if (busy) {
                                cancelPaste(context);
                                resetPasteTargets(AppContext.clipTargets);
                            }
                            RecalcEngine.refreshSheet(context, workbook);
                            return null;
                        }
                    }
                }
            }
            int sheetCount = ENativeMethods.getRuningEIOCount();
            // The range path runs when not busy, or when busy but the source and target sheet ids
            // differ and either one is 100000 or above. Otherwise the paste goes through
            // prepareClipItems and applyResults.
            if (!busy || assistant.getSheetIndex() != sheet.getSheetId()
                    && (assistant.getSheetIndex() >= 100000 || sheet.getSheetId() >= 100000)) {
                Object[] data = prepareItems(workbook, sheet, sheets, ranges, item, sheetCount);
                if (data == null) {
                    return null;
                }
                // The workbook undo record is added ahead of the paste change, so it comes first
                // in the list.
                changeList.add(ClipUndo.create(workbook));
                Change toChange = paste(workbook, sheet, sheets, item, data, fillType, sheetCount, (SheetView) yControl, false);
                changeList.add(toChange);
                // Every range in data[2] is recalculated on each target sheet. A null model skips
                // recalculation but is still passed to createSheetChange.
                for (int i = 0; i < sheets.length; i++) {
                    SheetModel model = workbook.getSheet(sheets[i]);
                    Vector vector = (Vector) data[2];
                    int DryData = vector.size();
                    for (int j = 0; j < DryData; j++) {
                        CellRange range = (CellRange) vector.get(j);
                        if (model != null)
                            RecalcEngine.recalcRange(workbook, model, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());
                    }

                    Assistant[] assistants = (Assistant[]) data[1];
                    for (int j = 0; j < assistants.length; j++) {
                        Change aChange = ClipPasteHelper.createSheetChange(model, assistants[j]);
                        changeList.add(aChange);
                    }
                }
            } else {
                Object[] data = prepareClipItems(workbook, sheet, sheets, ranges, item, fillType, sheetCount);
                if (data == null) {
                    return null;
                }
                changeList.add(ClipUndo.create(workbook));
                Change change1 = applyResults(workbook, sheet, sheets, item, data, fillType, yControl);
                changeList.add(change1);
            }

            changeList.finish();
            return changeList;
        } finally {
            workbook.setUpdating(wasUpdating);
        }
    }

    private static Change applyResults(Workbook workbook, SheetModel sheet, int[] sheets, ClipItem item, Object[] results, byte fillType, SheetControl yControl) {
        if (results == null) {
            return null;
        }
        // Results are laid out as items, target assistants, range texts and target ranges, in that
        // order. prepareClipItems builds them.
        ClipItem[] items = (ClipItem[]) results[0];
        Assistant[] models = (Assistant[]) results[1];
        String[] DryData = (String[]) results[2];
        Vector vector = (Vector) results[3];
        lastMessage = String.valueOf('I');
        pendingItems = vector;

        Assistant assistant = (Assistant) item.getAssistant();
        int startRow = ((RegionData) assistant).startRow;
        int startCol = ((RegionData) assistant).startCol;

        ChangeList changeList = new ChangeList();
        Change change = null;

        AppContext context = workbook.getParent().getContext();
        for (int i = 0; i < items.length; ++i) {
            String s = DryData[i];
            change = null;

            Assistant itemAss = (Assistant) items[i].getAssistant();
            Assistant modelAss = models[i];

            // A cell range change is recorded only when the clip and target assistants are on the
            // same sheet.
            if (itemAss.getSheet() == modelAss.getSheet()) {
                Change dryData = SheetRanges.createCellRange(context, itemAss.getBookName(), itemAss.getSheetIndex(), itemAss
                        .getStartRow(), itemAss.getStartColumn(), modelAss.getStartRow(), modelAss.getStartColumn(),
                        modelAss.getRowCount(), modelAss.getColumnCount());
                changeList.add(dryData);
            }

            // A text change is built for a non-empty range text on a clip that is not a whole
            // sheet. A protected sheet aborts the whole result.
            if (s != null && s.length() > 0 && !itemAss.isWholeSheet()) {
                if (DoorLayoutUtil.isProtectedSheet(workbook)) {
                    MessageBox.show("w11031");
                    return null;
                }
                // Offsets are the target start minus the clip start. For example, a clip at row 2,
                // column 3 pasted at row 10, column 5 gives an offset of 8, 2.
                change = SheetClipUtils.createTextCommand(context, ((RegionData) itemAss).getBookName(), ((RegionData) itemAss).sheetIndex,
                        ((RegionData) modelAss).startRow - startRow, ((RegionData) modelAss).startCol - startCol,
                        s, workbook.getName(), ((RegionData) modelAss).sheetIndex);
            }
            // Fill flags are added ahead of the text change for the same item.
            Change temp = FillPaste.setFillFlags(items[i], models[i], fillType);
            changeList.add(temp);
            changeList.add(change);
        }
        changeList.finish();
        // Fill bit 0x8 selects the target ranges and clears the paste marks and clip state. It
        // then refreshes the control and sets the sheet flag.
        if ((fillType & 0x8) > 0) {
            yControl.setRanges(vector);
            cancelPaste(context);
            ((ClipStateHandler) context.getStatus().getHandler(null, 0)).clear(null, 0);
            PasteRefresh.refresh(yControl);
            sheet.setFlags(16777216L);
        }

        // Fill bit 0x20 also sends the pasted ranges as a share message.
        if ((fillType & 0x20) > 0) {
            ShareMessages.sendIntRangeWith(workbook, String.valueOf('I'), sheets, vector, ((RegionData) item.getAssistant()).toKeyString(), null);
            ShareMessages.sendIntMessage(workbook, String.valueOf('I'), sheets, vector, ((RegionData) item.getAssistant()).toKeyString(), null);
        }

        return changeList;
    }

    private static Object[] prepareClipItems(Workbook workbook, SheetModel sheet, int[] sheets, Vector ranges, ClipItem item, byte fillType, int eioCount)
    {
        Assistant ass = (Assistant) item.getAssistant();
        int startRow = ((RegionData) ass).startRow;
        int startCol = ((RegionData) ass).startCol;
        int totalRow = ((RegionData) ass).rowSpan;
        int totalCol = ((RegionData) ass).colSpan;
        String assStr = ass.getBookName();
        int assSheet = ass.getSheetIndex();
        String wbBookName = workbook.getName();
        int wbSheetName = sheet.getIndex();
        // The same book and sheet, with the first target inside the source, means pasting onto
        // itself, and this yields null. Any other target book or sheet narrows the target sheets
        // to the current sheet only.
        if(assStr.equals(wbBookName) && assSheet == wbSheetName){
	        if(ass.containsRange((CellRange)ranges.get(0),false)){
	        	// 清除掉粘贴标志
	        	cancelPaste(workbook.getParent().getContext());
	        	return null;
	        }
        }else{
        	sheets = new int[]{wbSheetName};
        }
        int sheetsT	= sheets.length;
        int rangesT = ranges.size();
        // The arrays are sized sheets x ranges and are filled range by range. With 2 ranges and 3
        // sheets there are 6 slots, and slot r equals i * 3 + j.
        ClipItem items[]	= new ClipItem[sheetsT*rangesT];
        Assistant models[]		= new Assistant[sheetsT*rangesT];
        String strs[]			= new String[sheetsT*rangesT];
        Vector vector = new Vector<>();
        String errorCode	= "CORRECT";
        int currentSheet = assSheet;
        int r = -1;
        for(int i = 0; i < rangesT; i++){
            CellRange range = (CellRange)ranges.get(i);
            int destRow = range.getStartRow();
            int destCol = range.getStartColumn();
            // With fill bit 0x10, a target whose shape differs from the clip's span is refused.
            if((fillType & 0x10) > 0 && SheetClipUtils.isInvalidSpan(totalRow, totalCol, range.getRowCount(),
                    range.getColumnCount(), destRow, destCol)){
                MessageBox.show("w10006");
                pasteOk = false;
                return null;
            }
            for(int j = 0; j < sheetsT; j++){
                // With a single target sheet, currentSheet stays on the source sheet, but the
                // target assistant still uses sheets[j].
                if(sheetsT != 1){
                    currentSheet = sheets[j];
                }
                // When deferred, the clip is rebuilt from the source workbook. Otherwise the item
                // is reused for the source sheet and rebuilt for any other sheet.
                if(deferred){
                	Workbook book = ass.getWorkbook();
                    SheetModel tempSheet = (book == null ) ? null : book.getSheet(currentSheet);
                    items[++r] = buildCellClip(workbook.getParent().getContext(),book, tempSheet, startRow, startCol,
                            totalRow, totalCol, true);
                }else{
                	if(currentSheet == assSheet){
                	    items[++r] = item;
                	}else{
                	    items[++r] = buildFillClip(workbook.getParent().getContext(),assStr, currentSheet, startRow, startCol,
                	            totalRow, totalCol,eioCount);
                	}
                }
                models[r] = createRangeAssistant(workbook.getParent().getContext(),wbBookName, sheets[j], destRow, destCol,
                        totalRow, totalCol);
                // The checked rectangle spans the full clip from the target start. For example,
                // starting at row 5 with 3 rows covers rows 5 to 7.
                if (!workbook.canPaste(new SheetModel[] { sheet }, new CellRange[] {
                		new CellRange(destRow, destCol, destRow + totalRow - 1,
            					destCol + totalCol - 1) }, ass, 15, 0)) {
                	pasteOk = false;
                	return null;
				}
                // Validation uses code -17 within one book and -1 across books.
                if(assStr.equals(wbBookName)){
                    errorCode = ((Assistant)items[r].getAssistant()).validate((byte) -17);
                }else{
                    errorCode = ((Assistant)items[r].getAssistant()).validate((byte) -1);
                }
                if(errorCode == "CORRECT"){
                    if(assStr.equals(wbBookName)){
                        errorCode = ((RegionData)models[r]).validateAgainst((RegionData)items[r].getAssistant(),(byte) -17);
                    }else{
                        errorCode = ((RegionData)models[r]).validateAgainst((RegionData)items[r].getAssistant(),(byte) -1);
                    }
                }
                strs[r] = strs[r] = SheetClipUtils.findRegionCodes(workbook.getParent().getContext(),assStr,
                        currentSheet, startRow, startCol, totalRow, totalCol);
                if(errorCode != "CORRECT"){
                    MessageBox.show(errorCode);
                    pasteOk = false;
                    return null;
                }
                // Conflict level 2 refuses the paste without a message.
                if(DoorLayoutUtil.getDoorConflictLevel(models[r].getSheet(), destRow, destCol, totalRow, totalCol) == 2){
                    pasteOk = false;
                    return null;
                }
                errorCode = ((RegionData)models[r])
                        .validateAgainst((RegionData)item.getAssistant(),(byte) -1);
                // Each target range is recorded once, on the first sheet.
                if(j == 0){
                	vector.add(models[r].getRange());
                }
                if(errorCode != "CORRECT"){
                    MessageBox.show(errorCode);
                    pasteOk = false;
                    return null;
                }
            }

        }
        return new Object[]{items,models,strs,vector};
    }


    protected static int pasteState;

    private static boolean pasteBusy;

    private static int accumulatedHeight = 0;

    private static Change paste(Workbook workbook, SheetModel sheet,
                                int[] sheetIndexes, ClipItem clipItem,
                                Object[] objects, byte b, int pasteMode,
                                SheetView sheetView, boolean flag) {
        if (objects == null)
            return null;
        Assistant clipAssistant = (Assistant) clipItem.getAssistant();
        int clipRow = ((CellBlock) clipAssistant).startRow;
        int clipColumn = ((CellBlock) clipAssistant).startColumn;
        int clipRowCount = ((CellBlock) clipAssistant).rowCount;
        int clipColumnCount = ((CellBlock) clipAssistant).columnCount;
        String sheetName = workbook.getName();
        AppContext appContext = workbook.getApplication().getContext();
        ClipItem[] clipItems = ((ClipItem[]) objects[0]);
        Assistant[] assistants = ((Assistant[]) objects[1]);
        Vector rangeExtents = (Vector) objects[2];
        String[] texts = ((String[]) objects[3]);
        accumulatedWidth = accumulateExtent ? accumulatedWidth + clipRowCount
                : 0;
        accumulatedHeight = accumulateExtent ? (accumulatedHeight < clipColumnCount ? clipColumnCount
                : accumulatedHeight)
                : 0;
        CellRange[] emptyRanges = new CellRange[0];
        if ((b & 0x20) > 0
                && !workbook.getProtection()
                        .canModify((CellRange[]) rangeExtents.toArray(emptyRanges)))
            return null;
        lastMessage = String.valueOf('F');
        pendingItems = rangeExtents;
        if ((b & 0x20) > 0)
            PasteNotifier.firePaste(workbook,
                    String.valueOf('F'),
                    sheetIndexes,
                    rangeExtents,
                    ((CellBlock) clipItem.getAssistant()).getSourceInfo(),
                    null);
        ChangeList changeList = new ChangeList();
        int overlap = 0;
        SheetModel sheetModel = null;
        int arrayLen = clipItems.length;
        for (int i = 0; i < arrayLen; i++) {
            if (clipItems[i] != null) {
                Assistant targetAssistant = (Assistant) clipItems[i].getAssistant();
                Assistant destAssistant = assistants[i];
                if (!targetAssistant.isMultiArea()
                        && !targetAssistant.isComposite()) {
                    String text = texts[i];
                    if (text != null) {
                        if (DoorLayoutUtil.isProtectedSheet(workbook)) {
                            // 文本按五个字符一组，组首为 0x02 时不允许粘贴
                            for (int k = 0; k < text.length() / 5; k++) {
                                if (text.charAt(5 * k) == '\u0002') {
                                    Messages.show("w11031");
                                    return null;
                                }
                            }
                        }
                        changeList
                                .add(SheetClipUtils
                                        .createSimpleRangeCommand(
                                                ((CellBlock) destAssistant).startRow
                                                        - clipRow,
                                                ((CellBlock) destAssistant).startColumn
                                                        - clipColumn,
                                                ((CellBlock) destAssistant).rowCount,
                                                ((CellBlock) destAssistant).columnCount,
                                                ((CellBlock) targetAssistant).rowCount,
                                                ((CellBlock) targetAssistant).columnCount,
                                                text,
                                                sheetName,
                                                destAssistant.getSheet(),
                                                false));
                    }
                }
                if (sheetModel != destAssistant.getSheet()) {
                    if (sheetModel != null) {
                        sheetModel.endUpdate();
                        sheetModel.refresh();
                    }
                    sheetModel = destAssistant.getSheet();
                    if (sheetModel != null) {
                        Vector iCell = sheetModel.getColumnFormats();
                        Vector vColumn;
                        if (iCell != null)
                            vColumn = new Vector<Object>(ObjectCopier.deepCopy(iCell));
                        else
                            vColumn = new Vector();
                        changeList.add(new FormatUndoAction(
                                sheetModel, vColumn, 1));
                        Vector iRow = sheetModel.getRowFormats();
                        Vector vRow;
                        if (iRow != null)
                            vRow = new Vector<Object>(ObjectCopier.deepCopy(iRow));
                        else
                            vRow = new Vector();
                        changeList.add(new FormatUndoAction(
                                sheetModel, vRow, 0));
                    }
                }
                changeList.add(CellPaste.pasteCellCore(
                        clipItems[i], assistants[i], 0, pasteMode, true, flag));
                if (sheetModel != null && i + 1 == arrayLen) {
                    sheetModel.endUpdate();
                    sheetModel.refresh();
                }
                if (((CellBlock) destAssistant).overlaps((CellBlock) targetAssistant))
                    overlap = 1;
                changeList
                        .add(RangeTracker.createUpdate(destAssistant
                                .getSheet(), true));
                if (targetAssistant.getWorkbook() != workbook)
                    SheetOps
                            .repaintRange(
                                    sheet,
                                    ((CellBlock) destAssistant).startRow,
                                    ((CellBlock) destAssistant).startColumn,
                                    ((CellBlock) destAssistant).startRow
                                            + ((CellBlock) destAssistant).rowCount,
                                    ((CellBlock) destAssistant).startColumn
                                            + ((CellBlock) destAssistant).columnCount,
                                    4);
            }
        }
        changeList.end();
        if ((b & 0x8) > 0) {
            if (overlap != 0 && sheetView.getSelectedObject() != null)
                cancelPaste(sheetView.getContext());
            else {
                lastPasteIndex = 0;
                ((AttributeController) appContext
                        .getControllers().getController(null, 0)).reset(
                        null, 0);
            }
            boolean sameItems = true;
            int lastIndex = clipItems.length - 1;
            for (int k = 0; k < lastIndex; k++) {
                sameItems = clipItems[k] == clipItems[(k + 1)];
                if (!sameItems)
                    break;
            }
            if ((!accumulateExtent)
                    && sheetView != null
                    && (clipItems.length == sheetIndexes.length || !sameItems)) {
                sheetView.setSelection(rangeExtents);
            }
            sheet.addState(16777216L);
            CellValidator.update(sheetView);
            return changeList;
        } else {
            return changeList;
        }
    }

    private static Object[] prepareItems(Workbook workbook, SheetModel sheet,
                                         int[] sheetIndexes, Vector ranges, ClipItem referenceItem, int pasteMode) {
        Assistant refAssistant = (Assistant) referenceItem
                .getAssistant();
        if (sheetIndexes == null)
            return null;
        autoUpdate = !workbook.isBatchMode();
        if (refAssistant.isMultiArea() && ranges.size() > 1) {
            showError("w10011");
            pasteOk = false;
            return null;
        }
        int rangeCount = ranges.size();
        if (!RangeFill.isWithinLimit(
                rangeCount, ranges, false)
                && Messages.show("w20493") != 0
                && autoUpdate) {
            autoUpdate = false;
            pasteOk = false;
            return null;
        }
        int refRow = ((CellBlock) refAssistant).startRow;
        int refColumn = ((CellBlock) refAssistant).startColumn;
        int refRowCount = ((CellBlock) refAssistant).rowCount;
        int refColumnCount = ((CellBlock) refAssistant).columnCount;
        String refSheetName = refAssistant.getSourceName();
        int refSourceWorkbook = refAssistant.getSourceIndex();
        String clipSheetName = workbook.getName();
        int sheetCount = sheetIndexes.length;
        AppContext appContext = workbook.getApplication().getContext();
        Vector updatedRanges = new Vector();
        String status = "CORRECT";
        int sourceIndex = refSourceWorkbook;
        int itemIndex = -1;
        if (sheetCount > 1
                && refSourceWorkbook != sheet.getIndex()
                && ((CellBlock) refAssistant).followsTargetSheet()) {
            sheetCount = 1;
            sourceIndex = refSourceWorkbook;
            sheetIndexes[0] = sheet.getIndex();
        }
        boolean samePlace = clipSheetName == refSheetName
                && sourceIndex == sheet.getIndex()
                && !((CellBlock) refAssistant).followsTargetSheet();
        ClipItem[] clipItems;
        Assistant[] assistants;
        String[] texts;
        if (refAssistant.isMultiArea()) {
            CellRange selected = (CellRange) ranges
                    .get(0);
            int[] spans = SheetClipUtils.computeMergeSpanFor(refRowCount,
                    refColumnCount, selected, false);
            int firstRow = selected.getStartRow();
            int firstColumn = selected.getStartColumn();
            if (spans[0] == 0
                    || SheetClipUtils.isRangeOverlapMerged(
                            firstRow,
                            firstColumn,
                            accumulatedWidth > 0 ? refRowCount
                                    : refRowCount * spans[0],
                            refColumnCount * spans[1],
                            ((CellBlock) refAssistant).mergeInfo)
                    && samePlace) {
                showError("w10005");
                pasteOk = false;
                return null;
            }
            int length = sheetCount * spans[0] * spans[1]
                    * refAssistant.getAreaCount();
            clipItems = new ClipItem[length];
            assistants = new Assistant[length];
            texts = new String[length];
            int lastSheet = -1;
            for (int i = 0; i < sheetCount; i++) {
                if (sheetCount != 1
                        && ((CellBlock) refAssistant).followsTargetSheet())
                    sourceIndex = sheetIndexes[i];
                SheetModel targetSheet = workbook.getSheet(sheetIndexes[i]);
                if (sheetCount == 1 || targetSheet == null || !targetSheet.isReadOnly()) {
                    if (!deferred) {
                        Assistant rangeAssistant = createRangeAssistant(
                                appContext,
                                clipSheetName,
                                sheetIndexes[i],
                                firstRow,
                                firstColumn,
                                accumulatedWidth > 0 ? refRowCount : refRowCount
                                        * spans[0], refColumnCount
                                        * spans[1]);
                        String message = rangeAssistant
                                .validate((byte) -1);
                        if (message != "CORRECT") {
                            showError(message);
                            pasteOk = false;
                            return null;
                        }
                        if (DoorLayoutUtil
                                .getDoorConflictLevel(rangeAssistant
                                                .getSheet(), firstRow,
                                        firstColumn,
                                        accumulatedWidth > 0 ? refRowCount
                                                : refRowCount
                                                * spans[0], refColumnCount
                                                * spans[1]) == 2) {
                            pasteOk = false;
                            return null;
                        }
                    }
                    int blockRow = firstRow;
                    int startColumn = firstColumn;
                    CellRange[][] grid = ((CellBlock) refAssistant).getAreaGrid();
                    int gridRows = grid.length;
                    int gridColumns = grid[0].length;
                    for (int r = 0; r < spans[0]; r++) {
                        int blockColumn = firstColumn;
                        for (int c = 1; c <= spans[1]; c++) {
                            int cellRow = blockRow;
                            int blockStart = blockColumn;
                            int subIndex = -1;
                            for (int gr = 0; gr < gridRows; gr++) {
                                CellRange area = null;
                                int cellColumn = blockColumn;
                                for (int gc = 0; gc < gridColumns; gc++) {
                                    area = grid[gr][gc];
                                    itemIndex++;
                                    assistants[itemIndex] = new CellBlock(
                                            workbook,
                                            targetSheet,
                                            cellRow,
                                            cellColumn, cellRow
                                            + area.getRowCount() - 1, cellColumn
                                            + area.getColumnCount() - 1);
                                    if (((Assistant) ((CellBlock) refAssistant).clipItems[++subIndex]
                                            .getAssistant()).isReusable()) {
                                        clipItems[itemIndex] = ((CellBlock) refAssistant).clipItems[subIndex];
                                    } else {
                                        Workbook sourceBook = refAssistant.getWorkbook();
                                        clipItems[itemIndex] = buildCellClip(
                                                appContext,
                                                sourceBook,
                                                sourceBook == null ? null
                                                        : sourceBook.getSheet(sourceIndex),
                                                area.getStartRow(),
                                                area.getStartColumn(),
                                                area.getRowCount(),
                                                area.getColumnCount(),
                                                true);
                                    }
                                    Assistant itemAssistant = (Assistant) clipItems[itemIndex]
                                            .getAssistant();
                                    texts[itemIndex] = SheetClipUtils
                                            .findRegionCodes(
                                                    appContext,
                                                    ((CellBlock) itemAssistant).sourceName,
                                                    ((CellBlock) itemAssistant).sourceIndex,
                                                    ((CellBlock) itemAssistant).startRow,
                                                    ((CellBlock) itemAssistant).startColumn,
                                                    ((CellBlock) itemAssistant).rowCount,
                                                    ((CellBlock) itemAssistant).columnCount);
                                    itemAssistant.setMarked(true);
                                    if (lastSheet == -1)
                                        updatedRanges
                                                .add(assistants[itemIndex]
                                                        .getRange());
                                    cellColumn += area.getColumnCount();
                                }
                                cellRow += area.getRowCount();
                            }
                            blockColumn += refAssistant.getColumnCount();
                        }
                        blockRow += refAssistant.getRowCount();
                    }
                    lastSheet = i;
                }
            }
        } else {
            int length = sheetCount * rangeCount;
            clipItems = new ClipItem[length];
            assistants = new Assistant[length];
            texts = new String[length];
            for (int i = 0; i < rangeCount; i++) {
                CellRange range = (CellRange) ranges
                        .get(i);
                int[] spans = SheetClipUtils.computeMergeSpanFor(refRowCount,
                        refColumnCount, range, false);
                int rowCount = refRowCount;
                int columnCount = refColumnCount;
                int startRow = range.getStartRow();
                int startColumn = range.getStartColumn();
                range.getRowCount();
                range.getColumnCount();
                int skipped = 0;
                boolean isFirst = true;
                for (int j = 0; j < sheetCount; j++) {
                    if (sheetCount != 1
                            && ((CellBlock) refAssistant).followsTargetSheet())
                        sourceIndex = sheetIndexes[j];
                    SheetModel targetSheet = workbook.getSheet(sheetIndexes[j]);
                    if (sheetCount == 1 || targetSheet == null || !targetSheet.isReadOnly()) {
                        boolean rebuild = sourceIndex != refSourceWorkbook;
                        int checkMode;
                        int pasteRows;
                        int pasteColumns;
                        if (SheetClipUtils
                                .matchesCellRange(appContext,
                                        clipSheetName,
                                        sheetIndexes[j],
                                        range)
                                && !workbook.getApplication().isLocked()) {
                            if (refRowCount == 1 && refColumnCount == 1) {
                                checkMode = -2;
                                pasteRows = 1;
                                pasteColumns = 1;
                            } else if (SheetClipUtils
                                    .containsDataRange(appContext,
                                            refSheetName,
                                            sourceIndex,
                                            refRow,
                                            refColumn,
                                            refRowCount,
                                            refColumnCount)) {
                                rowCount = 1;
                                columnCount = 1;
                                rebuild = true;
                                checkMode = -2;
                                pasteRows = 1;
                                pasteColumns = 1;
                            } else {
                                checkMode = -2;
                                pasteRows = refRowCount;
                                pasteColumns = refColumnCount;
                            }
                        } else {
                            if (!deferred && spans[0] == 0) {
                                SourceAttachment attachment = workbook
                                        .getPasteSession();
                                if (attachment != null)
                                    attachment.cancel();
                                showError("w10005");
                                pasteOk = false;
                                return null;
                            }
                            checkMode = -1;
                            pasteRows = accumulatedWidth > 0 ? refRowCount
                                    : refRowCount * spans[0];
                            pasteColumns = refColumnCount
                                    * spans[1];
                        }
                        itemIndex++;
                        assistants[itemIndex] = createRangeAssistant(
                                appContext,
                                clipSheetName,
                                sheetIndexes[j],
                                startRow,
                                startColumn,
                                pasteRows, pasteColumns);
                        if (!deferred) {
                            if (!workbook
                                    .checkEdit(
                                            new SheetModel[]{sheet},
                                            new CellRange[]{new CellRange(
                                                    startRow,
                                                    startColumn,
                                                    startRow
                                                            + pasteRows - 1,
                                                    startColumn
                                                            + pasteColumns
                                                            - 1)},
                                            refAssistant, 14, 0)) {
                                pasteOk = false;
                                return null;
                            }
                            String message = assistants[itemIndex]
                                    .validate((byte) checkMode);
                            if (!sheet.ignoresErrors()
                                    && message != "CORRECT") {
                                showError(message);
                                pasteOk = false;
                                return null;
                            }
                            if (DoorLayoutUtil
                                    .getDoorConflictLevel(assistants[itemIndex]
                                                    .getSheet(), startRow,
                                            startColumn,
                                            refRowCount,
                                            refColumnCount) == 2) {
                                pasteOk = false;
                                return null;
                            }
                        }
                        if (isFirst) {
                            updatedRanges.add(assistants[itemIndex]
                                    .getRange());
                            isFirst = false;
                        }
                        if (deferred) {
                            Workbook sourceBook = refAssistant.getWorkbook();
                            clipItems[itemIndex] = buildCellClip(
                                    appContext,
                                    sourceBook,
                                    sourceBook == null ? null
                                            : sourceBook.getSheet(sourceIndex),
                                    refRow,
                                    refColumn,
                                    rowCount, columnCount,
                                    true);
                        } else if (rebuild) {
                            Workbook sourceBook = refAssistant.getWorkbook();
                            clipItems[itemIndex] = buildCellClip(
                                    appContext,
                                    sourceBook,
                                    sourceBook == null ? null
                                            : sourceBook.getSheet(sourceIndex),
                                    refRow,
                                    refColumn,
                                    rowCount, columnCount,
                                    true);
                        } else {
                            clipItems[itemIndex] = referenceItem;
                        }
                        Assistant itemAssistant = (Assistant) clipItems[itemIndex]
                                .getAssistant();
                        texts[itemIndex] = SheetClipUtils
                                .findRegionCodes(
                                        appContext,
                                        ((CellBlock) itemAssistant).sourceName,
                                        ((CellBlock) itemAssistant).sourceIndex,
                                        ((CellBlock) itemAssistant).startRow,
                                        ((CellBlock) itemAssistant).startColumn,
                                        ((CellBlock) itemAssistant).rowCount,
                                        ((CellBlock) itemAssistant).columnCount);
                    }
                }
            }
        }
        Vector mergedRanges = SheetClipUtils.unionRanges(updatedRanges);
        return new Object[]{clipItems, assistants, mergedRanges, texts};
    }

    public static void pasteFromClipboard(Workbook workbook,
                                          SheetModel sheet, int[] sheetIndexes, Vector ranges) {
        AppContext appContext = workbook.getApplication().getContext();
        SourceAttachment itexts = workbook.getPasteSession();
        appContext.getClipboard().pasteWithHtml(true);
        int flags = 0;
        ClipItem clipItem;
        if (itexts != null) {
            flags = itexts.getClipIndex();
            clipItem = appContext.getClipboard()
                    .getClipItem(appContext, flags);
        } else
            clipItem = appContext.getClipboard().getClip(appContext);
        appContext.getClipboard().pasteWithHtml(false);
        if (clipItem == null)
            return;
        Object data = clipItem.getData();
        if (data == null)
            return;
        SheetView sheetView = appContext
                .getActiveView();
        ChangeList changeList = new ChangeList();
        if (sheetView != null
                && sheetView.getEditorHost().getEditor() != null) {
            if (sheetView.getContext()
                    .getFrame().getSelectEquation() != -1) {
                sheetView.getContext().getEquationSupport()
                        .paste(appContext);
                return;
            }
            DocumentView editor = sheetView.getEditorHost().getEditor();
            editor.getDocumentController().pasteClip(editor, 0, flags);
            return;
        }
        if (sheetView.getEditState().getActiveEditor() != null) {
            ActiveEditor activeEditor = sheetView
                    .getEditState().getActiveEditor();
            if (!(activeEditor instanceof TextCursor))
                return;
            TextCursor editarea = (TextCursor) activeEditor;
            editarea.getTextArea().getDocumentController()
                    .pasteClip(editarea.getTextArea(), 0, flags);
            String text = editarea.getTextArea().getText();
            if (text.charAt(text.length() - 1) == '\r') {
                text = text.substring(0, text.length() - 1);
            }
            SheetClipUtils.setCellText(appContext,
                    text);
            int paraIndex = editarea.getTextArea()
                    .getCaretLine();
            int anchorX = editarea.getTextArea()
                    .getCaretColumn();
            appContext.inputBar.setCaret(
                    paraIndex, anchorX);
            return;
        }
        if (data instanceof DocumentModel) {
            int sourceType = clipItem.getSourceObjectType();
            switch (sourceType) {
                case 0:
                    applyPaste(workbook,
                            sheet, sheetIndexes, ranges, 1, 0,
                            false, false, clipItem,
                            (byte) -1, sheetView);
                    return;
                case 1:
                case 2:
                case 4:
                case 5: {
                    String clipText = clipItem.toString();
                    if (itexts != null) {
                        if (itexts.getMode() == 1
                                && itexts.getTarget() != null) {
                            UndoSupport.getInstance(workbook.getApplication().getContext())
                                    .prepare(workbook, 1);
                        }
                        int row = itexts.getRow();
                        if (row != -1
                                && itexts.getMode() == 1) {
                            int column = itexts.getColumn();
                            ranges = new Vector();
                            ranges.add(new CellRange(row, column,
                                    row, column));
                        } else {
                            SheetModel activeSheet = workbook
                                    .getActiveSheet();
                            itexts.setRow(activeSheet
                                    .getActiveRow());
                            itexts.setColumn(activeSheet
                                    .getActiveColumn());
                        }
                    }
                    if (sourceType == 2
                            && ((AssistantInterface) clipItem.getAssistant()).hasFlag(7)) {
                        ClipItem linkedItem = SheetClipUtils
                                .getNestedClipItem(clipItem);
                        if (linkedItem != null
                                && linkedItem.getSourceObjectType() == 1) {
                            ArrayList runs = (ArrayList) ((AssistantInterface) linkedItem
                                    .getAssistant()).getAttribute(50);
                            if (runs != null) {
                                String rest = clipText.replace('\r', '\n');
                                ArrayList lines = new ArrayList();
                                for (int i = rest
                                        .indexOf("\n"); i != -1; i = rest
                                        .indexOf("\n")) {
                                    lines.add(rest
                                            .substring(0, i + 1));
                                    if (rest.length() <= i + 1) {
                                        rest = "";
                                        break;
                                    }
                                    rest = rest.substring(i + 1);
                                    if (rest.length() == 0)
                                        break;
                                }
                                if (rest.length() > 0)
                                    lines.add(rest);
                                int lineCount = lines.size();
                                String[] lineArray = new String[lineCount];
                                lines.toArray(lineArray);
                                int runCount = runs.size();
                                String joined = "";
                                for (int i = 0; i < lineCount; i++) {
                                    if (i < runCount) {
                                        Object run = runs.get(i);
                                        if (run != null
                                                && run instanceof TextRun) {
                                            lineArray[i] = String
                                                    .valueOf(((TextRun) run)
                                                            .getPrefix())
                                                    + lineArray[i];
                                        }
                                    }
                                    joined += lineArray[i];
                                }
                                clipText = joined;
                            }
                        }
                    }
                    changeList
                            .add(pasteClipboard(clipText, clipItem,
                                    workbook, sheet, sheetIndexes,
                                    ranges, false, sheetView));
                    pasteRootObjects(sheet, ranges, clipItem,
                            sheetView, changeList);
                    if (itexts != null) {
                        itexts.setChange(changeList);
                        itexts.setActiveArea(workbook.getActiveArea());
                        itexts.setSheet(workbook
                                .getActiveSheet());
                        itexts.setPending(false);
                        itexts.setView(workbook.getApplication().getContext().getActiveView());
                    }
                    break;
                }
                default:
                    break;
            }
        } else {
            Object textData = clipItem
                    .getData(ClipItem.TEXT_DATAFLAVOR);
            if (textData != null) {
                if (itexts != null) {
                    if (itexts.getMode() == 1
                            && itexts.getTarget() != null) {
                        UndoSupport.getInstance(appContext).prepare(
                                workbook, 1);
                    }
                    int row = itexts.getRow();
                    if (row != -1
                            && itexts.getMode() == 1) {
                        int column = itexts.getColumn();
                        ranges = new Vector();
                        ranges.add(new CellRange(row, column,
                                row, column));
                    } else {
                        SheetModel activeSheet = workbook
                                .getActiveSheet();
                        itexts.setRow(activeSheet
                                .getActiveRow());
                        itexts.setColumn(activeSheet
                                .getActiveColumn());
                    }
                }
                changeList
                        .add(pasteClipboard((String) textData, clipItem,
                                workbook, sheet, sheetIndexes,
                                ranges, false, sheetView));
                if (itexts != null) {
                    itexts.setChange(changeList);
                    itexts.setActiveArea(workbook.getActiveArea());
                    itexts.setSheet(workbook
                            .getActiveSheet());
                    itexts.setPending(false);
                    itexts.setView(workbook.getApplication().getContext().getActiveView());
                }
            } else {
                try {
                    Object imgObject = clipItem
                            .getTransferData(ClipItem.IMAGE_DATAFLAVOR);
                    Change simpleChange = null;
                    if (imgObject instanceof Image)
                        simpleChange = pasteImage((Image)
                                        imgObject, sheet, sheetView,
                                false);
                    else if (imgObject instanceof String)
                        simpleChange = pasteAtOrigin(
                                (String) imgObject, sheet,
                                sheetView, false);
                    else if (imgObject instanceof File)
                        simpleChange = pasteFile((File) imgObject,
                                sheet, sheetView, false);
                    changeList.add(simpleChange);
                } catch (Exception ex) {
                }
            }
        }
        changeList.end();
        UndoSupport.applyEmbed(workbook.getApplication().getContext(),
                changeList, "选择性粘贴",
                clipItem.getSourceBinderName(),
                workbook.getName(), workbook.getActiveId(),
                workbook.getActiveId(), true, false, false);
    }

	private static boolean pasteFlag;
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
		
		CellRange cellrange = ranges.get(0);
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
		
		Vector<Object> contents = new Vector<Object>();
		Vector<Object> objects = new Vector<Object>();
		HashMap<Integer, Integer> originCellIdMapping = new HashMap<Integer, Integer>();
		Vector<HyperLinkData> hyperlinks = new Vector<HyperLinkData>();
		ISolidObject objImg = null;
		boolean isConvertImageOjbect = false;
		
		boolean isSheetSelected = (sheetview != null) && (sheetview.getSolidPane().isSelected());
		float tx = 0.0F, ty = 0;
		
		// nodeIndex is one cursor into roots shared by every root, group and child. Each MediaObjectData
		// takes the next node in paste order, and the cursor stays put on a null entry, so
		// reordering these loops changes which node each object gets.
		int nodeIndex = 0;
		AssistantInterface roots[] = clip.getTextObjectNodes();
		
		boolean isAutoShape = clip.isCopyAutoShape();
		// aff holds the smallest root position in the clip, so tx = rectangle.x - aff[0] moves the
		// whole set with its top-left corner kept. Example: cell x 120 and minimum root x 40 give
		// a shift of 80.
		float[] aff = SheetClipUtils.getObjectsOrigin(clip);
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
					int columnindex;
					ISolidObject pasted;

					if (((from[count].getObjectType() == 3 || from[count].getObjectType() == 14 || from[count].getObjectType() == 9)
							&& clip.isFromSystem()))
					{
						pasted = copyChartObject(sheetview, model.getCellData(),
								clip.getBinderFileName(), from[count]);
						columnindex = model.getCellData().addObject(49, pasted);

					}
					else if (from[count] instanceof ChartShape && clip.isFromSystem()) {
						ISolidObject obj = cloneChartObjects(sheetview, model.getCellData(),
								clip.getDataBinder().getObjectBinder(column[2]), clip.getBinderFileName(), (ChartShape)from[count]);
						int id = model.getCellData().addObject(49, obj);
						pasted = obj;
						columnindex = id;
					} else {
						columnindex = CodecUtil.copyObject(clip.getDataBinder().getObjectBinder(column[2]), column[3], column[4], model.getCellData(), 49, -1, 0x20000000);
						pasted = (ISolidObject) model.getCellData().getObject(49, columnindex);
					}
					pasted.setColumnNumber(columnindex);
					pasted.setIsDefaultName(true);
					pasted.setLayoutType((byte) 5);
					
					short ss[] = CodecUtil.filterAttributes(((AttributeHolder) pasted).getAttributes(), 0x3FB7);
					((AttributeHolder) pasted).setAttributes(ss);
					
					// At version 465537 or later a type 8 object is rendered to an image, removed
					// from the binder and pasted at the origin. It never reaches to[], so it is
					// not arranged or selected.
					if(pasted != null && pasted.getObjectType() == 8) {
						//版本达到465537时将该对象转为图片粘贴
						if ((model.getVersion() >= 465537)) {
							ISolidObject[] tempObjects = new ISolidObject[]{pasted};
							Image image = ImageUtil.createImage(tempObjects, true);
							int ss_index = pasted.getColumnNumber();
							CodecUtil.removeObject(model.getBinder(), 49, ss_index, 0);
							changeList.add(pasteAtOrigin(ImageConverter.toImageString(image), model, sheetview, false));
							isConvertImageOjbect = true;	
							continue;
						}
						
						ObjectValue temp = (ObjectValue) pasted.getDataByPointer();
						temp.bindObject(model.getBinder(), pasted);
						temp.attachModel(model);
					}
					// Type 14 objects get the same image conversion as type 8 at version 465537 or
					// later.
					if (model.getVersion() >= 465537) {
						if(pasted != null && pasted.getObjectType() == 14) {
							ISolidObject[] tempObjects = new ISolidObject[]{pasted};
							Image image = ImageUtil.createImage(tempObjects, true);
							int ss_index = pasted.getColumnNumber();
							CodecUtil.removeObject(model.getBinder(), 49, ss_index, 0);
							changeList.add(pasteAtOrigin(ImageConverter.toImageString(image), model, sheetview, false));
							isConvertImageOjbect = true;	
							continue;
						}
					}
					
					// Media children of a group are set up before pasteContainerAsImage. A group
					// pasted as an image still uses up its nodes from roots.
					if (isGroupWithContent(pasted)) {
						ISolidObject[] objs = ((GroupShape)(pasted)).getObjects();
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
							if (roots != null && nodeIndex < roots.length && roots[nodeIndex] != null) {
								node = roots[nodeIndex++];
							}
							SheetClipUtils.createCopyTarget((TextContainer) temp, node, objs[j1], true, sheetview);
						}
					}
					
					// A non-null change means the object was pasted as an image, so it is not
					// positioned or added to to[].
					Change change = pasteContainerAsImage(from[count], pasted, model, sheetview);
					if (change != null) {
						changeList.add(change);
						continue;
					}
					pasted.clearLocationPoint();
					pasted.setCellPosition(0);
					SolidContentInterface solidcontent = pasted.getDataByPointer();
					if (solidcontent != null && (solidcontent instanceof ISolidContentEvent)
							&& sheetview != null)
					{
						((ISolidContentEvent) solidcontent).addStateChangeListener(sheetview.getSolidView());
					}

					// Media content is kept only as a clone with its hyperlink. The pasted object
					// itself is removed from the binder and disposed.
					if (solidcontent instanceof MediaItem)
					{
						contents.add(((MediaItem) solidcontent).clone());
						HyperLinkData hyperlink = (HyperLinkData) pasted.getHyperLinkByPointer();
						if (hyperlink != null)
						{
							hyperlink = (HyperLinkData) hyperlink.clone(clip.getDataBinder().getBinderAt(column[2]), 0x1e, model.getBinder(),
									0x1e, 0);
						}
						// contents and hyperlinks stay parallel: one hyperlink entry, possibly null,
						// for each collected content.
						hyperlinks.add(hyperlink);
						CodecUtil.removeObject(model.getBinder(), 49, columnindex, model.getVersion());
						pasted.dispose();
						pasted = null;
					}
					else
					{
						if (solidcontent instanceof ChartValue)
						{
							// Charts are collected like media when the context asks for it, except
							// type 14. Here the object is not removed from the binder.
							if (SheetClipUtils.shouldCollectCharts(model.getSheetControl().getAppContext())
									&& pasted.getObjectType() != 14)
							{
								contents.add(solidcontent);
								HyperLinkData hyperlink = (HyperLinkData) pasted.getHyperLinkByPointer();
								if (hyperlink != null)
								{
									hyperlink = (HyperLinkData) hyperlink.clone(clip.getDataBinder().getBinderAt(column[2]), 0x1e, model.getBinder(),
											0x1e, 0);
								}
								hyperlinks.add(hyperlink);
								pasted = null;
								continue;
							}
							// A chart that stays as an object gets cell position 1 rather than 0.
							pasted.setCellPosition(1);
						}
						to[count++] = pasted;
						// At version 465537 or later the placed object drops its hyperlink.
						if (model.getVersion() >= 465537) {
							pasted.setHyperLinkByPointer(null);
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
									new float[] { columnindex,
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
									new float[] { columnindex, tx, ty }));
						}
						if (solidcontent != null && solidcontent instanceof MediaObjectData) {
							if (pasted.getObjectType() == 28) {
								//类型28改为7
								pasted.setObjectType(7);
							}
							AssistantInterface node = null;
							if (roots != null && nodeIndex < roots.length && roots[nodeIndex] != null) {
								node = roots[nodeIndex++];
							}
							changeList.add(SheetClipUtils.createCopyTarget((TextContainer) solidcontent,node, pasted, true, sheetview));
							if (sheetview != null) {
								changeList.add(new SolidFillCommand(pasted, (MediaObjectData) solidcontent, sheetview.getSolidView()));
							}
						} else if (pasted instanceof GroupShape) {//图形组
							ISolidObject[] objs = ((GroupShape)(pasted)).getObjects();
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
								if (roots != null && nodeIndex < roots.length && roots[nodeIndex] != null) {
									node = roots[nodeIndex++];
								}
								Change change3 = SheetClipUtils
								.createCopyTarget((TextContainer) temp, node, objs[j1], true, sheetview);
								changeList.add(change3);
								if (sheetview != null) {
									changeList.add(new SolidFillCommand(objs[j1], (MediaObjectData) temp, sheetview.getSolidView()));
								}
							}
						}	
						if (pasted.getObjectType() == 21
								&& !pasted.isOrganization()) {
							OrgChartLayout.layoutChildren(sheetview.getSolidView(), (OrgChartShape) pasted,
									((OrgChartShape) pasted).getDirectChild());
						}
						if (isAutoShape) {
							// to[count - 1] is pasted, which was just stored.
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
		
		SheetView sheetview = appcontext.getActiveView();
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
				SheetClipUtils.setCellTextTrimmed(workbook.getControl().getAppContext(), text);
				
				int row = (int) textCursor.getTextView().getCaretRow();
				int col = textCursor.getTextView().getCaretColumn();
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
						EmbedSSUtil.getActiveUndoManager(workbook.getControl().getAppContext()).commitPending(workbook, 1);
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
		EmbedSSUtil.postEditWithExtra(workbook.getControl().getAppContext(), changelist, "选择性粘贴",clipitem.getSourceBinderName(), workbook.getName(), workbook.getSelectedSheetIndexes(), 
				workbook.getSelectedSheetIndexes(), true, false, false);
		// 在存在ClipState的情况下，重新设置它的参数
		if(cliostate != null) {
			cliostate.setChangeList(changelist);		// 设置Undo/Redo列表
			
			cliostate.setActiveState(workbook.getActiveState());
			cliostate.setActiveModel(workbook.getActiveModel());
			cliostate.setPending(false);
			
			cliostate.setSheetView(workbook.getControl().getAppContext().getActiveView());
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
		PreviewDialog parent = MediaInserter.getPreviewDialog();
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


	
	private static ClipItem buildObjectClip(Workbook book, SheetModel sheet, ISolidObject[] objs, boolean copyLink) {
		ClipItem ci = sheet.getParent().getApp().getClipboard().createClipItem(sheet.getParent().getApp());
		int sheetNumber = sheet.getId();
		CellData cd = ci.getDataBinder().getCellData(book.getSheetData(sheetNumber).getId());

		int objNum = objs.length;
		int[][][] root = new int[1][][];
		int[][] rootSheet = new int[objNum][7];
		ISolidObject[] news = new ISolidObject[objNum];
		
		int[] newNumbers = new int[objNum];
		boolean containChart = false;
		ArrayList<AssistantInterface> texts = new ArrayList<AssistantInterface>();
		for (int i = 0; i < objNum; i++) {
			int oonum = sheet.getObjectLayer().getObjectNumber(objs[i]);
			int ownspact = 0;
			if ((objs[i]).getObjectType() == 7)
				ownspact = 268435456; 
			newNumbers[i] = CodecUtil.copyObject(book.getSheetData(sheetNumber),
					49, oonum, ci.getDataBinder(), 49, -1,
					ownspact);

			rootSheet[i] = new int[] { 1, 1769472, book.getSheetData(sheetNumber).getId(),
					49, newNumbers[i], -1, -1 };

			news[i] = (ISolidObject) cd.getObject(49, newNumbers[i]);
			if (news[i] != null)
				news[i].setColumnNumber(newNumbers[i]);

			if ((news[i]).getObjectType() == 3
					|| (news[i]).getObjectType() == 14
					|| (news[i]).getObjectType() == 9) { 
																					
				Image img = ImageUtil.createImage(new ISolidObject[] { news[i] }, true);
				if (img != null) {
					saveImageClip(img, ci, news[i].getObjectID(), -1);
				}
				// This flag is overwritten for every object of type 3, 14 or 9, so only the last
				// such object decides it. A type 3, 14 or 9 child inside a group also overwrites
				// it.
				containChart = ((news[i]).getDataByPointer() instanceof ChartHolder);
			}

			// 这里要将公式处理一下
			SolidContentInterface soi = objs[i].getDataByPointer();
			if (soi != null && soi instanceof MediaObjectData) {
				MediaObjectData mod = (MediaObjectData) soi;
				FormulaCell tcell = mod.getFormulaCell();
				AssistantInterface ai = mod.getDocument().getFieldManager().copyField(ci.getDataBinder(),
						tcell);
				texts.add(ai);
				ClipPasteHelper.bindField((MediaObjectData) (news[i]).getDataByPointer(), ai, news[i], false, null);

			} else if (objs[i] instanceof GroupObject
			/* 这里要判断一下 是否群组是 包含文本域或图片 */) {
				ISolidObject[] tmpSold = ((GroupObject) objs[i]).getObjects();
				// The new group's children are read by the same index as the source children. The
				// image is rendered from the source child but saved under the new child's object
				// ID, so both arrays must list the children in the same order.
				ISolidObject[] tmpNews = ((GroupObject) news[i]).getObjects();
				for (int j = 0; j < tmpSold.length; j++) {
					if (tmpSold[j] != null) {
						if ((tmpSold[j]).getObjectType() == 3
								|| (tmpSold[j]).getObjectType() == 14
								|| (tmpSold[j]).getObjectType() == 9) {
							Image img = ImageUtil.createImage(new ISolidObject[] { tmpSold[j] }, true);
							if (img != null) {
								saveImageClip(img, ci, tmpNews[j].getObjectID(), -1);
							}
							containChart = ((tmpSold[j]).getDataByPointer() instanceof ChartHolder);
						}
						soi = tmpSold[j].getDataByPointer();
						if (soi != null && soi instanceof MediaObjectData) {
							MediaObjectData mod = (MediaObjectData) soi;
							FormulaCell tcell = mod.getFormulaCell();
							AssistantInterface ai = mod.getDocument().getFieldManager()
									.copyField(ci.getDataBinder(), tcell);
							texts.add(ai);
							ClipPasteHelper.bindField(
									(MediaObjectData) (tmpNews[j]).getDataByPointer(), ai, tmpNews[j], false, null);
						}
					}
				}
			} // end group
		} // end object

		// The copied object numbers are stored on the clip's cell data in the same order as the
		// roots.
		cd.setValues(201, 43, newNumbers);

		ChartControl cc = null;
		int ltype = 0;
		if (objs[0].getObjectType() == 3
				&& objs[0].getDataByPointer() instanceof ChartHolder) {
			cc = ((ChartHolder) objs[0].getDataByPointer()).getChartControl();
			ltype = cc.getSelectState();
			// The chart's selection state is saved in ltype and cleared here, then restored at the
			// end of the image step. That restore runs only when cc was set, so it needs a type 3
			// chart in objs[0].
			cc.setSelectState(-1);
			// 对选中的图表拷贝操作时，先去除选中效果
			IShapeMediator ise = book.getDocument().getApp().getShapeMediator();
			if (ise != null) {
				((ChartHolder) objs[0].getDataByPointer()).stopEdit(ise.getView());
			}
		}
		if (objs.length == 1 && (objs[0]).getObjectType() == 0) {
			Image img = ImageUtil.createImage(objs, true);
			if (img != null) {
				saveImageClip(img, ci, -1, -1);
			}
		}
		if (objs[0].getObjectType() == 3 && cc != null) {
			cc.setSelectState(ltype);
		}

		// Arranging, copying links and copying print settings all need every copy in news to
		// exist, so they run after the loop.
		ObjectArranger.arrange(objs, news);
		book.getDocument().getLinkManager().copyLinks(ci, sheet.getCellData(),
				objs, news);
		PrintSettings.getInstance().copyObjects(objs, news);
		root[0] = rootSheet;
		ci.setRoots(root);

		// 计算cell assistant的起始坐标
		int startRow = -1, startCol = -1;
		for (int i = 0; i < objNum; i++) {
			// Each object may store its corners in either order, so the smaller of its start and
			// end counts. The result is the smallest over all objects, and -1 means not yet set.
			// Objects at rows 5..3 and 2..8 give startRow 2.
			startRow = (startRow > Math.min(objs[i].getStartRow(),
					objs[i].getEndRow()) || startRow == -1) ? Math.min(
					objs[i].getStartRow(), objs[i].getEndRow()) : startRow;
			startCol = (startCol > Math.min(objs[i].getStartColumn(),
					objs[i].getEndColumn()) || startCol == -1) ? Math.min(
					objs[i].getStartColumn(), objs[i].getEndColumn()) : startCol;
		}
		book.getDocument().getApp().getClipboard().setCopyObjectType(ci, objs);

		Assistant ai = new CellBlock(book, sheet);
		// The block is locked when the first object has an anchor or when copying as a link.
		boolean isFixed = ObjectProps.getAnchor(objs[0]) != null || copyLink;
		((CellBlock) ai).setLocked(isFixed);

		// A start still at -1, or any negative start, is clamped to 0 so the assistant never gets
		// a negative origin.
		startRow = startRow < 0 ? 0 : startRow;
		startCol = startCol < 0 ? 0 : startCol;
		ai.setStartRow(startRow);
		ai.setStartColumn(startCol);
		ai.setContainsChart(containChart);

		// A clip copied as a link cannot itself be pasted as a link.
		if (copyLink) {
			ci.setCanPasteAsLink(false);
			ci.setCanPasteLink(false);
		}
		ci.setAssistant((AssistantInterface) ai);
		ci.setSourceBinderName(book.getName());
		ci.setSourceSheetID(sheet.getId());
		ci.setSourceObjectType(0);
		ci.setSourceApplicationType(0);
		if (texts != null && texts.size() > 0) {
			AssistantInterface[] alist = texts
					.toArray(new AssistantInterface[0]);
			ci.setTextObjectNodes(alist);
		}
		ci.setDelayFlag(true);
		// Every builder uses the same sheet-number threshold for the OLE sheet copy flag.
		book.getDocument().getApp().getClipboard()
				.setOleSheetCopy(sheetNumber >= 465537);
		return ci;
	}
	
	private static ClipItem buildRangeClip(AppContext app, String name, int sheetNum, int mode, int row, int col, int rows, int cols, int type, int cutstatus) {
		DocumentModel bi = app.getFilterContext().findDocument(name);
		// Returns null unless the document, its workbook and the sheet all exist.
		if (!(bi == null || bi.getWorkbook() == null || bi.getWorkbook().getSheet(sheetNum) == null)) 
		{
			String bookname = name;
			Workbook book = name == null ? null
					: (app.getFilterContext().findDocument(bookname) == null ? null : app
							.getFilterContext().findDocument(bookname).getWorkbook());
			SheetModel sheet = book == null ? null : book.getSheet(sheetNum);

			int lastrow = row + rows - 1;
			int lastcol = col + cols - 1;
			Assistant selectedCells = new RangeAssistant(book, sheet, row, col, row + rows - 1,
					col + cols - 1);
			((CellBlock) selectedCells).setCacheState(mode);
			int visibleRowSpan = ((CellBlock) selectedCells).visibleRowSpan;
			int visibleColSpan = ((CellBlock) selectedCells).visibleColSpan;
			// The root node covers only the visible span from setCacheState's block. Object
			// copying still uses the full lastrow and lastcol. For example, row 10 and rows 5 give
			// lastrow 14, while a visible span of 3 gives 12.
			int visibleLastRow = row + visibleRowSpan - 1;
			int visibleLastCol = col + visibleColSpan - 1;

			int[][][] roots = new int[1][][];
			int[][] singleSheetRoot = new int[1][7];
			roots[0] = singleSheetRoot;

			SheetModel csheet = bi.getWorkbook().getSheet(sheetNum);
			ClipItem ci = app.getClipboard().createClipItem(app);
			DocumentModel ccbi = ci.getDataBinder();
			// Without a clip binder, the item is returned with no roots, no assistant and no
			// source data.
			if (ccbi == null) {
				return ci;
			}
			ccbi.addSheet(sheetNum);
			selectedCells.setDataBinder(ccbi);

			singleSheetRoot[0] = new int[7];
			singleSheetRoot[0][1] = 983040;
			singleSheetRoot[0][2] = sheetNum;
			singleSheetRoot[0][3] = row;
			singleSheetRoot[0][4] = col;
			singleSheetRoot[0][5] = visibleLastRow;
			singleSheetRoot[0][6] = visibleLastCol;

			ci.setRoots(roots);
			ci.setAssistant((AssistantInterface) selectedCells);
			ci.setSourceBinderName(name);
			ci.setSourceSheetID(sheetNum);
			ci.setSourceObjectType(0);
			ci.setSourceApplicationType(0);

			// Type -1 copies text nodes and the range's objects. Types 0, 6 and 4 copy text nodes
			// only, and any other type copies neither.
			if (type == -1) {
				attachTextNodes(csheet, selectedCells, row, col, visibleLastRow, visibleLastCol);
				copyObjectsToClip(csheet, ci, row, col, lastrow, lastcol, true);
			} else if (type == 0 || type == 6 || type == 4) {
				attachTextNodes(csheet, selectedCells, row, col, visibleLastRow, visibleLastCol);
			}

			app.getClipboard().setOleSheetCopy(sheetNum >= 465537);			
			ci.setDelayFlag(true);
			return ci;
		} else {
			return null;
		}
	}

	
	private static ClipItem buildFillClip(AppContext app, String name, int sheetIndex, int startRow, int startCol, int rows, int cols, int isFill) {		
		// Fill clips always use mode -1 and type -1, so they always carry text nodes and shared
		// copies of the range's objects.
		return buildRangeClip(app, name, sheetIndex, -1, startRow, startCol, rows, cols, -1, 1);
	}

	public static ClipItem createRangeClip(AppContext app, String name, int sheetNum, int row, int col, int rows, int cols) {
		return buildFillClip(app, name, sheetNum, row, col, rows, cols, 1);
	}

    public static ClipItem buildCellClip(AppContext app, Workbook book, SheetModel sheet, int row, int col, int rows, int cols, boolean lock) {
        // Unlike the other builders, this one creates its ClipItem directly, copies no objects and
        // sets no delay flag.
        ClipItem ci = new ClipItem(book.getDocument());
        CellBlock selectedCells = new RangeAssistant(book, sheet, row, col, row + rows - 1, col + cols - 1);
        int visibleRowSpan = selectedCells.visibleRowSpan;
        int visibleColSpan = selectedCells.visibleColSpan;
        int visibleLastRow = row + visibleRowSpan - 1;
        int visibleLastCol = col + visibleColSpan - 1;
        int[][][] roots = new int[1][][];
        int[][] singleSheetRoot = new int[1][7];
        int[] rootNode = new int[7];
        rootNode[1] = 983040;
        rootNode[2] = sheet.getId();
        rootNode[3] = row;
        rootNode[4] = col;
        rootNode[5] = visibleLastRow;
        rootNode[6] = visibleLastCol;
        singleSheetRoot[0] = rootNode;
        roots[0] = singleSheetRoot;
        ci.setRoots(roots);
        ci.setAssistant((AssistantInterface)selectedCells);
        ci.setSourceBinderName(book.getName());
        ci.setSourceSheetID(sheet.getId());
        ci.setSourceObjectType(0);
        ci.setSourceApplicationType(0);
        attachTextNodes(sheet, (Assistant)selectedCells, row, col, visibleLastRow, visibleLastCol);
        app.getClipboard().setOleSheetCopy(sheet.getId() >= 465537);
        return ci;
    }
	
	public static Assistant createRangeAssistant(AppContext app, String fileName, int sheetIndex, int startRow, int startCol, int rows, int cols) {
		Workbook book = fileName == null ? null
		: (app.getFilterContext().findDocument(fileName) == null ? null : app
				.getFilterContext().findDocument(fileName).getWorkbook());
		// Book and sheet stay null when the file or sheet is not found, and the block is still
		// built.
		SheetModel sheet = book == null ? null : book.getSheet(sheetIndex);
		return new RangeAssistant(book, sheet, startRow, startCol, startRow + rows - 1,
				startCol + cols - 1);
	}
	
	

	protected static ClipItem buildGridClip(AppContext app, Workbook book, SheetModel sheet,
			CellRange[][] cells, int equel) {
		// Arguments are copied for multi-selections, sheets whose name ends in "日志", or when
		// setting 4 is on. In every case EmbedSSUtil.level must be 0.
		boolean isCopyArgument = ((equel > 1) || book.getSheetName(
				sheet.getId()).endsWith("日志")
				|| app.settings.isEnabled(4))
				&& (EmbedSSUtil.level == 0);

		String fileName = book.getName();
		int sheetIndex = sheet.getId();
		int startRow = -1; 
		int startCol = -1; 
		int lastRow = -1, lastCol = -1;
		int sheetNum = sheetIndex;
		Assistant ai = new RangeAssistant(app, book, sheet, cells, false);
		int[][][] roots = new int[1][][];
		for (int i = 0; i < roots.length; i++) {
			roots[i] = new int[1][7];

			startRow = ((CellBlock) ai).startRow;
			startCol = ((CellBlock) ai).startCol;
			sheetNum = sheetIndex;
		}
		ClipItem ci = app.getClipboard().createClipItem(app);
		DocumentModel ndbi = ci.getDataBinder();
		ai.setDataBinder(ndbi);
		ndbi.addSheet(sheet.getId());
		// The clip binder keeps the sheet under the source sheet's ID (it holds no sheet model), so
		// the root records that ID, as buildRangeClip does.

		lastRow = startRow;
		lastCol = startCol;
		int rowLen = cells.length;
		int colLen = cells[0].length;
		CellRange cr = null;
		for (int i = 0; i < rowLen; i++) {
			lastCol = startCol;
			for (int j = 0; j < colLen; j++) {
				cr = cells[i][j];
				// lastCol is startCol plus the column spans of every cell in a row, and lastRow
				// adds the row span of each row's last cell. Two rows of one-by-one cells starting
				// at row 2 give lastRow 4. The cell block's visible spans are not used here. Every
				// row must hold at least cells[0].length non-null ranges.
				lastCol += cr.getColumnSpan();
			}
			lastRow += cr.getRowSpan();
		}
		roots[0][0][1] = 983040;
		roots[0][0][2] = sheet.getId();
		roots[0][0][3] = startRow;
		roots[0][0][4] = startCol;
		roots[0][0][5] = lastRow;
		roots[0][0][6] = lastCol;
		sheetNum = sheet.getId();

		ci.setRoots(roots);
		ci.setAssistant((AssistantInterface) ai);
		ci.setSourceBinderName(fileName);
		ci.setSourceSheetID(sheetIndex);
		ci.setSourceObjectType(0);
		ci.setSourceApplicationType(0);
		copyGridTextNodes(app, fileName, sheetNum, ci, cells, isCopyArgument);
		app.getClipboard().setOleSheetCopy(sheetIndex >= 465537);
		return ci;
	}

	protected static void attachTextNodes(SheetModel sheet, Assistant ai, int sx,
			int sy, int ex, int ey) {
		// Nothing is collected when the assistant does not copy text objects, the sheet is null,
		// or the workbook is read-only.
		if (!(ai.isCopyTextObjects() && sheet != null)) {
			return;
		}
		if (sheet.getWorkbook().isReadOnly()) {
			return;
		}

		// 选择范围内有公式域或文本域时，将它们保存在 assistant 中
		ArrayList<AssistantInterface> text = new ArrayList<AssistantInterface>();
		// Cells are scanned from bottom-right to top-left, so text nodes are collected in that
		// order.
		for (int i = ex; i >= sx; i--) {
			for (int j = ey; j >= sy; j--) {
				int objID = SheetOps.findObjectIdAt(sheet, i, j);
				if (objID != -1) {
					ISolidObject obj = sheet.getSolidObject(objID);
					if (obj != null) {
						SolidContentInterface soi = obj.getDataByPointer();
						if (soi != null && soi instanceof MediaObjectData) {
							MediaObjectData mod = (MediaObjectData) soi;
							FormulaCell tcell = mod.getFormulaCell();
							AssistantInterface ai0 = mod.getDocument().getFieldManager().copyField(
									ai.getDataBinder(sheet.getParent().getApp()),
									tcell);
							text.add(ai0);
						}
					}
				}
			}
		}
		if (text != null && text.size() > 0) {
			AssistantInterface[] alist = text
					.toArray(new AssistantInterface[0]);
			ai.setTextObjectNodes(alist);
		}
	}

	protected static void copyRangeTextNodes(AppContext app, String fileName,
			int curSheetIndex, ClipItem ci, int row, int col, int lastRow,
			int lastCol, boolean canCopyLink) {
		// Returns quietly when the filter context, document or sheet is missing.
		FilterContext df = app.getFilterContext();
		if (df == null) {
			return;
		}
		DocumentModel ddbi = df.findDocument(fileName);
		if (ddbi == null) {
			return;
		}
		SheetModel sheet = df.findDocument(fileName).getWorkbook()
				.getSheet(curSheetIndex);
		if (sheet == null) {
			return;
		}
		
		copyObjectsToClip(sheet, ci, row, col, lastRow, lastCol, canCopyLink);
	}

	protected static void copyObjectsToClip(SheetModel sheet, ClipItem ci, int row, int col,
			int lastRow, int lastCol, boolean isShare) {
		if (sheet == null) {
			return;
		}
		DocFlags ofm = sheet.getObjectLayer();
		if (ofm == null) {
			return;
		}

		// Exits early when the sheet has no objects, or none fall inside the range.
		int[] nums = ofm.getObjectNumbers();
		if (nums == null || nums.length == 0) {
			return;
		}

		Vector<ISolidObject> ins = ofm.getObjects(row, lastRow, col, lastCol, true);
		if (ins == null || ins.size() == 0) {
			return;
		}

		ArrayList<AssistantInterface> textObjs = new ArrayList<AssistantInterface>();
		CellRange range = SheetClipUtils.findDataRange(
				sheet.getParent().getApp(), sheet.getWorkbook().getName(),
				sheet.getId(), row, col, lastRow,
				lastCol);
		range.getStartRow();
		range.getStartColumn();
		range.getEndRow();
		range.getEndColumn();

		int[][][] roots = ci.getRoots();
		if (roots == null || roots.length == 0) {
			roots = new int[1][][];
		}

		int[] changeNums = new int[ins.size()];
		int realCount = 0;
		for (int i = 0; i < ins.size(); i++) {
			// Objects of type 16 and 10 are left out. Only the first realCount entries of
			// changeNums are filled, and the arrays below are sized by that count.
			if (ins.get(i).getObjectType() != 16
					&& ins.get(i).getObjectType() != 10) {				
				changeNums[realCount++] = ofm.getObjectNumber(ins
						.get(i));
			}			
		}

		// the clip binder keeps the sheet's data block (a CellData, not a sheet) under the sheet's id
		CellData nsheet = ci.getDataBinder().getCellData(sheet.getId());
		int[][] rootSheet = new int[realCount][];
		ISolidObject[] current = new ISolidObject[realCount];
		ISolidObject[] news = null;
		if (isShare) {
			news = new ISolidObject[realCount];
		}

		int[] newNums = new int[realCount];

		CellData cd = sheet.getCellData();	
		for (int i = 0; i < realCount; i++) {
			current[i] = (ISolidObject) cd.getObject(49,
					changeNums[i]);

			// When sharing, the object is copied into the clip binder and its root points at the
			// new number. Otherwise no copy is made and the root points at the source object's
			// number.
			if (isShare) {
				newNums[i] = CodecUtil.copyObject(cd, 49, changeNums[i], ci.getDataBinder(),
						49, -1, 268435456);
				news[i] = (ISolidObject) ci.getDataBinder().getCellData(sheet.getCellData().getId())
						.getObject(49, newNums[i]);

				if (news[i] != null)
					news[i].setColumnNumber(newNums[i]);

				rootSheet[i] = new int[] { 1, 1769472, cd.getId(),
						49, newNums[i], -1, -1 };
			} else {
				rootSheet[i] = new int[] { 1, 1769472, cd.getId(),
						49, changeNums[i], -1, -1 };
			}

			SolidContentInterface soi = current[i].getDataByPointer();
			if (soi != null && soi instanceof MediaObjectData) {
				MediaObjectData mod = (MediaObjectData) soi;
				FormulaCell tcell = mod.getFormulaCell();
				AssistantInterface ai0 = mod.getDocument().getFieldManager().copyField(ci.getDataBinder(),
						tcell);
				textObjs.add(ai0);
				if (news != null) {
					ClipPasteHelper.bindField(
							(MediaObjectData) (news[i]).getDataByPointer(),
							ai0, news[i], false, null);
				}
			} else if (current[i] instanceof GroupObject
			/* 这里要判断一下 是否群组是 包含文本域或图片 */) {
				ISolidObject[] tmpSold = ((GroupObject) current[i])
						.getObjects();
				ISolidObject[] tmpNews = (news == null ? null
						: ((GroupObject) news[i]).getObjects());
				for (int j = 0; j < tmpSold.length; j++) {
					if (tmpSold[j] != null) {
						soi = tmpSold[j].getDataByPointer();
						if (soi != null && soi instanceof MediaObjectData) {
							MediaObjectData mod = (MediaObjectData) soi;
							FormulaCell tcell = mod.getFormulaCell();
							AssistantInterface ai0 = mod.getDocument().getFieldManager()
									.copyField(ci.getDataBinder(), tcell);
							textObjs.add(ai0);
							if (tmpNews != null) {
								ClipPasteHelper.bindField(
										(MediaObjectData) ((tmpNews[j])
												.getDataByPointer()), ai0,
										tmpNews[j], false, null);
							}
						}
					}
				}
			} // end group

			// This runs on the source object after its text fields have been copied.
			current[i].clearOrganizeInfo();
		} // end object

		if (isShare) {
			nsheet.setValues(201, 43, newNums);
			ObjectArranger.arrange(current, news);
		}

		// New object roots are appended after any roots already in the first sheet slot, so
		// repeated calls for grid cells add up instead of replacing each other.
		int[][] file = roots[0];
		if (file == null || file.length == 0) {
			file = rootSheet;
		} else {
			int[][] temp = new int[rootSheet.length + file.length][];
			System.arraycopy(file, 0, temp, 0, file.length);
			System.arraycopy(rootSheet, 0, temp, file.length, rootSheet.length);
			file = temp;
		}
		roots[0] = file;
		if (textObjs != null && textObjs.size() > 0) {

			AssistantInterface objNodes[] = textObjs
					.toArray(new AssistantInterface[0]);
			ci.setTextObjectNodes(objNodes);
		}

		ci.setRoots(roots);
	}

	protected static void copyGridTextNodes(AppContext app, String fileName,
			int curSheetIndex, ClipItem ci, CellRange[][] cells,
			boolean canCopyLink) {
		if (cells == null) {
			return;
		}
		int rowCount = cells.length;
		if (rowCount <= 0) {
			return;
		}
		if (cells[0] == null) {
			return;
		}
		int colCount = cells[0].length;
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < colCount; j++) {
				CellRange range = cells[i][j];

				// Each cell range is handled on its own call, and each call appends its object
				// roots to the clip.
				copyRangeTextNodes(app, fileName, curSheetIndex, ci,
						range.getStartRow(), range.getStartColumn(), range.getEndRow(),
						range.getEndColumn(), canCopyLink);
			}
		}
	}

	protected static void copySheetFormats(SheetModel copySheet, int copyRowBegin,
			int copyColBegin, int copyRowEnd, int copyColEnd, SheetModel pasteSheet) {
		// pasteSheet must be non-null whenever copySheet is non-null.
		if (copySheet == null) {
			return;
		}
		int formatId = -1;

		// 粘贴默认单元格格式
		if (copySheet.getDefaultStyle() != -1) {
			formatId = copySheet.getDefaultStyle();
			pasteSheet.setDefaultStyle(FormatUtil
					.copyFormat(copySheet.getParent().getStyleTable(), pasteSheet.getParent().getStyleTable(),
							268435484, formatId, 0));
		}
		// 粘贴整个工作表的单元格格式、行高、列宽
		pasteSheet.setState((byte) 17);
		for (int i = copyRowBegin; i <= copyRowEnd; i++) {
			// Only rows with an explicit height, and only columns with an explicit width, are
			// copied.
			if (copySheet.hasRowHeight(i)) {
				pasteSheet.setRowHeight(i, copySheet.getRowHeight(i),
						false, 0);
			}
			if (copySheet.getRowStyle(i) != -1) {
				formatId = copySheet.getRowStyle(i);
				pasteSheet.setRowStyle(i, FormatUtil
						.copyFormat(copySheet.getParent().getStyleTable(), pasteSheet.getParent()
								.getStyleTable(), 268435484, formatId, 0),
						0);
			}
		}

		for (int j = copyColBegin; j <= copyColEnd; j++) {
			if (copySheet.hasColumnWidth(j)) {
				pasteSheet.setColumnWidth(j, copySheet.getColumnWidth(j),
						false, 0);
			}
			if (copySheet.getColumnStyle(j) != -1) {
				formatId = copySheet.getColumnStyle(j);
				pasteSheet.setColumnStyle(j, FormatUtil
						.copyFormat(copySheet.getParent().getStyleTable(), pasteSheet.getParent()
								.getStyleTable(), 268435484, formatId, 0),
						0);
			}
		}
	}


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
		float[] origin = SheetClipUtils.getGroupObjectsOrigin(item);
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
							if (DoorLayoutUtil.isProtectedSheet(workbook) || workbook.isProtected())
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
							ISolidObject pasted = model.getObjectSheet().getObject(49, objectIndex);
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
								value.bindObject(model.getObjectSheet(), pasted);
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

											SheetClipUtils.createCopyTarget((TextContainer) childData, assistant, children[childIndex], true, view);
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

										changes.add(SheetClipUtils.createCopyTarget((TextContainer) data, dataAssistant, pasted, true, view));
										if (view != null)
										{
											changes.add(new SolidFillCommand(pasted, (MediaObjectData)data, view.getMediator()));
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

												changes.add(SheetClipUtils.createCopyTarget((TextContainer) childData, dataAssistant, children[childIndex], true, view));
												if (view != null)
												{
													changes.add(new SolidFillCommand(children[childIndex], (MediaObjectData)childData, view.getMediator()));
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
			view.getMediator().getModel().fireStateChangeEvent(EventFactory.createSelectionEvent(view.getMediator().getView(), pasted, true));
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

	/**
	 * Starts a paste of the formats of a clip from the book with the given key into rows
	 * startRow..endRow, columns startCol..endCol of sheet: the paste is marked busy until the
	 * caller calls setSuppressed(false).
	 */
	public static void prepareFormatPaste(app.core.sheet.Sheet sheet, int startRow, int startCol, int endRow, int endCol, int bookKey)
	{
		busy = true;
	}

	/** Pastes clipItem into rows startRow..endRow, columns startCol..endCol of sheet. */
	public static void pasteRange(app.core.sheet.Sheet sheet, ClipItem clipItem, int startRow, int startCol, int endRow, int endCol, boolean select)
	{
		Vector regions = new Vector();
		regions.add(new CellRange(startRow, startCol, endRow, endCol));
		pasteClip(((SheetModel) sheet).getWorkbook(), (SheetModel) sheet, regions, clipItem);
	}
	
	public static void setPasting(boolean value)
	{
		cellEditFlag = value;
	}
	
	public static boolean isInClipMode()
	{
		return cellEditFlag;
	}

	/**
	 * Reapplies the filter of the sheet's table (tableRange) so that the rows shown match its
	 * criteria again after the data changed.
	 */
	public static void applyTableLayout(Workbook workbook, SheetModel sheet, int tableRange)
	{
		if (sheet != null && sheet.getFilterSource() != null) {
			sheet.updateFilter(sheet.getFilterSource());
			sheet.markChanged(2L);
		}
	}
}
