/*
 * Keeps a MIDP record store as an in-memory TreeMap of ids to byte arrays, mirrored in one file.
 * openRecordStore builds an instance and loads or creates the file. Every mutating method changes
 * the map and then rewrites the whole file through save, while reads are served from the map.
 * Instance methods synchronise on the store, and file reads and writes also take the RecordStore
 * class lock, so no two instances touch files at once. For example, nextId 3 and a single 5-byte
 * record with id 2 give a 21-byte file: four ints, then the five bytes.
 */
package javax.microedition.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.midlet.MIDlet;

/**
 * A MIDP record store kept in the file "rms_&lt;name&gt;" of the app's files dir. The file holds the
 * next id, the record count, then id, length and bytes of each record, and is rewritten on every
 * change; each open reads it afresh. Ids start at 1 and are never reused.
 */
public class RecordStore {
    private final File file;
    /**
     * Id for the next addRecord; it is loaded from the file, so deleted ids stay used after a
     * reopen.
     */
    private int nextId = 1;
    /**
     * The TreeMap keeps ids ascending, which fixes both the file's record order and the default
     * enumeration order.
     */
    private final TreeMap<Integer, byte[]> records = new TreeMap<>();

    private RecordStore(File file) {
        this.file = file;
    }

    /** Opens the store; when missing it is created, or RecordStoreNotFoundException is thrown. */
    public static RecordStore openRecordStore(String name, boolean createIfNecessary) throws RecordStoreException {
        // Only the existence check and the load or first save need the class lock, so an open
        // cannot read a file another instance is part way through writing.
        RecordStore store = new RecordStore(new File(MIDlet.getContext().getFilesDir(), "rms_" + name));
        synchronized (RecordStore.class) {
            if (store.file.exists())
                store.load();
            else if (createIfNecessary)
                store.save();
            else
                throw new RecordStoreNotFoundException(name);
        }
        return store;
    }

    /** Nothing to do: every change is already on file. */
    public void closeRecordStore() {
    }

    /** Adds a copy of numBytes bytes from offset and returns the new record's id. */
    public synchronized int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
        // Post-increment: the first record of a new store gets id 1 and nextId becomes 2.
        int id = nextId++;
        // copyOfRange copies, so later changes to the caller's array do not reach the record.
        records.put(id, Arrays.copyOfRange(data, offset, offset + numBytes));
        save();
        return id;
    }

    public synchronized void setRecord(int id, byte[] data, int offset, int numBytes) throws RecordStoreException {
        // Checking first keeps setRecord from making a record under an id addRecord never gave
        // out.
        check(id);
        records.put(id, Arrays.copyOfRange(data, offset, offset + numBytes));
        save();
    }

    /** A copy of the record's bytes. */
    public synchronized byte[] getRecord(int id) throws InvalidRecordIDException {
        check(id);
        // clone gives the caller its own array, so writing into it cannot change the stored
        // record.
        return records.get(id).clone();
    }

    public synchronized void deleteRecord(int id) throws RecordStoreException {
        check(id);
        records.remove(id);
        save();
    }

    /**
     * The ids of the records the filter matches (all when null), in ascending id order or in the
     * comparator's order. The enumeration is a snapshot; keepUpdated is ignored.
     */
    public synchronized RecordEnumeration enumerateRecords(RecordFilter filter, final RecordComparator comparator, boolean keepUpdated) {
        final List<Map.Entry<Integer, byte[]>> matching = new ArrayList<>();
        // Walks the TreeMap, so without a comparator the list is in ascending id order; a null
        // filter keeps every record.
        for (Map.Entry<Integer, byte[]> e : records.entrySet())
            if (filter == null || filter.matches(e.getValue()))
                matching.add(e);
        if (comparator != null)
            matching.sort((a, b) -> comparator.compare(a.getValue(), b.getValue()));

        return new RecordEnumeration() {
            // Index into matching of the next id to hand out; both methods compare it with the
            // list's size.
            private int next;

            public int nextRecordId() throws InvalidRecordIDException {
                if (next >= matching.size())
                    throw new InvalidRecordIDException("no more records");
                // Ids of records deleted after the enumeration was made are still returned,
                // because the list is never refreshed.
                return matching.get(next++).getKey();
            }

            public boolean hasNextElement() {
                return next < matching.size();
            }
        };
    }

    private void check(int id) throws InvalidRecordIDException {
        if (!records.containsKey(id))
            throw new InvalidRecordIDException("no record " + id);
    }

    private void load() throws RecordStoreException {
        // try-with-resources closes the stream even when a read fails.
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            nextId = in.readInt();
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                int id = in.readInt();
                // Each record's length comes before its bytes. readFully throws EOFException if
                // the file ends early, which becomes a RecordStoreException.
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                records.put(id, data);
            }
        } catch (IOException e) {
            throw new RecordStoreException("cannot read " + file + ": " + e);
        }
    }

    private void save() throws RecordStoreException {
        synchronized (RecordStore.class) {
            // FileOutputStream truncates the file, so the whole store is rewritten from nextId on.
            // Each record's length is written before its bytes, matching load.
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
                out.writeInt(nextId);
                out.writeInt(records.size());
                for (Map.Entry<Integer, byte[]> e : records.entrySet()) {
                    out.writeInt(e.getKey());
                    out.writeInt(e.getValue().length);
                    out.write(e.getValue());
                }
            } catch (IOException e) {
                throw new RecordStoreException("cannot write " + file + ": " + e);
            }
        }
    }
}
