/*
 * Cursor over record ids returned by enumerateRecords; hasNextElement guards nextRecordId.
 */
package javax.microedition.rms;

/** Walks the ids of a store's records. */
public interface RecordEnumeration {
    /** The next id; throws InvalidRecordIDException when there is none. */
    int nextRecordId() throws InvalidRecordIDException;

    boolean hasNextElement();
}
