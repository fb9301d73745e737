/*
 * Checks that resource ids held as constants in the app's holder classes equal the ids in R and
 * resolve to the expected resource type, name or string.
 */
package com.torletec;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds2;
import app.resources.ViewIds;

/** The numeric ids the code holds keep their values: R (made by aapt from public.xml) and the holders agree. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void pinnedIdsResolveToTheirResources() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		assertEquals(R.color.color_credit, ColorIds.colorCredit);
		assertEquals("color/color_credit", res.getResourceTypeName(ColorIds.colorCredit) + "/" + res.getResourceEntryName(ColorIds.colorCredit));
		assertEquals(R.layout.layout_id_a, LayoutIds.layoutIdA);
		assertEquals("layout", res.getResourceTypeName(LayoutIds.layoutIdA));
		// The unsigned shift keeps the top 16 bits, package 0x7f and type 0x0d, so 0x7f0d0003 >>>
		// 16, for example, gives 0x7f0d.
		assertEquals(0x7f0d, ResourceIds2.resourceIdD >>> 16);
		assertEquals("Account Summary", res.getString(ResourceIds2.resourceIdD));
		assertEquals("drawable", res.getResourceTypeName(ViewIds.resIdLowerB));
	}
}
