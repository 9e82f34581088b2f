/*
 * Keeps the data fields of a pivot as five parallel arrays (fields, display names, types,
 * custom-name ids and custom-name texts), where the slot at each position describes one entry and
 * only the first count slots are in use. A list is built either from a vector of fields or from a
 * sheet record found by handle. save writes the arrays to that record, and discard or
 * clearAndRelease remove it. Display names are made on demand from the aggregate name for the
 * type, the text "项:" and the field's display name, and are made unique without regard to case.
 * Insert, remove, move and swap shift all five arrays together so their positions stay aligned.
 */
package app.pivot.field;

import app.sheet.pivot.layout.CellStyleFactory;
import app.sheet.model.ItemProvider;
import app.model.sheet.SheetModel;
import app.ss.util.ValueUtil;

import java.util.Vector;

/**
 * The arrays may be longer than count after ensureCapacity, so code that walks entries must stop
 * at count, not at the array length.
 */
public class ItemList implements ItemProvider, app.doc.model.LayoutItem {

	/**
     * 项的显示名称
     */
    private String names[];
    
    /**
     * 项列表
     */
    private PivotField items[];
    
    /**
     * 记录项类型
     */
    private int types[];
    
    /**
     * For an empty (custom-value) entry, holds the custom-name id that insertItem copies.
     * getItemLength reports it for every type except 1 and 6.
     */
    private int lengths[];
    
    /**
     * For an empty entry, holds the field's custom name, which getItemText returns unless the type
     * is 1 or 6.
     */
    private String texts[];

    /**
     * 标签
     */
    private String label;
    
    /**
     * 句柄
     */
    private int handle;
    
    /**
     * 项的当前数量, 此数量指的是items数组中的项数
     */
    private int count;

    /**
     * No handle is set here, so the first save adds a new sheet record.
     */
    public ItemList(Vector list) {
        // 首先将ItemList中的信息初始化
        loadItems(list);
    }
    
    /**
     * The arrays are sized exactly to the vector, so the first insert grows them. Non-empty fields
     * get type 1, and empty ones keep type 0 and store their custom name. Names are left null so
     * getDisplayName builds them later, and lengths stay 0 here.
     */
    private void loadItems(Vector list) {
        count = list.size();
        names = new String[count];
        items = new PivotField[count];
        types = new int[count];
        lengths = new int[count];
        texts = new String[count];
        
        PivotField field;
        for(int i = 0; i < count; i++) {
            field = (PivotField) list.get(i);
            items[i] = field;
            if(!field.isEmpty()) {
                // 如果是具体值就直接取索引
                types[i] = 1;
            } else {
                // 如果是自定义值就取自定义的名称    
                texts[i] = field.getCustomName();
            }
        }
    }
    
    /**
     * A handle of 0 or less ignores the sheet and loads from the fields. The handle is kept only
     * when flag is set; otherwise it stays 0 and a later save adds a new record instead of
     * overwriting this one.
     */
    public ItemList(SheetModel sheet, int handle, Vector fields, boolean flag) {
    	if(handle <= 0) {
    		loadItems(fields);
    		return;
    	}
    	if(flag) {
    		this.handle = handle;
    	}
    	// The record holds names in slot 1, types in 2, lengths in 3, texts in 4 and an optional
    	// label in 5; slot 0 is the handle written by save.
    	Object cells[] = sheet.getRecord(handle);
    	if(cells != null) {
    		names = (String[]) cells[1];
    		types = (int[]) cells[2];
    		lengths = (int[]) cells[3];
    		texts = (String[]) cells[4]; 
            if(cells.length > 5) {
            	label = (String) cells[5];
            }
    	}
    	
    	// count follows the fields vector, not the stored arrays. lengths and texts are only taken
    	// from the record and are not allocated here.
    	count = fields.size();
    	items = new PivotField[count];
    	
    	// 如果types之前没有值, 在后面循环初始化
    	boolean t = types != null;
    	
    	if(names == null) {
    		names = new String[count];
    	}
    	if(types == null) {
    		types = new int[count];
    	}
    	
    	PivotField field;
    	for(int i = 0; i < count; i++) {
    		field = (PivotField) fields.get(i);
    		items[i] = field;
    		// Types read from the record are kept as stored; otherwise empty fields get 0 and
    		// others get 1, as in loadItems.
    		if(!t) {
        		// 如果是具体值就直接取索引
        		types[i] = field.isEmpty() ? 0 : 1;
        	}
    	}
    }
    
    /** Sets the summary function (as the menu names it, for example "SUM") of the i-th data field. */
    public void setFunction(int i, String name) {
        // getItem only rejects indexes past the array length, so the i < count test below keeps
        // spare slots untouched. getFunction reads the name just set, so "COUNT" makes types[i] 1.
        // Clearing names[i] makes getDisplayName rebuild the caption from aggregateNames[1].
        PivotField field = getItem(i);
        if (field != null) {
            field.setFunction(name);
            // the type is the function's number; the default caption follows it
            if (i < count && name != null) {
                types[i] = getFunction(i);
                names[i] = null;
            }
        }
    }

    public PivotField getItem(int i) {
    	if(i >= items.length) {
    		return null;
    	}
    	return items[i];
    }
    
    /**
     * With no entries the label is empty. With several entries it is the stored label, or "数据"
     * when none is set. With one entry of type 0 it is that entry's name as is; otherwise the
     * aggregate name for the type is put in front with a colon.
     */
    public String getLabel(){
        if(names == null || count == 0) {
            return "";
        }
        if(count > 1) {
            return label == null ? "数据" : label;
        }
        if(types[0] == 0) {
            return names[0];
        }
        return CellStyleFactory.aggregateNames[types[0]].
            concat(":").concat(names[0]);
    }
    
    public void setLabel(String s) {
    	this.label = s;
    }
    
    /**
     * ensureCapacity(count + 1) guarantees that slot count exists. An index of -1 or one past the
     * end appends; otherwise the tail moves right by one, so with count 3 and index 1,
     * shiftArray(1, 2, 2) moves entries 1 and 2 to slots 2 and 3.
     */
    public void insertItem(PivotField field, int index) {
    	ensureCapacity(count + 1);
    	
    	if(index >= count || index == -1) {
    		index = count;
    	} else {
    		shiftArray(index, index + 1, count - index);
    	}
    	
    	items[index] = field;
    	types[index] = field.isEmpty() ? 0 : 1;
    	
    	// 如果是自定义值, 就查相应的custom字段
    	if(types[index] == 0) {
    		lengths[index] = field.getCustomNameId();
    		texts[index] = field.getCustomName();
    	}
    	
    	// count is raised before uniqueName so its scan also covers the slot being filled.
    	++count;
    	names[index] = uniqueName(CellStyleFactory.aggregateNames[types[index]].
                concat("项:").concat(field.getDisplayName()));
    }
    
    /**
     * Indexes outside 0..count-1 are ignored. With count 4 and index 1, shiftArray(2, 1, 2) moves
     * entries 2 and 3 down, and then the old last slot 3 is cleared so no stale reference stays
     * past count.
     */
    void removeItem(int index) {
    	if(index < 0 || index >= count) {
    		return;
    	}
    	if(index < count - 1) {
    		shiftArray(index + 1, index, count - index - 1);
    	}
    	// 置空最后一个
    	--count;
        names[count] = null;
    	items[count] = null;
    	types[count] = 0;
        lengths[count] = 0;
    	texts[count] = null;
    }
    
    /**
     * 重命名字段项, 输入为空或和原始相同就还原为原始名
     */
    public void renameItem(int index, String name) {
        // The bound here is the array length, not count. A null name, or one equal to the field's
        // own display name, clears the slot so the default caption is rebuilt on the next read.
        if(index >= 0 && index < types.length) {
            if(name == null || name.equals(items[index].getDisplayName())) {
                names[index] = null;
            } else {
                names[index] = name;
            }
        }
    }
    
    /**
     * Missing names are generated and cached in names, and a new array of exactly count entries is
     * returned. Walking from the end means a later duplicate keeps the plain caption: two entries
     * defaulting to "P项:A" become "P项:A 2" at position 0 and "P项:A" at position 1.
     */
    public String[] getNames() {
    	
    	String nms[] = new String[count];
    	int i = count;
    	while(i-- > 0) {
            if(names[i] == null) {
                names[i] = getDisplayName(i);
            }
            nms[i] = names[i];
    	}
    	return nms;
    }

    public String getDisplayName(int i) {
        if(names[i] != null) {
            return names[i];
        }
        // The result is cached, so later type changes do not alter it until the slot is cleared,
        // as setFunction and renameItem do.
        names[i] = uniqueName(CellStyleFactory.aggregateNames[types[i]].
            concat("项:").concat(items[i].getDisplayName()));
        return names[i];
    }

    public void setDisplayName(int i, String name) {
        names[i] = name;
    }

    /**
     * Scans names[0..count) for a case-insensitive match. On each hit it appends a space and the
     * next number, starting at 2, and restarts the scan from 0. If "A" and "A 2" already exist,
     * "A" becomes "A 3".
     */
    private String uniqueName(String name) {
        String uniqueName = name;
        int i = 0;
        int j = 1;
        do {
            if(i == count) {
                break;
            }
            if(names[i] != null && uniqueName.equalsIgnoreCase(names[i])) {
                uniqueName = new StringBuilder(name).append(' ').append(++j).toString();
                i = 0;
            } else {
                i++;
            }
        } while(true);
        return uniqueName;
    }

    /**
     * The range argument is not used; the names are the same for every range.
     */
    public String[] listNames(CellSet r) {
        return getNames();
    }

    public int getType(int i) {
        return types[i];
    }

    public void setType(int i, int j) {
    	if(i >= 0 && i < types.length) {
            types[i] = j; 
    	}
    }

    /**
     * Types 1 and 6 always count as one long, whatever lengths holds.
     */
    public int getItemLength(int index) {
    	if(types[index] == 1 || types[index] == 6) {
    		return 1;
    	}
        return lengths[index];
    }

    public String getItemText(int index) {
        if(index < 0 || index >= count || types[index] == 1 || types[index] == 6) {
        	return "";
        }
        return texts[index];
    }

    public void setItemLength(int index, int len) {
        if(index >= 0 && index < count) {
            lengths[index] = len;
        }
    }

    public void setItemText(int index, String text) {
        if(index >= 0 && index < count) {
            texts[index] = text;
        }
    }
    
    

    /**
     * The copy takes its fields from list at positions 0..count-1, so list needs at least count
     * elements. If clone throws, an empty list is built and overwritten below, and its handle
     * stays 0, whereas a successful clone keeps this list's handle.
     */
    public ItemList copyWith(Vector list) {
        ItemList copy;
        try {
            copy = (ItemList) super.clone();
        } catch(CloneNotSupportedException exception) {
            copy = new ItemList(new Vector());
        }
        copy.names = names.clone();
        copy.items = new PivotField[items.length];
        for (int j = count; j-- > 0;){
            copy.items[j] = (PivotField) list.get(j);
        }
        if(types != null) {
            copy.types = ValueUtil.deepCopy(types);
        }
        if(lengths != null) {
            copy.lengths = ValueUtil.deepCopy(lengths);
        }
        if(texts != null) {
            copy.texts = ValueUtil.deepCopy(texts);
        }
        copy.label = label;
        copy.count = count;
        return copy;
    }

    /**
     * Keeps, in their current order, the entries whose field is found in list, packing them to the
     * front of arrays sized to list. count becomes the size of list, so when list has fields that
     * were not here, the slots after the kept ones are empty.
     */
    void retainItems(Vector list) {
    	int size = list.size();
    	PivotField newFields[] = new PivotField[size];
        String names[] = new String[size];
        int types[] = new int[size];
        int lengths[] = new int[size];
        String texts[] = new String[size];
        
        int n = 0;
        for(int i = 0; i < items.length; i++) {
        	if(list.indexOf(items[i]) >= 0) {
        		newFields[n] = items[i];
                names[n] = this.names[i];
                types[n] = this.types[i];
                lengths[n] = this.lengths[i];
                texts[n] = this.texts[i];
                ++n;
        	}
        }
        
        items = newFields;
        this.names = names;
        this.types = types;
        this.lengths = lengths;
        count = size;
        this.texts = texts;
    }
    
    /**
     * flag forces a new record. Slot 0 can only get the handle after addRecord returns it, which
     * is why it is written separately; an existing record has slots 1 to 5 overwritten one by one.
     */
    public int save(SheetModel sheet, boolean flag) {
    	if(flag) {
    		handle = 0;
    	}
        if(handle == 0) {
            Object obs[] = new Object[6];
            obs[1] = names;
            obs[2] = types;
            obs[3] = lengths;
            obs[4] = texts;
            obs[5] = label;
            handle = sheet.addRecord(obs);
            // 单独存hId
            sheet.setRecordValue(handle, 0, handle, 1);
        } else {
        	sheet.setRecordValue(handle, 1, names, 1);
        	sheet.setRecordValue(handle, 2, types, 1);
            sheet.setRecordValue(handle, 3, lengths, 1);
            sheet.setRecordValue(handle, 4, texts, 1);
            sheet.setRecordValue(handle, 5, label, 1);
        }
        return handle;
    }

    /**
     * The slots are nulled before the record is removed, and the handle is reset so a later save
     * adds a new record.
     */
    public void discard(SheetModel sheet) {
        if(handle == 0) {
            return;
        }
        sheet.setRecordValue(handle, 1, null, 1);
        sheet.setRecordValue(handle, 2, null, 1);
        sheet.setRecordValue(handle, 3, null, 1);
        sheet.setRecordValue(handle, 4, null, 1);
        sheet.setRecordValue(handle, 5, null, 1);
        sheet.removeRecord(handle);
        handle = 0;
    }
    
    /**
     * All arrays are dropped and the emptied state is saved over the record before it is removed.
     * count is left unchanged.
     */
    public void clearAndRelease(SheetModel sheet) {
        if(handle == 0) {
            return;
        }
        int i;
        for (names = null, i = items.length; i-- > 0;){
            items[i] = null;
        }
        items = null;
        types = null;
        lengths = null;
        texts = null;
        label = null;
        save(sheet, false);
        sheet.removeRecord(handle);
        handle = 0;
    }

    /**
     * Kind 1 marks this list, and StringArrayItem reports 2.
     */
    @Override
    public int getKind() {
    	return 1;
    }

    public int size() {
        return count;
    }
    
    @Override
    public boolean isEditable() {
    	return false;
    }
    
	/**
	 * Clears only the used slots; the arrays keep their capacity.
	 */
	public void clearAll() {
		for(int i = 0; i < count; i++) {
    		items[i] = null;
    		names[i] = null;
    		types[i] = 0;
    		lengths[i] = 0;
    		texts[i] = null;
    		items[i] = null;
    		items[i] = null;
    	}
    	count = 0;
	}

	/**
	 * Grows when size reaches the array length, not only when it exceeds it. With length 4 and
	 * count 3, a request for 4 gives arrays of 8, and only the first count slots are copied.
	 */
	private void ensureCapacity(int size) {
		
		// 容量不够时分配两倍
		if(size >= items.length) {
			PivotField newItems[] = new PivotField[size * 2];
			String newNames[] = new String[size * 2];
			int newTypes[] = new int[size * 2];
			int newLengths[] = new int[size * 2];
			String newTexts[] = new String[size * 2];
			
			System.arraycopy(items, 0, newItems, 0, count);
			System.arraycopy(names, 0, newNames, 0, count);
			System.arraycopy(types, 0, newTypes, 0, count);
			System.arraycopy(lengths, 0, newLengths, 0, count);
			System.arraycopy(texts, 0, newTexts, 0, count);
			items = newItems;
			names = newNames;
			types = newTypes;
			lengths = newLengths;
			texts = newTexts;
		}
	}

	/**
	 * 移动ItemList中的项
	 */
	public void moveItems(int src, int length, int dst) {
		// A dst of -1 or past the end moves the block to the last slot. Snapshots are taken first
		// so the block is copied from its original place after the shift. With count 5, moving src
		// 1, length 1 to dst 3 gives shiftArray(2, 1, 2) and the order 0, 2, 3, 1, 4; moving src 3
		// to dst 1 gives shiftArray(1, 2, 2) and the order 0, 3, 1, 2, 4.
		if(dst >= count || dst == -1) {
			dst = count - 1;
		}
		if(src == dst || length <= 0) {
			return;
		}
		
		String _names[] = names.clone();
		PivotField _items[] = items.clone();
		int _types[] = types.clone();
		int _lengths[] = lengths.clone();
		String _texts[] = texts.clone();
		
		if(src > dst) {
			shiftArray(dst, dst + length, src - dst);
		} else {
			shiftArray(src + length, src, dst - src);
		}
		
		System.arraycopy(_names, src, names, dst, length);
		System.arraycopy(_items, src, items, dst, length);
		System.arraycopy(_types, src, types, dst, length);
		System.arraycopy(_lengths, src, lengths, dst, length);
		System.arraycopy(_texts, src, texts, dst, length);
	}

	/**
	 * 交换ItemList中的两个项的位置
	 */
	public void swapItems(int src, int dst) {
		// No bounds checks are made; all five arrays are swapped so each position stays
		// consistent.
		String name = names[src];
		PivotField item = items[src];
		int type = types[src];
		int length = lengths[src];
		String text = texts[src];
		
		names[src] = names[dst];
		items[src] = items[dst];
		types[src] = types[dst];
		lengths[src] = lengths[dst];
		texts[src] = texts[dst];
		
		names[dst] = name;
		items[dst] = item;
		types[dst] = type;
		lengths[dst] = length;
		texts[dst] = text;
		
	}
	
	/**
	 * 项移动
	 */
	private void shiftArray(int from, int to, int length) {
		// System.arraycopy copies as if through a temporary array, so overlapping ranges in either
		// direction move correctly.
		System.arraycopy(names, from, names, to, length);
		System.arraycopy(items, from, items, to, length);
		System.arraycopy(types, from, types, to, length);
		System.arraycopy(lengths, from, lengths, to, length);
		System.arraycopy(texts, from, texts, to, length);
	}

    /*
     * The layout code names the entries of the list as items with a title: these are the same
     * count, display names, fields and label as above.
     */
    public int getCount() {
        return size();
    }

    public int getSize() {
        return size();
    }

    public int getItemCount() {
        return size();
    }

    public String getName(int i) {
        return getDisplayName(i);
    }

    public String getItemName(int i) {
        return getDisplayName(i);
    }

    public void setItemName(int i, String name) {
        setDisplayName(i, name);
    }

    public String[] getItemNames() {
        return getNames();
    }

    public PivotField getField(int i) {
        return getItem(i);
    }

    public String getTitle() {
        return getLabel();
    }

    /** The name the data-field entry shows: its label. */
    public String getName() {
        return getLabel();
    }

    public void setTitle(String title) {
        setLabel(title);
    }

    public void clearItems() {
        clearAll();
    }

    /** Keeps the entries whose fields are still in the list (a refresh drops the others). */
    public void setRows(Vector fields) {
        // Afterwards count equals the size of fields.
        retainItems(fields);
    }

    /** The number format id of data field i (0 for none). */
    public int getFormatId(int i) {
        // The index is checked against count, so spare slots give 0.
        PivotField f = (i >= 0 && i < getCount()) ? getItem(i) : null;
        return f == null ? 0 : f.getFormatId();
    }

    /** The number format code of data field i, or null. */
    public Object getFormatInfo(int i) {
        PivotField f = (i >= 0 && i < getCount()) ? getItem(i) : null;
        return f == null ? null : f.getFormatInfo();
    }

    /** Names of the summary functions by number, as stored in a data field's function. */
    private static final String[] FUNCTIONS = {"SUM", "COUNT", "AVERAGE", "MAX", "MIN", "PRODUCT",
            "COUNTNUMS", "STDDEV", "STDDEVP", "VAR", "VARP"};

    /**
     * The number of the summary function of data field i (0 sum, 1 count, 2 average, 3 max, 4 min,
     * 5 product, 6 count numbers, 7 stddev, 8 stddevp, 9 var, 10 varp); 0 when unknown.
     */
    public int getFunction(int i) {
        // Without a function name, the stored type is returned, which is 1 for non-empty fields
        // and 0 for empty ones when loaded from fields. Otherwise the trimmed name is matched
        // against FUNCTIONS ignoring case, or exactly against aggregateNames at the same position.
        // "STDEV" and "STDEVP" map to 7 and 8, a number string is returned as parsed, and anything
        // else gives 0. For example, " average " gives 2.
        PivotField f = (i >= 0 && i < getCount()) ? getItem(i) : null;
        String name = f == null ? null : f.getFunction();
        if (name == null) {
            // no function chosen: the default the list gave the field (sum for numbers, count otherwise)
            return f == null || types == null || i >= types.length ? 0 : types[i];
        }
        name = name.trim();
        for (int k = 0; k < FUNCTIONS.length; k++) {
            if (FUNCTIONS[k].equalsIgnoreCase(name)
                    || app.sheet.pivot.layout.CellStyleFactory.aggregateNames[k].equals(name)) {
                return k;
            }
        }
        if (name.equalsIgnoreCase("STDEV")) {
            return 7;
        }
        if (name.equalsIgnoreCase("STDEVP")) {
            return 8;
        }
        try {
            return Integer.parseInt(name);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
