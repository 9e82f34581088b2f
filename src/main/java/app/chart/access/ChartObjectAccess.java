/*
 * Exposes a workbook's charts through ChartService by finding each chart's ClipItemHolder in one
 * of four places: the active sheet's selection, a chart sheet's own holder, a cell value, or an
 * object's displayed name. Lookups query a sheet's object control, using call(8, null) for the
 * current selection and call(1, null) for all objects, and keep only entries whose object type is
 * 3. Several lookups attach the context of the sheet a holder came from before returning it. The
 * creation methods pass a mode code to ObjectFactory.insertObject and then read the new chart back
 * through the same lookups.
 */
package app.chart.access;

import app.api.chart.ChartObject;
import app.api.chart.ChartService;
import app.book.data.ClipItemHolder;
import emo.doors.CellData;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.ss.util.GraphicUtil;
import app.ss.util.ObjectFactory;
import app.ss.util.SelectionUtil;
import emo.doors.address.CellAddress;

import emo.interfaces.graphics.ISolidObject;

import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Vector;

public class ChartObjectAccess implements ChartService {
	
	/**
	 * Workbook that every lookup, insertion and move runs against; set once by the constructor.
	 */
	private Workbook view;
	
	public ChartObjectAccess(Workbook view) {
		this.view = view;
	}
	
	public Workbook getView() {
		return view;
	}
	
	/**
	 * Tries three sources in order: a single selected type-3 object on the active sheet; on a
	 * chart sheet, that sheet's holder; otherwise the value in the selected cell if it is a
	 * ClipItemHolder. Returns null when none of them applies.
	 */
	public ChartObject getSelectedChart() {
		ClipItemHolder holder = null;
		SheetModel sheet = view.getActiveSheet();
		ISolidObject[] roup = (ISolidObject[])view.getActiveSheet().getObjectControl().call(
				8, null);
		// If anything is selected but it is not exactly one type-3 object, the result stays null
		// and neither the chart-sheet branch nor the cell branch is tried.
		if (roup != null && roup.length > 0) {
            if (roup.length == 1
                    && roup[0].getObjectType() == 3) {
                holder = (ClipItemHolder) roup[0].getDataByPointer();
            }
		} else if(view.getActiveSheet().isChartSheet()) {
    		int sheetId = sheet.getId();    		
    		holder = view.getChartSheetHolder(sheetId);
    		if(holder != null){
    			ISolidObject[] groups = SelectionUtil.filterSelected(holder.getChart().getMediator().getSelectedObjects());
    			// The chart sheet's own holder is replaced only when exactly one selected,
    			// ungrouped type-3 object lies inside the chart; otherwise the sheet holder itself
    			// is returned.
    			if(groups!=null && groups.length==1 && groups[0].getObjectType() == 3 
    					&& groups[0].isSelected() && groups[0].getGroup() == null) {
    				Object obj = groups[0].getDataByPointer();
    				if(obj instanceof ClipItemHolder){
    	    			holder = (ClipItemHolder)obj;
    	    		}
    			}
    		}
    	} else {
    		int selectRow = sheet.getSelectedRow();
    		int selectCol = sheet.getSelectedColumn();
    		Object obj = sheet.getCellObject(selectRow, selectCol);
    		if (obj instanceof ClipItemHolder) {
    			holder = (ClipItemHolder) obj;
    		}
    	}
    	// The context always comes from the active sheet, which is where every branch above found
    	// its holder.
    	if(holder != null){
			holder.setContext(view.getSheetContext(sheet.getId()));
		}
		return (ChartObject) holder;
	}

	public ChartObject getChartByName(String name) {
		return findChartByName(view.getActiveSheet(), name);
	}
	
    /**
     * Matches against the displayed name, so for a default-named object the object ID is appended:
     * an object named "Chart" with ID 4 matches only "Chart4". Returns the first match in
     * object-control order, or null for a null sheet or an empty name.
     */
    private ChartObject findChartByName(SheetModel sheet, String name) {
    	if (sheet == null||name==null||name.length()==0) {
    		return null;
    	}
    	
    	ISolidObject[] roup = (ISolidObject[])sheet.getObjectControl().call(
				1, null);
    	
    	if (roup != null) {
    		int len = roup.length;
    		for(int i = 0; i < len; i++) {
    			if (roup[i].getObjectType() == 3) {
    				String vm = roup[i].getIsDefaultName()?roup[i].getName().concat(String.valueOf(roup[i].getObjectID())):roup[i].getName();
    				if(name.equals(vm)){
	    				ClipItemHolder item = (ClipItemHolder)roup[i].getDataByPointer();
	    				// The match is bound to the context of the sheet that was searched, which
	    				// need not be the active sheet.
	    				item.setContext(view.getSheetContext(sheet.getId()));
	    				return (ChartObject)item;
    				}
    			}
    		}
    	}
    	return null;
    }
    
    /**
     * 获得表格内指定单元格位置的图表
     */ 
    public ChartObject getChartAt(String sheet, int row, int col) {
    	// The sheet is found by exact name, and the cell value is returned without a sheet context
    	// being attached.
    	SheetModel currentSheet = findSheet(sheet);
    	if(currentSheet != null){
    		Object obj = currentSheet.getCellObject(row, col);
    		if(obj instanceof ClipItemHolder){
	    		ClipItemHolder holder = (ClipItemHolder)obj;
	    		return (ChartObject)holder;
	    	}
    	}
		return null;
    }
    /**
     * 获得工作表内的图表
     */ 
    public ChartObject getSheetChart(String sheetName) {
    	SheetModel currentSheet = findSheet(sheetName);
    	// Only chart sheets qualify, so an ordinary sheet with this name yields null.
    	if(currentSheet != null && currentSheet.isChartSheet()){
    		int sheetId = currentSheet.getId();
    		ClipItemHolder holder = view.getChartSheetHolder(sheetId);
    		if(holder == null){
    			return null;
    		}
    		holder.setContext(view.getSheetContext(sheetId));
    		return (ChartObject)holder;
    	}
		return null;
    }
    /**
     * 根据名称获得工作表内的对象
     */ 
    public ChartObject getSheetChartByName(String sheetName, String name) {
    	return findChartByName(findSheet(sheetName), name);
    }
    
	/**
	 * Builds the displayed name of the single selected type-3 object with the same default-name
	 * rule as findChartByName, or returns null when the selection is not exactly one such object.
	 */
	public String getChartName() {
		ISolidObject selectedObject = getSelectedObject();
		if (selectedObject != null) {
			return selectedObject.getIsDefaultName()?selectedObject.getName().concat(String.valueOf(selectedObject.getObjectID())):selectedObject.getName();
		}
		return null;
	}

	/**
	 * Searches the active sheet only. Clearing the default-name flag stops the object ID from
	 * being appended, so afterwards the chart is found by newName exactly. A null or empty newName
	 * is ignored.
	 */
	public void setChartName(String name, String newName) {
		if (newName == null || newName.length() == 0) {
			return;
		}
		ISolidObject selectedObject = findObjectByName(name);
		if (selectedObject != null) {
			selectedObject.setName(newName);
			selectedObject.setIsDefaultName(false);
		}
	}

	/**
	 * Rejects negative sizes and unknown sheet names, inserts with mode 0 on the active sheet,
	 * activates the named sheet's owner view, and then reads the new chart back as the current
	 * selection.
	 */
	public ChartObject createChart(int width, int height, String sheetName) {
		if (width < 0 || height < 0) {
			return null;
		}	
		SheetModel sheet = findSheet(sheetName); 
		if(sheet == null){
			return null;
		}
		ObjectFactory.insertObject(view.getActiveSheet(), width, height,
			0, sheetName, null);
		sheet.activateView(sheet.getOwner().getSheetView());		
		ISolidObject select = getSelectedObject();
		// A position of exactly (1, 1) counts as unplaced, so the chart is centred in the sheet
		// view: an 800x600 view and a 400x300 chart give x = 200 and y = 150.
		if(select.getX() == 1.0F && select.getY() == 1.0F){
			Rectangle rc = sheet.getOwner().getSheetView().getComponent().getBounds();
			select.setBounds((rc.width - select.getWidth())/2.0F, (rc.height- select.getHeight())/2.0F, select.getWidth(), select.getHeight());
		}
		ClipItemHolder holder = (ClipItemHolder) select.getDataByPointer();
		holder.setContext(view.getSheetContext(view.getActiveSheet().getId()));
		holder.getChart().setInitialized(true);
		holder.getChart().updateLayout();
		// Dirty is cleared after the layout pass, so the new chart starts out unmodified even if
		// layout set the flag.
		holder.getChart().setDirty(false);
		return (ChartObject) holder;
	}

	/**
	 * Proceeds only when no sheet named sheetName exists yet. It inserts with mode 2 under that
	 * name and returns whatever getSheetChart then finds, which is null unless a chart sheet with
	 * that name now exists.
	 */
	public ChartObject addChart(int width, int height, String sheetName) {
		SheetModel sheet = findSheet(sheetName); 
		if(sheet != null){
			return null;
		}
 	
		ObjectFactory.insertObject(view.getActiveSheet(), width, height,
				2, sheetName, null);
		
		return getSheetChart(sheetName);
	}
	
	/**
	 * Builds a cell address on the named sheet and inserts with mode 1; the result is the value
	 * read back from that cell, cast directly to ChartObject.
	 */
	public ChartObject insertChartAt(int width, int height, String sheet, int row, int col) {
		SheetModel currentSheet = findSheet(sheet);
		if(currentSheet == null){
			return null;
		}
		CellAddress ca = new CellAddress();
		ca.setSheetId(currentSheet.getId());
		ca.setRow(row);
		ca.setColumn(col);
		ObjectFactory.insertObject(view.getActiveSheet(), width, height,
			1, null, ca);
				
		return (ChartObject) currentSheet.getCellObject(row, col);
	}

	public void moveSelected(int x, int y) {
		SheetModel sheet = view.getActiveSheet();
		moveObjects(sheet, sheet, x, y);
	}

	public void moveChart(String sheet, int x, int y) {
		moveObjects(view.getActiveSheet(), findSheet(sheet), x, y);
	}

	/**
	 * Does nothing unless both sheets are found, both coordinates are non-negative and the
	 * source's selection is exactly one type-3 object. moveSelected passes the active sheet as
	 * both source and target.
	 */
	private void moveObjects(SheetModel source, SheetModel to, int x, int y) {
		if (source == null|| to == null || x < 0 || y < 0) {
			return;
		}
		
		ISolidObject[] roup = (ISolidObject[])source.getObjectControl().call(
				8, null);
		if (roup != null && roup.length == 1
				&& roup[0].getObjectType() == 3) {			
			view.moveObjects(source, to, x, y, roup);
		}
	}

	/**
	 * Returns 0 when the selection is not exactly one type-3 object.
	 */
	public int getCellPosition() {
		ISolidObject selectedObject = getSelectedObject();
		if (selectedObject != null) {
			return selectedObject.getCellPosition();
		}
		return 0;
	}
	
	public int getCellPositionOf(String name) {
		ISolidObject selectedObject = findObjectByName(name);
		if (selectedObject != null) {
			return selectedObject.getCellPosition();
		}
		return 0;
	}

	public void setCellPosition(int pos) {
		ISolidObject selectedObject = getSelectedObject();
		if (selectedObject != null) {
			selectedObject.setCellPosition(pos);
		}
	}
	
	public void setCellPositionOf(String name, int pos) {
		ISolidObject selectedObject = findObjectByName(name);
		if (selectedObject != null) {
			selectedObject.setCellPosition(pos);
		}
	}	

	public void setZOrder(int pos) {
	}

	public void setSelectedBounds(int x, int y, int width, int height) {
		ISolidObject selectedObject = getSelectedObject();
		if (selectedObject != null) {
			selectedObject.setBounds(x, y, width, height);
		}
	}

	public void setBounds(String name, int x, int y, int width, int height) {
		ISolidObject selectedObject = findObjectByName(name);
		if (selectedObject != null) {
			selectedObject.setBounds(x, y, width, height);
		}
	}

	public void setSelectedSize(int width, int height) {		
		ISolidObject selectedObject = getSelectedObject();
		if (selectedObject != null) {
			selectedObject.setSize(width, height);
		}
	}

	public void setSize(String name, int width, int height) {
		ISolidObject selectedObject = findObjectByName(name);
		if (selectedObject != null) {
			selectedObject.setSize(width, height);
		}
	}
	
	/**
	 * Scans the workbook's sheet list linearly and returns the first sheet whose name equals
	 * sheetName (case-sensitive). Returns null for a null or empty name or a null list.
	 */
	private SheetModel findSheet(String sheetName) {
		if (sheetName == null || sheetName.length() == 0 ) {  
			return null;
		}
		Vector vector = view.getSheets();
		if (vector == null) {
			return null;
		}
		
		int len = vector.size();
		SheetModel sheet;
		for (int i = 0; i < len; i++) {
			sheet = (SheetModel) vector.elementAt(i);
			if (sheetName.equals(sheet.getName())) {
				return sheet;
			}
		}
		 return null;
	}

	/**
	 * Shared selection rule: the result of call(8, null) counts only when it holds exactly one
	 * object, and that object is of type 3.
	 */
	private ISolidObject getSelectedObject() {
		ISolidObject[] roup = (ISolidObject[])view.getActiveSheet().getObjectControl().call(
				8, null);
		return (roup != null && roup.length == 1 && roup[0]
				.getObjectType() == 3) ? roup[0]
				: null;
	}

	/**
	 * Uses the same displayed-name match as findChartByName, but always on the active sheet, and
	 * returns the drawing object rather than its holder.
	 */
	private ISolidObject findObjectByName(String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		
		ISolidObject[] roup = (ISolidObject[])view.getActiveSheet().getObjectControl().call(1, null);
		if (roup != null) {			
			int len = roup.length;
			for (int i = 0; i < len; i++) {
				if (roup[i].getObjectType() == 3) {
					String vm = roup[i].getIsDefaultName()?roup[i].getName().concat(String.valueOf(roup[i].getObjectID())):roup[i].getName();
					if (name.equals(vm)) {
						return roup[i];
					}
				}
			}		
		}
		return null;
	}	
	/**
	 * Gathers the chart of every reachable holder on the named sheet in this order: holders stored
	 * as cell values; the sheet's own holder and the type-3 objects in its range; then the sheet's
	 * objects and their direct children. Returns null instead of an empty vector.
	 */
	public Vector getSeriesData(String sheetName) {
		SheetModel sheet = view.getSheet(sheetName);
		if (sheet == null) {
			return null;
		}
    	Vector vector = new Vector();
    	Iterator it = sheet.cellIterator();
    	while (it.hasNext()) {
    	    CellData cd = (CellData) it.next();
    	    if(cd.getValue() instanceof ClipItemHolder){
    	    	vector.add(((ClipItemHolder)cd.getValue()).getChart());
    	    }
        }

    	ClipItemHolder item = sheet.getChartHolder();
    	if(item != null){
    		vector.add(item.getChart());
    		// Range objects are looked up by the sheet's data id and the holder's range id.
    		// Type-22 entries are searched through getObjects, and type-21 entries through
    		// getCurrentObjects plus one more type-22 level.
    		ISolidObject[] rangeobj = GraphicUtil.getRangeObjects(sheet.getDataId(),item.getRangeId(),false);
    		if(rangeobj!=null){
	    		for(int i=0;i<rangeobj.length;i++){
		    		if(rangeobj[i].getObjectType() == 3) {
			    		item = (ClipItemHolder)(rangeobj[i].getDataByPointer());
			    		vector.add(item.getChart());
		    		}else if(rangeobj[i].getObjectType() == 22){
		    			ISolidObject[] objs = rangeobj[i].getObjects();
			        	if (objs != null) {
			        		for (int j = 0; j < objs.length; j++) {
			             		if(objs[j].getObjectType() == 3){
			             			item = (ClipItemHolder)(objs[j].getDataByPointer());
			        				vector.add(item.getChart());
			        			}
			        		}
			        	}
		    		}else if(rangeobj[i].getObjectType() == 21){
	        			ISolidObject[] objs = rangeobj[i].getCurrentObjects();
	        			if(objs != null){
	        				for(int j=0;j<objs.length;j++){
	        					if(objs[j].getObjectType() == 3) {
	        			    		item = (ClipItemHolder)(objs[j].getDataByPointer());
	        			    		vector.add(item.getChart());
	        		    		}else if(objs[j].getObjectType() == 22){
	            					ISolidObject[] rgs = objs[j].getObjects();
	            		        	if (rgs != null) {
	            		        		for (int k = 0; k < rgs.length; k++) {
	            		             		if(rgs[k].getObjectType() == 3){
	            		             			item = (ClipItemHolder)(rgs[k].getDataByPointer());
	            		        				vector.add(item.getChart());
	            		        			}
	            		        		}
	            		        	}
	        		    		}
	        				}
	        			}
	        		}   
	    		}
    		}
    	}
    	
		ISolidObject[] roup = (ISolidObject[])sheet.getObjectControl().call(1, null);
		// A null object list counts as empty, and null entries are skipped.
		int n = roup != null ? roup.length : 0;
		for (int i = 0; i < n; i++) {
			if(roup[i] == null){
				continue;
			}
			if (roup[i].getObjectType() == 3) {
				item = (ClipItemHolder)(roup[i].getDataByPointer());
				vector.add(item.getChart());
			}else{
                ISolidObject[] childRoup = roup[i].getObjects();
                if(childRoup != null){
                	// Children are visited from last to first, so their charts enter the vector in
                	// reverse array order.
                	for(int m = childRoup.length-1;m>=0;m--){
                		if(childRoup[m] == null){
                			continue;
                		}
	                	if(childRoup[m].getObjectType() == 3){
							item = (ClipItemHolder)(childRoup[m].getDataByPointer());
							vector.add(item.getChart());
						}
	    		    }
                }
			}
		}
		if (vector.size() > 0) {
			return vector;
		}	
		return null;
	}
}
