/*
 * Holds one set of four border offsets and the start and end border line styles. clear drops only
 * the line styles.
 */
package app.print.layout;

import app.render.style.ObjectInfo;

class BorderSpec {
    
    // Border offsets
    protected float left;
    protected float top;
    protected float right;
    protected float bottom;
    
    // Border line definitions
    protected ObjectInfo startBorder;
    protected ObjectInfo endBorder;
    
    public void clear() {
        this.startBorder = null;
        this.endBorder = null;
    }
}
