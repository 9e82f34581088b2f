/*
 * Writes the pivot tables of one sheet out as SpreadsheetML parts. For each table id stored on the
 * sheet's cell data, it loads the table's records and its cache, then saves a pivot table
 * definition, the cache records and the cache definition, and registers their content types and
 * relationships; a connections part for external sources comes last. exportPivotTables drives each
 * table in a fixed order: initCacheFields sets the shared cache state, writePivotTable reads it
 * and fills pageFieldSet and calculatedItemMap, and the cache writers then read those maps.
 * pivotCounter, connectionCounter, cacheRelIds and connectionIndexes live across tables and across
 * calls, while the other fields are overwritten per table. release drops the state once the export
 * is done.
 */
package xlsx.pivot;

import app.formula.FormulaWriter;
import app.calc.pivot.table.base.PivotTableBase;
import app.style.CellStyle;
import app.style.IndexList;
import app.filter.xlsx.XlsxUtil;
import app.model.sheet.Formula;
import app.core.model.PivotItem;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

import emo.doors.CellAttribute;
import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.address.CellAddress;
import emo.doors.value.CellValue;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class PivotTableExporter {
	private ExportContext context;
	/**
	 * Number of the next table. It names pivotTableN.xml, pivotCacheRecordsN.xml and
	 * pivotCacheDefinitionN.xml, is written as the table's cacheId and keys cacheRelIds. It is
	 * advanced only after the sheet relation is added, so all parts of one table share one number.
	 */
	private int pivotCounter = 1;
	/**
	 * Maps a table number to the workbook relationship id of its cache definition; created on the
	 * first export and kept, so it covers every sheet exported with this instance.
	 */
	private Hashtable cacheRelIds;
	/**
	 * Selected item per page field of the current table, or -1 for none; set to null in
	 * writePivotTable, appended by writeAxisAttributes and read by writePageFields.
	 */
	private IndexList pageFieldSet;
	/**
	 * Number of cache fields that have values in the records; a cache field at index fieldCount or
	 * above gets no x in the records.
	 */
	private int fieldCount;
	/**
	 * Record values indexed [field][record], each written as an x v index; the length of
	 * cacheValues[0] is the record count, so at least one field is required.
	 */
	private int[][] cacheValues;
	/**
	 * Field ids of the current table's data fields, from cacheDefSet[4]; computeAxisFlags tests
	 * them for the data bit and writeDataFields writes them.
	 */
	private int[] dataFieldIds;
	/**
	 * Calculated items of the current table, keyed "field:item" with values {field position,
	 * formula slot, item index} as strings. writeFieldItems fills it, writeCacheItem marks
	 * matching shared items with f, and writeCalculatedItems writes the formulas.
	 */
	private Hashtable calculatedItemMap;
	/**使用的字段id*/
	private int[] usedFieldIds;
	/**
	 * Optional columns from cacheSet[10]; buildSharedIndexSet appends a field for each non-null
	 * entry that has no refIds entry.
	 */
	private double numericValues[][];
	/**
	 * Maps a field id, with ids from 10000 up shifted to start at 256, to its position in the
	 * table's refedIds. It is created once and never cleared between tables, so entries of earlier
	 * tables remain.
	 */
	private Hashtable fieldIndexMap;
	/**
	 * Next connectionId; it starts at 1 and rises with each external source, matching the i + 1
	 * that writeConnections gives the entry at position i of connectionIndexes.
	 */
	private int connectionCounter = 1;
	/**
	 * Heap ids of the external sources met so far, in the order they were met.
	 */
	private Vector connectionIndexes;
	/**
	 * Bit word of the last table's options, read from its record slot 6 in writePivotAttributes.
	 */
	private int cacheFlags;
	/**
	 * The sheet's PivotItem whose handle equals the current table id, or null; cellFormula passes
	 * it as the formula context.
	 */
	private PivotItem currentSheet;

	public PivotTableExporter(ExportContext context) {
		this.context = context;
	}

	public boolean exportPivotTables(SheetModel sheet,
			app.filter.xlsx.ResourceResolver sheetResolver) {
		CellData data = sheet.getCellData();
		// Attribute 210/6 holds the array of record ids the loop walks; anything else means there
		// is nothing to export and the call still reports true.
		Object val = data.getAttribute(210, 6);
		if (val == null || !(val instanceof int[]))
			return true;
		Workbook book = this.context.workbook();
		if (cacheRelIds == null)
			cacheRelIds = new Hashtable();
		int[] ids = (int[]) val;
		int count = ids.length;
		if (count <= 0)
			return true;
		String folder = this.context.getXlFolder();
		String cacheFolder = folder + "/" + "pivotCache" + "/";
		String tableFolder = folder + "/" + "pivotTables" + "/";
		// Both folders are created up front, as every kept table writes into both.
		app.filter.util.FlagBits.ensureDirectory(cacheFolder);
		app.filter.util.FlagBits.ensureDirectory(tableFolder);
		PivotItem[] items = sheet.getPivotItems();
		// Tables whose record lacks an Integer in slot 6, or whose referenced record lacks one in
		// slot 13, are skipped before the counter moves, so numbering stays gap-free.
		for (int i = 0; i < count; i++) {
			Object[] itemSet = data.getSet(ids[i]);
			if (itemSet == null || itemSet[6] == null
					|| !(itemSet[6] instanceof Integer))
				continue;
			Object[] cacheDefSet = data.getSet(((Integer) itemSet[6]).intValue());
			if (cacheDefSet == null || cacheDefSet[13] == null
					|| !(cacheDefSet[13] instanceof Integer))
				continue;
			currentSheet = findSheet(items, ids[i]);
			int cacheId = ((Integer) cacheDefSet[13]).intValue();
			Object[] cacheSet = book.getHeapSet(0, cacheId);
			// Must come first: writePivotTable reads usedFieldIds and fieldIndexMap, and the
			// records writer reads cacheValues and fieldCount.
			initCacheFields(data, cacheSet, cacheDefSet);
			// The pivot table is written before the cache parts because writeFieldItems fills
			// calculatedItemMap, which writeCacheItem and writeCalculatedItems read while the
			// cache definition is written.
			writePivotTable(data, itemSet, cacheDefSet, tableFolder, pivotCounter);
			// Slot 2 of the cache set names the heap set of shared items, the same set
			// writeCacheFields reads.
			Object[] cacheDef = book.getHeapSet(0, (Integer) cacheSet[2]);
			writeCacheRecords(book, cacheDef, cacheFolder, pivotCounter);
			writePivotCacheDefinition(book, sheet,cacheSet, cacheFolder, pivotCounter, cacheId);

			String type = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotTable";
			// The post-increment puts the current number in the path and then advances it; for
			// example, the first table goes to pivotTable1.xml and leaves the counter at 2.
			String target = "../pivotTables/pivotTable"+ pivotCounter++ + ".xml";
			sheetResolver.addRelation(type, target, null);
		}
		// connectionIndexes is only cleared by release, so each call writes connections.xml with
		// every external source collected by this exporter so far, and writes nothing when there
		// is none.
		writeConnections(book);
		// The result is true on every path, including a sheet without tables.
		return true;
	}
	/**
	 * Linear search by handle; returns the first match, or null when the array is null, empty or
	 * has no match.
	 */
	private PivotItem findSheet(PivotItem[] sheets, int itemId){
		if(sheets == null || sheets.length <= 0){
			return null;
		}
		int length = sheets.length;
		for(int i = 0; i < length; i++){
			if(sheets[i].getHandle() == itemId){
				return sheets[i];
			}
		}
		return null;
	}

	/**
	 * Loads the per-cache state: slot 1 gives cacheValues, slot 7 the value field count (else the
	 * number of value columns), and optional slots 8, 9 and 10 feed buildSharedIndexSet. When slot
	 * 12 holds a positive Integer, each field record of refedIds whose slot 1 lies in 256..65533
	 * is added to the used fields and mapped to its position in refedIds. For example, an id of
	 * 10003 at position 2 adds 10003 and maps 259 to 2.
	 */
	private void initCacheFields(CellData data, Object[] cacheSet, Object[] cacheDefSet) {
		this.cacheValues = (int[][]) cacheSet[1];
		if (cacheSet.length > 7)
			this.fieldCount = ((Integer) cacheSet[7]).intValue();
		else
			this.fieldCount = this.cacheValues.length;
		int[] columnRefs = null;
		if (cacheSet.length > 8)
			columnRefs = (int[]) cacheSet[8];
		int[][] refIds = null;
		if (cacheSet.length > 9)
			refIds = (int[][]) cacheSet[9];
		this.numericValues = null;
		if (cacheSet.length > 10)
			this.numericValues = (double[][]) cacheSet[10];
		IndexList usedFields = buildSharedIndexSet(this.fieldCount, columnRefs,
				refIds, this.numericValues);
		int[] refedIds = (int[]) cacheDefSet[5];
		if (cacheSet.length > 12 && cacheSet[12] != null
				&& (cacheSet[12] instanceof Integer)
				&& ((Integer) cacheSet[12]).intValue() > 0) {
			int fieldId = -1;
			Object[] fieldSet = null;
			int length = refedIds.length;
			int fixed = 0;
			if (fieldIndexMap == null)
				fieldIndexMap = new Hashtable();
			for (int i = 0; i < length; i++) {
				Integer type = data.getSetItem(
						refedIds[i], 1);
				int t = type.intValue();
				// Only records whose slot 1 falls in this range take part; all others are skipped.
				if (t < 256 || t > 65533)
					continue;
				fieldSet = data.getSet(refedIds[i]);
				fieldId = (Integer) fieldSet[1];
				usedFields.add(fieldId);
				// The shift applies to the map key only, as usedFields has already received the
				// raw id; 10000 becomes 256.
				if(fieldId >= 10000){
					fieldId = fieldId - 10000 + 256;
				}
				fieldIndexMap.put(fieldId, i - fixed);
			}
		}
		this.usedFieldIds = usedFields.toArray();

	}

	/**
	 * Writes one pageField per page field id with hier 0, and an item attribute taken from
	 * pageFieldSet, so it must run after writePivotFields. A null or empty array writes nothing.
	 */
	private void writePageFields(Element pivotTable, int[] pageIndexes) {
		if(pageIndexes == null){
			return;
		}
		int count = pageIndexes.length;
		if(count <= 0){
			return;
		}
		Element pageFieldsE = pivotTable.addElement("pageFields");
		pageFieldsE.addAttribute("count", String.valueOf(count));
		Element pageFieldE = null;
		for(int i = 0; i < count; i++){
			pageFieldE = pageFieldsE.addElement("pageField");
			pageFieldE.addAttribute("fld", String.valueOf(pageIndexes[i]));
			pageFieldE.addAttribute("hier", "0");
			// pageFieldSet holds the items writePivotFields found for this table's page fields, and
			// is null when it found none. It runs in pivotField order, that is by ascending field
			// id, so this field's entry follows those of the page fields with smaller ids. A
			// negative entry means no selected item, so no item attribute is written.
			int k = 0;
			// For pageIndexes {7, 3, 5} and i = 0, the ids 3 and 5 are smaller, so k = 2 and field
			// 7 reads the third entry; equal ids are not counted.
			for (int id : pageIndexes) {
				if (id < pageIndexes[i])
					k++;
			}
			if(pageFieldSet != null && pageFieldSet.size() > k){
				int item = pageFieldSet.get(k);
				if(item >=0){
					pageFieldE.addAttribute("item", String.valueOf(item));
				}
			}
		}
	}

	/**
	 * 计算字段的轴标志（行，列，页，数值）
	 */
	private int[] computeAxisFlags(int[] pageIndexes, int[] rowIndexes, int[] colIndexes){
		// The flags run parallel to usedFieldIds. Each field ORs in 1 for rows, 2 for columns, 4
		// for page and 8 for data, so a field both on rows and in the data area gets 9, and a
		// field in none of the lists gets 0.
		int count = usedFieldIds.length;
		int[] flags = new int[count];
		int rowLength = rowIndexes == null ? 0 : rowIndexes.length;
		int colLength = colIndexes == null ? 0 : colIndexes.length;
		int pageLength = pageIndexes == null ? 0 : pageIndexes.length;
		int datalength = dataFieldIds == null ? 0 : dataFieldIds.length;
		int flag = 0;
		for(int i = 0; i < count; i++){
			flags[i] = 0;
			for(int j = 0; j < rowLength; j++){
				if(rowIndexes[j] == usedFieldIds[i]){
					flag = 1;
					flags[i] = flags[i] | flag;
					break;
				}
			}
			for(int j = 0; j < colLength; j++){
				if(colIndexes[j] == usedFieldIds[i]){
					flag = 2;
					flags[i] = flags[i] | flag;
					break;
				}
			}
			for(int j = 0; j < pageLength; j++){
				if(pageIndexes[j] == usedFieldIds[i]){
					flag = 4;
					flags[i] = flags[i] | flag;
					break;
				}
			}
			for(int j = 0; j < datalength; j++){
				if(dataFieldIds[j] == usedFieldIds[i]){
					flag = 8;
					flags[i] = flags[i] | flag;
					break;
				}
			}
		}
		return flags;
	}
	/**
	 * Writes only show flags, the same for every table, and no style name.
	 */
	private void writePivotStyle(Element p){
		Element style = p.addElement("pivotTableStyleInfo");
		style.addAttribute("showRowHeaders", "1");
		style.addAttribute("showColHeaders", "1");
		style.addAttribute("showRowStripes", "0");
		style.addAttribute("showColStripes", "0");
		style.addAttribute("showLastColumn", "1");
	}

	/**
	 * Builds pivotCacheDefinitionN.xml. A records relation in a resolver of its own becomes the id
	 * attribute, then the refresh attributes, cache source, cache fields, calculated items and
	 * extension list follow in that order. The part is saved, given its content type and a
	 * workbook relation that is kept in cacheRelIds under the table number. rcId is the heap id of
	 * the cache set, whose slots 12 and 13 writeCacheFields and writeCalculatedItems read.
	 */
	private void writePivotCacheDefinition(Workbook book, SheetModel model, Object[] cacheSet, String cfolder, int id, int rcId) {
		Document doc = DocumentHelper.createDocument();
		Element cd = doc.addElement("pivotCacheDefinition", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
		cd.add(this.context.pivotNamespace);

		app.filter.xlsx.ResourceResolver sheetResolver = new app.filter.xlsx.ResourceResolver();
		String type = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotCacheRecords";
		String target = "pivotCacheRecords" + id + ".xml";

		// The relation id belongs to this part's own rels file, which is saved at the end.
		String cacheRelId = sheetResolver.addRelation(type, target, null);
		this.context.setAttr(cd, "id", cacheRelId);

		writeRefreshInfo(cd);
		writeCacheSource(cd, book, model, cacheSet);

		writeCacheFields(book, cd, cacheSet, rcId);
		writeCalculatedItems(book, cd, rcId);
		writeCacheExtLst(cd);

		String name = "pivotCacheDefinition" + id + ".xml";
		String path = cfolder + name;
		this.context.saveXml(path, doc);
		// The content type is registered under the package path, while the workbook relation below
		// uses a path relative to the xl folder.
		target = "/xl/pivotCache/" + name;
		type = "application/vnd.openxmlformats-officedocument.spreadsheetml.pivotCacheDefinition+xml";
		this.context.parts.addPart(target, type);

		path = "pivotCache/" + name;
		type = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotCacheDefinition";
		String relId = this.context.relations.addRelation(type, path,null);
		// Keyed by the table number, which the pivot table also writes as its cacheId.
		cacheRelIds.put(id, relId);

		if (sheetResolver.hasRelations()) {
			String sourceName = name;
			this.context.saveRels(cfolder, sourceName, sheetResolver);
		}
	}

	/**
	 * Writes calculatedItems when calculatedItemMap has entries and the cache's slot 13 names a
	 * heap set of formulas. Each entry's second string indexes that set for the formula, and its
	 * first and third strings become the reference field and the x v of a one-reference pivotArea.
	 */
	private void writeCalculatedItems(Workbook book, Element cd, int rcId) {
		Object[] cd2Set = null;
		Object heap = null;
		if (calculatedItemMap == null || calculatedItemMap.values() == null)
			return;

		// Entries come out in Hashtable order, all in the one calculatedItems wrapper.
		Iterator cacheFieldIds = calculatedItemMap.values().iterator();
		heap = book.getHeapSetItem(0, rcId, 13);
		cd2Set = null;
		if (heap != null && (heap instanceof Integer))
			cd2Set = book.getHeapSet(0, ((Integer) heap).intValue());
		if (cd2Set == null)
			return;
		Element itemsE = cd.addElement("calculatedItems");
		itemsE.addAttribute("count", String.valueOf(calculatedItemMap.size()));
		while (cacheFieldIds.hasNext()) {
			String[] fieldInfo = (String[]) cacheFieldIds.next();
			int itemIndex = Integer.parseInt(fieldInfo[1]);
			Element itemE = itemsE.addElement("calculatedItem");
			itemE.addAttribute("formula", this.context
					.formatText(cd2Set[itemIndex]));
			Element areaE = itemE.addElement("pivotArea");
			areaE.addAttribute("cacheIndex", "1");
			areaE.addAttribute("outline", "0");
			areaE.addAttribute("fieldPosition", "0");
			areaE = areaE.addElement("references");
			areaE.addAttribute("count", "1");
			areaE = areaE.addElement("reference");
			areaE.addAttribute("field", fieldInfo[0]);
			areaE.addAttribute("count", "1");
			areaE = areaE.addElement("x");
			areaE.addAttribute("v", fieldInfo[2]);
		}
	}

	/**
	 * Writes one cacheField per name in cacheSet[3], then one per formula of the cache's slot 12
	 * set, so count is their sum; 5 names and 2 formulas give 7. A name at or past fieldCount with
	 * a group entry gets a fieldGroup instead of sharedItems. recordCount is written even when
	 * there are no names.
	 */
	private void writeCacheFields(Workbook book, Element cd, Object[] cacheSet, int rcId) {
		Object[] sharedSet = book.getHeapSet(0,((Integer) cacheSet[2]).intValue());
		Object heap = book.getHeapSetItem(0, rcId, 12);
		Object[] cd2Set = null;
		if (heap != null && (heap instanceof Integer))
			cd2Set = book.getHeapSet(0, ((Integer) heap).intValue());
		String[] cacheFieldNames = this.getCacheFieldNames(cacheSet);
		int n = cacheFieldNames.length;
		// Takes the length of the first value column, the same count writeCacheRecords writes.
		cd.addAttribute("recordCount", String.valueOf(cacheValues[0].length));
		if (n <= 0)
			return;
		Element cfsE = cd.addElement("cacheFields");
		cfsE.addAttribute("count", String.valueOf(n
				+ (cd2Set == null ? 0 : cd2Set.length)));
		Element cacheItemE = null;
		Element cacheItem = null;
		// the item groups (Field Group...): the base field of each and its items' group items
		int[] bases = cacheSet.length > 8 ? (int[]) cacheSet[8] : null;
		int[][] groups = cacheSet.length > 9 ? (int[][]) cacheSet[9] : null;
		for (int i = 0; i < n; i++) {
			cacheItemE = cfsE.addElement("cacheField");
			cacheItemE.addAttribute("name", cacheFieldNames[i]);
			cacheItemE.addAttribute("numFmtId", "0");
			// g is the group slot of a field past the value fields; with fieldCount 4 and i = 5, g
			// = 1 reads bases[1] and groups[1], while value fields give a negative g and skip this
			// branch.
			int g = i - this.fieldCount;
			if (g >= 0 && groups != null && g < groups.length && groups[g] != null) {
				// a group field has no values in the records: each item of its base field
				// stands in one of its groups (discretePr), named in groupItems
				cacheItemE.addAttribute("databaseField", "0");
				Element group = cacheItemE.addElement("fieldGroup");
				group.addAttribute("base", String.valueOf(bases[g]));
				Element items = group.addElement("discretePr");
				items.addAttribute("count", String.valueOf(groups[g].length));
				for (int x : groups[g]) {
					items.addElement("x").addAttribute("v", String.valueOf(x));
				}
				items = group.addElement("groupItems");
				// The group names are the field's own entry in sharedSet, each written through
				// String.valueOf.
				items.addAttribute("count", String.valueOf(((Object[]) sharedSet[i]).length));
				for (Object item : (Object[]) sharedSet[i]) {
					items.addElement("s").addAttribute("v", String.valueOf(item));
				}
				continue;
			}

			cacheItem = cacheItemE.addElement("sharedItems");
			Object[] sharedItem = (Object[]) sharedSet[i];
			int m = sharedItem.length;
			cacheItem.addAttribute("count", String.valueOf(m));
			int integerCount = 0;
			int decimalCount = 0;
			int textCount = 0;
			int blankCount = 0;
			String emptyId = "";
			int type = 0;
			for (int j = 0; j < m; j++) {
				// The key has the form "field:item", for example "2:5", and is compared with the
				// keys writeFieldItems builds from indexOfUsedFields and the item's shared index.
				emptyId = "" + i + ":" + j;
				type = writeCacheItem(cacheItem, sharedItem[j], emptyId, i);
				// The codes are those writeCacheItem returns: the first is its whole-number n
				// item, the next three are n items left as given, the following three are its s, e
				// and b items, and -1 is its m item. As whole Double values and int-sized Long
				// values are rewritten to the first code, decimalCount counts only numbers such as
				// 2.5 or a Long beyond int range.
				if (type == -1879048207) {
					integerCount++;
				} else if (type == -1879048209
						|| type == -1879048208
						|| type == -1879048210) {
					decimalCount++;
				} else if (type == -1879048201
						|| type == 2752512
						|| type == -1879048203) {
					textCount++;
				} else if (type == -1) {
					blankCount++;
				}
			}
			// The flags only apply when some item is not text, truth value, error or blank. Worked case: items
			// {1, 2.5, null} give integerCount=1, decimalCount=1, blankCount=1, so the output is containsString=0,
			// containsNumber=1 and containsBlank=1, with no containsInteger and no min or max.
			if (textCount + blankCount != m) {
				if (blankCount == 0 && textCount == 0) {
					cacheItem.addAttribute("containsSemiMixedTypes", "0");
				} else if (textCount > 0) {
					cacheItem.addAttribute("containsMixedTypes", "1");
				}
				if (textCount == 0) {
					cacheItem.addAttribute("containsString", "0");
				}
				cacheItem.addAttribute("containsNumber", "1");
				if (integerCount > 0 && decimalCount ==0){
					cacheItem.addAttribute("containsInteger", "1");
				}
				if (blankCount == 0 && textCount == 0) {
					// This point is reached only when there is no text, truth value, error or blank item.
					// computeMinMax casts the first item to Number without a check.
					double[] minMax = computeMinMax(sharedItem);
					cacheItem.addAttribute("minValue", String.valueOf(toNumberObject(minMax[0])));
					cacheItem.addAttribute("maxValue", String.valueOf(toNumberObject(minMax[1])));
				}
			}
			if (blankCount > 0) {
				cacheItem.addAttribute("containsBlank", "1");
			}
			// a field grouped: par names its group field
			for (int k = 0; bases != null && groups != null && k < bases.length && k < groups.length; k++) {
				if (bases[k] == i && groups[k] != null) {
					cacheItemE.addElement("fieldGroup").addAttribute("par", String.valueOf(this.fieldCount + k));
					break;
				}
			}
		}
		if (cd2Set == null)
			return;
		n = cd2Set.length;
		for (int i = 0; i < n; i++) {
			cacheItemE = cfsE.addElement("cacheField");
			// Formula fields get a fixed name with a 1-based suffix, so the first ends in 1.
			// databaseField 0 fits, as writeCacheRecords writes no values for them.
			cacheItemE.addAttribute("name", "字段" + (i + 1));
			cacheItemE.addAttribute("numFmtId", "0");
			cacheItemE.addAttribute("formula", cellFormula(cd2Set[i], this.currentSheet));
			cacheItemE.addAttribute("databaseField", "0");
		}
	}
	/**
	 * Turns a stored formula into text. Null gives an empty string, and any object that is not a
	 * Formula gives its toString. A Formula is cloned, the clone gets option 0 when its size is
	 * not 1, and it is rendered with the pivot item as context; a leading "=" is then stripped and
	 * the rest converted with toExcelText.
	 */
	private String cellFormula(Object formula, PivotItem pivot){
		if(formula == null){
			return "";
		}
		if(formula instanceof Formula){
			Formula italic = (Formula) ((CellAttribute) formula).clone();
			if(italic.getSize() != 1){
				italic.setOption(0);
			}
			String exp = FormulaWriter.textWithContext(italic, (app.sheet.pivot.layout.CellStyleFactory) pivot);
			if (exp.startsWith("="))
			exp = XlsxUtil.toExcelText(exp.substring(1));

			return exp;
		}
		return formula.toString();
	}

	/**
	 * Gives an Integer when d is whole and within int range, for example 3.0 becomes 3, and
	 * otherwise the double itself, for example 2.5. 1e10 casts to Integer.MAX_VALUE, differs from
	 * d and stays a double.
	 */
	private Object toNumberObject(double d) {
		int i = (int) d;
		if(i == d){
			return i;
		}
		return d;
	}

	/**
	 * refreshOnLoad asks the reading application to refresh the cache when the file opens. The
	 * user name falls back to the document default when it is null or empty, and the remaining
	 * attributes are constants.
	 */
	private void writeRefreshInfo(Element cd) {
		cd.addAttribute("refreshOnLoad", "1");
		DocumentModel doc = this.context.workbook().getDocument();
		String userName = emo.doors.account.UserNames.userName(doc);
		if (userName == null || userName.length() == 0)
			userName = emo.doors.account.UserNames.defaultUserName(doc);
		cd.addAttribute("refreshedBy", userName);
		cd.addAttribute("refreshedDate", "40876.571385763891");
		cd.addAttribute("createdVersion", "4");
		cd.addAttribute("refreshedVersion", "4");
		cd.addAttribute("minRefreshableVersion", "3");
	}

	/**
	 * Adds one ext with a constant uri and an empty x14 pivotCacheDefinition child.
	 */
	private void writeCacheExtLst(Element cd) {
		Element exts = cd.addElement("extLst");
		Element ext = exts.addElement("ext");
		ext.addAttribute("uri", "{725AE2AE-9491-48be-B2B4-4EB974FC3084}");
		ext.addNamespace("x14",
				"http://schemas.microsoft.com/office/spreadsheetml/2009/9/main");
		ext.addElement("x14:pivotCacheDefinition");
	}

	/**
	 * Scans the items for the smallest and largest value; {3, -1, 7.5} gives {-1, 7.5}, and a
	 * single item gives itself twice. The array must not be empty, and null is returned as soon as
	 * an item past the first is not a Number.
	 */
	private double[] computeMinMax(Object[] objects) {
		double min = 0;
		double max = 0;
		double d = 0;
		Object obj = objects[0];
		double[] range = new double[2];
		d = ((Number)obj).doubleValue();
		min = max = d;
		for(int i = 1, n = objects.length; i < n; i++){
			obj = objects[i];
			if(!(obj instanceof Number)){
				return null;
			}
			d = ((Number)obj).doubleValue();
			if(d > max){
				max = d;
			}
			if(d < min){
				min = d;
			}
		}
		range[0] = min;
		range[1] = max;
		return range;
	}

	/**
	 * Writes one r per record and, within it, one x per value field from cacheValues[i][j]; 2
	 * value fields and 3 records give 3 r elements of 2 x each. Fields past fieldCount get no x.
	 */
	private void writeCacheRecords(Workbook book, Object[] cacheSet,
			String cfolder, int id) {
		Document doc = DocumentHelper.createDocument();
		Element cr = doc.addElement("pivotCacheRecords", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
		cr.add(this.context.pivotNamespace);
		int m = cacheValues[0].length;
		cr.addAttribute("count", String.valueOf(m));
		Element r = null;
		Element x = null;
		for (int j = 0; j < m; j++) {
			r = cr.addElement("r");
			int n = this.fieldCount;
			for (int i = 0; i < n; i++) {
				x = r.addElement("x");
				x.addAttribute("v", String.valueOf(cacheValues[i][j]));
			}

		}
		String name = "pivotCacheRecords" + id + ".xml";
		String path = cfolder + name;
		this.context.saveXml(path, doc);
		String target = "/xl/pivotCache/" + name;
		String type = "application/vnd.openxmlformats-officedocument.spreadsheetml.pivotCacheRecords+xml";
		this.context.parts.addPart(target, type);
	}

	/**
	 * The list starts as 0..fieldCount-1. A column with a refIds entry or with numeric values is
	 * appended as fieldCount+i.
	 */
	private IndexList buildSharedIndexSet(int fieldCount, int[] columnRefs,
			int[][] refIds, double[][] numericValues) {
		// With fieldCount 3, columnRefs of length 2, a non-null second refIds entry and a non-null
		// first numericValues entry, the list is 0, 1, 2, 3, 4. A column with neither entry adds
		// nothing, later columns keep their fieldCount + i index, and null columnRefs leaves only
		// the value fields.
		IndexList list = new IndexList();
		for (int i = 0; i < fieldCount; i++) {
			list.append(i);
		}
		if (columnRefs == null)
			return list;
		int n = columnRefs.length;
		int refCount = refIds == null ? 0 : refIds.length;
		int numericCount = numericValues == null ? 0 : numericValues.length;
		for (int i = 0; i < n; i++) {
			if (i < refCount && refIds[i] != null) {
				list.append(fieldCount + i);
			} else if (numericCount > i && numericValues[i] != null) {
				// after the others, as writeCacheFields writes the cache fields: a pivotField
				// stands at its cache field's index (rowFields, colFields and dataFields name it so)
				list.append(fieldCount + i);
			}
		}
		return list;
	}

	/**
	 * Appends one shared item for object, chosen by its type code, and returns the code that
	 * writeCacheFields counts: n for numbers, b for a Boolean, s for text, e for a CellValue's
	 * converted text, and m for null, for the listed codes and for any other code. Every m case
	 * returns -1, and a key of emptyId in calculatedItemMap adds f="1".
	 */
	private int writeCacheItem(Element cacheItem, Object object, String emptyId,
			int rcId) {
		int j = -1;
		Element item = null;
		if (object == null) {
			item = cacheItem.addElement("m");
			return j;
		}
		j = emo.doors.types.TypeCodes.codeOf(object.getClass());
		switch (j) {
		case -1879048207: {
			item = cacheItem.addElement("n");
			item.addAttribute("v", object.toString());
			break;
		}
		case -1879048210:
		case -1879048209: {
			item = cacheItem.addElement("n");
			// intValue truncates, so a fraction fails the compare; 2.5 gives 2 and stays "2.5". A
			// value past int range saturates, also fails, and is written as it stands.
			int value = ((Number) object).intValue();
			// A Double (or Float) holding a whole value, such as 7.0, is rewritten as an Integer and given
			// the whole-number code, so writeCacheFields counts it toward containsInteger and the
			// output is "7".
			if (value == ((Number) object).doubleValue()) {
				object = new Integer(value);
				j = -1879048207;
			}
			item.addAttribute("v", object.toString());
			break;
		}
		case -1879048203: {
			item = cacheItem.addElement("b");
			item.addAttribute("v", ((Boolean) object).booleanValue() ? "1" : "0");
			break;
		}
		case -1879048201: {
			item = cacheItem.addElement("s");
			item.addAttribute("v", object.toString());
			break;
		}
		case 3080192:
		case 1716480:
		case 1716224:
		case 995328:
		case 1703936:
		case 65536:
		case 1: {
			item = cacheItem.addElement("m");
			j = -1;
			break;
		}
		case 2883584: {
			item = cacheItem.addElement("m");
			j = -1;
			break;
		}
		case 2752512: {
			// The CellValue's text passes through toExcelText before it becomes the v attribute.
			String emptyStr = ((CellValue) object).getText();
			emptyStr = XlsxUtil.toExcelText(emptyStr);
			item = cacheItem.addElement("e");
			item.addAttribute("v", emptyStr);
			break;
		}
		case -1879048208: {
			item = cacheItem.addElement("n");
			// A Long that fits an int, such as 5, becomes Integer 5 with the whole-number code;
			// 2^40 truncates to 0, differs, and keeps its Long code and full text.
			int value = ((Long) object).intValue();
			if (value == ((Long) object).longValue()) {
				object = new Integer(value);
				j = -1879048207;
			}
			item.addAttribute("v", object.toString());
			break;
		}
		default:
			item = cacheItem.addElement("m");
			j = -1;
		}

		// This lookup relies on writePivotTable having filled the map for the same table before
		// the cache definition is written.
		if (calculatedItemMap != null && calculatedItemMap.get(emptyId) != null) {
			item.addAttribute("f", "1");
		}
		return j;
	}

	/**
	 * Chooses the source from the cache set. A CellAddress in slot 4 gives a worksheet source, and
	 * a positive consolidation count gives a consolidation. Otherwise an Integer in slot 5, or
	 * failing that in slot 6, names an external connection. With none of these, cacheSource
	 * carries no type.
	 */
	private void writeCacheSource(Element cd, Workbook book, SheetModel sheet, Object[] cacheSet) {
		Element csE = cd.addElement("cacheSource");

		SheetModel sourceSheet = null;
		if(cacheSet[4] != null && (cacheSet[4] instanceof CellAddress)){
			String name = ((CellAddress) cacheSet[4]).getSheetName(book.getDocument()
					.getSheetContext());
			sourceSheet = book.getSheet(name);

			csE.addAttribute("type", "worksheet");
			csE = csE.addElement("worksheetSource");
			csE.addAttribute("ref", XlsxUtil.addressRef(((CellAddress) cacheSet[4])));
			// The sheet is looked up by the address's sheet name, and that sheet's own name is
			// written.
			csE.addAttribute("sheet", sourceSheet.getName());
		} else if(isConsolidationSource(book,cacheSet)){
			String[] names = getCacheFieldNames(cacheSet);
			csE.addAttribute("type", "consolidation");
			csE = csE.addElement("consolidation");
			csE.addAttribute("autoPage", "0");
			if(names != null){
				IndexList pageIndexes = new IndexList();
				String page = "页";
				// Page fields are the cache fields whose name begins with the page prefix. With
				// three names where only the first and third start with it, pageIndexes is {0, 2},
				// and each page then lists that field's shared items by toString.
				for(int i = 0, n1 = names.length; i < n1; i++){
					if(names[i].startsWith(page)){
						pageIndexes.add(i);
					}
				}
				int count = pageIndexes.size();
				if(count > 0){
					Element pages = csE.addElement("pages");
					pages.addAttribute("count", String.valueOf(count));
					Object[] cacheDef = book.getHeapSet(0, (Integer) cacheSet[2]);
					Element pageElement = null;
					Element pageItem = null;
					for(int i = 0; i < count; i++){
						pageElement = pages.addElement("page");
						Object[] pageItems = ((Object[])cacheDef[pageIndexes.get(i)]);
						int pageItemsLength = pageItems.length;
						pageElement.addAttribute("count", String.valueOf(pageItemsLength));
						for(int j = 0; j < pageItemsLength; j++){
							pageItem = pageElement.addElement("pageItem");
							pageItem.addAttribute("name", pageItems[j].toString());
						}
					}
				}
			}
			//处理rangeSets
			Object[] consolidationSet = book
					.getHeapSet(0, (Integer) cacheSet[11]);
			if(consolidationSet[1] != null && (consolidationSet[1] instanceof Integer)){
				int rangeCount = (Integer)consolidationSet[1];
				if(rangeCount > 0){
					Element rangeSets = csE.addElement("rangeSets");
					rangeSets.addAttribute("count", String.valueOf(rangeCount));
					for(int i = 0; i < rangeCount; i++ ){
						Element rangeSet = rangeSets.addElement("rangeSet");
						// i1 is 0 for every range.
						rangeSet.addAttribute("i1", "0");
						// consolidationSet[1] holds the range count and the ranges (with their
						// sheets) start at slot 2; a count of 3 reads slots 2, 3 and 4.
						CellAddress range = (CellAddress) consolidationSet[2+i];
						rangeSet.addAttribute("ref",XlsxUtil.addressRef(range));
						rangeSet.addAttribute("sheet", range.getSheetName(book.getDocument().getSheetContext()));
					}
				}
			}
		} else if(cacheSet.length > 5 && cacheSet[5] instanceof Integer){
			writeExternalSource(csE, book, (Integer) cacheSet[5]);
		} else if(cacheSet.length > 6 && cacheSet[6] instanceof Integer){
			writeExternalSource(csE, book, (Integer) cacheSet[6]);
		}
	}
	/**
	 * 导出外部数据源
	 */
	private void writeExternalSource(Element source, Workbook book, int connectionIndex) {
		// connectionId takes the counter before it advances, and the heap id is stored at the
		// matching position. The first external source gets connectionId 1 and position 0, which
		// writeConnections turns back into id 1.
		source.addAttribute("type", "external");
		source.addAttribute("connectionId", String.valueOf(connectionCounter));
		// 设置数据源
		if (connectionIndexes == null)
			connectionIndexes = new Vector();
		connectionIndexes.add(Integer.valueOf(connectionIndex));
		connectionCounter++;
	}
	/**
	 * 导出connections.xml
	 */
	private void writeConnections(Workbook book) {
		// Writes connections.xml with one connection per stored heap id. Ids come from the list
		// position plus 1, so a skipped null set leaves a gap and later ids still match their
		// connectionId. The name is the text of the slot 3 command between FROM and WHERE, found
		// case-insensitively, with a trailing \r and then a trailing \n removed when present;
		// "FROM T\nWHERE" gives " T". Slot 2 supplies the DSN.
		if(connectionIndexes == null || connectionIndexes.size() == 0){
			return ;
		}
		Document doc = DocumentHelper.createDocument();
		Element connections = doc.addElement("connections", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
		int size = connectionIndexes.size();
		int index = -1;
		for(int i = 0; i < size; i++){
			index = ((Integer)connectionIndexes.get(i)).intValue();
			Object[] connectionSet = book.getHeapSet(0, index);
			if (connectionSet == null)
				continue;
			Element connection = connections.addElement("connection");
			connection.addAttribute("id", String.valueOf(i + 1));
			connection.addAttribute("refreshedVersion", "0");
			connection.addAttribute("type", "1");

			Element dbPr = null;
			String tableName = null;
			String command = null;
			if (connectionSet[3] != null) {
				command = connectionSet[3].toString();
				try {
					String command_s = command.toUpperCase();
					// If WHERE is absent, the substring call throws, the exception is dropped and
					// tableName stays null, so the name falls back to "connection".
					tableName = command.substring(command_s.indexOf("FROM") + 4,
							command_s.indexOf("WHERE"));
					if(tableName.endsWith("\r")){
						tableName = tableName.substring(0, tableName.length() - 1);
					}
					if(tableName.endsWith("\n")){
						tableName = tableName.substring(0, tableName.length() - 1);
					}
				} catch (Exception e) {
				}
			}
			StringBuffer buffer = new StringBuffer();
			String symbol = ";";
			buffer.append("DSN=");
			buffer.append(connectionSet[2].toString());
			buffer.append(symbol);
			buffer.append("DBQ=");
			buffer.append(tableName);
			buffer.append(symbol);
			buffer.append("DriverId=25;FIL=MS Access;MaxBufferSize=2048;PageTimeout=5;");
			String connectionPr = buffer.toString();
			connection.addAttribute("name", tableName == null ? "connection" : tableName);
			dbPr = connection.addElement("dbPr");
			dbPr.addAttribute("connection", connectionPr);
			dbPr.addAttribute("command", command);

		}

		String ext = "connections.xml";
		String path = this.context.getXlFolder() + File.separator + ext;
		this.context.saveXml(path, doc);
		path = "/xl/" + ext;
		String type = "application/vnd.openxmlformats-officedocument.spreadsheetml.connections+xml";
		this.context.parts.addPart(path, type);
		type = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/connections";
		this.context.relations.addRelation(type, ext, null);
	}

	/**
	 * 判断是否是合并复制范围
	 */
	private boolean isConsolidationSource(Workbook book, Object[] cacheSet) {
		// True only when slot 11 is an Integer naming a heap set whose slot 1 holds an Integer
		// above 0, the range count writeCacheSource later walks.
		if(cacheSet.length > 11 && cacheSet[11] instanceof Integer){
			Object[] consolidationSet = book
					.getHeapSet(0, (Integer) cacheSet[11]);
			if(consolidationSet != null && consolidationSet[1] != null && (consolidationSet[1] instanceof Integer)){
				if(((Integer)consolidationSet[1]).intValue() > 0){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns cacheSet[3] itself after cutting every name over 255 characters to its first 255 in
	 * place, so the stored array keeps the shorter names; null stays null.
	 */
	private String[] getCacheFieldNames(Object[] cacheSet) {
		String[] names = (String[]) cacheSet[3];
		// 字段名称最大支持255
		if(names != null ){
			for(int i = 0, n = names.length; i < n; i++){
				if(names[i] != null && names[i].length() > 255){
					names[i] = names[i].substring(0,255);
				}
			}
			return names;
		}
		return names;
	}

	/**
	 * Builds location from the five ranges in slots 1 to 5 of the table record. ref starts at slot
	 * 5's start and extends by slot 4's end row and column. A start at row 2, column 1 with an end
	 * at row 10, column 3 covers rows 2 to 12 and columns 1 to 4.
	 */
	private void writeLocation(Element p, Object[] cacheSet) {
		Element r = p.addElement("location");
		CellRange fullRange = (CellRange) cacheSet[5];
		CellRange dataRange = (CellRange) cacheSet[4];
		CellRange pageRange = (CellRange) cacheSet[3];
		CellRange colRange = (CellRange) cacheSet[2];
		CellRange rowRange = (CellRange) cacheSet[1];

		int startrow = fullRange.getStartRow();
		int endrow = fullRange.getStartRow() + dataRange.getEndRow();
		int startcol = fullRange.getStartCol();
		int endcol = fullRange.getStartCol() + dataRange.getEndCol();
		String ref = XlsxUtil.areaRef(startrow, startcol, endrow, endcol);
		r.addAttribute("ref", ref);

		// firstHeaderRow is the smallest start row plus 1 among the column, row and data ranges
		// that span more than one row, and stays -1 when none does. A column range on rows 0 to 1
		// and a row range on rows 1 to 5 give min(1, 2) = 1.
		int firstHeaderRow = -1;
		if(colRange.getEndRow() > colRange.getStartRow()){
			firstHeaderRow = colRange.getStartRow() + 1;
		}
		if(rowRange.getEndRow() > rowRange.getStartRow()){
			if(firstHeaderRow == -1){
				firstHeaderRow = rowRange.getStartRow() + 1;
			} else {
				firstHeaderRow = Math.min(firstHeaderRow, rowRange.getStartRow() + 1);
			}
		}
		if(dataRange.getEndRow() > dataRange.getStartRow()){
			if(firstHeaderRow == -1){
				firstHeaderRow = dataRange.getStartRow() + 1;
			} else {
				firstHeaderRow = Math.min(firstHeaderRow, dataRange.getStartRow() + 1);
			}
		}
		// Adds the column range's row count less one; firstHeaderRow 1 and a 2-row column range
		// give 2.
		int firstDataRow = firstHeaderRow + colRange.getRowCount() - 1;
		r.addAttribute("firstHeaderRow", String.valueOf(firstHeaderRow));
		r.addAttribute("firstDataRow", String.valueOf(firstDataRow));
		r.addAttribute("firstDataCol", String.valueOf(dataRange.getStartCol()));
		// rowPageCount is written only for a page range whose end row is not before its start;
		// colPageCount is always 1.
		if (pageRange.getEndRow() >= pageRange.getStartRow())
			r.addAttribute("rowPageCount", String.valueOf(pageRange.getRowCount()));
		r.addAttribute("colPageCount", "1");
	}

	private void writePivotAttributes(Element p, Object[] cacheSet,
			int cacheId, Object[] formulaSet) {
		writePivotName(p, cacheSet);
		// The table number passed as cacheId matches the key under which writePivotCacheDefinition
		// stores the cache relation.
		p.addAttribute("cacheId", String.valueOf(cacheId));
		if (cacheSet[6] != null && (cacheSet[6] instanceof Integer)) {
			// Each attribute below takes one bit of slot 6: 0 and 1 for row and column grand
			// totals, 2 for auto formatting, 5 for preserve formatting, 6 and 10 for item and
			// field print titles, 8 for show error, 9 for show missing and 13 for drill. A value
			// of 3 turns both grand totals on.
			cacheFlags  = ((Integer) cacheSet[6]).intValue();
			int bitField;
			
			bitField = app.filter.util.FlagBits.bitField(5, 1, cacheFlags);
			p.addAttribute("preserveFormatting", String.valueOf(bitField));

			bitField = app.filter.util.FlagBits.bitField(8, 1, cacheFlags);
			p.addAttribute("showError", String.valueOf(bitField));

			bitField = app.filter.util.FlagBits.bitField(9, 1, cacheFlags);
			p.addAttribute("showMissing", String.valueOf(bitField));

			bitField = app.filter.util.FlagBits.bitField(13, 1, cacheFlags);
			p.addAttribute("enableDrill", String.valueOf(bitField));

			bitField = app.filter.util.FlagBits.bitField(10, 1, cacheFlags);
			p.addAttribute("fieldPrintTitles", String.valueOf(bitField));

			bitField = app.filter.util.FlagBits.bitField(6, 1, cacheFlags);
			p.addAttribute("itemPrintTitles", String.valueOf(bitField));

			bitField = app.filter.util.FlagBits.bitField(7, 1, cacheFlags);
			// Bit 7 is written inverted: a set bit gives pageOverThenDown 0, a clear bit gives 1.
			bitField = (bitField == 1) ? 0: 1;
			p.addAttribute("pageOverThenDown", String.valueOf(bitField));

			bitField = app.filter.util.FlagBits.bitField(2, 1, cacheFlags);
			p.addAttribute("useAutoFormatting", String.valueOf(bitField));

			bitField = app.filter.util.FlagBits.bitField(0, 1, cacheFlags);
			p.addAttribute("rowGrandTotals", String.valueOf(bitField));

			bitField = app.filter.util.FlagBits.bitField(1, 1, cacheFlags);
			p.addAttribute("colGrandTotals", String.valueOf(bitField));
		}
		if (cacheSet[7] != null && (cacheSet[7] instanceof Integer))
			p.addAttribute("pageWrap", String.valueOf(cacheSet[7]));
		if (cacheSet[8] != null && (cacheSet[8] instanceof String))
			p.addAttribute("errorCaption", (String) cacheSet[8]);
		if (cacheSet[9] != null && (cacheSet[9] instanceof String))
			p.addAttribute("missingCaption", (String) cacheSet[9]);
		if (cacheSet.length > 17 && cacheSet[17] != null && cacheSet[17] instanceof String) {
			p.addAttribute("grandTotalCaption", (String) cacheSet[17]);
		}
		String caption = null;
		// The caption is read only when formulaSet has at least six slots and slot 5 is a String.
		if (formulaSet != null && formulaSet.length >= 6
				&& formulaSet[5] instanceof String) {
			caption = (String) formulaSet[5];
		}
		caption = (caption == null || caption.length() == 0) ? "数据" : caption;// dataCaption是必须存在的
		p.addAttribute("dataCaption", caption);
		// The remaining attributes are the same for every table.
		p.addAttribute("showDrill", "0");
		p.addAttribute("compact", "0");
		p.addAttribute("compactData", "0");
		p.addAttribute("gridDropZones", "1");
	}

	/**
	 * Writes one pivotField per used field in usedFieldIds order, passing i, the field's position,
	 * to writeFieldItems for calculated item keys. As writeAxisAttributes appends to pageFieldSet
	 * here, this must run before writePageFields.
	 */
	private void writePivotFields(Element pivot, CellData data, int[] axisFlags,
			int[] pFieldIds) {
		int n = axisFlags.length;
		if (n <= 0)
			return;
		Element _pivotFields = pivot.addElement("pivotFields");
		_pivotFields.addAttribute("count", String.valueOf(n));

		Element _pivotField = null;
		Object[] fieldSet;
		for (int i = 0; i < n; i++) {
			_pivotField = _pivotFields.addElement("pivotField");
			int flag = axisFlags[i];
			// the record of the table's field on that cache field: a source field the table has
			// no field for (one grouped by ranges moves its field to the group) is a bare one
			fieldSet = fieldSetOf(data, pFieldIds, usedFieldIds[i]);
			if (fieldSet == null) {
				_pivotField.addAttribute("showAll", "0");
				continue;
			}
			this.writePivotField(_pivotField, flag, fieldSet);
			this.writeFieldItems(_pivotField, data, fieldSet[4],
					fieldSet[13], i);
			writeAutoSortScope(_pivotField, fieldSet);
		}
	}

	/** The record among pFieldIds of the field on cache field id (its slot 1), or null. */
	private Object[] fieldSetOf(CellData data, int[] pFieldIds, int id) {
		// Returns the first record whose slot 1 equals id; records too short or without an Integer
		// there are passed over.
		for (int p : pFieldIds) {
			Object[] set = data.getSet(p);
			if (set.length > 1 && set[1] instanceof Integer && (Integer) set[1] == id)
				return set;
		}
		return null;
	}

	/**
	 * 写入autoSortScope
	 */
	private void writeAutoSortScope(Element pivotField, Object[] set) {
		// Written only for a sort of 1 or 2 with slot 8 above 0, and the x v is slot 8 less one,
		// so 1 gives 0.
		int dataFieldId = ((Integer) set[8]).intValue();
		int sort = ((Integer)set[7]).intValue();
		if((sort !=1 && sort != 2) || dataFieldId <= 0){
			return ;
		}
		Element e = pivotField.addElement("autoSortScope").addElement("pivotArea");
		e.addAttribute("dataOnly", "0");
		e.addAttribute("outline", "0");
		e.addAttribute("fieldPosition", "0");
		Element r = e.addElement("references");
		r.addAttribute("count", "1");
		r = r.addElement("reference");
		r.addAttribute("field", "4294967294");
		r.addAttribute("count", "1");
		r.addAttribute("selected", "0");
		r = r.addElement("x");
		r.addAttribute("v", String.valueOf((dataFieldId - 1)));
	}

	/**
	 * Writes a field's attributes from its record: axis flags first, then numFmtId, the sort type
	 * from slot 7, auto-show from slot 9 with rankBy from slot 10, outline bits from slot 11 and
	 * the name from slot 5.
	 */
	private void writePivotField(Element pf, int flag, Object[] fieldSet) {
		writeAxisAttributes(pf, flag, fieldSet);
		int numFmtId = findNumberFormatId(((Integer) fieldSet[2])
				.intValue(), (String) fieldSet[3]);
		if (numFmtId != -1) {
			pf.addAttribute("numFmtId", String.valueOf(numFmtId));
		}

		int filterOptions = ((Integer)fieldSet[9]).intValue();
		int rankBy = ((Integer)fieldSet[10]).intValue();

		int outlineFlags = ((Integer)fieldSet[11]).intValue();

		int bitField ;
		
		int sort = ((Integer)fieldSet[7]).intValue();
		if(sort == 1){
			pf.addAttribute("sortType", "ascending");
		} else if(sort == 2){
			pf.addAttribute("sortType", "descending");
		}
		// The low two bits of slot 9 pick auto-show: 1 gives topAutoShow 1, 2 gives 0, and 0 or 3
		// write none. The rest is the item count, omitted when 10; 21 = 5 << 2 | 1 gives autoShow
		// with itemPageCount 5.
		bitField = app.filter.util.FlagBits.bitField(0, 2, filterOptions);
		if (bitField == 1 || bitField == 2) {
			if (bitField == 1) {
				pf.addAttribute("autoShow", "1");
				pf.addAttribute("topAutoShow", "1");
			} else {
				pf.addAttribute("autoShow", "1");
				pf.addAttribute("topAutoShow", "0");
			}
			bitField = filterOptions >> 2;
			if (bitField != 10)
				pf.addAttribute("itemPageCount", String.valueOf(bitField));
			pf.addAttribute("rankBy", String.valueOf(rankBy));
		}

		pf.addAttribute("compact", "0");

		// Bits 0, 1 and 4 of slot 11 are always written; bits 2 and 3 only when set.
		bitField = app.filter.util.FlagBits.bitField(0, 1, outlineFlags);
		pf.addAttribute("outline", String.valueOf(bitField));

		bitField = app.filter.util.FlagBits.bitField(1, 1, outlineFlags);
		pf.addAttribute("subtotalTop", String.valueOf(bitField));

		bitField = app.filter.util.FlagBits.bitField(2, 1, outlineFlags);
		if(bitField == 1){
			pf.addAttribute("insertBlankRow", String.valueOf(bitField));
		}
		bitField = app.filter.util.FlagBits.bitField(3, 1, outlineFlags);
		if(bitField == 1){
			pf.addAttribute("insertPageBreak", String.valueOf(bitField));
		}
		bitField = app.filter.util.FlagBits.bitField(4, 1, outlineFlags);
		pf.addAttribute("showAll", String.valueOf(bitField));

		String name = (String) fieldSet[5];
		int fieldId = ((Integer)fieldSet[1]).intValue();
		// Fields with ids in 256..65532 are written without a name.
		if(fieldId > 255 && fieldId < 65533){
			name = null;
		}
		if (name != null)
			pf.addAttribute("name", name);

		pf.addAttribute("includeNewItemsInFilter", "1");
	}

	/**
	 * 找到excel识别的数字格式
	 */
	private int findNumberFormatId(int id, String formatCode) {
		// Returns the position of the first style in context.cellStyles whose format id and code
		// both match, plus 176, so position 3 gives 179. A non-positive id, a null code, General
		// in any case, or no match returns -1, and the caller then writes no numFmtId.
		if(id <= 0 || formatCode == null || "General".equalsIgnoreCase(formatCode)){
			return -1;
		}
		int count = this.context.cellStyles.size();
		for(int i = 0; i < count; i++){
			CellStyle style = (CellStyle) this.context.cellStyles.get(i);
			if(id == style.formatId && formatCode.equals(style.numberFormat)){
				return i + 176;
			}
		}
		return -1;
	}

	/**
	 * A field whose slot 6 is 16 gets the 16 bit even when axisFlag lacks it, which turns the
	 * default subtotal off. When several axis bits are set, each addAttribute replaces the earlier
	 * axis value, so page wins over column and column over row.
	 */
	private void writeAxisAttributes(Element pf, int axisFlag, Object[] fieldSet) {

		int fieldType = ((Integer)fieldSet[6]).intValue();
		if (fieldType == 16) {
			axisFlag |= 16;
		}
		if ((axisFlag & 8) == 8)
			pf.addAttribute("dataField", "1");
		if ((axisFlag & 16) == 16) // 是否显示成员默认属性，如行列的总计，若为0，不显示总计
			pf.addAttribute("defaultSubtotal", "0");
		if ((axisFlag & 1) == 1) {
			pf.addAttribute("axis", "axisRow");
		}
		if ((axisFlag & 2) == 2) {
			pf.addAttribute("axis", "axisCol");
		}
		// One pageFieldSet entry is added per page field in pivotField order, with -1 when no item
		// is selected. writePageFields finds a page field's entry by its rank among the page
		// fields' ids.
		if ((axisFlag & 4) == 4) {
			pf.addAttribute("axis", "axisPage");
			if (pageFieldSet == null)
				pageFieldSet = new IndexList();
			if (fieldSet[14] != null && (fieldSet[14] instanceof Integer)) {
				pageFieldSet.add(((Integer) fieldSet[14]).intValue());
			} else {
				pageFieldSet.add(-1);
			}
		}

	}

	/**
	 * Writes an item for each record in itemIds: x is the index from slot 1, sd is 0 when slot 3
	 * is true, and h is 1 when slot 2 is true. An Integer in slot 4 marks a calculated item, which
	 * is recorded in calculatedItemMap under "position:index". The count written is items plus
	 * subtotal items.
	 */
	private void writeFieldItems(Element pf, final CellData data, Object itemIds,
			Object defaultSubStyle, int indexOfUsedFields) {
		int n =0;
		int subCount = 0;
		int idx = -1;
		Element items = null;
		if (itemIds != null && itemIds instanceof int[]) {
			int[] ids = (int[]) itemIds;
			n = ids.length;
			if (n > 0) {
				items = this.context.getOrAddElement(pf, items, "items");
				for (int i = 0; i < n; i++) {
					Element x = items.addElement("item");
					Object fieldSet[] = data.getSet(ids[i]);
					if (fieldSet[1] == null || !(fieldSet[1] instanceof Integer))
						continue;
					if ((idx = ((Integer) fieldSet[1]).intValue()) == -1)
						continue;
					if (fieldSet.length > 3 && fieldSet[3] != null
							&& (fieldSet[3] instanceof Boolean)
							&& ((Boolean) fieldSet[3]).booleanValue()) {
						x.addAttribute("sd", "0");
					}
					Boolean b = null;
					String strIdx = String.valueOf(idx);
					x.addAttribute("x", strIdx);
					if (fieldSet.length > 2 && fieldSet[2] != null && (fieldSet[2] instanceof Boolean)) {
						b = (Boolean) fieldSet[2];
						if (b.booleanValue()) {
							x.addAttribute("h", "1");
						}
					}
					if (fieldSet.length > 4 && fieldSet[4] != null && (fieldSet[4] instanceof Integer)) {
						x.addAttribute("f", "1");
						// Position 0, slot 4 value 3 and index 7 give key "0:7" and value {"0",
						// "3", "7"}, which writeCacheItem matches and writeCalculatedItems reads.
						String[] fieldInfo = { String.valueOf(indexOfUsedFields), String.valueOf(fieldSet[4]), strIdx };
						if (calculatedItemMap == null)
							calculatedItemMap = new Hashtable();
						calculatedItemMap.put(indexOfUsedFields + ":" + idx, fieldInfo);
					}
				}
			}
		}
		// Subtotals are considered only when there are items. Each code adds a t item and sets the
		// matching flag on the field, so codes {0, 2} give t="sum" and t="avg" plus sumSubtotal
		// and avgSubtotal. An empty array sets defaultSubtotal 0 instead.
		if (n > 0 && defaultSubStyle != null && (defaultSubStyle instanceof int[])) {
			int[] defaultSub = (int[]) defaultSubStyle;
			subCount = defaultSub.length;
			if (subCount > 0) {
				items = this.context.getOrAddElement(pf, items, "items");
				Element x = null;
				String name = null;
				for (int i = 0; i < subCount; i++) {
					x = items.addElement("item");
					name = subtotalName(((Integer) defaultSub[i])
							.intValue());
					this.writeSubtotalAttribute(((Integer) defaultSub[i])
							.intValue(), pf);
					x.addAttribute("t", name);
				}
			} else
				pf.addAttribute("defaultSubtotal", "0");
		}
		if (items != null)
			items.addAttribute("count", String
					.valueOf((n + subCount)));

	}

	/**
	 * Sets the field's flag for one subtotal code from 0 to 10; any other code sets none.
	 */
	private void writeSubtotalAttribute(int subTotalStyle, Element pf) {
		String attr = null;
		switch (subTotalStyle) {
		case 0:
			attr = "sumSubtotal";
			break;
		case 1:
			attr = "countASubtotal";
			break;
		case 2:
			attr = "avgSubtotal";
			break;
		case 3:
			attr = "maxSubtotal";
			break;
		case 4:
			attr = "minSubtotal";
			break;
		case 5:
			attr = "productSubtotal";
			break;
		case 6:
			attr = "countSubtotal";
			break;
		case 7:
			attr = "stdDevSubtotal";
			break;
		case 8:
			attr = "stdDevPSubtotal";
			break;
		case 9:
			attr = "varSubtotal";
			break;
		case 10:
			attr = "varPSubtotal";
			break;
		}
		if(attr != null){
			pf.addAttribute(attr, "1");
		}
	}

	/**
	 * Same code table as writeSubtotalAttribute, given as item type names; codes outside 0..10
	 * give "default".
	 */
	private String subtotalName(int subTotalStyle) {
		String name = "default";
		switch (subTotalStyle) {
		case 0:
			name = "sum";
			break;
		case 2:
			name = "avg";
			break;
		case 6:
			name = "count";
			break;
		case 1:
			name = "countA";
			break;
		case 3:
			name = "max";
			break;
		case 4:
			name = "min";
			break;
		case 5:
			name = "product";
			break;
		case 7:
			name = "stdDev";
			break;
		case 8:
			name = "stdDevp";
			break;
		case 9:
			name = "var";
			break;
		case 10:
			name = "varp";
			break;
		}
		return name;
	}

	/**
	 * Writes one dataField per data field id, but children are added only when formulaSet has at
	 * least six slots. Slots 1 to 4 are arrays parallel to dataFields, holding the name, subtotal
	 * code, format id and format code.
	 */
	private void writeDataFields(Element pivot, int[] dataFields,
			Object[] formulaSet) {
		if(dataFields == null){
			return;
		}
		int n = dataFields.length;
		if(n <= 0){
			return ;
		}
		Element _dataFields = pivot.addElement("dataFields");
		_dataFields.addAttribute("count", String.valueOf(n));
		Element _dataField = null;
		String[] names = null;
		int[] subTotals = null;
		int[] floatPos = null;
		String[] floatCodes = null;
		if (formulaSet != null && formulaSet.length >= 6) {
			names = (String[]) formulaSet[1];
			subTotals = (int[]) formulaSet[2];
			floatPos = (int[]) formulaSet[3];
			floatCodes = (String[]) formulaSet[4];
			for (int i = 0; i < n; i++) {
				_dataField = _dataFields.addElement("dataField");
				_dataField.addAttribute("name", names[i]);
				// A format is looked up only for a positive id, and written only when a style
				// matches.
				if (floatPos[i] > 0) {
					int numFmtId = findNumberFormatId(floatPos[i], floatCodes[i]);
					if (numFmtId != -1)
						_dataField.addAttribute("numFmtId", String
								.valueOf(numFmtId));
				}
				int fld = dataFields[i];
				if(fld > 255 && fld < 65533 && fieldIndexMap != null ){
					// A field id in 256..65532 is written as its position in refedIds, as stored by
					// initCacheFields; the caller's array, cacheDefSet[4], keeps the id.
					fld = (Integer) fieldIndexMap.get(fld);
				}
				_dataField.addAttribute("fld", String.valueOf(fld));
				_dataField.addAttribute("subtotal",
						subtotalName(subTotals[i]));
				// baseField and baseItem are 0 for every data field.
				_dataField.addAttribute("baseField", "0");
				_dataField.addAttribute("baseItem", "0");
			}

		}
	}

	/**
	 * refs {0, -1, 3} give x values 0, -2 and 3, and for rowFields also dataOnRows 1 on the table;
	 * a null or empty array writes nothing.
	 */
	private void writeFieldRefs(Element pivot, int[] refs, String name) {
		if(refs == null){
			return ;
		}
		int n = refs.length;
		if  (n <= 0){
			return;
		}

		Element refsE = pivot.addElement(name);
		refsE.addAttribute("count", String.valueOf(n));
		Element fieldE = null;

		// 存在小于0的字段时写为-2，rowFields还需要另外一个属性
		boolean hasOutlineColAndData = false;
		for(int i = 0; i < n; i++){
			fieldE = refsE.addElement("field");
			if (refs[i] >= 0)
				fieldE.addAttribute("x", String.valueOf(refs[i]));
			else {
				fieldE.addAttribute("x", String.valueOf(-2));
				hasOutlineColAndData = true;
			}
		}
		if (name == "rowFields" && hasOutlineColAndData) {
			pivot.addAttribute("dataOnRows", "1");
		}
	}

	/**
	 * Uses slot 11 when it is a non-empty String, else the default name.
	 */
	private void writePivotName(Element p, Object[] cacheSet) {
		Object name = cacheSet[11];
		String defName = "数据透视表";
		if (name != null && (name instanceof String)) {
			name = (String) cacheSet[11];
			defName = (name != null && ((String) name).length() > 0) ? (String) name
					: defName;
		}
		p.addAttribute("name", defName);
	}

	/**
	 * Returns the live map, which is null before the first table is exported; it maps table
	 * numbers to workbook relationship ids.
	 */
	protected Hashtable getCacheRelIds() {
		return cacheRelIds;
	}

	/**
	 * Builds pivotTableN.xml from the table's records. cacheDefSet slots 1 to 5 give page, row,
	 * column and data field ids and the field record ids, and an optional slot 15 names the
	 * formula set read by writePivotAttributes and writeDataFields. Children follow in the order
	 * location, pivotFields, rowFields, colFields, pageFields, dataFields, style info. The part
	 * links to pivotCacheDefinitionN.xml with the same number.
	 */
	private void writePivotTable(CellData data, Object[] itemSet, Object[] cacheDefSet,
			String cacheFolder, int num) {
		Document doc = DocumentHelper.createDocument();
		Element p = doc.addElement("pivotTableDefinition", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
		int[] pageFields = (int[]) cacheDefSet[1];
		int[] rowFields = (int[]) cacheDefSet[2];
		int[] colFields = (int[]) cacheDefSet[3];

		dataFieldIds = (int[]) cacheDefSet[4];
		int[] pivotFieldIds = (int[]) cacheDefSet[5];

		int n = -1;
		if (cacheDefSet.length > 15 && cacheDefSet[15] != null) {
			n = ((Integer) cacheDefSet[15]).intValue();
		}
		Object[] formulaSet = null;
		if (n != -1)
			formulaSet = data.getSet(n);
		writePivotAttributes(p, cacheDefSet, num, formulaSet);
		writeLocation(p, itemSet);
		int[] axisFlags = computeAxisFlags(pageFields, rowFields, colFields);
		// Reset right before writePivotFields refills both for this table; calculatedItemMap then
		// has to last until the cache definition is written.
		pageFieldSet = null;
		calculatedItemMap = null;
		writePivotFields(p, data, axisFlags, pivotFieldIds);
		writeFieldRefs(p, rowFields, "rowFields");
		writeFieldRefs(p, colFields, "colFields");

		writePageFields(p, pageFields);
		writeDataFields(p, dataFieldIds, formulaSet);
		writePivotStyle(p);// pivotTableStyleInfo在最后一个
		String name =  "pivotTable"+ num + ".xml";
		// Saved under the folder passed in, which exportPivotTables gives as the pivotTables
		// folder.
		String path = cacheFolder + name;
		this.context.saveXml(path, doc);

		String targetPath = "/xl/pivotTables/" + name;
		String type = "application/vnd.openxmlformats-officedocument.spreadsheetml.pivotTable+xml";
		this.context.parts.addPart(targetPath, type);

		app.filter.xlsx.ResourceResolver pivotResolver = new app.filter.xlsx.ResourceResolver();
		pivotResolver.addRelation("http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotCacheDefinition",
				"../pivotCache/pivotCacheDefinition" + num + ".xml",null);
		if (pivotResolver.hasRelations()) {
			String sourceName = name;
			this.context.saveRels(cacheFolder, sourceName, pivotResolver);
		}
	}

	/**
	 * Clears the maps and drops references while the counters keep their values; with context
	 * gone, the exporter must not export again.
	 */
	public void release() {
		this.context = null;

		if (cacheRelIds != null) {
			cacheRelIds.clear();
			cacheRelIds = null;
		}
		if (pageFieldSet != null) {
			pageFieldSet.clear();
			pageFieldSet = null;
		}
		if (calculatedItemMap != null) {
			calculatedItemMap.clear();
			calculatedItemMap = null;
		}
		if(fieldIndexMap != null) {
			fieldIndexMap.clear();
			fieldIndexMap = null;
		}
		if(connectionIndexes != null){
			connectionIndexes.clear();
			connectionIndexes = null;
		}
		dataFieldIds = null;
		cacheValues = null;
		usedFieldIds = null;
		currentSheet = null;
	}
}
