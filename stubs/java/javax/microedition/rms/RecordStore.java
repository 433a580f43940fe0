// Stand-in for the J2ME API as the Meteoroid runtime supplies it on Android:
// javax.microedition.rms.RecordStore (MIDP 2.0). Each store is one file in the folder that
// JavaApplicationManager.initRMS gives, rewritten on every change: the next record id, the
// number of records, then each record as its id, its length and its bytes.
package javax.microedition.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.meteoroid.core.JavaApplicationManager;

/**
 * Unlike MIDP's RecordStore, this stub has no deleteRecord, enumerateRecords, record listeners, or
 * version, size and timestamp queries. It never throws RecordStoreFullException, so a failed write
 * reaches the caller as a plain RecordStoreException.
 */
public class RecordStore {
	private static final Object lock = new Object();
	// The stores that are open, by name; opening an open store again gives the same object.
	private static final Map<String, RecordStore> openStores = new HashMap<String, RecordStore>();

	private final String name;
	private final File file;
	private final TreeMap<Integer, byte[]> records = new TreeMap<Integer, byte[]>();
	private int nextRecordID = 1;
	private int openCount;

	private RecordStore(String name, File file) {
		this.name = name;
		this.file = file;
	}

	private static File fileOf(String name) throws RecordStoreException {
		try {
			return new File(JavaApplicationManager.getInstance().getRMSFolder(), URLEncoder.encode(name, "UTF-8") + ".rms");
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}

	/**
	 * MIDP throws IllegalArgumentException for a name that is empty or longer than 32 characters,
	 * but this stub takes any name and only encodes it into the file name.
	 */
	public static RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary)
			throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException {
		synchronized (lock) {
			RecordStore rs = openStores.get(recordStoreName);
			if (rs == null) {
				File file = fileOf(recordStoreName);
				rs = new RecordStore(recordStoreName, file);
				if (file.exists()) {
					rs.load();
				} else if (createIfNecessary) {
					rs.save();
				} else {
					throw new RecordStoreNotFoundException(recordStoreName);
				}
				openStores.put(recordStoreName, rs);
			}
			rs.openCount++;
			return rs;
		}
	}

	public static void deleteRecordStore(String recordStoreName)
			throws RecordStoreException, RecordStoreNotFoundException {
		synchronized (lock) {
			if (openStores.containsKey(recordStoreName)) {
				throw new RecordStoreException("open: " + recordStoreName);
			}
			File file = fileOf(recordStoreName);
			if (!file.exists()) {
				throw new RecordStoreNotFoundException(recordStoreName);
			}
			if (!file.delete()) {
				throw new RecordStoreException("cannot delete " + recordStoreName);
			}
		}
	}

	public void closeRecordStore() throws RecordStoreNotOpenException, RecordStoreException {
		synchronized (lock) {
			checkOpen();
			openCount--;
			if (openCount == 0) {
				openStores.remove(name);
			}
		}
	}

	public int getNumRecords() throws RecordStoreNotOpenException {
		synchronized (lock) {
			checkOpen();
			return records.size();
		}
	}

	public int getNextRecordID() throws RecordStoreNotOpenException, RecordStoreException {
		synchronized (lock) {
			checkOpen();
			return nextRecordID;
		}
	}

	// A record with no data gives null, as in MIDP.
	public byte[] getRecord(int recordId)
			throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
		synchronized (lock) {
			checkOpen();
			byte[] data = records.get(recordId);
			if (data == null) {
				throw new InvalidRecordIDException(String.valueOf(recordId));
			}
			return data.length == 0 ? null : data.clone();
		}
	}

	public int addRecord(byte[] data, int offset, int numBytes)
			throws RecordStoreNotOpenException, RecordStoreException, RecordStoreFullException {
		synchronized (lock) {
			checkOpen();
			int id = nextRecordID;
			records.put(id, copy(data, offset, numBytes));
			nextRecordID++;
			save();
			return id;
		}
	}

	public void setRecord(int recordId, byte[] newData, int offset, int numBytes)
			throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException, RecordStoreFullException {
		synchronized (lock) {
			checkOpen();
			if (!records.containsKey(recordId)) {
				throw new InvalidRecordIDException(String.valueOf(recordId));
			}
			records.put(recordId, copy(newData, offset, numBytes));
			save();
		}
	}

	private void checkOpen() throws RecordStoreNotOpenException {
		if (openCount <= 0) {
			throw new RecordStoreNotOpenException(name);
		}
	}

	private static byte[] copy(byte[] data, int offset, int numBytes) {
		byte[] copy = new byte[numBytes];
		if (numBytes > 0) {
			System.arraycopy(data, offset, copy, 0, numBytes);
		}
		return copy;
	}

	private void load() throws RecordStoreException {
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				nextRecordID = in.readInt();
				int count = in.readInt();
				for (int i = 0; i < count; i++) {
					int id = in.readInt();
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					records.put(id, data);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}

	private void save() throws RecordStoreException {
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
			try {
				out.writeInt(nextRecordID);
				out.writeInt(records.size());
				for (Map.Entry<Integer, byte[]> e : records.entrySet()) {
					out.writeInt(e.getKey());
					out.writeInt(e.getValue().length);
					out.write(e.getValue());
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}
}
