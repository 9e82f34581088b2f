/*
 * Adapts a formula-cell name record to the NameEntry interface. The name and index are cached in
 * fields, and each change is written back to the record so the two stay in step.
 */
package app.names;

import app.calc.cell.FormulaCell;
import app.model.sheet.SheetModel;
import app.doors.obj.DocObject;
import app.formula2.ReferenceInput;
import app.ss.util.EmbedSSUtil;
import emo.interfaces.ss.ma.MRange;

import java.util.Vector;

public class NamedRange implements NameEntry {

	public NamedRange(SheetModel sheet, FormulaCell np, MRange ref) {
		this.sheet = ref;
		name = np.getName();
		index = np.getIndex();
		book = sheet;
		this.nameRecord = np;
	}

	@Override
	public MRange getRef() {
		return sheet;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setRef(MRange ref) {
		this.sheet = ref;
		// Convert the ref into a string, and set the range
		String text = "=";
		Vector areas = ref.getAreas();
		// The text is "=" followed by the reference list of every area, and it becomes the
		// record's formula for the sheet's workbook.
		text += ReferenceInput.buildRefList(null, null, areas, 0, 0, true, EmbedSSUtil.supported);
		nameRecord.setFormula(book.getWorkbook(), text);
	}

	@Override
	public void setName(String name) {
		// An empty name keeps the index at -1 without a workbook lookup.
		int nameIndex = -1;
		if (!name.equals("")) {
			nameIndex = book.getWorkbook().getNameIndex(name);
		}
		this.index = nameIndex;
		nameRecord.setIndex(nameIndex);
	}

	@Override
	public void setDescription(String description) {
		this.name = description;
		nameRecord.rename(book.getName(), description);
	}

	@Override
	public boolean matches(String name) {
		// On a match the index is reset to -1 in both the field and the record.
		if (book.getWorkbook().getNameIndex(name) == index) {
			nameRecord.setIndex(index = -1);
			return true;
		}
		return false;
	}

	@Override
	public void delete() {
		FormulaCell[] names = book.getNames();
		for (int i = 0; i < names.length; i++) {
			if (names[i].getName().equals(name)) {
				if (names.length == 1) {
					book.setNames(null);
				} else {
					// With three names and the match at i=1, nv gets names[0] and then names[2].
					// When the match is last, only the first copy runs.
					DocObject[] nv = new DocObject[names.length - 1];
					System.arraycopy(names, 0, nv, 0, i);
					if (i != names.length - 1) {
						System.arraycopy(names, i + 1, nv, i, names.length - 1 - i);
					}
					book.setNames(nv);
				}
			}
		}

	}


	MRange sheet;
	String name;
	int index;
	SheetModel book;
	FormulaCell nameRecord;

}
