/*
 * Holds one cached cell value as a key, row, column and value, and serializes them. write emits
 * the three ints and then the value through ObjectCodecs.valueCodec; read consumes the same order
 * back into this same instance.
 */
package app.persist;

import java.io.IOException;

/**
 * 索引数据类, 记录一个单元格数据.
 */
class IndexedRecord implements CacheEntry {
      protected int key;
      protected int row;
      protected int column;
      protected Object value;

      protected IndexedRecord() {
      }

      protected IndexedRecord(int key, int row, int col, Object dat) {
            this.key = key;
            this.row = row;
            this.column = col;
            this.value = dat;
      }

      public int getKey() {
            return key;
      }

      /**
       * Looks the key up in the given document; a null document gives null.
       */
      public emo.doors.CellData resolve(emo.doors.DocumentModel doc) {
            return (doc != null) ? doc.getCellData(this.key) : null;
      }

      public int getRow() {
            return this.row;
      }

      public int getColumn() {
            return this.column;
      }

      public Object getValue() {
            return value;
      }

      /**
       * Overwrites all four fields, so one instance can be refilled record after record.
       */
      public void set(int key, int row, int col, Object o) {
            this.key = key;
            this.row = row;
            this.column = col;
            this.value = o;
      }

      /**
       * The order key, row, column, value must match read. The record itself is passed to the
       * codec along with the value.
       */
      public void write(DataStream outDs) throws IOException {
            outDs.writeInt(this.key);
            outDs.writeInt(this.row);
            outDs.writeInt(this.column);
            ObjectCodecs.valueCodec.write(this.value, outDs, this);
      }

      /**
       * Fills this instance and returns it rather than a new entry, so any caller holding it sees
       * its fields replaced.
       */
      public CacheEntry read(DataStream inDs) throws IOException {
            this.key = inDs.readInt();
            this.row = inDs.readInt();
            this.column = inDs.readInt();
            this.value = ObjectCodecs.valueCodec.read(inDs, this);
            return this;
      }

      /**
       * The versioned and extended read and write variants below return null or write nothing for
       * this record type.
       */
      public CacheEntry readEntry(DataStream inDs, app.sheet.model.SheetModel ts,
                  int b) throws IOException {
            return null;
      }

      public void writeHeader(DataStream outDs) throws IOException {
      }

      public CacheEntry readVersionedEntry(DataStream inDs, app.sheet.model.SheetModel ts,
                  int b, int ver) throws IOException {
            return null;
      }

      public CacheEntry readExtendedEntry(DataStream ins, app.sheet.model.SheetModel ts,
                  int b, int ver) throws IOException {
            return null;
      }

      public void writeExtended(DataStream outDs) throws IOException {
      }
}
