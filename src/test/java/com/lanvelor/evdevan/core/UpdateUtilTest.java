/*
 * Checks UpdateUtil.cmpVersion: dotted parts compare as numbers, so 1.10 is above 1.9, and when
 * one version is a prefix of the other the longer one wins (1.2.0 over 1.2). Letters still order
 * (1.0b over 1.0a), and null sorts below any version while two nulls compare equal.
 */
package com.lanvelor.evdevan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UpdateUtilTest {

	@Test
	public void cmpVersionComparesPartsAsNumbersThenLength() {
		assertTrue(UpdateUtil.cmpVersion("1.10", "1.9") > 0);
		assertTrue(UpdateUtil.cmpVersion("1.2", "1.10") < 0);
		assertEquals(0, UpdateUtil.cmpVersion("2.0.1", "2.0.1"));
		assertTrue(UpdateUtil.cmpVersion("1.2.0", "1.2") > 0);
		assertTrue(UpdateUtil.cmpVersion("1.2", "1.2.0") < 0);
		assertTrue(UpdateUtil.cmpVersion("1.0b", "1.0a") > 0);
		assertTrue(UpdateUtil.cmpVersion("1.0", null) > 0);
		assertTrue(UpdateUtil.cmpVersion(null, "1.0") < 0);
		assertEquals(0, UpdateUtil.cmpVersion(null, null));
	}
}
