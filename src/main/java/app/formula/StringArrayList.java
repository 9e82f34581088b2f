/*
 * Growable list of strings. push grows the array to one and a half times plus one, or to the
 * needed size. clear only resets the size, so earlier strings stay referenced until they are
 * overwritten or reset runs.
 */
package app.formula;

public class StringArrayList {
   private int size;
   private String[] values;

   StringArrayList() {
      this(10);
   }

   public StringArrayList(int capacity) {
      if (capacity < 0) {
         throw new IllegalArgumentException("Illegal Capacity: " + capacity);
      } else {
         this.values = new String[capacity];
      }
   }

   public void ensureCapacity(int required) {
      String[] old = this.values;
      int length = old.length;
      if (required > length) {
         length = length * 3 / 2 + 1;
         if (length < required) {
            length = required;
         }

         this.values = new String[length];
         System.arraycopy(old, 0, this.values, 0, this.size);
      }
   }

   public void push(String value) {
      this.ensureCapacity(this.size + 1);
      String[] values = this.values;
      int index = this.size++;
      values[index] = value;
   }

   /**
    * Needs room reserved by ensureCapacity beforehand.
    */
   public void pushUnchecked(String value) {
      String[] values = this.values;
      int index = this.size++;
      values[index] = value;
   }

   public String get(int index) {
      return this.values[index];
   }

   public int getSize() {
      return this.size;
   }

   public void clear() {
      this.size = 0;
   }

   /**
    * An array longer than 16 slots is replaced by a fresh 10-slot one.
    */
   public void reset() {
      if (this.values.length > 16) {
         this.values = new String[10];
      }

      this.size = 0;
   }
}
