/*
 * Thrown by openRecordStore for a missing store when creation is not requested.
 */
package javax.microedition.rms;

/** The store does not exist and was not to be created. */
public class RecordStoreNotFoundException extends RecordStoreException {
    public RecordStoreNotFoundException(String message) {
        super(message);
    }
}
