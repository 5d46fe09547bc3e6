/*
 * Predicate on a record's bytes; enumerateRecords keeps only records it accepts.
 */
package javax.microedition.rms;

/** Chooses the records an enumeration visits. */
public interface RecordFilter {
    boolean matches(byte[] candidate);
}
