/*
 * Converts a shape's fill, line and effect attributes, read from a shared attribute table, into
 * XML elements under a caller-supplied node, as the class comment describes. Each public entry
 * point (writeFillOrLine, writeEffects, writeLine) first loads the object's ShareAttLib into the
 * shareAttLib field, and the private helpers then read from that field using the row and lib
 * indexes passed down. Element creation and attribute setting are delegated to an
 * XmlElementFactory built on the same DocumentContext. A ValueMapper turns arrow and alignment
 * indexes into values and names. dispose clears all of this state and releases the factory.
 */
package app.shape.xml;

import app.attr.NumberUtil;
import app.attr.AttLibUtil;

import app.filter.xml.DocumentContext;
import app.filter.xml.ResourceResolver;
import app.filter.xml.ShapeTypeConstants;
import app.filter.xml.document.ColorPaletteContext;
import app.filter.common.NumberEncoder;
import app.graphics.attr.EffectAttLib;
import app.graphics.attr.LineAttLib;
import app.graphics.attr.ShadowAttLib;
import app.style.color.ColorPalette;

import emo.doors.ShareAttLib;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Color;

import org.dom4j.Element;

/**
*
* 将形状的效果保存成office XML格式
*
*/

public class ShapeXmlWriter{

	/**
	 * Supplies the mode compared against 1 to pick the isMSO variant, and the text resolver used
	 * for image relationship ids.
	 */
	private DocumentContext context;
	/**
	 * Maps an arrow index to a four-value array for path gradients, and alignment indexes to
	 * alignment names for tiles and shadows.
	 */
	private ValueMapper arrowMapper;
	/** 属性表 */
	public ShareAttLib shareAttLib;
	/**
	 * Created in the constructor with the same context; every element and attribute this class
	 * writes goes through it.
	 */
	private XmlElementFactory writer;

	public ShapeXmlWriter(DocumentContext context){
		this.context = context;
		this.arrowMapper = new ValueMapper();
		this.writer = new XmlElementFactory(context);
	}

    /**
     * 按形状的画线选项保存成fill以及其他
     * @param solidObject ISolidObject
     * @param node Element
     * @param vs ResourceResolver
     * @param type int
     * @return boolean
     */
	public boolean writeFillOrLine( ISolidObject solidObject, Element node, ResourceResolver vs, int type){
		// Must be set before any helper runs, because the helpers read shareAttLib rather than
		// taking the table as a parameter.
		shareAttLib = solidObject.getShareAttLib();
        // The same two-part test is repeated in writeLine; it selects the factory's alternate
        // element form in each helper that takes isMSO.
        boolean isMSO = solidObject.getObjectType()==2
                     && context.mode == 1;
		int row = solidObject.getFillAttRow();
		if(type == ShapeTypeConstants.FILL){
			int lib = solidObject.getFillAttLib();
			return writeFillByType(node, shareAttLib, row, lib, vs, isMSO);
		}
		else if( type == ShapeTypeConstants.LINE) {
			int lib = solidObject.getLineOtherLib();
			// The line branch pairs the line row with the line lib.
			return writeSolidFill( solidObject.getLineAttRow(), lib, node, isMSO);
		} else {
			// Any type other than FILL or LINE writes nothing and reports false.
			return false;
		}
	}

    /**
     * @param fillNode Element
     * @param shareLib ShareAttLib
     * @param Row int
     * @param lib int
     * @param vs ResourceResolver
     * @return boolean
     */
	private boolean writeFillByType(Element fillNode, ShareAttLib shareLib, int Row, int lib,
                                    ResourceResolver vs, boolean isMSO){
		// Reassigns the shared field, so a caller passing a different table redirects every helper
		// that runs afterwards.
		shareAttLib = shareLib;
		int type = AttLibUtil.getFillType( shareLib, Row, lib );
		// Type 0 takes the gradient-stop path, types 1 and 3 take the picture path (stretched for
		// 1, tiled for 3), and any other type writes nothing and returns false.
		if(type == 0 ){
			return writeSolidFill( Row, lib, fillNode, isMSO );
		} else if( type ==1 || type == 3) {
			return writeBlipFill(Row, lib, fillNode, vs, type == 1);
		} else {
			return false;
		}
	}

	private boolean writeSolidFill(int Row, int lib, Element fillNode, boolean isMSO) {
		// Writing needs a fill that is present and not disabled, plus a path type of 0 or more;
		// otherwise nothing is written and false is returned.
		if(AttLibUtil.hasFill( shareAttLib, Row, lib) && !AttLibUtil.isFillDisabled( shareAttLib, Row, lib )) {
			int pathType = AttLibUtil.getPathType(shareAttLib, Row, lib );
			if( pathType >=0 ) {
				writeFillNode( fillNode, Row, lib , isMSO);
				return true;
			}
		}
		return false;
	}

    /**
     * 写特殊效果
     * @param shapeNode Element
     * @param s ISolidObject
     * @return boolean
     */
	public boolean writeEffects( ISolidObject s, Element shapeNode ) {
	    shareAttLib = s.getShareAttLib();
        Element node = null;
        int row = s.getShadowAttRow();
        int style = s.getShadowAttLib();
        int shadowsSize = ShadowAttLib.getShadowSize(shareAttLib, row, style);

        row = s.getReflectAttRow();
        style = s.getReflectAttLib();
        int reflectSize = EffectAttLib.getReflectSize( shareAttLib, row, style );

        row = s.getShineAttRow();
        style = s.getShineAttLib();
        int glowSize = EffectAttLib.getGlowSize( shareAttLib, row, style );
        int softEdgeSize = EffectAttLib.getSoftEdgeSize( shareAttLib, row, style );
        if(shadowsSize > 0 || reflectSize > 0 || glowSize > 0 || softEdgeSize>0) {
            node = writer.createEffectList(shapeNode);
            if(glowSize>0) {
                writeGlow( node, row, style );
            }
            if(shadowsSize > 0) {
                row = s.getShadowAttRow();
                style = s.getShadowAttLib();
                writeShadow( node, row, style, shadowsSize );
            }
            if(reflectSize>0) {
                row = s.getReflectAttRow();
                style = s.getReflectAttLib();
                writeReflection( node, row, style );
            }
            if( softEdgeSize>0) {
                row = s.getShineAttRow();
                style = s.getShineAttLib();
                writeSoftEdge( node, row, style );
            }
            return true;
        }
        return false;
	}

    /**
     * 保存线的宽度和链接点形状
     * @param lineNode Element
     * @param solidObject ISolidObject
     */
	public void writeLine( Element lineNode, ISolidObject solidObject ){
		if(lineNode != null && solidObject != null){
			shareAttLib = solidObject.getShareAttLib();
			int r = solidObject.getLineAttRow();
			int t = solidObject.getLineAttLib();
			int width = LineAttLib.getLineWidth(shareAttLib, r, t );
			writer.setLineWidth(lineNode, width, solidObject.getObjectType()==2
                                               && context.mode == 1
                                             );
			int join = LineAttLib.getLineJoin(shareAttLib, r, t );
	        String strJoin = null;
	        if(join == 1)
	        	strJoin = "round";
	        else if(join == 2)
	        	strJoin = "bevel";
	        else if(join == 0)
	        	strJoin = "miter";
			if(strJoin != null)
				writer.setLineJoin(lineNode, strJoin, solidObject.getObjectType()==2
                                                   && context.mode == 1
                                  );
		}
	}

    /**
     * 写渐变填充
     * @param Node Element
     * @param Row int
     * @param t int
     */
	private void writeFillNode( Element Node, int Row, int t , boolean isMSO) {
		// A null context or parent returns before any element is created.
		if(context==null || Node==null){
			return;
		}
		Element node = writer.createFillElement(Node, isMSO);
		// The flag attribute is "1" only when the stored flag equals 1; every other stored value,
		// negatives included, writes "0".
		if( AttLibUtil.getFlag( shareAttLib, Row, t ) == 1 ) {
			writer.setFlag(node, "1");
		} else {
			writer.setFlag(node, "0");
		}
        int[] colors = AttLibUtil.getColors(shareAttLib, Row, t );
        float[] pos = AttLibUtil.getPositions(shareAttLib, Row, t );
        int[] alphas = AttLibUtil.getAlphas(shareAttLib, Row, t );
        Element stopNode;
        // Stops are written only when both colors and positions exist; a missing alpha array is
        // tolerated further down.
        if(colors != null && pos != null ) {
            stopNode = node;
            writeGradientStops(stopNode, colors, pos, alphas, isMSO);
        }

        int pathType = AttLibUtil.getPathType( shareAttLib, Row, t );
		int arrow = AttLibUtil.getArrowIndex( shareAttLib, Row, t );
		int angle = AttLibUtil.getAngle( shareAttLib, Row, t );
		// Path type 0 gives a linear gradient. Its angle is multiplied by 60000, so 45 becomes
		// "2700000", and a negative angle leaves the attribute out. Path types 1 to 3 give a path
		// gradient. Any larger path type leaves only the fill element and its stops.
		if(pathType == 0) {
			stopNode = writer.createGradientLin(node, isMSO);
    		if(angle >= 0) {
    		    String angleString = String.valueOf(angle * 60000);
                writer.setAngle(stopNode, angleString, isMSO);
            }
    		writer.setScaledFlag(stopNode, "1", isMSO); //写入属性
        }
        else if(pathType == 1 || pathType == 2 || pathType == 3) {
        	stopNode = writer.createPathShape(node, isMSO);
            writeGeometry(pathType, stopNode, isMSO);

			// The arrow index yields four values: a flag, then left, top and right. A flag of 0
			// means no fill rectangle is written.
			int areas[] = arrowMapper.getArrowValues(arrow);

			int flag = areas[0];
			int left = areas[1];
			int top = areas[2];
			int right = areas[3];

        	if(flag !=0 ) {
        		//保存矩形
            	writer.setFillToRect(stopNode, node, flag, left, top, right, isMSO);
        	}
        }
	}

	/**
	 * Path type 3 gives "shape", 1 gives "circle" and 2 gives "rect"; any other value sets no path
	 * attribute.
	 */
	private void writeGeometry(int pathType, Element Node, boolean isMSO) {
		String path = null;
		if(pathType == 3) {
			path = "shape";
		}
		else if(pathType == 1) {
			path = "circle";
		}
		else if(pathType == 2) {
			path = "rect";
		}
		if(path != null) {
			writer.setPathType(Node,path, isMSO);
		}
	}

	private void writeGradientStops(Element stopListNode, int[] colors, float[] pos,
											int[] alphas, boolean isMSO){
		Element node;
		Element colorNode;
		Element listNode = writer.createGradientStopContainer(stopListNode, isMSO);
		int len = colors.length;
		String strPos;
		int r;
		int c;
		float p = 0;
		// Each color gets one stop. A color with no matching position uses position 0. Positions
		// are scaled by 100000 and truncated, so 0.5 becomes "50000".
		for(int i = 0; i < len; i++){
		    p = 0;
			if(i < pos.length){
				p = pos[i];
			}
			strPos = String.valueOf((int)(p*100000));
			node = writer.createGradientStopList(listNode, strPos, isMSO);
			c = colors[i];
			// The top byte of the packed color is written as the stop's alpha after the optional
			// modifier; for example 0x80FF0000 gives 128.
			r = (c>>24) & 0xff;
			// The low 24 bits become uppercase hex, left-padded with zeros to six digits. For
			// example 0x0000FF00 gives "FF00", which becomes "00FF00".
			String test = Integer.toHexString(c & 0xFFFFFF).toUpperCase();
			int fillenth = 6-test.length();
			for(int k=0;k<fillenth;k++){
				test = "0"+test;
			}
			colorNode = writer.createSrgbColor(node, test, isMSO);
			if(alphas != null && alphas.length > 0){
				int lum = alphas[i];
				// A zero entry in the alpha array adds no color modifier.
				if(lum != 0)
				    writer.addColorModifier(colorNode, lum, isMSO);
			}
			writer.addAlpha(colorNode, r, isMSO);
		}
	}

	/**
	 * Returns false only when context or parent is null; once the element is created the method
	 * always returns true.
	 */
	private boolean writeBlipFill(int Row, int t, Element Node, ResourceResolver vs, boolean isStrech) {
		if(context==null || Node==null ){
			return false;
		}
		Element node = writer.createBlipFillElement(Node);
		if( AttLibUtil.getFlag( shareAttLib, Row, t ) == 1 ) {
			writer.setFlag(node, "1");
		} else {
			writer.setFlag(node, "0");
		}
		Element stopNode = writer.createBlip(node);
		// Without a resolver the blip element is still created, but it gets no alpha or image
		// reference.
		if(vs != null) {
			writeImageRef(stopNode, vs, isStrech, Row ,t);
		}
		if(isStrech) {
			stopNode = writer.createStretchNode(node);
			float left = AttLibUtil.getCropLeft( shareAttLib, Row, t );
			float top = AttLibUtil.getCropTop( shareAttLib, Row, t );
			float right = AttLibUtil.getCropRight( shareAttLib, Row, t );
			float bottom = AttLibUtil.getCropBottom( shareAttLib, Row, t );
			writer.setStretchRect(stopNode, left, top, right, bottom);
		} else {
			stopNode = writer.createTileNode(node);
			float left = AttLibUtil.getOffsetLeft( shareAttLib, Row, t );
			float top = AttLibUtil.getOffsetTop( shareAttLib, Row, t );
			float right = AttLibUtil.getOffsetRight( shareAttLib, Row, t );
			float bottom = AttLibUtil.getOffsetBottom( shareAttLib, Row, t );
			writer.setTileOffsets(stopNode, left, top, right, bottom);

			int flip = AttLibUtil.getFlipType( shareAttLib, Row, t );
			// Flip values outside 0 to 3 and alignment values outside 0 to 8 are skipped rather
			// than written.
			if(flip >= 0 && flip <= 3) {
				writer.setTileFlip(stopNode, flip);
			}
			int align = AttLibUtil.getTileAlign( shareAttLib, Row, t );
			if(align >= 0 && align <= 8) {
				String strAlign = arrowMapper.getAlignName(align );
				writer.setAlign(stopNode, strAlign);
			}
		}
		return true;
	}

	private void writeImageRef(Element pict, ResourceResolver vs, boolean isStrech, int Row, int t) {
	    String iid = null;
		int alpha = AttLibUtil.getAlpha( shareAttLib, Row, t );
		// Alpha is written only in the range 1 to 100, so 0 and out-of-range values leave the
		// attribute out.
		if(alpha > 0 && alpha <= 100) {
			writer.setAlphaPercent(pict, alpha);
		}
		if(isStrech) {
			NumberEncoder encoder = new NumberEncoder(null);
			int type = AttLibUtil.getImageType( shareAttLib, Row, t );
			// For a stretched picture, an image type of 32 or more encodes the stored image id as
			// a string with kind 1. A lower type encodes the type number itself with kind 2. The
			// encoded text is then resolved through the context's text resolver.
			if(type >= 32) {
				int id = AttLibUtil.getImageId( shareAttLib, Row, t );
				encoder.encode(NumberUtil.toIdString(id, 3),
				                    (byte)context.mode, 1, false);
			} else {
				encoder.encode(type,
				                (byte)context.mode, 2, false);
			}
			String tmpp = encoder.getEncoded();
			if(tmpp != null) {
	            iid = context.getTextResolver().resolve(tmpp, vs);
			}
		} else {
		    // Tiled pictures skip the encoder and resolve the raw image id string directly.
		    int imageId = AttLibUtil.getImageIdRaw( shareAttLib, Row, t );
		    String id = NumberUtil.toIdString(imageId, 3);
            if (id != null) {
                iid = context.getTextResolver().resolve(id, vs);
            }
		}
		// When nothing resolves, the blip keeps no relationship id.
		if(iid!=null) {
		    writer.setImageRelId(pict, iid);
		}
	}


	private void writeSoftEdge( Element node, int r, int t) {
		// The stored radius is multiplied by 12700, so 5 becomes 63500.
		float rad = EffectAttLib.getSoftEdgeRadius(shareAttLib, r, t)*12700f;
		writer.setSoftEdgeRadius(node, rad);
	}

    /**
     * 保存辉光
     * @param glNode Element
     * @param r int
     * @param t int
     */
	private void writeGlow( Element glNode, int r, int t ) {
        float rad = EffectAttLib.getGlowRadius(shareAttLib, r, t)*12700f;
        Element node = writer.createGlow(glNode, rad);
        Element colorNode;
        Color c = EffectAttLib.getGlowColor(shareAttLib, r, t);
        // The color child, and its alpha, are written only when a glow color exists. An alpha of 0
        // or less is left out.
        if( c != null ) {
            colorNode = writer.createColorNode(node, c);
            int alpha = EffectAttLib.getGlowTransparency(shareAttLib, r, t);
            if(alpha>0) {
                writer.setColorAlpha(colorNode, alpha);
            }
        }
	}

    /**
     * 保存映像
     * @param shapeNode Element
     * @param r int
     * @param t int
     */
	private void writeReflection( Element shapeNode, int r, int t ) {
		Element node = writer.createReflection(shapeNode);
		int alpha = EffectAttLib.getReflectStartAlpha(shareAttLib, r, t);
        float eRadius = EffectAttLib.getReflectDistance(shareAttLib, r, t);
        float sRadius = EffectAttLib.getReflectBlurRadius(shareAttLib, r, t);
        float scale = EffectAttLib.getReflectEndAlpha(shareAttLib, r, t);
        // Blur is written only when positive and size only when 0 or more; an out-of-range start
        // alpha is skipped.
        if(sRadius > 0)
            writer.setBlur(node, sRadius);
        if(alpha >= 0 && alpha <= 100)
            writer.setStartAlpha(node, 100 - alpha);
        // Start position, direction 90, the sy scale of -100000, "bl" alignment and flag "0" are
        // fixed for every reflection, whatever the stored attributes are.
        writer.setStartPos(node, 300+"");
        if(eRadius >=0)
            writer.setSize(node, eRadius);
        if(scale > 0)
            writer.setDistance(node, scale);
        float dir = 90;
        writer.setDirection(node, dir);
        writer.setScaleAttr(node, "sy", "-100000");
		writer.setAlign(node, "bl");
		writer.setFlag(node, "0");
	}

	private void writeShadow(Element node, int r, int t, int shadowsSize) {
		Element shadowNode = null;
        // Size 2 writes an outer shadow without offsets or scales. Size 1 reads offsets, scales
        // and alignment. Any other size creates no node, so nothing below runs.
        if(shadowsSize == 2) {
        	shadowNode = writer.createOuterShadowEmpty(node);
        }
        else if(shadowsSize == 1) {
    		float dx =  ShadowAttLib.getShadowDx(shareAttLib, r, t);
            float dy =  ShadowAttLib.getShadowDy(shareAttLib, r, t);
            float sx =  ShadowAttLib.getShadowSx(shareAttLib, r, t);
            float sy =  ShadowAttLib.getShadowSy(shareAttLib, r, t);
            shadowNode = writer.createOuterShadow(node, dx, dy, sx, sy);

            int align = ShadowAttLib.getShadowAlign(shareAttLib, r, t);
            String strAlign = arrowMapper.getAlignName(align);
            // An alignment index with no name leaves the attribute unset.
            if(strAlign != null)
            	writer.setAlign(shadowNode, strAlign);
        }
        if(shadowNode != null) {
        	Element colorNode;
        	float blur =  ShadowAttLib.getShadowBlur(shareAttLib, r, t);
        	float d =  ShadowAttLib.getShadowDirection(shareAttLib, r, t);
        	float alpha =  ShadowAttLib.getShadowAlpha(shareAttLib, r, t);
        	writer.setBlur(shadowNode, blur);
        	writer.setDistance(shadowNode, alpha);
        	writer.setDirection(shadowNode, d);

            Color color =  ShadowAttLib.getShadowColor(shareAttLib, r, t);
            int alphaV =  ShadowAttLib.getShadowTransparency(shareAttLib, r, t);

            if(shadowsSize==29){
                int algIdx = ShadowAttLib.getPaletteIndex(shareAttLib, r, t);
                ColorPalette palette = ((ColorPaletteContext)context).getPalette();
                if(palette != null && algIdx >= 0 && algIdx<=7) {
                    color = palette.getColor(algIdx);
                }
            }
            // The color child and its alpha are written only when a shadow color is available.
            if(color != null) {
                colorNode = writer.createColorNode(shadowNode, color);
                writer.setAlphaValue(colorNode, alphaV);
            }
        }
	}

	/**
	 * All references are nulled and the factory is released. Any later call into this instance
	 * would dereference null fields.
	 */
	public void dispose(){
		arrowMapper = null;
		shareAttLib = null;
		context = null;
		if(writer != null) {
		    writer.release();
		    writer = null;
		}
	}
}
