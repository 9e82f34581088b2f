/*
 * Shows a small button on screen next to the insertion point after a paste, and opens a menu of
 * four paste actions when the button is clicked. showPasteOptionsAt runs once for each pending
 * paste. It checks the selection, the feature switches and the view state, then anchors the button
 * either to the outermost frame just before the caret (placeNearFrame) or to the caret box,
 * picking a side from the position code of the object at the caret. repositionAt moves an already
 * created popup using the charPos, fromPrevious and anchorOffset stored by showPasteOptionsAt.
 * Both paths hide the button when its 25 by 22 area would fall outside the visible rectangle or
 * below the visible part of the paragraph.
 */
package app.paste;

import emo.file.print.PrintSettings;
import app.text.view.DocumentView;
import app.editor.view.ProtectedView;
import app.doc.core.LayoutInfo;
import office.wordproc.geom.ElementBounds;
import office.wordproc.geom.GeometryUtils;
import office.wordproc.geom.LayoutUtils;
import office.wordproc.geom.ShapeElement;
import app.doc.util.RangeUtils;
import app.doc.util.SectionLookup;
import app.base.layout.cell.Element2;
import app.api.element.container.ContainerElement;
import app.core.model.EditContext;
import app.editor.model.text.DocumentModel;
import app.render.style.ObjectInfo;
import office.doc.model.shape.RectBox;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EDefaultPopupFactory$WindowPopup;
import emo.ebeans.EMenuItem;
import emo.system.AppContext;
import emo.system.FeatureSet;
import emo.system.ImageResources;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * 粘贴选项弹出按钮
 * 
 */
public class PasteOptionsPopup extends EDefaultPopupFactory$WindowPopup implements ActionListener {

	private static final long serialVersionUID = 1L;

	// 弹出按钮
	private EButton paste;

	private AppContext owner;

	/**
	 * 粘贴弹出菜单
	 */
	private EButtonMenu menu;

	private int popupX;

	private int popupY;

	/**
	 * Gap in pixels between the anchor point and the button; placeNearFrame's 28 pixel left shift
	 * equals this gap plus the button width.
	 */
	private int offset = 3;

	/**
	 * Copied into the menu's order field each time the menu is built.
	 */
	private int mode;

	/**
	 * Document position the button is anchored to; recorded from the caret when shown, and
	 * replaced in repositionAt only when a real position is passed.
	 */
	private long charPos;

	/**
	 * True when no element covers charPos but one covers charPos - 1, so the button follows the
	 * preceding frame instead of the caret.
	 */
	private boolean fromPrevious;

	/**
	 * Caret offset divided by the zoom and truncated to whole units, so repositionAt can pass it
	 * to modelToView at any later zoom.
	 */
	private Point2D.Float anchorOffset = new Point2D.Float();

	public PasteOptionsPopup(AppContext c) {
		this(c, 0);
	}

	public PasteOptionsPopup(AppContext c, int mode) {
		super(c.getMainFrame(), 256);
		this.owner = c;
		this.mode = mode;

		// The window size matches the button bounds and the 25 by 22 extent used in every
		// visibility test.
		setSize(25, 22);

		paste = new EButton();
		paste.setToolTipText("粘贴选项");
		paste.setIcon(ImageResources.getIcon(438, true));
		paste.addActionListener(this);
		paste.setFocusable(false);
		paste.setBounds(0, 0, 25, 22);
		getContainer().add(paste);
	}

	private void setMode(int mode) {
		this.mode = mode;
	}

	private void showMenu() {
		// A new menu is built on every click, so the current mode is always applied; the
		// paste-special item comes after a separator.
		menu = new EButtonMenu(0x0f0d);
		int flag = 0x4001;
		EMenuItem keepFormat = owner.actionManager.createItem(1409, flag);
		EMenuItem useDestFormat = owner.actionManager.createItem(1410, flag);
		EMenuItem keepTextOnly = owner.actionManager.createItem(1411, flag);

		menu.add(keepFormat);
		menu.add(useDestFormat);
		menu.add(keepTextOnly);

		EMenuItem pasteSpecial = owner.actionManager.createItem(1412, flag);
		pasteSpecial.setIcon(ImageResources.getIcon(643, true));

		menu.addSeparator();
		menu.add(pasteSpecial);

		menu.order = mode;
		// Opens the menu at offset (0, 3) relative to the button.
		menu.show(paste, 0, 3);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == paste) {
			showMenu();
		}
	}

	/**
	 * 在执行完粘贴操作后显示粘贴选项
	 * 
	 * @param sheet
	 *            文字编辑控件
	 */
	public static void showPasteOptions(DocumentView sheet) {
		showPasteOptionsAt(sheet, 0);
	}

	public static void showPasteOptionsAt(DocumentView sheet, int mode) {
		// The pending flag is cleared further down only after the selection check passes, so a
		// rejected selection leaves the paste pending.
		if (!(sheet.isPastePending())) {
			return;
		}

		// 选区位于同一元素内且超出该元素范围时不显示
		long from = sheet.getSelectionStart(), to = sheet.getSelectionEnd();
		// For a range selection inside one element, nothing is shown if the range reaches that
		// element's end. Example: from 10, to 20, element bounds ending at 20 gives 20 >= 20, so
		// it returns.
		if (from != to) {
			DocumentModel model = sheet.getDocument();
			Element2 head = SectionLookup.getElementAt(from, model);
			Element2 tail = SectionLookup.getElementAt(to - 1, model);
			if (head != null && head == tail) {
				if (to >= head.getBounds(from, sheet.getDocument()).getEnd()) {
					return;
				}
				// The same end test is repeated for an enclosing outer element when it differs
				// from the inner one.
				Element2 head2 = SectionLookup.getOuterElementAt(from, sheet.getDocument());
				if (head2 != null && head2 != head) {
					Element2 tail2 = SectionLookup.getOuterElementAt(to - 1, sheet.getDocument());
					if (tail2 != null && head2 == tail2) {
						if (to >= head2.getBounds(from, sheet.getDocument()).getEnd()) {
							return;
						}
					}
				}
			}
		}

		// Cleared before the switch and view checks, so those later early returns still consume
		// the pending paste.
		sheet.setPastePending(false);

		AppContext c = sheet.getAppContext();
		FeatureSet fs = c.getFeatures();
		// 开关未开
		if (!fs.isEnabled(285)) {
			return;
		}

		if (sheet instanceof ProtectedView) {
			// 保护视图不显示
			if (((ProtectedView) sheet).isProtected()) {
				return;
			}
		}

		int typeMode = c.getViewInfo().viewMode;
		// A view mode of -1 suppresses the button along with the option and editor-type checks
		// below.
		boolean scaleMode = (typeMode == -1);

		if (!(c.getOptions().isPasteButtonEnabled() && fs.isEnabled(22) && PrintSettings.isTextEditor(sheet.getEditorType()))
				|| scaleMode) {
			return;
		}

		// An existing popup is reused and only its mode is updated.
		PasteOptionsPopup popup = sheet.findPasteOptionsPopup(c);
		if (popup == null) {
			popup = new PasteOptionsPopup(c, mode);
		}
		else {
			popup.setMode(mode);
		}
		EditContext ct = sheet.getEditContext();
		popup.charPos = ct.getCaretPosition();

		float scale = sheet.getZoom();
		Point loc = sheet.getLocationOnScreen();

		DocumentModel doc = sheet.getDocument();
		LayoutInfo layout = (LayoutInfo) doc.getLayoutInfo();
		// Checks whether layout objects exist at the element before the caret and at the element
		// at the caret; these decide between the frame path, an early exit and caret placement.
		boolean isManualRtn = layout.getObject(doc.getElementAt(popup.charPos - 1)) != null;
		boolean isManualRtn2 = layout.getObject(doc.getElementAt(popup.charPos)) != null;
		Element2 inFrame;
		inFrame = SectionLookup.getElementAt(popup.charPos, sheet.getDocument());
		Element2 inframe = SectionLookup.getElementAt(popup.charPos - 1, sheet.getDocument());
		popup.fromPrevious = false;
		// If no frame is found, execution falls through to normal caret placement with
		// fromPrevious still set.
		if (!isManualRtn && !isManualRtn2 && inFrame == null && inframe != null) {
			// 插入点紧跟在框之后，按框的位置定位
			popup.fromPrevious = true;
			ContainerElement frame = (ContainerElement) RangeUtils.findFrame(sheet, popup.charPos - 1);
			if (frame != null) {
				popup.placeNearFrame(sheet, frame, loc, scale, true);
				return;
			}
		}
		else if (isManualRtn) {
			// With an object before the caret, nothing is shown; charPos steps back one unless an
			// object also sits at the caret.
			if (!isManualRtn2)
				popup.charPos -= 1;
			return;
		}

		isManualRtn2 = layout.getObject(doc.getElementAt(popup.charPos)) != null;
		if (isManualRtn2) {
			return;
		}

		double x = 0, y = 0;
		RectBox box = GeometryUtils.obtainRect();
		Point2D.Float offset = ct.getCaretOffset();
		// Stored unzoomed so repositionAt can rebuild the same caret box later.
		popup.anchorOffset.x = (int) (offset.x / scale);
		popup.anchorOffset.y = (int) (offset.y / scale);
		RectBox anchorBox = ct.modelToView(popup.charPos, ct
				.getBias(),
				box);
		Rectangle visibleRect = sheet.getVisibleRect();
		RectBox lineBound = LayoutUtils.getBounds(LayoutUtils.getParagraph(sheet, popup.charPos), new RectBox());
		float lineBottom = lineBound.y * scale - visibleRect.y;
		// 去除被当前编辑页遮挡的部分
		float hng = Math.min(visibleRect.height - Math.max(lineBottom, 0), lineBound.getHeight() * scale);

		short objType;
		ObjectInfo of = LayoutUtils.getObjectAt(sheet, popup.charPos,
					(int) anchorBox.x, (int) anchorBox.y, true,
					scale);
		// Position code of the object at the anchor box, 0 when there is none.
		objType = of != null ? of.getPosition() : 0;
		// Codes 0 and 1 anchor to the box bottom (right edge for 0, left edge for 1); codes 2 and
		// 3 anchor to its top-left; any other code leaves x and y at 0.
		if (objType == 0 || objType == 1) {
			if (objType == 0)
				x = (anchorBox.x + anchorBox.width) * scale;
			else
				x = anchorBox.x * scale;

			y = (anchorBox.y + anchorBox.height) * scale;
		}
		else if (objType == 2 || objType == 3) {
			x = anchorBox.x * scale;
			y = anchorBox.y * scale;
		}
		boolean visible = true;
		int px = 0;
		int py = 0;
		// Converts to screen points: 0 sits right of and below the anchor, 1 ends 3 pixels left of
		// it, 2 sits below, 3 sits 25 pixels (22 + gap) above. Codes 0, 1 and 2 hide when the
		// anchor is below the paragraph's visible part, e.g. y beyond max(120, 100) + 40 = 160.
		if (objType == 0 || objType == 1) {
			if (objType == 0) {
				px = (int) x + loc.x + popup.offset;
			}
			else {
				px = (int) x + loc.x - popup.offset - 25;
			}
			py = (int) y + loc.y + popup.offset;
			if (y > Math.max(lineBound.y * scale,
					visibleRect.y) + hng) {
				visible = false;
			}
		}
		else if (objType == 2 || objType == 3) {

			px = (int) x + loc.x;
			if (objType == 2) {
				py = (int) y + loc.y + popup.offset;
				if (y > Math.max(lineBound.y * scale,
						visibleRect.y) + hng) {
					visible = false;
				}
			}
			else
				py = (int) y + loc.y - popup.offset - 22;
		}
		popup.popupX = px;
		popup.popupY = py;
		// The containment tests use view coordinates x and y, not the screen point; the button's
		// far corner must also fit.
		if (!visibleRect.contains(x, y)) {
			visible = false;
		}
		else if (!visibleRect.contains(x + 25, y + 22)) {
			visible = false;
		}
		// show is called only when visible, and setVisible then applies the final state either
		// way.
		if (visible)
			popup.show(sheet, popup.popupX, popup.popupY);
		popup.setVisible(visible);
		// Returns the rectangle taken from GeometryUtils.obtainRect.
		anchorBox.recycle();
		return;
	}

	/**
	 * 重新定位粘贴选项按钮
	 */
	public static void reposition(DocumentView sheet) {
		// Long.MIN_VALUE means keep the position stored when the popup was shown.
		repositionAt(sheet, Long.MIN_VALUE);
	}

	public static void repositionAt(DocumentView sheet, long charPos) {
		AppContext c = sheet.getAppContext();
		PasteOptionsPopup popup = sheet.getPasteOptionsPopup(c);
		if (popup == null || !(sheet.isShowing()))
			return;

		if (!(PrintSettings.isTextEditor(sheet.getEditorType()))) {
			return;
		}

		// Only the active editor's popup is moved.
		DocumentView active = PrintSettings.getActiveEditor(c);
		if (active == null || active != sheet)
			return;

		Point loc = sheet.getLocationOnScreen();
		float scale = sheet.getZoom();
		// -1 is also treated as "keep the stored position".
		if (charPos != Long.MIN_VALUE && charPos != -1) {
			popup.charPos = charPos;
			Element2 inFrame2 = SectionLookup.getElementAt(charPos, sheet.getDocument());
			Element2 inframe = SectionLookup.getElementAt(charPos - 1, sheet.getDocument());
			popup.fromPrevious = false;
			// Recomputed only from element coverage, without the layout-object checks made when
			// showing.
			if (inFrame2 == null && inframe != null) {
				popup.fromPrevious = true;
			}
		}
		if (popup.fromPrevious) {
			ContainerElement inFrame3 = (ContainerElement) RangeUtils.findFrame(sheet, popup.charPos - 1);
			if (inFrame3 != null) {
				// isShow false, so the frame path only moves or hides the popup.
				popup.placeNearFrame(sheet, inFrame3, loc, scale, false);
				return;
			}
		}

		EditContext ct = sheet.getEditContext();
		DocumentModel doc = sheet.getDocument();
		boolean isManualRtn = ((LayoutInfo) doc.getLayoutInfo()).getObject(doc.getElementAt(popup.charPos)) != null;

		RectBox box = GeometryUtils.obtainRect();
		// Uses the stored unzoomed caret offset instead of the live edit context, so the anchor
		// follows the original paste point.
		RectBox anchorBox = sheet.getEditCore().getView().modelToView(popup.charPos, ct.getBias(),
				popup.anchorOffset, box);

		Rectangle visibleRect = sheet.getVisibleRect();
		ElementBounds bounds = LayoutUtils.getParagraph(sheet, popup.charPos);
		RectBox lineBound = LayoutUtils.getBounds(bounds, new RectBox());
		float lineBottom = lineBound.y * scale - visibleRect.y;
		// 去除被当前编辑页遮挡的部分
		float hng = Math.min(visibleRect.height - Math.max(lineBottom, 0), lineBound.getHeight() * scale);

		short objType;
		ObjectInfo of = LayoutUtils.getObjectAt(sheet, popup.charPos,
					(int) anchorBox.x, (int) anchorBox.y, true,
					scale);
		objType = of != null ? of.getPosition() : 0;
		double x = 0, y = 0;
		if (objType == 0 || objType == 1) {
			if (objType == 0)
				x = (anchorBox.x + anchorBox.width) * scale;
			else
				x = anchorBox.x * scale;

			y = (anchorBox.y + anchorBox.height) * scale;

		}
		else if (objType == 2 || objType == 3) {
			x = anchorBox.x * scale;
			y = anchorBox.y * scale;
		}
		boolean visible = true;
		int px = 0;
		int py = 0;
		if (objType == 0 || objType == 1) {
			if (objType == 0) {
				px = (int) x + loc.x + popup.offset;
			}

			else {
				px = (int) x + loc.x - popup.offset - 25;
			}
			py = (int) y + loc.y + popup.offset;
			if (y > Math.max(lineBound.y * scale,
					visibleRect.y) + hng) {
				visible = false;
			}

		}
		else if (objType == 2 || objType == 3) {

			px = (int) x + loc.x;
			if (objType == 2) {
				py = (int) y + loc.y + popup.offset;

				if (y > Math.max(lineBound.y * scale,
						visibleRect.y) + hng) {
					visible = false;
				}

			}
			else
				py = (int) y + loc.y - popup.offset - 22;
		}

		if (isManualRtn) {
			// 插入点处有对象时，位置超出对象范围则隐藏
			ObjectInfo oi = LayoutUtils.getLineObject(sheet, popup.charPos, false);
			ShapeElement obj = null;
			// For a line object with wrap type 66, the button is hidden unless the anchor lies
			// inside the object's scaled bounds, widened by 6 pixels per side and 5 pixels top and
			// bottom. Example: object x 50, width 100, paragraph x 10, zoom 1: x must be in [54,
			// 166).
			if (oi != null && oi.getWrapType() == 66) {
				obj = (ShapeElement) oi;
				Rectangle2D rc = obj.getScaledBounds(scale);
				double left = rc.getX() + bounds.getX() * scale - 6;
				double top = rc.getY() + bounds.getY() * scale - 5;
				double w = rc.getWidth() + 12;
				double h = rc.getHeight() + 10;
				if (!(x >= left && y >= top && x < left + w && y < top + h)) {
					popup.setVisible(false);
					anchorBox.recycle();
					return;
				}
			}

		}
		popup.popupX = px;
		popup.popupY = py;
		if (!visibleRect.contains(x, y)) {
			visible = false;
		}
		else if (!visibleRect.contains(x + 25, y + 22)) {
			visible = false;
		}
		// The popup is moved instead of shown again, and the visibility test below decides its
		// state.
		popup.setLocation(px, py);
		popup.setVisible(visible);
		anchorBox.recycle();
		return;
	}

	/**
	 * 将粘贴选项定位到最外层框的右下角
	 */
	private void placeNearFrame(DocumentView sheet, ContainerElement container, Point loc, float scale,
			boolean isShow) {
		// Walks up to the root container so the button lands at the outermost frame's corner.
		while (container.getParent() != null) {
			container = container.getParent();
		}
		RectBox rc = RectBox.obtain();
		LayoutUtils.getBounds(container, rc);
		int x = (int) ((rc.x + rc.width) * scale);
		int y = (int) ((rc.y + rc.height) * scale);
		ElementBounds bounds = LayoutUtils.getParagraph(sheet, charPos);
		RectBox lineBound = LayoutUtils.getBounds(bounds, new RectBox());
		// Clamps x so the button never starts right of the paragraph's right edge.
		x = Math.min(x, (int) ((bounds.getX() + bounds.getWidth()) * scale));
		Rectangle visibleRect = sheet.getVisibleRect();
		float lineBottom = lineBound.y * scale - visibleRect.y;
		// 去除被当前编辑页遮挡的部分
		float hng = Math.min(visibleRect.height - Math.max(lineBottom, 0), lineBound.getHeight() * scale);

		this.popupX = x + this.offset + loc.x;
		this.popupY = y + this.offset + loc.y;

		boolean visible = true;
		if (y > Math.max(lineBound.y * scale, visibleRect.y) + hng) {
			visible = false;
		}
		if (!visibleRect.contains(x, y)) {
			visible = false;
		}
		else if (!visibleRect.contains(x + 25, y + 22)) {
			// If only the right side overflows, the button moves left by 28 pixels so its right
			// edge sits just left of the anchor; it is hidden if even its left side overflows
			// downward.
			if (!visibleRect.contains(x, y + 22)) {
				visible = false;
			}
			else {
				this.popupX = this.popupX - 28;
			}

		}
		setLocation(this.popupX, this.popupY);

		if (isShow && visible)
			show(sheet, this.popupX, this.popupY);
		setVisible(visible);
		rc.recycle();
	}

	@Override
	public void dispose() {
		// The null check lets dispose run twice without removing the listener again.
		if (paste != null) {
			paste.removeActionListener(this);
			paste = null;
		}

		EBeanUtilities.clearComponent(this);
	}

	@Override
	public void setVisible(boolean visible) {

		super.setVisible(visible);
	}

}
