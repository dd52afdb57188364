package com.lanvelor.evdevan.lang;

import static org.junit.Assert.assertEquals;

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

	private final Map<Field, Object> saved = new HashMap<Field, Object>();

	@Before
	public void save() throws Exception {
		for (Field f : SsjjFNLang.class.getFields()) {
			saved.put(f, f.get(null));
		}
	}

	@After
	public void restore() throws Exception {
		for (Map.Entry<Field, Object> e : saved.entrySet()) {
			e.getKey().set(null, e.getValue());
		}
	}

	@Test
	public void setLangSwitchesTextsAndKeepsThemForUnknownLanguage() {
		SsjjFNLang.setLang(SsjjFNLang.LANG_EN);
		assertEquals("English", SsjjFNLang.TAG);
		assertEquals("There's a new version to update. Please update.", SsjjFNLang.MSG_NEW_UPDATE);
		assertEquals("用户ID为空", SsjjFNLang.MSG_UID_IS_INVAILID);
		// texts the language does not name stay as they were
		assertEquals("更新中", SsjjFNLang.MSG_UPDATING2);

		SsjjFNLang.setLang(SsjjFNLang.LANG_ZH_TW);
		assertEquals("臺灣", SsjjFNLang.TAG);
		assertEquals("登錄失敗", SsjjFNLang.MSG_LOGIN_FAIL);

		SsjjFNLang.setLang(SsjjFNLang.LANG_ZH_HK);
		assertEquals("臺灣", SsjjFNLang.TAG);
		assertEquals("登錄失敗", SsjjFNLang.MSG_LOGIN_FAIL);
	}
}
