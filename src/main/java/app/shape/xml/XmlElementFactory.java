/*
 * Holds a DocumentContext and offers setters and factory methods over dom4j Element nodes. As
 * written, every void method returns without touching its arguments, and every Element-returning
 * method returns null whatever the inputs. A caller that builds a nested structure by passing one
 * method's result to the next therefore passes null onward, so code reading these results must
 * allow for null.
 */
package app.shape.xml;

import app.filter.xml.DocumentContext;
import java.awt.Color;
import org.dom4j.Element;

/**
 * Class xml element factory used by the sheet program.
 */
public class XmlElementFactory {
    /**
     * Assigned only by the one-argument constructor; after the no-argument constructor it stays
     * null.
     */
    DocumentContext context;

    public XmlElementFactory() {
    }

    public XmlElementFactory(DocumentContext context) {
        this.context = context;
    }

    public void setFlag(Element node, String stringValue) {
    }

    public void setAlign(Element stopNode, String strAlign) {
    }

    /**
     * The result is null for every node and color, including a null color, so no new child exists
     * for later setters to target.
     */
    public Element createColorNode(Element node, Color color) {
        return null;
    }

    public void setBlur(Element node, float sRadius) {
    }

    public void setDistance(Element node, float scale) {
    }

    public void setDirection(Element node, float dir) {
    }

    public Element createEffectList(Element shapeNode) {
        return null;
    }

    /**
     * The isMSO flag does not change the result: both true and false give null.
     */
    public Element createFillElement(Element Node, boolean isMSO) {
        return null;
    }

    public Element createGradientLin(Element node, boolean isMSO) {
        return null;
    }

    public void setAngle(Element stopNode, String angleString, boolean isMSO) {
    }

    public void setScaledFlag(Element stopNode, String stringValue, boolean isMSO) {
    }

    public Element createPathShape(Element node, boolean isMSO) {
        return null;
    }

    public void setFillToRect(Element stopNode, Element node, int flag, int left, int top, int right, boolean isMSO) {
    }

    public void setPathType(Element Node, String path, boolean isMSO) {
    }

    /**
     * Both gradient container methods give null, and passing that result to createGradientStopList
     * as listNode keeps the chain null throughout.
     */
    public Element createGradientStopContainer(Element stopListNode, boolean isMSO) {
        return null;
    }

    public Element createGradientStopList(Element listNode, String strPos, boolean isMSO) {
        return null;
    }

    public Element createSrgbColor(Element node, String test, boolean isMSO) {
        return null;
    }

    public void addColorModifier(Element colorNode, int lum, boolean isMSO) {
    }

    public void addAlpha(Element colorNode, int n, boolean isMSO) {
    }

    public Element createBlipFillElement(Element Node) {
        return null;
    }

    public Element createBlip(Element node) {
        return null;
    }

    public Element createStretchNode(Element node) {
        return null;
    }

    public void setStretchRect(Element stopNode, float left, float top, float right, float bottom) {
    }

    public Element createTileNode(Element node) {
        return null;
    }

    public void setTileOffsets(Element stopNode, float left, float top, float right, float bottom) {
    }

    public void setTileFlip(Element stopNode, int flip) {
    }

    public void setAlphaPercent(Element pict, int alpha) {
    }

    public void setImageRelId(Element pict, String iid) {
    }

    public void setSoftEdgeRadius(Element node, float rad) {
    }

    /**
     * Radius values, including zero or negative ones, have no effect here, and the call returns
     * null.
     */
    public Element createGlow(Element glNode, float rad) {
        return null;
    }

    public void setColorAlpha(Element colorNode, int alpha) {
    }

    public Element createReflection(Element shapeNode) {
        return null;
    }

    public void setStartAlpha(Element node, int n) {
    }

    public void setStartPos(Element node, String stringValue) {
    }

    public void setSize(Element node, float eRadius) {
    }

    public void setScaleAttr(Element node, String stringValue, String stringValue2) {
    }

    public Element createOuterShadowEmpty(Element node) {
        return null;
    }

    /**
     * Offsets and scales are ignored and the result is null, just as with createOuterShadowEmpty.
     */
    public Element createOuterShadow(Element node, float dx, float dy, float sx, float sy) {
        return null;
    }

    public void setAlphaValue(Element colorNode, int alphaV) {
    }

    /**
     * Clears no state: the context field keeps its value after this call.
     */
    public void release() {
    }

    public void setLineWidth(Element lineNode, int width, boolean flag) {
    }

    /**
     * Any join string, including null or empty, leaves lineNode unchanged.
     */
    public void setLineJoin(Element lineNode, String strJoin, boolean flag) {
    }
}
