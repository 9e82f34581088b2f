/*
 * Turns a clipboard item into links. resolveLink looks at the clip's single root node and asks the
 * source document for a source link to a cell area, a shape or image, or a whole sheet;
 * createLinkFromClip then wraps a cell or shape source in a matching client link.
 */
package app.hyperlink;

import app.model.sheet.Assistant;

import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;
import emo.system.link.ClipItem;
import emo.system.link.core.ClientLink;
import emo.system.link.core.ClipLinkBuilder;
import emo.system.link.core.LinkUtils;
import emo.system.link.core.ShapeClientLink;
import emo.system.link.core.ShapeSourceLink;
import emo.system.link.core.SourceLink;

public class ClipLinkResolver implements ClipLinkBuilder {

	public SourceLink resolveLink(AppContext c, ClipItem clipItem, int clipType) {
		DocumentModel docModel = c.getBinders().getBinder(
				clipItem.getSourceBinderName());
		if (docModel == null) {
			return null;
		}
		// A clip with any root count other than one, or an unknown kind in its first node, gives
		// null.
		int[][][] rootNodes = clipItem.getRoots();
		if (rootNodes.length == 1) { // 单个根结点
			if (rootNodes[0][0][1] == 0xf0000) {// 单元格区域
				Assistant ta = null;
				if (clipItem
						.getAssistant() instanceof Assistant) {
					ta = (Assistant) clipItem
							.getAssistant();
				}
				if (ta == null) {
					return null;
				}
				// The end corner is start plus count minus one; e.g. start column 2 with 3 columns
				// ends at column 4.
				return docModel
						.getWorkbook().getLinkFactory().obtainLink(clipItem
						.getSourceBinderName(), clipItem
						.getSourceSheetID(), ta
						.getStartCol(), ta.getStartRow(), ta
						.getStartCol()
						+ ta.getColCount() - 1, ta
						.getStartRow()
						+ ta.getRowCount() - 1, clipType);
			} else if (rootNodes[0][0][1] == 0x1b0000) {// shape or image
				ISolidObject so = clipItem.getCopyObj();
				// A copied text box is used when the clip has no copied object, as long as it is
				// an ISolidObject.
				if (so == null && clipItem.getCopyTextBox() instanceof ISolidObject) {
					so = (ISolidObject) clipItem.getCopyTextBox();
				}
				if (so != null) {
					return docModel
							.getObjectLinks().obtainShapeLink(docModel
							.indexOfSheet(clipItem
									.getSourceSheetID()),
							so.getObjectID(),
							LinkUtils.getDefaultMode(c));
				}
			} else if (rootNodes[0][0][1] == 0x10000) {// sheet
				// A sheet link is requested with corner (0,0)-(0,0) and type 3. A newly made
				// CellLink takes its mode from refreshType in its constructor, which need not be
				// 3, so mode 3 is set again here.
				SourceLink link = docModel
						.getWorkbook().getLinkFactory().obtainLink(clipItem
						.getSourceBinderName(), clipItem
						.getSourceSheetID(), 0, 0,
						0, 0, 3);
				if (link != null) {
					link.setMode(3);
				}
				return link;
			}
		}
		return null;
	}

	public ClientLink createLinkFromClip(AppContext c, ClipItem clipItem) {
		// Both kinds of client link are built with type 6.
		SourceLink link = this.resolveLink(c, clipItem,
				6);
		if (link instanceof ShapeSourceLink) {
			// 从图片建链接
			ShapeClientLink shapeLink = new ShapeClientLink(c,
					link.getBinderName(), "", link.getSheetIndex(),
					((ShapeSourceLink) link).getShapeId(),
					6,
					(short) clipItem
							.getSourceObjectType());
			shapeLink.setBinderName(link.getBinderName());
			return shapeLink;
		}
		if (link instanceof CellLink) {
			// 从表格选区建链接
			CellRange cr = ((CellLink) link).getRange();
			// The constructor gets an empty binder name and the sheet id as sheet index; the
			// source's binder name is stored afterwards through setBinderName.
			AreaLink areaLink = new AreaLink(c, "",
					clipItem.getSourceSheetID(), cr
							.getStartCol(), cr.getStartRow(),
					cr.getEndCol(), cr.getEndRow(),
					6);
			areaLink.setBinderName(link.getBinderName());
			return areaLink;
		}
		return null;
	}

}
