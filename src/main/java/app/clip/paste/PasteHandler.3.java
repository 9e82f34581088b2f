package app.clip.paste;

import app.book.data.ClipItemHolder;
import app.model.sheet.Assistant;
import app.book.ClipState;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.layout.ChartHolder;
import app.shape.EventFactory;
import app.shape.edit.ObjectArranger;
import app.shape.edit.SelectionUndo;
import app.share.event.task.ChangePoster;
import app.cell.comment.CellCommentMediator;
import app.conditional.PictureInserter;
import app.input.AttributeController;
import app.input.SheetView;
import app.ss.util.EmbedSSUtil;
import app.ss.util.SelectionUtil;
import app.cell.ChartValue;
import emo.chart.control.ChartControl;
import emo.commonkit.image.ImageSaver;
import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.interfaces.graphics.ISolidObject;
import emo.sheet.layout.DoorLayoutUtil;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.link.ClipItem;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.Vector;

// Paste handling for sheets: places drawing objects, pictures and clipped cells into a sheet.
public class PasteHandler {

    /**
     * Reset to 0 after a paste with bit 8 set.
     */
    private static int lastPasteIndex;

    /**
     * Set on each prepareAndPaste from the workbook's manual-update setting.
     */
    private static boolean autoUpdate = true; 

    // cleared when a paste is refused or cannot start
    public static boolean pasteOk = true; 

    // message shown when the paste target is not allowed
    private static String messageKey = "w10087"; 

    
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
        if( mediator != null && mediator.getSelectedObjects ()!=null)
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
                chart = ( ChartControl)holder.getControl();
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
            PictureInserter.prepareCell( model, newRow, newCol, 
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
            PictureInserter.prepareCell( model, newRow, newCol, 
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
        
        
		SheetView view = (SheetView) sheet.getDocument().getAppContext().getView();
        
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
                    book.getName(), book.getFilePath(),
                    book.getFilePath(), true, false, false);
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
        
        SheetView view = (SheetView)workbook.getDocument()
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

}
