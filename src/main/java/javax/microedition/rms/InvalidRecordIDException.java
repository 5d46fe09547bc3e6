/*
 * Thrown for ids not in the store and past an enumeration's end.
 */
package javax.microedition.rms;

/** The record id names no record in the store. */
public class InvalidRecordIDException extends RecordStoreException {
    public InvalidRecordIDException(String message) {
        super(message);
    }
}
