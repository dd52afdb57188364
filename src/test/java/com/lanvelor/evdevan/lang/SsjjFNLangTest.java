/*
 * Checks that SsjjFNLang.setLang rewrites the class's public static text fields for a chosen
 * language, and that a language code it does not switch to leaves the texts of the previous call
 * in place. save and restore take a snapshot of every public field before each test and write it
 * back afterwards, so a language switch made here does not carry over into other tests that read
 * the same static texts.
 */
package com.lanvelor.evdevan.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SsjjFNLangTest {

	/**
	 * Holds one entry per public field of SsjjFNLang, with its value from before the test; restore
	 * writes these values back.
	 */
	private final Map<Field, Object> saved = new HashMap<Field, Object>();

	@Before
	public void save() throws Exception {
		for (Field f : SsjjFNLang.class.getFields()) {
			// Passing null as the receiver reads a static field.
			saved.put(f, f.get(null));
		}
	}

	@After
	public void restore() throws Exception {
		for (Map.Entry<Field, Object> e : saved.entrySet()) {
			// Setting with a null receiver writes the static field, so even a field a test
			// reassigned directly goes back to its value from before the test.
			e.getKey().set(null, e.getValue());
		}
	}

	@Test
	public void setLangSwitchesTextsAndKeepsThemForUnknownLanguage() throws Exception {
		SsjjFNLang.setLang(SsjjFNLang.LANG_EN);
		assertEquals("English", SsjjFNLang.TAG);
		assertEquals("There's a new version to update. Please update.", SsjjFNLang.MSG_NEW_UPDATE);
		for (Field f : SsjjFNLang.class.getFields()) {
			if (f.getName().startsWith("MSG_")) {
				// After switching to English, no MSG_ field may contain a Han character; the field
				// name is the failure message, and the cast expects every MSG_ field to hold a
				// String.
				assertFalse(f.getName(), ((String) f.get(null)).matches(".*\\p{IsHan}.*"));
			}
		}

		SsjjFNLang.setLang(SsjjFNLang.LANG_ZH_TW);
		assertEquals("臺灣", SsjjFNLang.TAG);
		assertEquals("登錄失敗", SsjjFNLang.MSG_LOGIN_FAIL);

		// After ZH_HK the tag and message are still the Taiwan ones from the call before, so
		// setLang changed nothing for this code.
		SsjjFNLang.setLang(SsjjFNLang.LANG_ZH_HK);
		assertEquals("臺灣", SsjjFNLang.TAG);
		assertEquals("登錄失敗", SsjjFNLang.MSG_LOGIN_FAIL);
	}
}
