/*
 * Keeps the outline state for one sheet direction as attributes on a CellData, keyed by flagsKey.
 * That state is a per-index level array, a slot count equal to the highest level plus one, an item
 * count, and the items, stored as int arrays and wrapped in FillTask on read. incrementCounts,
 * decrementCounts and clearRange(s) edit the level array and pass it to commitSlots, which
 * rebuilds every item by scanning runs at each level. Both flag bits live under key 217 for either
 * direction. The remaining methods search items for neighbours, merges and collapse candidates,
 * and fire PageEvents to StyleListeners.
 */
package app.ui.pagenav;

import app.view.events.PageEvent;
import app.view.events.StyleListener;
import app.ss.util.IntKeys;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

import emo.doors.CellData;
import emo.doors.CellRange;

import java.awt.Component;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.event.EventListenerList;

public class PageStateModel {
	
	protected static final int SLOT_COUNT = 3;

	protected static final int BUTTON_SIZE = 15;
	
	//最大为九层(9个灰色按钮)
	protected static final int MAX_BUTTONS = 9;
	
	//存数组的关键字, 217为纵向
	protected static final int SLOT_ARRAY_KEY = 4;
	
	/**
	 * Attribute key for vertical state, and the key holding both flag bits for either direction.
	 */
	protected static final int FLAGS_KEY_ON = 217;
	
	/**
	 * Attribute key for the other direction's levels and items.
	 */
	protected static final int FLAGS_KEY_OFF = 218;
	
	//标志
	protected static final int FLAG_INDEX = 1;
	
	//分级显示信息总数
	protected static final int COUNT_INDEX = 2;
	
	//级别数
	protected static final int SIZE_INDEX = 3;
	
	//每列(或行)的级别信息
	protected static final int ARRAY_INDEX = 4;
	
	//分组信息
	protected static final int ITEM_BASE_INDEX = 5;
	
	private static final int MAX_LEVEL = 3;
	
	/**
	 * Every piece of state lives here, so models that share this CellData and direction see the
	 * same data.
	 */
	protected CellData document;
	
	private EventListenerList listeners = new EventListenerList();
	
	private boolean vertical;
	
	/**
	 * The constructor overwrites this initial value according to vertical.
	 */
	private int flagsKey = FLAGS_KEY_ON;
	
	public PageStateModel(CellData doc, boolean vertical){
		this.document = doc;
		this.vertical = vertical;	
		
		if(vertical){
			flagsKey     = FLAGS_KEY_ON;
		}else{
			flagsKey     = FLAGS_KEY_OFF;
		}
	}
	
	
	
	//----外部保存接口
	
	//标志字节的0x01位
	public boolean isPrimaryFlag() {
		// With no flag bytes stored, the bit counts as set.
		Object info = document.getAttribute(FLAGS_KEY_ON, FLAG_INDEX);
		if(info != null){
			byte[] b = (byte[])info;
			if((b[0] & 1) != 0){
				return true;
			}
			return false;
		}
		return true;	
	}
	
	//标志字节的0x02位
	public boolean isSecondaryFlag() {
		// With no flag bytes stored, the result is false for product types 1 and 15 and true
		// otherwise.
		Object info = document.getAttribute(FLAGS_KEY_ON, FLAG_INDEX);
		if(info != null){
			byte[] b = (byte[])info;
			if((b[0] & 2) != 0){
				return true;
			}
			return false;
		}else{
			if(document.getBook().getMainControl().getEnvironment().getProductType() == 1 ||
					document.getBook().getMainControl().getEnvironment().getProductType() == 15){
				return false;
			}
		}
		return true;	
	}
	
	/**
	 * Reads the other bit first so that storeFlags rewrites both bits without losing it.
	 */
	public void setPrimaryFlag(boolean primary){
		boolean secondary = isSecondaryFlag();
		storeFlags(primary, secondary);
	}
	
	public void setSecondaryFlag(boolean secondary){
		boolean primary = isPrimaryFlag();
		storeFlags(primary, secondary);
	}
	
	/**
	 * @return	返回选中的区域索引序列, 数组长度表示选中的区域个数
	 */
	public static int[][] getSelectedRanges(Workbook book){
		// On first use, creates a shared vertical model in OutlineHelper.topOutline. It then
		// copies each row item's start and end into a pair; with no row outline the result is an
		// empty array.
		CellData cellData = book.getCellData(book.getActiveSheet().getIndex());
		int[][] sarrays = null;
		int count = 0;
		if(OutlineHelper.hasRowOutline(cellData)){
			if(OutlineHelper.topOutline == null){
				OutlineHelper.topOutline = new PageStateModel(cellData, true);
			}
			int sum = (int)(OutlineHelper.topOutline.getItem(PageStateModel.COUNT_INDEX));
			sarrays = new int[sum][2];
			for (int i = 0; i < sum; i++) {
				FillTask item = (FillTask) OutlineHelper.topOutline.getItem(ITEM_BASE_INDEX + i);
				int min = -1, max = -1;
				min = item.getStart();
				max = item.getEnd();
				sarrays[count][0] = min;
				sarrays[count][1] = max;
				count++;
			}
		}
		// The copy keeps only the count filled entries, which here equals sum.
		int[][] arrays = new int[count][2];
		for (int i = 0; i < count; i++) {
			arrays[i][0] = sarrays[i][0];
			arrays[i][1] = sarrays[i][1];
		}
		return arrays;
	}	
	
	//----外界接口初步结束
	
	
	
	
	public void storeFlags(boolean primary, boolean secondary){
		
		// Reuses the stored array so the bytes after index 0 survive, or creates a 3-byte one. For
		// example, a stored 0x03 with primary false becomes 0x02.
		byte[] ps = null;

		Object info = document.getAttribute(FLAGS_KEY_ON, FLAG_INDEX);
		byte pB = 0;
		if(info == null){
			pB = 0;
		}else{
			ps = (byte[])info;
			pB = ps[0];
		}
		
		if(primary){
			pB |= 1;
		}else{
			pB &= ~1;
		}
		
		if(secondary){
			pB |= 2;
		}else{
			pB &= ~2;
		}
		
		if(info == null){
			ps = new byte[3];
			ps[0] = pB;
		}else{
			ps[0] = pB;
		}
		
		document.setAttribute(FLAGS_KEY_ON, FLAG_INDEX, ps);
	}
	
	/**
	 * Guarantees that index size+1 exists, because run scans read one slot past their end; length
	 * 10 with size 9 fails 10 > 10 and grows to 11.
	 */
	private int[] ensureCapacity(int[] levels, int size){

        if(levels.length > size + 1 ) {
			return levels;
		}

        int[] newLevels = new int[size + 2];
        System.arraycopy(levels, 0, newLevels, 0, levels.length);
        return newLevels;
    }
	
	/**
	 * Returns 0 for an empty array, because max starts at 0.
	 */
	private int maxValue(int[] arr){
		int max = 0;
		for (int a : arr) {
			max = (max > a)? max : a;
		}
		return max;
	}
	
	/**
	 * Each fireEventTypeN wraps type N and the source in a PageEvent and sends it through
	 * fireEvent.
	 */
	public void fireEventType8(Component source){
		PageEvent e = new PageEvent(source, 8);
		fireEvent(e);
	}
	
	public void fireEventType7(Component source){
		PageEvent e = new PageEvent(source, 7);
		fireEvent(e);
	}
	
	public void fireEventType5(Component source){
		PageEvent e = new PageEvent(source, 5);
		fireEvent(e);
	}
	
	public void fireEventType0(Component source){
		PageEvent e = new PageEvent(source, 0);
		fireEvent(e);
	}
	
	public void fireEventType3(Component source){
		PageEvent e = new PageEvent(source, 3);
		fireEvent(e);
	}
	
	public void fireEventType4(Component source){
		PageEvent e = new PageEvent(source, 4);
		fireEvent(e);
	}
	
	public void addPageListener(StyleListener l){
		this.listeners.add(StyleListener.class, l);
	}
	
	public void removePageListener(StyleListener l){
		if(listeners != null){
			this.listeners.remove(StyleListener.class, l);
		}
	}
	
	/**
	 * Takes a snapshot array first, so removals do not disturb the loop.
	 */
	public void removeAllListeners(){
		if(listeners != null){
			EventListener[] listener = listeners.getListeners(StyleListener.class);
			int length = listener.length;
			for (int i = 0; i < length; i++) {
				listeners.remove(StyleListener.class, (StyleListener)listener[i]);
			}
		}
	}
	
	/**
	 * The list holds class-listener pairs; walking backwards notifies the most recently added
	 * listener first.
	 */
	public void fireEvent(PageEvent e){
		Object[] listenersList = listeners.getListenerList();
		for (int i = listenersList.length - 2; i >= 0; i -= 2) {
			if(listenersList[i] == StyleListener.class){
				((StyleListener)listenersList[i + 1]).onOptionsChanged(e);
			}
		}
	}
	
	//分层最多九层
	public int getSlotCount(){
		// Returns 0 before any commit; otherwise returns maxValue + 1 from commitSlots, so one
		// level of grouping gives 2.
		Object value = document.getAttribute(flagsKey, SIZE_INDEX);
		if(value == null){
			return 0;
		}else{
			return ((Integer)value).intValue();
		}
	}
	
	/**
	 * Raises each index in the range by one, capped at 8; rows 2 to 4 at level 0 become 1. A new
	 * array gets end+4 entries so the scan's extra read past end stays in bounds.
	 */
	public void incrementCounts(SheetModel sheet, CellRange range){
		int start = range.getStartRow();
		int end = range.getEndRow();
		if(!vertical){
			start = range.getStartColumn();
			end = range.getEndColumn();
		}
		int[] levels;
		int[] slots = getSlotArray();
		if(slots == null){
			levels = new int[end + 4];
		}else{
			levels = ensureCapacity(slots, end);
		}
		for (int i = start; i <= end; i++) {
			if(levels[i] < 8){
				levels[i]++;
			}
		}
		commitSlots(sheet, levels);
	}
	
	/**
	 * Gathers runs for each level from 1 to slotCount-1. The availability of the whole span is
	 * checked once; when it holds, each run is marked available without its own check.
	 */
	private Vector collectCandidates(SheetModel cmdModel ,int start, int end){
		int[] slots = getSlotArray();
		Vector candidates = new Vector();
		int slotCount = getSlotCount();
		Vector runs = new Vector();
		boolean has = isRangeAvailable(cmdModel, start, end);;
		for (int i = 1; i < slotCount; i++) {
			runs.removeAllElements();
			runs = collectRuns(runs, cmdModel, slots, i, start, end, has);
			int length = runs.size();
			for (int j = 0; j < length; j++) {
				candidates.add((FillTask)runs.get(j));
			}
		}
		return candidates;
	}
	
	/**
	 * Scans to end+1 so that a run reaching end is closed by the next slot, which must be below
	 * level. For example, slots [0,1,1,0] at level 1 give the run 1..2.
	 */
	private Vector collectRuns(Vector v, SheetModel cmdModel, int[] slots, int level, int start, int end, boolean hasEmpty){
		int runStart = -1, runEnd = -1;
		for (int i = start; i <= end + 1; i++){
			if(runStart == -1){
				if(slots[i] >= level){
					runStart = i;
				}
			}else{
				if(slots[i] < level){
					runEnd = i - 1;
				}
			}
			if(runStart != -1 && runEnd != -1){
				boolean b;
				if( hasEmpty ){
					b=true;
				}else{
					b = isRangeAvailable(cmdModel, runStart, runEnd);
				}
				FillTask r =new FillTask(runStart, runEnd, vertical, level, b);
				v.add(r);
				runStart = -1;
				runEnd   = -1;
			}
		}
		return v;
	}
	
	/**
	 * Writes items after any existing ones, offset by getItemCount, then stores the new total.
	 * When the total is 0 it drops the level array and clears feature flag 252; otherwise it sets
	 * that flag.
	 */
	private void commitCandidates(Vector v){
		if(v == null){
			return;
		}
		int size = v.size();
		int itemCount = getItemCount();
		for (int i = size - 1; i >= 0; i--) {
			int[] item = ((FillTask)(v.get(i))).toArray();
			document.setAttribute(flagsKey, ITEM_BASE_INDEX + itemCount + i, item);
		}
		int total = itemCount + size;
		document.setAttribute(flagsKey, COUNT_INDEX, IntKeys.toInteger(total));
		if(total == 0){			
			document.setAttribute(flagsKey, ARRAY_INDEX, null);
			document.getBook().getMainControl().getFeatureFlags().clear(252);
		}else{
			document.getBook().getMainControl().getFeatureFlags().set(252);
		}
	}
	
	//判断该区域是否不包含空区域
	private boolean isRangeAvailable(SheetModel cmdModel, int start, int end){
		// True only if every index from start to end is available in the sheet model; an empty
		// span counts as available.
		if(vertical){
			for (int i = start; i <= end ; i++) {
				if(!cmdModel.isRowAvailable(i)){
					return false;
				}
			}
			return true;
		}else{
			for (int i = start; i <= end; i++) {
				if(! cmdModel.isColumnAvailable(i)){
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Does nothing when no level array exists; otherwise zeroes the range and recommits.
	 */
	public void clearRange(SheetModel model,CellRange range){
		int[] slots = getSlotArray();
		if(slots == null){
			return ;
		}
		clearRangeIn(range, slots);
		commitSlots(model,slots);
	}
	
	/**
	 * Unlike clearRange, this expects a stored level array to exist.
	 */
	public void clearRanges(SheetModel model,Vector ranges){
		int[] slots = getSlotArray();
		int size = ranges.size();
		for(int j = 0; j < size; j++){
			CellRange range = (CellRange)ranges.get(j);
			clearRangeIn(range, slots);
		}
		commitSlots(model, slots);
	}
	
	/**
	 * Clamps end to the last index, so length 10 with end 12 becomes 9.
	 */
	private void clearRangeIn(CellRange range, int[] slots){
		int length = slots.length;
		int start = range.getStartRow();
		int end = range.getEndRow();
		if(!vertical){
			start = range.getStartColumn();
			end = range.getEndColumn();
		}
		if(end > length){
			end = length;
		}
		if(end == length){
			end--;
		}
		for (int i = start; i <= end; i++) {
			slots[i] = 0;
		}		
	}
	
	/**
	 * Takes an absolute attribute index. Int arrays come back as FillTask; other values, such as
	 * the Integer count, are returned as stored.
	 */
	public Object getItem(int index){
		Object value = document.getAttribute(flagsKey, index);
		if(value instanceof int[]){
			int[] arr = (int[])value;
			return new FillTask(arr);
		}
		return value;
	}
	
	public int getItemCount(){
		Object value = document.getAttribute(flagsKey, COUNT_INDEX);
		return (value == null)? 0 : ((Integer)value).intValue();
	}
	
	public int[] getSlotArray() {
		Object value = document.getAttribute(flagsKey, SLOT_ARRAY_KEY);
		return (int[])value;
	}
	
	/**
	 * The index is relative to the first item. A non-array value found in that slot is erased, and
	 * null is returned.
	 */
	public Object getItemAt(int index){
		Object value = document.getAttribute(flagsKey, ITEM_BASE_INDEX + index);
		if(value instanceof int[]){
			int[] arr = (int[])value;
			return new FillTask(arr);
		}
		if(value != null){
			document.setAttribute(flagsKey, ITEM_BASE_INDEX + index, null);
		}
		return null;
	}
	
	//寻找1、2、3、4这样的按钮
	public Vector findItemsWithin(FillTask range, int level){
		// Collects items of the given level that lie wholly inside range's start and end.
		Vector vector = new Vector();
		int start = range.getStart();
		int end = range.getEnd();
		int size = getItemCount();
		for (int i = 0; i < size; i++) {
			FillTask r = (FillTask) getItemAt(i);
			if(r.getLevel() != level){
				continue;
			}
			int itemStart = r.getStart();
			int itemEnd = r.getEnd();
			if(itemStart >= start  && itemEnd <= end){
				vector.add(r);
			}
		}
		return vector;
	}
	
	public Vector findItemsOfType(int level){
		Vector vector = new Vector();
		int size = getItemCount();
		for (int i = 0; i < size; i++) {
			FillTask r = (FillTask) getItemAt(i);
			if(r.getLevel() != level){
				continue;
			}
			vector.add(r);
		}
		return vector;
	}
	
	/**
	 * Uses the primary flag when vertical and the secondary flag otherwise. Returns null unless
	 * the range is blocked on that side. Among the other items sharing its end (when rear) or its
	 * start, picks the one with the lowest level.
	 */
	public FillTask findNeighbor(FillTask range){
		boolean rear = isPrimaryFlag();
		if(!vertical){
			rear = isSecondaryFlag();
		}
		if(!isBlocked(range, rear)){
			return null;
		}
		int size = getItemCount();
		int dist = 0;
		FillTask r = null;
		if(rear){		//向下折叠
			int end = range.getEnd();
			for (int j = 0; j < size; j++) {
				FillTask temp = (FillTask) getItemAt(j);
				if(temp == range){
					continue;
				}
				if(temp.getEnd() == end){
					int delta = temp.getLevel();
					if(dist == 0 || dist > delta){
						dist = delta;
						r = temp;
					}
				}
			}
		}else{
			int start = range.getStart();
			for (int j = 0; j < size; j++) {
				FillTask temp = (FillTask) getItemAt(j);
				if(temp == range){
					continue;
				}
				if(temp.getStart() == start){
					int delta = temp.getLevel();
					if(dist == 0 || dist > delta){
						dist = delta;
						r = temp;
					}
				}
			}
		}		
		return r;
	}
	
	/**
	 * Level 1 is never blocked. A higher level is blocked when the slot just after end (rear) or
	 * just before start is more than one level lower; level 3 beside a level-1 slot gives 3-1 = 2.
	 */
	public boolean isBlocked(FillTask range, boolean rear){
		int level = range.getLevel();
		if(level == 1){
			return false;
		}
		int[] slots = getSlotArray();
		int start = range.getStart();
		int end = range.getEnd();
		if(rear){
			if(end == 1048575){
				return false;
			}
			if(level - slots[end + 1] > 1){
				return true;
			}
		}else{
			if(start == 0){
				return false;
			} 
			if(level - slots[start - 1] > 1){
				return true;
			} 
		}
		return false;
	}
	
	/**
	 * A range is not selectable when it touches the edge on the side chosen by the flag. That
	 * means ending at 1048575 (vertical) or 16383 (otherwise) while the flag is set, or starting
	 * at 0 while it is clear.
	 */
	public boolean isSelectable(FillTask range){
		boolean rear = isPrimaryFlag();
		if(vertical){
			if(rear){
				if(range.getEnd() == 1048575){
					return false;
				}
			}else{
				if(range.getStart() == 0){
					return false;
				}
			}
		}else{
			if(isSecondaryFlag()){
				if(range.getEnd() == 16383){
					return false;
				}
			}else{
				if(range.getStart() == 0){
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Removes the count attribute and the items, and clears feature flag 252, as commitCandidates
	 * does when no items remain.
	 */
	public void appendItem(){
		int count = getItemCount();
		document.removeAttributes(flagsKey, PageStateModel.COUNT_INDEX, 1, ITEM_BASE_INDEX + count);
		document.getBook().getMainControl().getFeatureFlags().clear(252);
	}
	
	/**
	 * Lowers each level by one, never below 0, clamping end as clearRangeIn does, then recommits.
	 */
	public void decrementCounts(SheetModel sheet, CellRange range){
		int start = range.getStartRow();
		int end = range.getEndRow();
		if(!vertical){
			start = range.getStartColumn();
			end = range.getEndColumn();
		}
		int[] slots = getSlotArray();
		int length = slots.length;
		if(end > length){
			end = length;
		}
		if(end == length){
			end--;
		}
		for (int i = start; i <= end; i++) {
			if(slots[i] > 0){
				slots[i]--;
			}
		}
		commitSlots(sheet, slots);
	}
	
	/**
	 * Expands each lowest-level matching item into the hidden groups next to it.
	 */
	public Vector collectMergeable(CellRange range){
		Vector vector = new Vector();
		Vector temp = findNearestItems(range);
		int size = temp.size();
		for (int i = 0; i < size; i++) {
			vector.addAll(findAdjacentItems((FillTask)temp.get(i)));
		}
		return vector;
	}
	
	/**
	 * The first pass finds the lowest level among matching items. A starting value of 10 that
	 * never drops exceeds MAX_BUTTONS and yields an empty result. The second pass collects every
	 * match at that level.
	 */
	private Vector findNearestItems(CellRange range){
		Vector v = new Vector();
		int count = getItemCount();
		int level = 10;
		int start = range.getStartRow();
		int end = range.getEndRow();
		boolean rear = isPrimaryFlag();
		if(!vertical){
			start = range.getStartColumn();
			end = range.getEndColumn();
			rear = isSecondaryFlag();
		}
		for (int i = 0; i < count; i++) {
			FillTask item = (FillTask)getItemAt(i);
			if(item.matches(start, end, rear) && level > item.getLevel()){
				level = item.getLevel();
			}
		}
		if(level > MAX_BUTTONS){
			return v;
		}
		for (int i = 0; i < count; i++) {
			FillTask item = (FillTask)getItemAt(i);
			if(item.getLevel() != level){
				continue;
			}
			if(item.matches(start, end, rear)){
				v.add(item);
			}
		}
		return v;
	}
	
	/**
	 * A visible item is returned alone. Otherwise the method adds hidden, selectable, unblocked
	 * items adjacent to range. The level only moves down, so each addition is at or below every
	 * earlier one.
	 */
	private Vector findAdjacentItems(FillTask range){
		Vector v = new Vector();
		if(range.isVisible()){
			v.add(range);
			return v;
		}
		boolean rear = isPrimaryFlag();
		int count = getItemCount();
		int level = MAX_BUTTONS;
		if(!vertical){
			rear = isSecondaryFlag();
		}
		for (int i = 0; i < count; i++) {
			FillTask item = (FillTask)getItemAt(i);
			if(item.isVisible()){
				continue;
			}
			if(! isSelectable(item)){
				continue;
			}
			if(isBlocked(item, rear)){
				continue;
			}
			if(range.isAdjacent(item) && level >= item.getLevel()){		//同层次的可以多个选中
				level = item.getLevel();
				v.add(item);
			}
		}
		return v;
	}
	
	//寻找扩展状态下对应的可折叠的按钮
	public Vector findAdjacentCandidates(CellRange r){
		// When rear is set, collects hidden, selectable, unblocked items whose end+1 falls in
		// start..end; otherwise it checks start-1. For example, item 3..5 matches range 6..8
		// because 5+1 = 6.
		boolean rear = isPrimaryFlag();
		int start = r.getStartRow();
		int end = r.getEndRow();
		if(!vertical){
			rear = isSecondaryFlag();
			start = r.getStartColumn();
			end = r.getEndColumn();
		}
		int count = getItemCount();
		FillTask item; 
		// True until some item matches; only then is findBestCandidate skipped.
		boolean found = true;
		Vector v = new Vector();
		if(rear){
			for (int i = 0; i < count; i++) {
				item = (FillTask) getItemAt(i);
				if(item.isVisible()){
					continue;
				}
				if(! isSelectable(item)){
					continue;
				}
				if(isBlocked(item, rear)){
					continue;
				}
				int e = item.getEnd();
				if(e + 1 >= start && e + 1 <= end){
					v.add(item);
					found = false;
				}
			}
		}else{
			for (int i = 0; i < count; i++) {
				item = (FillTask) getItemAt(i);
				if(item.isVisible()){
					continue;
				}
				if(! isSelectable(item)){
					continue;
				}
				if(isBlocked(item, rear)){
					continue;
				}
				int e = item.getStart();
				if(e - 1 >= start && e - 1 <= end){
					v.add(item);
					found = false;
				}
			}
		}
		if(found){
			FillTask r2 = findBestCandidate(start, end);
			if(r2 != null){
				v.add(r2);
			}
		}
		return v;
	}
	
	/**
	 * Among hidden, selectable, unblocked items that overlap start..end, a later item replaces the
	 * current best if it encloses it or has a higher level, so the result depends on item order.
	 */
	private FillTask findBestCandidate(int start, int end){
		FillTask best = null;
		int count = getItemCount();
		boolean rear = isPrimaryFlag();
		if(!vertical){
			rear = isSecondaryFlag();
		}
		for (int i = 0; i < count; i++) {
			FillTask temp = (FillTask)getItemAt(i);
			if(temp.isVisible()){
				continue;
			}
			if(! isSelectable(temp)){
				continue;
			}
			if(isBlocked(temp, rear)){
				continue;
			}
			if(! temp.overlaps(start, end)){
				continue;
			}
			if(best == null){
				best = temp;
			}else{
				if(temp.encloses(best)){
					best = temp;
				}else{
					if(temp.getLevel() > best.getLevel()){
						best = temp;
					}
				}
			}
		}
		return best;
	}
	
	public boolean isVertical(){
		return vertical;
	}
	
	/**
	 * Stores FillTask values as their int array form, which getItem and getItemAt unwrap.
	 */
	public void setItemValue(int index, Object value){
		if(value instanceof FillTask){
			int[] x = ((FillTask)value).toArray();
			value = x;
		}
		document.setAttribute(flagsKey, index, value);
	}
	
	/**
	 * Stores the array and a slot count of max level + 1, then regenerates items over indices
	 * 0..length-2; levels [0,1,1,0] give size 2 and one level-1 item 1..2. Removal must come
	 * before the count reset, since it reads the old getItemCount.
	 */
	public void commitSlots(SheetModel cmdModel, int[] slots){
		int size = maxValue(slots) + 1;
		document.setAttribute(flagsKey, SLOT_ARRAY_KEY, slots);
		document.setIntAttribute(flagsKey  , SIZE_INDEX, size);
		document.removeAttributes(flagsKey , ITEM_BASE_INDEX, 1, getItemCount());
		document.setIntAttribute(flagsKey  , COUNT_INDEX, 0);
		Vector candidates = collectCandidates(cmdModel, 0, slots.length - 2);
		commitCandidates(candidates);
	}
	
	public CellData getDocument() {
		return document;
	}

	/**
	 * Nulls listeners and document; removePageListener and removeAllListeners check for a null
	 * list.
	 */
	protected void release(){
		if(listeners != null){
			listeners = null;
			document = null;
		}
	}
}
