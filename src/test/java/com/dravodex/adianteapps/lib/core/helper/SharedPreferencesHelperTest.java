/*
 * Writes one value of each supported type through SharedPreferencesHelper and reads each back,
 * after Configuration.init supplies the application context.
 */
package com.dravodex.adianteapps.lib.core.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesHelperTest {

	@Test
	public void eachPutIsReadBackAndRemoveKeyRemoves() {
		Configuration.init(RuntimeEnvironment.getApplication());
		SharedPreferencesHelper.putString("s", "value");
		SharedPreferencesHelper.putBoolean("b", true);
		SharedPreferencesHelper.putInt("i", 42);
		SharedPreferencesHelper.putFloat("f", 1.5f);
		// The embedded quote checks that the stored form of the list keeps quotes inside items.
		SharedPreferencesHelper.putStringArray("a", List.of("x", "y\"z"));

		assertEquals("value", SharedPreferencesHelper.getString("s", null));
		assertTrue(SharedPreferencesHelper.getBoolean("b", false));
		assertEquals(42, SharedPreferencesHelper.getInt("i", 0));
		assertEquals(1.5f, SharedPreferencesHelper.getFloat("f", 0), 0);
		assertEquals(List.of("x", "y\"z"), SharedPreferencesHelper.getStringArray("a", null));
		// Reading a plain string as an array yields the default, null.
		assertNull(SharedPreferencesHelper.getStringArray("s", null));

		// After removal, the getter falls back to its default.
		SharedPreferencesHelper.removeKey("s");
		assertNull(SharedPreferencesHelper.getString("s", null));
	}
}
