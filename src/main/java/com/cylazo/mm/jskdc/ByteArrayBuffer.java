/*
 * Reads and writes big-endian primitives and length-prefixed strings in a caller-supplied byte
 * array through one moving cursor. set must be called first to attach the array, start position
 * and limit; every read and write then advances pos by the bytes it touches, so values must be
 * read back in the order they were written. Staying inside the array is left to the caller: limit
 * is consulted only by isEOF.
 */
package com.cylazo.mm.jskdc;

public class ByteArrayBuffer
{
  /**
   * Keeps the caller's array reference rather than a copy, so writes here change that array;
   * pointing the buffer at another region only takes another set call.
   */
  public void set(byte[] array, int pos, int limit) {
    this.array = array;
    this.pos = pos;
    this.limit = limit;
  }
  
  public int getPosition() {
    return pos;
  }
  
  public boolean isEOF() {
    return limit == pos;
  }
  
  public void skip(int count) {
    this.pos += count; 
  }
  
  public void read(byte[] dest, int destPos, int length) {
    Platform.arraycopy(array, pos, dest, destPos, length);
    pos += length;
  }
  
  public void write(byte[] src, int srcPos, int length) {
    Platform.arraycopy(src, srcPos, array, pos, length);
    pos += length;
  }

  /**
   * Most significant byte first: writeShort(0x1234) stores 0x12 then 0x34, and only the low 16
   * bits of i are kept.
   */
  public void writeShort(int i) {
    array[pos++] = (byte) ((i >>>  8) & 0xFF);
    array[pos++] = (byte) ((i >>>  0) & 0xFF);
  }

  public void writeInt(int i) {
    array[pos++] = (byte) ((i >>> 24) & 0xFF);
    array[pos++] = (byte) ((i >>> 16) & 0xFF);
    array[pos++] = (byte) ((i >>>  8) & 0xFF);
    array[pos++] = (byte) ((i >>>  0) & 0xFF);
  }

  public void writeLong(long l) {
    array[pos++] = (byte) ((l >>> 56) & 0xFF);
    array[pos++] = (byte) ((l >>> 48) & 0xFF);
    array[pos++] = (byte) ((l >>> 40) & 0xFF);
    array[pos++] = (byte) ((l >>> 32) & 0xFF);
    array[pos++] = (byte) ((l >>> 24) & 0xFF);
    array[pos++] = (byte) ((l >>> 16) & 0xFF);
    array[pos++] = (byte) ((l >>>  8) & 0xFF);
    array[pos++] = (byte) ((l >>>  0) & 0xFF);
  }
  
  public void writeByte(int i) {
    array[pos++] = (byte)i;
  }
  
  public void writeBoolean(boolean b) {
    writeByte(b ? 1 : 0);
  }
  
  /**
   * Rebuilds the 16-bit value high byte first; the short cast makes bytes 0xFF 0xFE read as -2,
   * while readUnsignedShort returns 65534 for the same bytes.
   */
  public short readShort() {
    return (short) (((array[pos++] & 0xFF) <<  8) |
                    ((array[pos++] & 0xFF) <<  0));
  }

  public int readUnsignedShort() {
    return (((array[pos++] & 0xFF) <<  8) |
            ((array[pos++] & 0xFF) <<  0));
  }
  
  public int readInt() {
    return ((array[pos++] & 0xFF) << 24) |
           ((array[pos++] & 0xFF) << 16) |
           ((array[pos++] & 0xFF) <<  8) |
           ((array[pos++] & 0xFF) <<  0);
  }
  
  /**
   * Each byte is masked with 0xFFL so it widens to long before the shift; with an int mask the
   * shifts of 32 and more would wrap within 32 bits and lose the upper half.
   */
  public long readLong() {
    return ((array[pos++] & 0xFFL) << 56) |
           ((array[pos++] & 0xFFL) << 48) |
           ((array[pos++] & 0xFFL) << 40) |
           ((array[pos++] & 0xFFL) << 32) |
           ((array[pos++] & 0xFFL) << 24) |
           ((array[pos++] & 0xFFL) << 16) |
           ((array[pos++] & 0xFFL) <<  8) |
           ((array[pos++] & 0xFFL) <<  0);
  }
  
  public byte readByte() {
    return array[pos++];
  }
  
  public int readUnsignedByte() {
    return array[pos++] & 0xFF;
  }
  
  public boolean readBoolean() {
    return readByte() != 0;
  }
  
  /**
   * Writes an unsigned 16-bit byte count, then modified UTF-8: chars 1 to 0x7F take one byte, zero
   * and 0x80 to 0x7FF take two, everything else three, so 'é' (0xE9) becomes 0xC3 0xA9 with a
   * count of 2. The first loop only sizes the output, because the count must precede the data. A
   * null string writes count 0, which readString returns as an empty string.
   */
  public void writeString(String input) {
    if (input == null) {
      writeShort(0);
      return;
    }
    int strlen = input.length();
    int utflen = 0;
    char c;

    for (int i = 0; i < strlen; i++) {
      c = input.charAt(i);
      if ((c >= 0x0001) && (c <= 0x007F))
        utflen++;
      else if ((c == 0) || ((c >= 0x0080) && (c <= 0x07FF)))
        utflen += 2;
      else
        utflen += 3;
    }
    writeShort(utflen);
    for (int i = 0; i < strlen; i++) {
      c = input.charAt(i);
      if ((c >= 0x0001) && (c <= 0x007F)) {
        array[pos++] = (byte) c;
      } else if ((c == 0) || ((c >= 0x0080) && (c <= 0x07FF))) {
        array[pos++] = (byte) (0xC0 | ((c >> 6) & 0x1F));
        array[pos++] = (byte) (0x80 | ((c >> 0) & 0x3F));
      } else {
        array[pos++] = (byte) (0xE0 | ((c >> 12) & 0x0F));
        array[pos++] = (byte) (0x80 | ((c >> 6) & 0x3F));
        array[pos++] = (byte) (0x80 | ((c >> 0) & 0x3F));
      }
    }
  }
  
  /**
   * Decodes in two passes over the same bytes: the first walks the counted span to learn how many
   * chars to allocate, the second fills them and leaves pos just past the span. For 0xC3 0xA9,
   * lead nibble 12 gives (0x03 << 6) | 0x29 = 0xE9.
   */
  public String readString() {
    int utflen = readUnsignedShort();
    
    if (utflen == 0)
      return "";
    
    int arrayPos = pos;
    int langlen = 0;
    int c2, c3;
    char c1;

    int utfEnd = pos + utflen;
    while (arrayPos < utfEnd) {
      ++langlen;
      c1 = (char) (array[arrayPos++] & 0xFF);
      switch (c1 >> 4) {
      case 12:
      case 13:
          // 110x xxxx - 10xx xxxx
        arrayPos += 1;
        break;
      case 14:   // 1110 xxxx  10xx xxxx  10xx xxxx
        arrayPos += 2;
        break;
      }
    }

    char[] chararr = new char[langlen];
    langlen = 0;

    while (pos < utfEnd) {
      c1 = (char)((array[pos++] & 0xFF));
      switch (c1 >> 4){
      case 12:
      case 13:
          // 110x xxxx   10xx xxxx
        c2 = array[pos++] & 0xFF;
        chararr[langlen++] = (char) (((c1 & 0x1F) << 6) | 
                                     ((c2 & 0x3F) << 0));
        break;
      case 14:
          // 1110 xxxx  10xx xxxx  10xx xxxx
        c2 = array[pos++] & 0xFF;
        c3 = array[pos++] & 0xFF;
        chararr[langlen++] = (char) (((c1 & 0x0F) << 12) |
                                     ((c2 & 0x3F) <<  6) |
                                     ((c3 & 0x3F) <<  0));
        break;
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
        chararr[langlen++] = c1;
      }
    }

    return new String(chararr);
  }
  
  private byte[] array;
  private int pos, limit;
}
