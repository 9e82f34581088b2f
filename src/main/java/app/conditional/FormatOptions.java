/*
 * Holds the settings for applying a format: a style index plus on/off flags for number format,
 * border, font, pattern, alignment and width/height. A new instance has every flag on except
 * width/height. The index starts at 1 unless a non-negative size is passed. Callers read the flags
 * back through the is methods.
 */
package app.conditional;

public class FormatOptions {
   private int defaultSize;
   private int size;
   private boolean applyNumber;
   private boolean applyBorder;
   private boolean applyFont;
   private boolean applyPattern;
   private boolean applyAlignment;
   private boolean applyWidthHeight;

   public FormatOptions() {
      // Passing -1 makes the main constructor fall back to the default index of 1.
      this(-1);
   }

   public FormatOptions(int size) {
      this.defaultSize = 1;
      // This is overwritten below, so the size argument or its default always wins.
      this.size = this.defaultSize;
      this.applyNumber = true;
      this.applyBorder = true;
      this.applyFont = true;
      this.applyPattern = true;
      this.applyAlignment = true;
      this.applyWidthHeight = false;
      // Negative sizes, including the -1 from the no-argument constructor, become 1. Any
      // non-negative size is kept as given, even one above 16.
      if (size < 0) {
         size = this.defaultSize;
      }

      this.size = size;
   }

   public void setStyleIndex(int size) {
      // Valid indexes are 0 to 16. Anything outside, such as 17 or -3, is stored as 0, while the
      // constructor maps negatives to 1.
      if (size < 0 || size > 16) {
         size = 0;
      }

      this.size = size;
   }

   public int getStyleIndex() {
      return this.size;
   }

   public void setNumberFormat(boolean applyNumber) {
      this.applyNumber = applyNumber;
   }

   public boolean isNumberFormat() {
      return this.applyNumber;
   }

   public void setBorder(boolean applyBorder) {
      this.applyBorder = applyBorder;
   }

   public boolean isBorder() {
      return this.applyBorder;
   }

   public void setFont(boolean applyFont) {
      this.applyFont = applyFont;
   }

   public boolean isFont() {
      return this.applyFont;
   }

   public void setPatterns(boolean applyPattern) {
      this.applyPattern = applyPattern;
   }

   public boolean isPatterns() {
      return this.applyPattern;
   }

   public void setAlignment(boolean applyAlignment) {
      this.applyAlignment = applyAlignment;
   }

   public boolean isAlignment() {
      return this.applyAlignment;
   }

   public void setWidthHeight(boolean applyWidthHeight) {
      this.applyWidthHeight = applyWidthHeight;
   }

   public boolean isWidthHeight() {
      return this.applyWidthHeight;
   }
}
