/*
 * Keeps a count of completed sends, hasSendNum, for each name. The count is stored in a
 * RecordStore named by name, as a one-byte record 1. isActive is set once the count reaches
 * needSendNum. load reads the count back, save adds one and rewrites the store, and isComplete
 * checks the target without changing the count.
 */
package com.cylazo.mm.jskdc;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;


public class SMS {
	String name;

	byte gameState;

	byte needSendNum;

	byte hasSendNum;

	boolean isActive;

	String[] strDes;

	String strSingleLine;

	String strPort;

	String strPortBefore;

	String strDictate;

	String strDictateBefore;

	boolean isHasSendFreeSms;

	public SMS(String name, byte needSendNum, byte gameState, String[] strDes) {
		this.strDes = strDes;
		this.gameState = gameState;
		this.needSendNum = needSendNum;
		this.hasSendNum = 0;
		this.isActive = false;
		this.name = name;
	}

	public SMS(String name, byte needSendNum, byte gameState, String strSingleLine) {
		this.strSingleLine = strSingleLine;
		this.gameState = gameState;
		this.needSendNum = needSendNum;
		this.hasSendNum = 0;
		this.isActive = false;
		this.name = name;
	}

	public SMS(String name, byte needSendNum, byte gameState) {
		this.gameState = gameState;
		this.needSendNum = needSendNum;
		this.hasSendNum = 0;
		this.isActive = false;
		this.name = name;
	}


	/**
	 * Resets only the in-memory state; the stored count is untouched until the next save.
	 */
	public void init() {
		isHasSendFreeSms = false;
		isActive = false;
		hasSendNum = 0;
	}

	/**
	 * Returns true and sets isActive once the count has reached needSendNum; it never clears
	 * isActive.
	 */
	public boolean isComplete() {
		boolean temp = true;
		if (hasSendNum >= needSendNum) {
			isActive = true;
		} else {
			temp = false;
		}
		return temp;
	}

	public void load() {
		// Any store error, including a missing store (opened with create set to false), leaves the
		// count at 0.
		try {
			RecordStore rs = RecordStore.openRecordStore(name, false);

			byte[] data = rs.getRecord(1);
			hasSendNum = data[0];
			rs.closeRecordStore();
		} catch (RecordStoreException ex1) {
			hasSendNum = 0;
		}

	}

	public boolean save() {
		boolean temp = true;
		// The count is raised first, so the saved value includes this send. Deleting the store
		// first keeps exactly one record, id 1, which load reads. Store errors are ignored, so the
		// in-memory count still rises. As a byte, the count wraps after 127.
		hasSendNum += 1;
		try {
			RecordStore.deleteRecordStore(name);
		} catch (RecordStoreException ex) {
		}
		try {
			RecordStore rs = RecordStore.openRecordStore(name,
					true);
			byte[] data = new byte[1];
			data[0] = hasSendNum;
			rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
		} catch (RecordStoreException ex1) {
		}

		if (hasSendNum >= needSendNum) {
			isActive = true;
		} else {
			temp = false;
		}
		return temp;
	}

}
