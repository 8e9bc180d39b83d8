/*
 * Exercises the Gallery221010 index: its thumbnail grid, a tap that opens the pager, and the
 * context menu actions for sharing and setting a wallpaper, including the storage permission flow
 * and the success toast. Helpers read assets and streams into byte arrays for exact comparisons,
 * and grantStorage installs LegacyMediaStore and grants write storage before the wallpaper copy
 * runs.
 */
package com.mivorio.dev908196.app1045993;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoIndexTest
{
	/**
	 * Position 0 of the index; the share and wallpaper tests compare against this asset's bytes.
	 */
	static final String FIRST_PHOTO = "Gallery221010/gallery_1045993_908196_221010/photo_01.jpg";

	static Gallery221010 startIndex() {
		Gallery221010 index = Robolectric.setupActivity(Gallery221010.class);
		idle();
		return index;
	}

	/** Lets Glide's background loads arrive on the main thread. */
	static void idle() {
		// Up to 100 rounds of draining the main looper with a 10 ms sleep give background loads
		// about a second to post back; an interrupt ends the wait early.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(10); } catch (InterruptedException e) { return; }
		}
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies until read returns -1 at the end of the stream, then closes the stream.
		for (int n; (n = in.read(buffer)) != -1; )
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	static byte[] asset(String path) throws IOException {
		return read(RuntimeEnvironment.getApplication().getAssets().open(path));
	}

	/** A context menu item as onCreateContextMenu adds it: the group names the action, the id the position. */
	static RoboMenuItem contextItem(int groupId, int position) {
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(groupId);
		return item;
	}

	static void grantStorage() {
		// The fake store accepts the _data column that the copy's insert relies on, and the grant
		// skips the permission request.
		LegacyMediaStore.install();
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@Test
	public void showsEachPhotoAsASquareThumbnail() {
		Gallery221010 index = startIndex();
		RecyclerView grid = (RecyclerView) index.findViewById(R.id.recycler);
		assertEquals(4, grid.getAdapter().getItemCount());
		ImageView thumbnail = (ImageView) grid.getChildAt(0).findViewById(R.id.thumbnail);
		assertEquals(thumbnail.getLayoutParams().width, thumbnail.getLayoutParams().height);
		Bitmap bitmap = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
		assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
		assertEquals(240, bitmap.getWidth());
	}

	@Test
	public void tapOpensThePagerAtThatPhoto() {
		Gallery221010 index = startIndex();
		((RecyclerView) index.findViewById(R.id.recycler)).getChildAt(2).performClick();
		Intent started = shadowOf(index).getNextStartedActivity();
		assertEquals(Gallery221010_Content.class.getName(), started.getComponent().getClassName());
		assertEquals(2, started.getIntExtra("index_position", -1));
	}

	@Test
	public void shareHandsAStreamThatTheProviderServes() throws Exception {
		Gallery221010 index = startIndex();
		// Group 3 at position 0 shares the first photo.
		index.onContextItemSelected(contextItem(3, 0));
		Intent send = shadowOf(index).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream URI is the provider's authority followed by the asset path.
		assertEquals("content://com.mivorio.dev908196.app1045993.provider.FileAssetProvider/" + FIRST_PHOTO, stream.toString());

		assertArrayEquals(asset(FIRST_PHOTO), read(index.getContentResolver().openInputStream(stream)));
		Cursor cursor = index.getContentResolver().query(stream, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("photo_01.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
		// The provider's cursor gives the last path segment as the display name and the asset's
		// byte count as the size.
		assertEquals(asset(FIRST_PHOTO).length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
		cursor.close();
	}

	@Test
	public void providerReportsAMissingFile() throws Exception {
		Uri missing = Uri.parse("content://com.mivorio.dev908196.app1045993.provider.FileAssetProvider/Gallery221010/none.jpg");
		try {
			RuntimeEnvironment.getApplication().getContentResolver().openInputStream(missing);
			fail();
		} catch (FileNotFoundException e) {
			// The missing asset surfaces as a FileNotFoundException with exactly this message.
			assertEquals("Unable to open file: " + missing, e.getMessage());
		}
	}

	@Test
	public void setAsWallpaperCopiesThePhotoThenOffersTheChooser() throws Exception {
		grantStorage();
		Gallery221010 index = startIndex();
		index.onContextItemSelected(contextItem(1, 0));
		// Selecting twice makes two copies, and the second name gets a 1 before the extension.
		index.onContextItemSelected(contextItem(1, 0));

		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Black Widow Wallpaper");
		assertArrayEquals(asset(FIRST_PHOTO), read(new FileInputStream(new File(folder, "wallpaper.jpg"))));
		assertTrue(new File(folder, "wallpaper1.jpg").exists());
		// The copy is announced to the media scanner by a broadcast.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(index).getBroadcastIntents().get(0).getAction());
		// getNextStartedActivity returns the first selection's chooser, whose attach intent points
		// at the row the fake media store inserted.
		Intent attach = shadowOf(index).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertTrue(attach.getData().toString().startsWith("content://media/"));
	}

	@Test
	public void setAsWallpaperAsksForStorageFirst() {
		Gallery221010 index = startIndex();
		index.onContextItemSelected(contextItem(1, 0));
		// Without a grant, the selection requests the permission with request code 2.
		assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
		// Takes whatever the selection itself started, so the null check below sees only what the
		// results start.
		shadowOf(index).getNextStartedActivity();

		// -1 is PERMISSION_DENIED, and the empty arrays model a cancelled request; neither starts
		// anything.
		index.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {-1});
		index.onRequestPermissionsResult(2, new String[0], new int[0]);
		assertNull(shadowOf(index).getNextStartedActivity());
	}

	@Test
	public void rationaleDialogAsksOnlyOnOk() {
		Gallery221010 index = startIndex();
		// With the rationale flag on, the selection shows a dialog instead of requesting the
		// permission at once.
		shadowOf(index.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		index.onContextItemSelected(contextItem(1, 0));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling lets the dialog's button handling finish before the assertion.
		idle();
		assertNull(shadowOf(index).getLastRequestedPermission());
		index.onContextItemSelected(contextItem(1, 0));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
	}

	@Test
	public void wallpaperToastShowsOnlyForAPendingRequest() {
		grantStorage();
		Gallery221010 index = startIndex();
		Application app = RuntimeEnvironment.getApplication();
		// A wallpaper change with no pending request shows no toast.
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		idle();
		assertEquals(0, ShadowToast.shownToastCount());

		// No app takes the chooser and there is no chooser: the photo is set directly.
		shadowOf(app).checkActivities(true);
		index.onContextItemSelected(contextItem(1, 0));
		// The bitmap landing in WallpaperManager shows that the direct path ran.
		assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		idle();
		// Two broadcasts give one toast, so the first one consumes the pending request.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Wallpaper set successfully.", ShadowToast.getTextOfLatestToast());
	}
}
