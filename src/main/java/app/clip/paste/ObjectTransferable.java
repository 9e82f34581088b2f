/*
 * Carries a workbook and its selected sheets through a sheet-tab drag. It answers only
 * OBJECT_FLAVOR, with itself, so the drop side casts the data back and reads both fields.
 */
package app.clip.paste;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

import emo.system.BaseTransferable;
import emo.system.DragDropSupport;

import java.awt.datatransfer.DataFlavor;

public class ObjectTransferable extends BaseTransferable {
		
		private Workbook model;
		private SheetModel[] selections;
		
		public ObjectTransferable(Workbook model, SheetModel[] selections) {
			super(null, new DataFlavor[]{DragDropSupport.OBJECT_FLAVOR});

			this.model = model;
			this.selections = selections;
		}
		
		@Override
		public Object getTransferData(DataFlavor flavor){
			if(flavor.equals(DragDropSupport.OBJECT_FLAVOR)){
				return this;
			}			
			// Any other flavor gives null instead of an exception.
			return null;
		}
		
		public Workbook getModel() {
			return this.model;
		}
		
		public SheetModel[] getSelections() {
			return this.selections;
		}

		@Override
		public void dispose() {
			// Afterward both getters return null.
			this.model = null;
			this.selections = null;
		}
	}
