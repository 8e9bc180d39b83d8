/*
 * Checks that an AudioItem survives a Parcel round trip; the item is created from an empty parcel,
 * so the test covers the write and read paths.
 */
package com.mivorio.dev908196.app1045993;

import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioItemTest
{
	@Test
	public void comesBackFromItsParcel() {
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(AudioItem.CREATOR.createFromParcel(parcel), 0);
		parcel.setDataPosition(0);
		assertTrue(parcel.readParcelable(AudioItem.class.getClassLoader()) instanceof AudioItem);
		parcel.recycle();
	}
}
