/*
 * Holds a key, value and extra object, and orders entries by a name taken from the key through
 * SortComparator.
 */
package app.cellnames;

import app.ss.util.SortComparator;

class SortableNameEntry implements Comparable {
   private String name;
   private Object key;
   private Object value;
   private Object extra;

   SortableNameEntry(Object key, Object value, Object extra) {
      this.key = key;
      // A String[] key is named by its first element; any other non-String key throws
      // ClassCastException.
      this.name = key instanceof String[] ? ((String[])key)[0] : (String)key;
      this.value = value;
      this.extra = extra;
   }

   private String getName() {
      return this.name;
   }

   public int compareTo(Object other) {
      // Any object that is not a SortableNameEntry gives -1, so this entry sorts before it.
      return !(other instanceof SortableNameEntry) ? -1 : SortComparator.compare(this.name, ((SortableNameEntry)other).getName(), false);
   }

   public Object getKey() {
      return this.key;
   }

   public Object getValue() {
      return this.value;
   }

   public Object getExtra() {
      return this.extra;
   }
}
