/*
 * Stores string and integer values in a MIDP record store as one record per key, each record
 * holding a single writeUTF string of the form key=value. Writes scan every record, decode its
 * leading UTF string, delete the first one for the key and then append a new record; reads scan
 * the same way and return the text following key=. The inputBuffer and dataIn fields are
 * reassigned for each record scanned, so they only ever hold the last record decoded. The store is
 * opened in the constructor and stays open until close is called.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStorage {
	public RecordStore store;
	public ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	public ByteArrayInputStream inputBuffer;
	public DataInputStream dataIn;
	/**
	 * The store is created if it does not exist yet; openRecordStore throws RecordStoreException
	 * when it cannot open it.
	 */
	public RecordStorage(String name) throws RecordStoreException {
		new DataOutputStream(buffer);
		store = RecordStore.openRecordStore(name, true);
	}
	/**
	 * With create false, openRecordStore throws RecordStoreNotFoundException when no store of that
	 * name exists.
	 */
	public RecordStorage(String name, boolean create) throws RecordStoreException {
		new DataOutputStream(buffer);
		store = RecordStore.openRecordStore(name, create);
	}	
	public final void putString(String key, String value) throws IOException, RecordStoreException {
		ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(outBuffer);
		String stringToWrite = key + "=" + value;
		out.writeUTF(stringToWrite);
		// make sure the record store does not already contain this key
		RecordEnumeration re = store.enumerateRecords(null, null, false);
		boolean recordAlreadyExists = false;
		int recordToBeRemoved = 0;
		while (re.hasNextElement()) {
			int record = re.nextRecordId();
			byte[] data = store.getRecord(record);
			inputBuffer = new ByteArrayInputStream(data);
			dataIn = new DataInputStream(inputBuffer);
			String readString = dataIn.readUTF();
			// Matching on key plus "=" keeps key "a" from matching a record such as "ab=1".
			if (readString.startsWith(key + "=")) {
				// the record already exists so remove it before adding
				// this key's new value
				recordAlreadyExists = true;
				recordToBeRemoved = record;
				break;
			}				
		}
		if (recordAlreadyExists) {
			store.deleteRecord(recordToBeRemoved);
		}
		int writeChunkLength = outBuffer.size();
		// The value is appended as a new record with a new id instead of overwriting, so a key's
		// record id changes on every write.
		store.addRecord(outBuffer.toByteArray(), 0, writeChunkLength);
	}
	public final void deleteKey(String key) throws IOException, RecordStoreException {
		// remove every record stored under this key
		RecordEnumeration re = store.enumerateRecords(null, null, false);
		while (re.hasNextElement()) {
			int record = re.nextRecordId();
			byte[] data = store.getRecord(record);
			inputBuffer = new ByteArrayInputStream(data);
			dataIn = new DataInputStream(inputBuffer);
			String readString = dataIn.readUTF();
			// Unlike putString, the scan keeps going after a match, so every record for the key is
			// deleted.
			if (readString.startsWith(key + "=")) {
				store.deleteRecord(record);
			}				
		}
	}
	public final void putInt(String key, int value) throws IOException, RecordStoreException {
		buffer.reset();
		// Integers are stored as decimal text, e.g. putInt("score", 42) writes the record
		// "score=42".
		putString(key, String.valueOf(value));
	}
	public final String getString(String key) throws IOException,
			RecordStoreNotOpenException, InvalidRecordIDException,
			RecordStoreException {
		RecordEnumeration re = store.enumerateRecords(null, null, false);
		while (re.hasNextElement()) {
			byte[] data = re.nextRecord();
			inputBuffer = new ByteArrayInputStream(data);
			dataIn = new DataInputStream(inputBuffer);
			String readString = dataIn.readUTF();
			if (readString.startsWith(key + "=")) {
				// For key "score" and record "score=42", the substring starts at index 6 and gives
				// "42".
				return readString.substring(key.length() + 1);
			}
		}
		// A missing key yields the empty string, never null.
		return "";
	}
	public final void close() throws RecordStoreException {
		store.closeRecordStore();
	}
	public final int getInt(String key) throws IOException, RecordStoreException {
		// A missing key returns "" and a non-numeric value returns its text, and parseInt throws
		// NumberFormatException for both.
		return Integer.parseInt(getString(key));
	}	
}
