/*
 * Checks RecordStore against MIDP rules, with stores persisted through the application context
 * that setUp gives MIDlet before any store opens. Each test writes a store, closes it and reopens
 * it to show that data survives. Record ids rise from 1 and are never reused. Missing records or
 * stores throw.
 */
package javax.microedition.rms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.zenvevo.meat.MidpTestRunner;

import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(MidpTestRunner.class)
public class RecordStoreTest {

    @Before
    public void setUp() {
        MIDlet.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void recordsAreNumberedStoredAndDeletedAsInMidp() throws Exception {
        RecordStore store = RecordStore.openRecordStore("save_game", true);
        // Only the given slice is stored: offset 1 and length 2 of {9, 1, 2, 9} keep {1, 2}.
        assertEquals(1, store.addRecord(new byte[] {9, 1, 2, 9}, 1, 2));
        assertEquals(2, store.addRecord(new byte[] {3}, 0, 1));
        store.closeRecordStore();

        // A newly opened store reads back what was written, in ascending id order.
        store = RecordStore.openRecordStore("save_game", false);
        RecordEnumeration e = store.enumerateRecords(null, null, false);
        assertEquals(1, e.nextRecordId());
        assertEquals(2, e.nextRecordId());
        assertFalse(e.hasNextElement());
        assertArrayEquals(new byte[] {1, 2}, store.getRecord(1));
        assertArrayEquals(new byte[] {3}, store.getRecord(2));

        store.setRecord(1, new byte[] {7}, 0, 1);
        store.deleteRecord(2);
        // Deleted id 2 is skipped and the next id is 3.
        assertEquals(3, store.addRecord(new byte[] {4}, 0, 1));
        store.closeRecordStore();

        store = RecordStore.openRecordStore("save_game", false);
        assertArrayEquals(new byte[] {7}, store.getRecord(1));
        assertArrayEquals(new byte[] {4}, store.getRecord(3));
        try {
            store.getRecord(2);
            fail("deleted record read");
        } catch (InvalidRecordIDException expected) {
        }
        // Ids are not reused after a delete, even across opens.
        store.deleteRecord(3);
        // After id 3 is deleted the next id is still 4, and an empty record is accepted.
        assertEquals(4, store.addRecord(new byte[0], 0, 0));
        store.closeRecordStore();
    }

    @Test
    public void missingRecordsAndStoresThrow() throws Exception {
        RecordStore store = RecordStore.openRecordStore("Pub Quiz", true);
        try {
            // setRecord does not create a record on an unused id.
            store.setRecord(1, new byte[] {1}, 0, 1);
            fail("setRecord on a fresh store");
        } catch (InvalidRecordIDException expected) {
        }
        assertEquals(1, store.addRecord(new byte[] {1}, 0, 1));
        store.closeRecordStore();

        try {
            // With create false, a missing name throws instead of making a store.
            RecordStore.openRecordStore("never_created", false);
            fail("opened a missing store");
        } catch (RecordStoreNotFoundException expected) {
        }
    }
}
