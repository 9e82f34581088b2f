/*
 * Wraps a fixed array of strings as an item provider of kind 2, returning the array itself as its
 * names, an empty label and no editing.
 */
package app.pivot.field;

import app.sheet.model.ItemProvider;

public class StringArrayItem implements ItemProvider{

	String items[];
	
	public StringArrayItem(String items[]) {
		this.items = items;
	}
	
    public Object[] getNames() {
    	return items;
    }
    
    public String getLabel() {
    	return "";
    }
    
    @Override
    public String[] listNames(CellSet r) {
    	return items;
    }
    
    @Override
    public int getKind() {
    	return 2;
    }
    
    @Override
    public boolean isEditable() {
    	return false;
    }
}
