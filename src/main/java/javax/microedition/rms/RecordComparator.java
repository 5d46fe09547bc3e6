/*
 * Sort callback for enumerateRecords, comparing two records' bytes.
 */
package javax.microedition.rms;

/** Orders the records of an enumeration: negative, zero or positive, like Comparator. */
public interface RecordComparator {
    int compare(byte[] rec1, byte[] rec2);
}
