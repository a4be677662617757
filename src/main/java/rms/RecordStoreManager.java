/*
 * Stores game data as three records in one MIDP record store: record 1 is a fixed block of ints,
 * record 2 a counted list of int pairs and record 3 a counted list of six-int groups. open must
 * run before any save or load, because all of them go through the shared gameDataStore field, and
 * close releases it. Saves encode with DataOutputStream and loads decode with DataInputStream in
 * the same order. New records are added only in ID order, so on a fresh store the first saves must
 * run saveState, then savePairs, then saveSixTuples.
 */
package rms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreManager {

    /**
     * Null until open succeeds and again after close; a save or load made while it is null throws
     * inside its try and only prints the stack trace.
     */
    private RecordStore gameDataStore;

    /**
     * Opens the existing store first and retries with creation allowed only when that throws; if
     * both fail the field keeps its old value.
     */
    public final void open() {
        try {
            this.gameDataStore = RecordStore.openRecordStore("000", false);
        } catch (Exception e1) {
            try {
                this.gameDataStore = RecordStore.openRecordStore("000", true);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public final void close() {
        try {
			// Fails into the catch if the store was never opened; the field then stays null.
			this.gameDataStore.closeRecordStore();
			this.gameDataStore = null;
		} catch (RecordStoreNotOpenException e1) {
			e1.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
    }

    // Record 1 holds the plain state values.
    public final void saveState(int[] data) {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            // Each int becomes four big-endian bytes, so the seven values loadState reads take 28
            // bytes.
            for (int i = 0; i < data.length; i++) {
                dataStream.writeInt(data[i]);
            }
            byte[] byteArray = byteStream.toByteArray();
            // In a new store the first add receives ID 1, the same record the setRecord branch
            // overwrites on later saves.
            if (this.gameDataStore.getNumRecords() == 0) {
                this.gameDataStore.addRecord(byteArray, 0, byteArray.length);
            } else {
                this.gameDataStore.setRecord(1, byteArray, 0, byteArray.length);
            }
            dataStream.close();
            byteStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Record 2 holds a count followed by pairs of values.
    public final void savePairs(int[][] data) {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            // The count comes first so loadPairs can size its array; three pairs make 4 + 3*8 = 28
            // bytes.
            dataStream.writeInt(data.length);
            for (int i = 0; i < data.length; i++) {
                dataStream.writeInt(data[i][0]);
                dataStream.writeInt(data[i][1]);
            }
            byte[] byteArray = byteStream.toByteArray();
            // A next ID of 2 means only record 1 exists, so the add creates record 2; otherwise
            // setRecord(2) runs, which throws into the catch when record 2 is absent.
            if (this.gameDataStore.getNextRecordID() == 2) {
                this.gameDataStore.addRecord(byteArray, 0, byteArray.length);
            } else {
                this.gameDataStore.setRecord(2, byteArray, 0, byteArray.length);
            }
            dataStream.close();
            byteStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Record 3 holds a count followed by groups of six values.
    public final void saveSixTuples(int[][] data) {
        try {
        	ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            dataStream.writeInt(data.length);
            for (int i = 0; i < data.length; i++) {
            	dataStream.writeInt(data[i][0]);
                dataStream.writeInt(data[i][1]);
                dataStream.writeInt(data[i][2]);
                dataStream.writeInt(data[i][3]);
                dataStream.writeInt(data[i][4]);
                dataStream.writeInt(data[i][5]);
            }
            byte[] byteArray = byteStream.toByteArray();
            // Same rule as savePairs: the add runs only when records 1 and 2 exist and nothing
            // more; otherwise record 3 is overwritten.
            if (this.gameDataStore.getNextRecordID() == 3) {
                this.gameDataStore.addRecord(byteArray, 0, byteArray.length);
            } else {
                this.gameDataStore.setRecord(3, byteArray, 0, byteArray.length);
            }
            dataStream.close();
            byteStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns seven ints from record 1; with a missing or short record the unread entries stay 0,
     * because a failed readInt leaves the loop through the catch.
     */
    public final int[] loadState() {
    	int[] data = new int[7];
        try {
            byte[] buffer = this.gameDataStore.getRecord(1);
            DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(buffer));
            for (byte i=0; i<7; i++) {
            	data[i] = dataStream.readInt();
            }
            dataStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public final int[][] loadPairs() {
        // This 2-by-2 zero array is returned when the record cannot be read at all.
        int[][] data = new int[2][2];
        try {
            byte[] buffer = this.gameDataStore.getRecord(2);
            DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(buffer));
            // Once the stream exists the result is cleared, so a failure while reading the count
            // or sizing from it returns null, and a later failure returns a partly filled array.
            data = null;
            data = new int[dataStream.readInt()][2];
            for (int i=0; i<data.length; i++) {
                data[i][0] = dataStream.readInt();
                data[i][1] = dataStream.readInt();
            }
            dataStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public final int[][] loadSixTuples() {
        // The caller gets this 2-by-2 array if the record cannot be read, and its rows are shorter
        // than the six-wide rows of a successful load.
        int[][] data = new int[2][2];
        try {
            byte[] buffer = this.gameDataStore.getRecord(3);
            DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(buffer));
            data = null;
            data = new int[dataStream.readInt()][6];
            for (int i=0; i<data.length; i++) {
                data[i][0] = dataStream.readInt();
                data[i][1] = dataStream.readInt();
                data[i][2] = dataStream.readInt();
                data[i][3] = dataStream.readInt();
                data[i][4] = dataStream.readInt();
                data[i][5] = dataStream.readInt();
            }
            dataStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Checks by name without opening anything, so it can run before open; when listRecordStores
     * gives null the suite owns no stores and the result is false.
     */
    public static boolean hasRecordStore(String recordStoreName) {
        boolean exists = false;
        String[] storeNames = RecordStore.listRecordStores();
        if (storeNames == null) {
            return false;
        }
        for (int i = storeNames.length - 1; i >= 0; i--) {
            if (storeNames[i].equals(recordStoreName)) {
                exists = true;
                break;
            }
        }
        return exists;
    }
}
