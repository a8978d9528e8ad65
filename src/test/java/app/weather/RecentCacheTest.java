/*
 * Checks under Robolectric that RecentCache keeps ten entries and drops the least recently used
 * one, and that the app's string resources resolve.
 */
package app.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vivo.weather.provider.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecentCacheTest {

    @Test
    public void keepsTheTenMostRecentlyUsedAnswers() {
        RecentCache cache = new RecentCache(16, 0.75f, true);
        for (int i = 0; i < 10; i++) {
            cache.put("city" + i, "answer" + i);
        }
        // Reading city0 makes it the newest entry, so the eleventh put, city10, pushes out city1,
        // the oldest untouched one.
        cache.get("city0");
        cache.put("city10", "answer10");
        assertEquals(10, cache.size());
        assertTrue(cache.containsKey("city0"));
        assertFalse(cache.containsKey("city1"));
    }

    @Test
    public void loadsTheAppResources() {
        assertEquals("市", RuntimeEnvironment.getApplication().getString(R.string.desc_city));
    }
}
