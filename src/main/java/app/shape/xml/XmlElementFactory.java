package app.shape.xml;

import app.filter.xml.DocumentContext;
import java.awt.Color;
import org.dom4jyz.Element;

/**
 * Class xml element factory used by the sheet program.
 */
public class XmlElementFactory {
    DocumentContext documentContext;

    public XmlElementFactory() {
    }

    public XmlElementFactory(DocumentContext documentContext) {
        this.documentContext = documentContext;
    }

    public void setFlag(Element element, String stringValue) {
    }

    public void setAlign(Element element, String stringValue) {
    }

    public Element createColorNode(Element element, Color color) {
        return null;
    }

    public void setBlur(Element element, float f) {
    }

    public void setDistance(Element element, float f) {
    }

    public void setDirection(Element element, float f) {
    }

    public Element createEffectList(Element element) {
        return null;
    }

    public Element createFillElement(Element element, boolean flag) {
        return null;
    }

    public Element createGradientLin(Element element, boolean flag) {
        return null;
    }

    public void setAngle(Element element, String stringValue, boolean flag) {
    }

    public void setScaledFlag(Element element, String stringValue, boolean flag) {
    }

    public Element createPathShape(Element element, boolean flag) {
        return null;
    }

    public void setFillToRect(Element element, Element element2, int n, int n2, int n3, int n4, boolean flag) {
    }

    public void setPathType(Element element, String stringValue, boolean flag) {
    }

    public Element createGradientStopContainer(Element element, boolean flag) {
        return null;
    }

    public Element createGradientStopList(Element element, String stringValue, boolean flag) {
        return null;
    }

    public Element createSrgbColor(Element element, String stringValue, boolean flag) {
        return null;
    }

    public void addColorModifier(Element element, int n, boolean flag) {
    }

    public void addAlpha(Element element, int n, boolean flag) {
    }

    public Element createBlipFillElement(Element element) {
        return null;
    }

    public Element createBlip(Element element) {
        return null;
    }

    public Element createStretchNode(Element element) {
        return null;
    }

    public void setStretchRect(Element element, float f, float f2, float f3, float f4) {
    }

    public Element createTileNode(Element element) {
        return null;
    }

    public void setTileOffsets(Element element, float f, float f2, float f3, float f4) {
    }

    public void setTileFlip(Element element, int n) {
    }

    public void setAlphaPercent(Element element, int n) {
    }

    public void setImageRelId(Element element, String stringValue) {
    }

    public void setSoftEdgeRadius(Element element, float f) {
    }

    public Element createGlow(Element element, float f) {
        return null;
    }

    public void setColorAlpha(Element element, int n) {
    }

    public Element createReflection(Element element) {
        return null;
    }

    public void setStartAlpha(Element element, int n) {
    }

    public void setStartPos(Element element, String stringValue) {
    }

    public void setSize(Element element, float f) {
    }

    public void setScaleAttr(Element element, String stringValue, String stringValue2) {
    }

    public Element createOuterShadowEmpty(Element element) {
        return null;
    }

    public Element createOuterShadow(Element element, float f, float f2, float f3, float f4) {
        return null;
    }

    public void setAlphaValue(Element element, int n) {
    }

    public void release() {
    }

    public void setLineWidth(Element element, int n, boolean flag) {
    }

    public void setLineJoin(Element element, String stringValue, boolean flag) {
    }
}
