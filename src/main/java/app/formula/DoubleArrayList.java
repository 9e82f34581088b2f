/*
 * Growable list of primitive doubles backed by an array, with size counting the used slots.
 * Indices passed to get and removeAt must be below getSize(); slots beyond it hold old or zero
 * values.
 */
package app.formula;

public class DoubleArrayList {
   private int size;
   private double[] values;

   DoubleArrayList() {
      this(10);
   }

   public DoubleArrayList(int capacity) {
      if (capacity < 0) {
         throw new IllegalArgumentException("Illegal Capacity: " + capacity);
      } else {
         this.values = new double[capacity];
      }
   }

   /**
    * Grows to one and a half times the length plus one, or to required if larger: 10 slots needing
    * 11 become 16. Only the used slots are copied.
    */
   public void ensureCapacity(int required) {
      double[] old = this.values;
      int length = old.length;
      if (required > length) {
         length = length * 3 / 2 + 1;
         if (length < required) {
            length = required;
         }

         this.values = new double[length];
         System.arraycopy(old, 0, this.values, 0, this.size);
      }
   }

   public void push(double value) {
      this.ensureCapacity(this.size + 1);
      double[] values = this.values;
      int index = this.size++;
      values[index] = value;
   }

   /**
    * Skips the capacity check, so the caller must first reserve room with ensureCapacity or an
    * ArrayIndexOutOfBoundsException follows.
    */
   public void pushUnchecked(double value) {
      double[] values = this.values;
      int index = this.size++;
      values[index] = value;
   }

   public double get(int index) {
      return this.values[index];
   }

   /**
    * Shifts the later values left by one and zeroes the freed last slot.
    */
   public double removeAt(int index) {
      double removed = this.values[index];
      int moved = this.size - index - 1;
      if (moved > 0) {
         System.arraycopy(this.values, index + 1, this.values, index, moved);
      }

      double[] values = this.values;
      index = --this.size;
      values[index] = 0.0D;
      return removed;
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

   public double[] toArray() {
      double[] copy = new double[this.size];
      System.arraycopy(this.values, 0, copy, 0, this.size);
      return copy;
   }

   public void clear() {
      this.size = 0;
   }

   /**
    * Unlike clear, this drops an array longer than 16 slots back to 10, so a list that grew large
    * does not keep its memory.
    */
   public void reset() {
      if (this.values.length > 16) {
         this.values = new double[10];
      }

      this.size = 0;
   }
}
