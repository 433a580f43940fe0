/*
 * Wraps a DataInputStream so that no read throws. Any exception sets a sticky eof flag and returns
 * 0, false or an empty string instead. Callers can read a whole record and then check isEOF once.
 */
package com.cylazo.mm.jskdc;

import java.io.DataInputStream;

public class PlatformResource {
    
    // Platform-independent Stream Class
    public DataInputStream din;
    
    /**
     * Never reset once set, so one failed read marks every later result as suspect.
     */
    private boolean eof;
    
    public static void freeMem() {
	System.gc();
	
    }

    protected PlatformResource(DataInputStream din) {
	this.din = din;
	
    }

    /**
     * Close errors are ignored. Since din becomes null, any later read fails, sets eof and returns
     * the default.
     */
    public void close() {
	try {
	    din.close();
	    
	} catch (Exception e) {
	}
	din = null;
	
    }

    // Check End of Stream
    
    public boolean isEOF() {
	return eof;
	
    }

    public boolean readBoolean() {
	boolean result;
	try {
	    result = din.readBoolean();
	} catch (Exception e) {
	    eof = true;
	    result = false;
	}
	return result;
	
    }

    public byte readByte() {
	byte result;
	try {
	    result = din.readByte();
	} catch (Exception e) {
	    eof = true;
	    result = 0;
	}
	return result;
	
    }

    public void readFully(byte[] buffer) {
	readFully(buffer, 0, buffer.length);
	
    }

    /**
     * On failure the buffer may be partly filled, and only eof shows it.
     */
    public void readFully(byte[] buffer, int offset, int length) {
	try {
	    din.readFully(buffer, offset, length);
	} catch (Exception e) {
	    eof = true;
	}
	
    }

    public int readInt() {
	int result;
	try {
	    result = din.readInt();
	} catch (Exception e) {
	    eof = true;
	    result = 0;
	}
	return result;
	
    }

    public long readLong() {
	long result;
	try {
	    result = din.readLong();
	} catch (Exception e) {
	    eof = true;
	    result = 0;
	}
	return result;
	
    }

    public short readShort() {
	short result;
	try {
	    result = din.readShort();
	} catch (Exception e) {
	    eof = true;
	    result = 0;
	}
	return result;
	
    }

    public String readUTF() {
	String result;
	try {
	    result = din.readUTF();
	} catch (Exception e) {
	    eof = true;
	    result = "";
	}
	return result;
	
    }

    public int readUnsignedByte() {
	int result;
	try {
	    result = din.readUnsignedByte();
	} catch (Exception e) {
	    eof = true;
	    result = 0;
	}
	return result;
	
    }

    public int readUnsignedShort() {
	int result;
	try {
	    result = din.readUnsignedShort();
	} catch (Exception e) {
	    eof = true;
	    result = 0;
	}
	return result;
	
    }

    /**
     * skip may move past fewer than count bytes without throwing, and in that case eof stays
     * false.
     */
    public void skipBytes(int count) {
	try {
	    din.skip(count);
	} catch (Exception e) {
	    eof = true;
	}
	
    }
    
    
}
