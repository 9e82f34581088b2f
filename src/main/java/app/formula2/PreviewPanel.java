/*
 * A panel that paints a preview of its owner dialog's selected object through the owner's
 * renderer, at the offset and scale stored by setPaintParams.
 */
package app.formula2;

import java.awt.Graphics;

import javax.swing.JPanel;

class PreviewPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * \u5F53\u524Dpanel\u5143\u7D20\u4F4D\u5750\u6807
	 */
	private int x;
	private int y;

	/**
	 * \u5F53\u524Dpanel\u7F29\u653E\u6BD4\u7387
	 */
	private float scaleX;
	private float scaleY;

	/**
	 * \u6240\u5C5E\u521B\u5EFA\u8005
	 */
	final SheetPreviewDialog owner;

	public PreviewPanel(SheetPreviewDialog owner) {
		this.owner = owner;
	}

	/**
	 * \u529F\u80FD\u63CF\u8FF0\uFF1A\u8BBE\u5B9A\u524Dpanel\u5143\u7D20\u7684\u4F4D\u5750\u6807\u4EE5\u53CA\u7F29\u653E\u6BD4\u7387
	 */
	public void setPaintParams(int x, int y, float sx, float sy) {
		// This only stores the values. They take effect at the next paint, which this method does
		// not request.
		this.x = x;
		this.y = y;
		this.scaleX = sx;
		this.scaleY = sy;
	}

	/**
	 * \u529F\u80FD\u63CF\u8FF0\uFF1A\u7ED8\u5236\u5F53\u524D\u5BF9\u8C61\u7684\u9884\u89C8
	 */
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		// Only the background is drawn until the selected object has a shape.
		if (this.owner.selectedObject != null && this.owner.selectedObject.getShape() != null) {
			this.owner.renderer.paintPreview(g, 0, 0, x, y, 0, -1,
					scaleX, scaleY, true, 0);
		}
	}
}
