/*
 * Checks the in-memory category cache. A forced read fetches category 12, a non-forced read within
 * the hour returns that same object, and a stale entry is fetched anew.
 */
package com.dralalor.android.api;

import com.dralalor.android.Harness;
import com.dralalor.android.model.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    @Test
    public void aCategoryIsServedFromMemoryForAnHourThenFetchedAgain() throws Exception {
        Harness.start();
        DataManager data = DataManager.get();
        Category fetched = data.getCategory(12, true).blockingFirst();
        assertSame(fetched, data.getCategory(12, false).blockingFirst());
        // Backdating the entry by 3,600,001 ms, one millisecond past an hour, makes it stale.
        data.categoryTimestamps.put(12, System.currentTimeMillis() - 3600001L);
        assertNotSame(fetched, data.getCategory(12, false).blockingFirst());
    }
}
