/*
 * Holds a named reference whose target is a parsed formula (the owner), kept as a cell attribute
 * that can be copied, disposed and turned into bytes. The name is set directly or read from a
 * qualified reference string, and matchesName compares it after ListSeparator normalization,
 * caching in nameMode whether normalizing the stored name changes it. resolveRanges collects the
 * owner's references into ranges and caches the outcome in state; setOwner, setValue, setDataField
 * and markDirty reset state to 0, so the next call to resolve, isValidFor, findTarget or
 * matchesRange parses again. The owner and its byte form in data trade places: adjustAfterOpen
 * rebuilds the owner from data and drops data, and ensureData writes the owner back to bytes when
 * data is null.
 */
package app.doors.obj;

import app.formula.FormulaRefUtil;
import app.formula.FormulaWriter;
import app.overlay.PrintRangeManager;
import app.persist.DataStream;
import app.sheet.edit.QualifiedRef;
import app.ss.util.ValueUtil;
import app.util.locale.ListSeparator;
import app.ref.CellRef;
import app.model.sheet.Formula;
import app.calc.cell.FormulaCell;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.CellAttribute;
import emo.doors.CellData;
import emo.doors.CopyableObject;
import emo.doors.Disposable;
import emo.doors.DocumentModel;
import emo.doors.typeregistry.ByteBuilder;
import emo.doors.typeregistry.ByteCodec;
import emo.ss1.cell.ValueHolder;

import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

public class DocObject implements CellAttribute, CopyableObject,Disposable,FormulaCell{

    private String name="";
    /**
     * -1 means no sheet index; hasIndex tests for exactly this value.
     */
    private int index=-1;
    private transient byte state;// 0-需要解析引用, 1-引用有效, -1-引用无效
    private transient Formula owner;
    /**
     * Byte form of the owner formula. It is null while the owner is the live form, and ensureData
     * refills it from the owner.
     */
    private byte[] data;

    private transient byte nameMode;//0-尚未规范化名称, -1-名称无需规范化, 2-名称需规范化后比较
    /**
     * References cached by resolveRanges. They are meaningful only while state is not 0, and the
     * field is null when the owner yields no references.
     */
    private transient CellRef[] ranges;
    
    public DocObject(){
        
    }
    
    public DocObject(String name,int index,Formula owner){
        this.name = name;
        this.index = index;
        this.owner = owner;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getLabel() {
        return getName();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        setNameValue(name);
    }

    public void setNameValue(String name) {
        this.name = name;
        nameMode =0;
    }

    /**
     * Parses sn as a qualified reference. It returns false if parsing throws or if sn names a
     * sheet other than sheetNames; a reference without a sheet is accepted. On success only the
     * bare reference name is kept, and nameMode is reset so matchesName normalizes the name again.
     */
    public boolean loadNameFrom(String sheetNames, String sn) {

        QualifiedRef qu = null;
        try {
            qu = new QualifiedRef(sn);
        } catch (Exception e) {
            return false;
        }
        String sheetName = qu.getSheetName();
        if (sheetName != null && !sheetName.equals(sheetNames)) {
            return false;
        }
        this.name = qu.getRefName();
        nameMode =0;
        return true;
    }

    /**
     * Works like loadNameFrom, but a sheet-qualified reference is not rejected: the sheet is
     * looked up by name in the workbook and its index is copied. If no sheet matches, index keeps
     * its old value. If parsing throws, nothing changes.
     */
    public void loadIndexFrom(Workbook book,String sn) {

        QualifiedRef qu = null;
        try {
            qu = new QualifiedRef(sn);
        } catch (Exception e) {
            return;
        }
        String sheetName = qu.getSheetName();
        if (sheetName != null){
            Vector ws = book.getSheets();
            for(int i=0,size=ws.size();i<size;i++){
                SheetModel sm = (SheetModel)ws.get(i);
                if(sheetName.equals(sm.getName())){
                    this.index = sm.getIndex();
                    break;
                }
            }
        }
        this.name = qu.getRefName();
        nameMode =0;
    }
    
 	public boolean hasIndex(){
 		if(this.index==-1)
 			return false;
 		return true;
 	}

    public Object getData(){
    	return getDataBytes();
    }

    public byte[] getDataBytes() {
        return data;
    }

    public Formula getOwner() {
        return owner;
    }
    
    /**
     * Replacing the formula drops the cached bytes and forces the next resolve to parse again, so
     * neither data nor ranges can describe the previous owner.
     */
    public void setOwner(Formula owner){
    	this.owner = owner;
    	data=null;
    	state = 0;
    }
    
    public void setFromText(Workbook wb, String text) {
        setOwner(PrintRangeManager.parseNameRange(wb.getActiveSheet(), text));
    }
    
    /**
     * A byte array is stored as is, a ValueHolder is stored as its bytes, and any other value is
     * parsed as range text through setFromText. Every path marks the references for parsing again.
     * value must be non-null, because the last branch calls toString on it.
     */
    public void setValue(Workbook wb,Object value) {
        	if(value instanceof byte[]){
        		data = (byte[])value;
        	}else if(value instanceof ValueHolder){
        		data = ((ValueHolder)value).toBytes();
        	}else
        		setFromText(wb, value.toString());
            state = 0;
    }
    public void setDataBytes(byte[] bytes){
    	setDataField(bytes);
    }
    
    public void setDataField(byte[] data){
    	this.data = data;
    	state = 0;
    }
    public void markDirty(){
    	state = 0;
    }
    
    public boolean isValidFor(SheetModel sheet){
        resolve(sheet);
        return state==1;
    }
    
    /**
     * Comparison is case-insensitive after both sides are normalized. The first call after a name
     * change normalizes the stored name and records in nameMode whether that changed it. Later
     * calls either use equalsNormalized, when the stored name needs normalizing, or compare the
     * stored name as it is. A null argument never matches.
     */
    public boolean matchesName(String name){
    	if(name!=null){
    		if(nameMode ==0){
    			String newName = ListSeparator.normalize(this.name);
    			nameMode = newName.equals(this.name) ?(byte)(-1):(byte)2;
    			return newName.equalsIgnoreCase(ListSeparator.normalize(name));
    		}else if(nameMode ==2){
    			return ListSeparator.equalsNormalized(this.name, name);
    		}
    		return this.name.equalsIgnoreCase(ListSeparator.normalize(name));
    	}
    	return false;
    }
    
    /**
     * Resolves against the active sheet. Returns the index of the sheet that the first reference
     * points to, or -1 when no such sheet is found.
     */
    public int findIndexIn(Workbook wb){
        SheetModel sm = findTarget(wb.getActiveSheet());
        return sm!=null ? sm.getIndex() : -1;
    }

    /**
     * Only the first resolved reference decides the target. An empty sheet name gives null and an
     * empty book name means a sheet of this workbook. Otherwise the book is looked up among open
     * documents by path plus name, and a missing document or workbook gives null.
     */
    public SheetModel findTarget(SheetModel sheet){
        resolve(sheet);
        if(ranges!=null && ranges[0]!=null){
            if(ranges[0].sheetName.length()==0){
                return null;
            }else if(ranges[0].bookName.length()==0){
                return sheet.getWorkbook().getSheet(ranges[0].sheetName);
            }
            DocumentModel dm = sheet.getDocument().getMainControl().getDocumentManager().findDocument(ranges[0].bookPath+ranges[0].bookName);
            if(dm == null){
                return null;
            }
            Workbook wb = dm.getWorkbook();
            if(wb == null){
                return null;
            }
            return wb.getSheet(ranges[0].sheetName);
        }
        return null;
    }

    /**
     * True only when the name resolves validly, holds a single reference that points at this very
     * sheet, and that reference spans exactly r1,c1 to r2,c2. An end row or column of -1 stands
     * for the start value: a reference starting at 3,2 with ends -1,-1 matches r1=3, c1=2, r2=3,
     * c2=2.
     */
    public boolean matchesRange(SheetModel sheet,int r1,int c1,int r2,int c2){
        if(!isValidFor(sheet)){
            return false;
        }else if(ranges.length >1){//目前只支持单范围的匹配
            return false;
        }else if(findTarget(sheet)!= sheet){
            return false;
        }
        if(ranges[0].startRow==r1 && ranges[0].startColumn==c1){
            r1 = ranges[0].endRow ==-1 ? ranges[0].startRow : ranges[0].endRow;
            c1 = ranges[0].endColumn ==-1 ? ranges[0].startColumn : ranges[0].endColumn;
            return r1==r2 && c1==c2;
        }
        return false;
    }
    
    /**
     * 解析公式所引用的单元格范围；没有引用时返回null。*/
    public CellRef[] resolve(SheetModel sheet){
    	return resolveRanges(sheet, 0, 0);
    }
    
    /**
     * Does work only while state is 0; after that it returns the cached ranges until something
     * resets state, so r0 and c0 matter only on that first call. Each found reference is cloned so
     * the cache keeps its own objects, and then it is resolved against the workbook.
     */
    public CellRef[] resolveRanges(SheetModel sheet,int r0,int c0){
    	if(state == 0){
    	    Vector vs = FormulaRefUtil.collectRefs(owner == null ? null : ((ValueHolder)owner).getTokens(), sheet, r0, c0);
    	    int size = vs!=null? vs.size(): 0;
            if(size==0){
                ranges = null;
                state = -1;
            }else{
                // The existing array is reused when its length already fits; toArray then
                // overwrites its entries.
                if(ranges ==null || ranges.length !=size){
                    ranges = new CellRef[size];
                }
                vs.toArray(ranges);
                Workbook book = sheet.getWorkbook();
                for(int i=0;i<size;i++){
                    ranges[i]=(CellRef)ranges[i].clone();
                    Object[] dt = book.resolveReference(ranges[i].sheetRef);
                    // A reference is invalid if it resolves outside this workbook, or if its
                    // resolved pair holds -1 first or two different values.
                    if(dt !=null && book ==dt[0]){
                        int[] rs = (int[])dt[1];
                        if(rs[0] == -1 || rs[0] != rs[1]){
                            state = -1;
                        }
                    }else{//不合法的范围
                        state = -1;
                    }
                }
                // A -1 set by any element stays. Only a pass with no failures becomes 1, and
                // ranges stays filled even when state is -1.
                if(state !=-1){
                    state = 1;
                }
            }
    	}
    	return ranges;
    }
    
    /**
     * Writes the formula tokens back to text relative to the active cell of the active sheet.
     * Gives an empty string when there is no owner, and "=" when there is no active sheet.
     */
    public String getDisplayText(Workbook book){
    	if(owner == null){
    		return "";
    	}else{
            SheetModel sm = book.getActiveSheet();
            if(sm !=null){
                int r = sm.getActiveRow();
                int c = sm.getActiveColumn();
                return FormulaWriter.textFromTokens(((ValueHolder)owner).getTokens(), sm, r, c);
            }
            return "=";
        }
    }

	/**
	 * The owner is cloned and the cache is dropped so the copy parses its own formula. The data
	 * array is copied so the copy does not share it.
	 */
	@Override
	public Object clone(){
		try {
			DocObject copy = (DocObject)super.clone();
			if(owner !=null){
				copy.owner = (ValueHolder)((CopyableObject)owner).clone();
			}
			if(data !=null){
				copy.data = data.clone();
			}
			copy.ranges = null;
			copy.state = 0;
			return copy;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	
	/**
	 * The cell positions are ignored, so the result is the same as clone().
	 */
	public CellAttribute clone(CellData fromDoors, int fromRow, CellData toDoors, int toRow, int toCol){
		return (CellAttribute)clone();
	}

    /**
     * The data arrays are compared by content; two null arrays are equal.
     */
    public boolean equalsData(FormulaCell other) {
        return Arrays.equals(this.data, other.getDataBytes());
    }

    /**
     * The array is handed to ValueUtil.recycle and the reference is cleared, so data stays null
     * until something fills it again.
     */
    public void dispose(){
    	ValueUtil.recycle(data);
    	data = null;
    }

    public int getType() {
        return 3014656;
    }

    // CellAttribute and FormulaCell both ask for the kind: it is the type code.
    public int getKind() {
        return getType();
    }

    public int getInternalType() {
        return 3014656;
    }

    /**
     * Runs after loading. It rebuilds the owner from the stored bytes, passes it to
     * FormulaRefUtil.readFormula with the document, and then drops data, so the owner is the only
     * live form until ensureData writes it again. Any previous owner is replaced.
     */
    public void adjustAfterOpen(CellData doors, int row, int col) {
        owner = new ValueHolder(6);
        owner.fromBytes(data);
        FormulaRefUtil.readFormula(doors.getDocument(), owner);
        data = null;
    }

    /**
     * Writes only when data is null, so bytes set through setValue or setDataField are kept
     * unchanged. owner must be non-null on this path.
     */
    public void ensureData(DocumentModel doors) {
        if (data == null) {
            FormulaRefUtil.writeFormula(doors, owner);
            data = owner.toBytes();
        }
    }

    public void prepareData(CellData doors, int row, int col) {
        ensureData(doors.getDocument());
    }

    public void onRelease(CellData doors, int row, int col) {
    }

    public long getOffset(int index) {
        return 0;
    }

    public void onMove(CellData fromDoors, int fromRow, CellData dataModel, int newRow, int newCol, int relativeRow) {
    }

    public long readFrom(DataStream buffer, long offset, CellData doors, int row, int col) throws IOException {
        return -1;
    }

    public long writeTo(DataStream buffer, CellData doors, int row, int col) throws IOException {
        return -1;
    }

    public long getDefaultLength() {
        return -10000;
    }

    public void setLength(long length) {
    }

    public long adjustRange(int topRow, int leftCol, int bottomRow, int rightCol, long relativeOffset) {
        return -1;
    }

    public void onShow(CellData doors, int row, int col) {
    }

    /**
     * Stored inverted, so a new instance, whose field defaults to false, is visible.
     */
    private boolean hidden;

    /** Whether the defined name is shown to the user (hidden names are kept but not listed). */
    public boolean isVisible() {
        return !hidden;
    }

    public void setVisible(boolean visible) {
        this.hidden = !visible;
    }

    public int getAttrType() {
        return 0;
    }

    public int getFlags() {
        return 0;
    }

    /**
     * The layout is the encoded name (left out when null), then index as four bytes, then data if
     * present. data reflects the owner only after ensureData or prepareData has filled it.
     */
    public byte[] getBytes(CellData doors, int offset) {
        ByteBuilder output = new ByteBuilder();
        if(this.name!=null){
        	output.append(ByteCodec.encodeString(this.name));
        }
        byte[] indexBytes = new byte[4];
        ByteCodec.putInt(indexBytes, 0, index);
        output.append(indexBytes);
        if(this.data!=null){
            output.append(this.data);
        }
        return output.toByteArray();
    }
}
