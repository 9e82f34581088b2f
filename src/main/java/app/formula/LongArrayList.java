/*
 * Growable list of primitive longs. push grows the array to one and a half times plus one, or to
 * the needed size if larger: 10 slots become 16.
 */
package app.formula;

public class LongArrayList {
   private int size;
   private long[] values;

   public LongArrayList() {
      this(10);
   }

   public LongArrayList(int capacity) {
      if (capacity < 0) {
         throw new IllegalArgumentException("Illegal Capacity: " + capacity);
      } else {
         this.values = new long[capacity];
      }
   }

   public void ensureCapacity(int required) {
      long[] old = this.values;
      int length = old.length;
      if (required > length) {
         length = length * 3 / 2 + 1;
         if (length < required) {
            length = required;
         }

         this.values = new long[length];
         System.arraycopy(old, 0, this.values, 0, this.size);
      }
   }

   public void push(long value) {
      this.ensureCapacity(this.size + 1);
      long[] values = this.values;
      int index = this.size++;
      values[index] = value;
   }

   /**
    * The caller must first reserve room with ensureCapacity, because nothing is checked here.
    */
   public void pushUnchecked(long value) {
      long[] values = this.values;
      int index = this.size++;
      values[index] = value;
   }

   public long get(int index) {
      return this.values[index];
   }

   public int getSize() {
      return this.size;
   }

   public boolean isEmpty() {
      if (this.size == 0) {
         return true;
      }

      return false;
   }

   public void clear() {
      this.size = 0;
   }

   /**
    * Empties the list and replaces an array longer than 16 slots with a 10-slot one; clear keeps
    * the array.
    */
   public void reset() {
      if (this.values.length > 16) {
         this.values = new long[10];
      }

      this.size = 0;
   }
}
