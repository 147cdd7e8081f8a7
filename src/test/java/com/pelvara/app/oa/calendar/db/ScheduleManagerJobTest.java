/*
 * Exercises the schedule table through ScheduleManager: save, batch save, query, find, replace by
 * id, delete, and existence checks, ending with the null-id answers. The manager reaches the
 * database through ScheduleHelper's single instance, which tearDown closes and clears so the next
 * test opens a new one.
 */
package com.pelvara.app.oa.calendar.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelvara.app.oa.calendar.model.ScheduleData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The local database base (lib.sdk.db BaseDaoManager) through the schedule manager, as ScheduleDataUtil uses it. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleManagerJobTest {
    /**
     * Closing alone leaves the instance in place; clearInstance lets getInstance build a new
     * helper next time.
     */
    @After
    public void tearDown() {
        ScheduleHelper.getInstance().close();
        ScheduleHelper.clearInstance();
    }

    @Test
    public void savesFindsUpdatesAndDeletesSchedules() {
        ScheduleManager manager = ScheduleManager.getInstance();
        ScheduleData weekly = ScheduleData.builder("{\"id\":\"s1\",\"title\":\"Weekly meeting\",\"startAt\":1000,\"endAt\":2000}");
        ScheduleData review = ScheduleData.builder("{\"id\":\"s2\",\"title\":\"Design review\",\"startAt\":3000,\"endAt\":4000}");
        // saveAll returns true once both rows are written.
        assertTrue(manager.saveAll(Arrays.asList(weekly, review)));

        // Two distinct ids, so two rows.
        assertEquals(2, manager.queryAll().size());
        assertEquals("Design review", manager.findById("s2").getTitle());
        assertEquals(3000, manager.findById("s2").getStartAt());

        ScheduleData renamed = ScheduleData.builder("{\"id\":\"s1\",\"title\":\"Weekly sync\",\"startAt\":1000,\"endAt\":2000}");
        assertTrue(manager.save(renamed)); // save of a kept id replaces the row
        assertEquals(2, manager.queryAll().size());
        assertEquals("Weekly sync", manager.findById("s1").getTitle());

        // After deleting s1, only s2 remains.
        assertTrue(manager.deleteById("s1"));
        assertFalse(manager.existsById("s1"));
        assertTrue(manager.existsById("s2"));

        // a missing id is answered without a query
        assertFalse(manager.existsById(null));
        assertNull(manager.findById(null));
    }
}
