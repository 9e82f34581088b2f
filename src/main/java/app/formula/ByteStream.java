/*
 * Reads and writes big-endian integers, doubles and length-prefixed strings at a given offset of a
 * caller's byte array. Each call sets the position field to the offset just past the bytes it
 * touched, so position() gives the next offset. Writes may grow the array. Callers must therefore
 * take the result from getBuffer() rather than keep using the array they passed in.
 */
package app.formula;

import emo.system.AppContext;

final class ByteStream {
   private byte[] buffer;
   private int position;

   /**
    * Returns data itself when it already holds required bytes. Otherwise it returns a copy grown
    * by 30%, or grown to required if that is larger. Example: length 10 with required 11 gives 13.
    * Length 0 with required 2 gives 2, because 30% of 0 adds nothing.
    */
   private static byte[] ensureCapacity(byte[] data, int required) {
      int length = data.length;
      if (required <= length) {
         return data;
      }

      // Grow by 30%, or straight to the required size if that is larger
      int newLength = (int) ((double) length * 0.3D) + length;
      if (required > newLength) {
         newLength = required;
      }

      byte[] grown = new byte[newLength];
      System.arraycopy(data, 0, grown, 0, length);
      return grown;
   }

   /**
    * Writes the high byte and then the low byte of value at offset and offset+1, after growing the
    * array. Bits above the low 16 are dropped.
    */
   void writeShort(int value, int offset, byte[] data) {
      this.position = offset;
      this.buffer = data;
      this.buffer = ensureCapacity(this.buffer, this.position + 2);
      data = this.buffer;
      offset = this.position;
      data[offset] = (byte)(value >> 8);
      this.position = offset + 1;
      data[this.position] = (byte)value;
      this.position++;
   }

   void writeByte(int value, int offset, byte[] data) {
      this.position = offset;
      this.buffer = data;
      this.buffer = ensureCapacity(this.buffer, this.position + 1);
      this.buffer[this.position] = (byte)value;
      this.position++;
   }

   int readUnsignedByte(int offset, byte[] data) {
      this.position = offset + 1;
      return data[offset] & 255;
   }

   /**
    * The cast to char keeps 16 bits, so the result is unsigned: bytes 0xFF, 0x01 give 65281 rather
    * than a negative number.
    */
   int readShort(int offset, byte[] data) {
      this.position = offset + 2;
      return (char)(data[offset] << 8) | data[offset + 1] & 255;
   }

   double readDouble(int offset, byte[] data) {
      return Double.longBitsToDouble(this.readLong(offset, data));
   }

   void writeInt(int value, int offset, byte[] data) {
      this.position = offset;
      this.buffer = data;
      this.buffer = ensureCapacity(this.buffer, this.position + 4);
      int shift = 3;

      while(shift >= 0) {
         data = this.buffer;
         offset = this.position;
         data[offset] = (byte)(value >> 8 * shift);
         this.position = offset + 1;
         --shift;
      }

   }

   int readInt(int offset, byte[] data) {
      this.position = offset + 4;
      return data[offset] << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
   }

   /**
    * The low four bytes are masked to 32 bits so that their sign does not spill into the high half
    * of the long.
    */
   long readLong(int offset, byte[] data) {
      this.position = offset + 8;
      return (long)(data[offset] << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255) << 32 | (long)(data[offset + 4] << 24 | (data[offset + 5] & 255) << 16 | (data[offset + 6] & 255) << 8 | data[offset + 7] & 255) & 4294967295L;
   }

   /**
    * The string starts with a 2-byte length. Position ends just past the string's bytes, ready for
    * the next read.
    */
   String readString(AppContext appContext, int offset, byte[] data) {
      this.position = offset;
      int length = this.readShort(this.position, data);
      this.position += length;
      return EvalEngine.decodeString(appContext.getConfig().getEncoding(), data, this.position - length, length);
   }

   byte[] getBuffer() {
      return this.buffer;
   }

   int position() {
      return this.position;
   }
}
