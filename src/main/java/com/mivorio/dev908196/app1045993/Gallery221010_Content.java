/*
 * Shows a swipeable pager of photos packaged as app assets, and lets the user show or hide
 * captions, share the current photo, or set it as wallpaper. PhotoPagerAdapter builds one
 * PhotoViewerFragment per entry of the photo file array. It also keeps weak references to live
 * fragments, so a caption toggle can reach pages that are already on screen. The captionsVisible
 * flag is the shared state: new fragments read it, and it is saved and restored under the
 * CaptionState key. Wallpaper requests from either menu pass through a storage permission check
 * (request code 2) to applyWallpaper, which either streams the asset into WallpaperManager or
 * exports it, registers it in the media store and opens an attach-data chooser. Sharing copies the
 * asset into private storage and sends a FileProvider content Uri.
 */
package com.mivorio.dev908196.app1045993;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * This is the activity that displays a pager of gallery photos.
 *
 */
public class Gallery221010_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Found by id in onCreate. Its current item is the photo that every wallpaper and share action
     * works on.
     */
    PhotoViewPager pager;
    /**
     * Created in onCreate with the support fragment manager. Its fragmentRefs map is read directly
     * by the caption toggle in onOptionsItemSelected.
     */
    PhotoPagerAdapter pagerAdapter;

    int selectedIndex = -1;
    /**
     * This is static, so one RateDialogHelper instance is shared by every instance of this
     * activity.
     */
    private static MivorioActivity.RateDialogHelper rateDialogHelper = new MivorioActivity.RateDialogHelper();

    /**
     * When true, onCreate jumps the pager to the index_position extra of the launching intent, if
     * that extra is present.
     */
    private boolean restorePosition = true;

    /**
     * Fixed when the activity is constructed. It gates the wallpaper context menu item, removes
     * the options menu item, and short-circuits applyWallpaper.
     */
    private boolean wallpaperEnabled = !PlatformCheck.isWallpaperUnsupported();
    /**
     * Gates both share menus and both share intent builders. When false, createShareIntent and
     * createShareChooser return null.
     */
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;

    /**
     * Set to 2 just before each permission request. onRequestPermissionsResult matches the literal
     * 2, so the two values must stay equal.
     */
    private int permissionRequestCode;

    /**
     * Registered for wallpaper-changed broadcasts in onCreate and unregistered in onDestroy, so it
     * lives exactly as long as the activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Raised only on the direct WallpaperManager paths, just before setStream. It is lowered again
     * when opening the asset fails, or when the receiver has shown its toast. The chooser path
     * never raises it, so no success toast follows a wallpaper set by another app.
     */
    private boolean wallpaperSetPending = false;

    /**
     * Starts from captionsEnabled, then is overwritten in onCreate and onRestoreInstanceState.
     * Every fragment created by getItem receives its current value.
     */
    private boolean captionsVisible = captionsEnabled;

    /**
     * Created in onCreate before the adapter, and handed to every fragment that getItem builds.
     */
    private PhotoHelper helper = null;


    /**
     * Exports the photo at the given index to the picture storage directory in the device.
     * If a photo with the same name already exists, a number is appended to make the name unique.
     * @param index Index of the photo in the list
     * @param isWallpaper If this is True, the file is named 'wallpaper'. Otherwise the original filename of the photo is used.
     * @return The Uri of the newly created file
     */
    private Uri exportPhotoToStorage(int index, boolean isWallpaper) {

        // An empty path means the index is outside the photo array, and then the method returns
        // null.
        String sourceUri = getPhotoAssetPath(index);
        // Generate a filename, based on the path from the photo list
        if (sourceUri != "") {
            Uri uri = Uri.parse(sourceUri);
            File destinationFile = null;
            if (uri != null) {
                // The last segment of an asset path is the plain file name; for example, a path
                // ending in sunset.png yields sunset.png.
                String filename = uri.getLastPathSegment();
                String extension = filename.substring(filename.lastIndexOf("."));
                String prefix = filename;

                if (isWallpaper) {
                    // Export as wallpaper
                    prefix = "wallpaper";

                    // If the filename hasn't been set, use the generic name, 'wallpaper.jpg'
                    if (filename != null && !"".equals(filename)) {

                        // For sunset.png, lastIndexOf finds the final dot, so the extension is
                        // .png and the file becomes wallpaper.png, or wallpaper1.png and so on if
                        // that name is taken.
                        int extensionPos = filename.lastIndexOf(".");
                        extension = filename.substring(extensionPos);
                    } else {
                        extension = ".jpg";
                    }
                } else {
                    // If the filename hasn't been set, use the generic name, 'image.jpg'
                    // Otherwise, use the original filename of the photo
                    if (filename == null || "".equals(filename)) {
                        prefix = "image";
                        extension = ".jpg";
                    }
                }

                // Generate a filename for the file, and a Uri for it
                File saveDir;
                String destinationUri = null;

                // From API 8 the platform supplies the shared Pictures directory. Older devices
                // get the same layout built by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Widow Wallpaper");
                }
                else {
                    saveDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Widow Wallpaper");
                }

                // If it doesn't exist, create the directory
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }
                String folderName = saveDir.getAbsolutePath();

                // If a file with that name already exists, generate a unique filename
                if (folderName != null) {
                    // Probes the disk, so the name is only unique at the moment of the check.
                    destinationUri = uniqueFileUri(folderName, prefix, extension);
                }

                // Turn the destination Uri into a file object
                if (destinationUri != null) {
                    // The path of this file Uri is turned back into a File, so the copy and the
                    // returned Uri point at the same location.
                    uri = Uri.parse(destinationUri);
                    if (uri != null) {
                        destinationFile = new File(uri.getPath());
                    }
                } else {
                    // Without a destination nothing is copied and the caller receives null.
                    uri = null;
                }

                // Only reached when a destination exists, so the copy target is never null.
                if (destinationFile != null) {
                    try {
                        // openFd only works for assets stored uncompressed in the APK. Otherwise
                        // it throws an IOException, the copy and the scan broadcast are skipped,
                        // the failure is shown, and the destination uri is still returned.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(sourceUri);
                        // Writes the whole asset to the new file. Any read or write failure
                        // surfaces as IOException and lands in the catch below.
                        copyAssetToFile(afd, destinationFile);

                        // Broadcast the creation of this file so it appears in Gallery
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        // The stack trace goes to the log. The user only sees the toast that
                        // follows.
                        e.printStackTrace();
                        // A partial copy is removed, so it is never offered as wallpaper
                        destinationFile.delete();
                        // The same failure message is used whether the export was for wallpaper or
                        // not.
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return uri;
            }
        }
        return null;
    }

    private static String uniqueFileUri(String basePath, String prefix, String extension) {
        String uriString;
        String filenameBase = prefix + extension;

        int count = 0;
        // The first probe uses the bare name, so the counter only appears once a collision exists.
        File f = new File(basePath, filenameBase);
        while (f.exists()) {
            count++;
            filenameBase = prefix + count + extension;
            f = new File(basePath, filenameBase);
        }
        // File.separator joins the folder and name. On Android the separator is a slash, so the
        // string is a valid file Uri.
        uriString = "file://" + basePath + File.separator + filenameBase;

        return uriString;
    }

    /**
     * Pushes a caption state into the fragment at one pager position, and does nothing when the
     * index is outside 0..count-1. Going through the adapter's instantiateItem returns the
     * existing fragment when one is attached. It also refreshes that position's weak reference, so
     * later caption toggles can find the fragment.
     */
    private void refreshPhotoFragment(int index, boolean showCaptions, boolean setState) {
        PhotoViewerFragment fragmentAtPosition;
        // The bounds check lets callers pass position+1 while scrolling the last page without a
        // special case.
        if (index >= 0 && index < pagerAdapter.getCount()) {
            // The adapter always produces PhotoViewerFragment instances, so the cast below relies
            // on getItem never returning another Fragment type.
            Object fragmentObject = pagerAdapter.instantiateItem(pager, index);
            fragmentAtPosition = (PhotoViewerFragment)fragmentObject;
            if (fragmentAtPosition != null)
                fragmentAtPosition.setCaptionsVisible(showCaptions, setState);
        }
    }

    // Copy an asset file to a filesystem file. Used to copy a photo to the SD card.
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File destinationFile) throws IOException {

        // Both streams start as null, so the finally block can tell which ones were actually
        // opened.
        InputStream in = null;
        OutputStream out = null;
        try {
            // Copies in 8 KB chunks, so large photos never need to fit in memory at once.
            byte[] buffer = new byte[8192];

            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destinationFile));

            int c;
            // read returns -1 only at end of stream. Each chunk writes exactly the c bytes that
            // were read.
            while ((c = in.read(buffer)) != -1) {
                out.write(buffer, 0, c);
            }
        } catch(IOException e) {
            // Logs the error and rethrows it, so exportPhotoToStorage can delete the partial file
            // and show its toast.
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the output stream flushes the buffered bytes. The file is only complete once
            // out.close succeeds.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch(IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Builds an ACTION_SEND intent for the photo at position, or returns null when sharing is off,
     * the position is invalid, or the copy fails. Assets cannot be handed to other apps directly.
     * The asset is therefore copied into the app's private files directory and exposed through a
     * FileProvider content Uri with a read grant.
     */
    private Intent createShareIntent(int position) {

        if (shareEnabled) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");

            // An invalid position gives an empty path, and the method falls through to return
            // null.
            String path = getPhotoAssetPath(position);

            if (path != "") {
                String extension = path.substring(path.lastIndexOf("."));
                // The current time in milliseconds plus the asset's extension gives a name such as
                // <millis>.jpg. Each share therefore writes a new file instead of reusing one.
                String filename = String.valueOf(System.currentTimeMillis() + extension);
                File fileToShare = new File(getFilesDir(), filename);
                try {
                    // This copy uses AssetManager.open, which also reads compressed assets, unlike
                    // the openFd call used for wallpaper export.
                    InputStream stream = getAssets().open(path);
                    int size = 1024;
                    byte[] buffer = new byte[size];
                    int length = 0;
                    FileOutputStream fileOutputStream = new FileOutputStream(fileToShare);
                    // Reads up to 1 KB at a time. A return of 0 or -1 ends the loop.
                    while ((length = stream.read(buffer, 0, size)) > 0) {
                        fileOutputStream.write(buffer, 0, length);
                    }
                    fileOutputStream.close();
                    stream.close();

                    // The authority is the package name plus .provider, so it must match the
                    // provider declared for this package, or getUriForFile throws. That exception
                    // is caught below and turned into a null result.
                    Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", fileToShare);
                    // Lets the receiving app read the content Uri, even though the file lives in
                    // private storage.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                } catch (Exception e) {
                    // Any failure in the copy or in the Uri creation means no intent, so callers
                    // simply do not start an activity.
                    return null;
                }
                return intent;
            }
        }
        return null;
    }

    /**
     * Wraps the share intent in a system chooser titled with the share_using string. It returns
     * null whenever createShareIntent does, so callers must check for null before startActivity.
     */
    private Intent createShareChooser(int position) {
        if (shareEnabled) {
            Intent sendIntent = createShareIntent(position);
            if (sendIntent != null) {
                String title = getString(R.string.share_using);
                return Intent.createChooser(sendIntent, title);
            }
        }

        return null;
    }

    /**
     * Maps a pager position to an asset path of the form
     * Gallery221010/gallery_1045993_908196_221010/<entry>. Positions outside the photo file array
     * give an empty string, which every caller treats as no photo.
     */
    private String getPhotoAssetPath(int position) {
        // Re-reads the resource array on every call. The adapter's getCount and getItem read the
        // same array, so all three agree on positions.
        String[] photoAssets = getResources().getStringArray(R.array.Gallery221010_photo_files);
        if (position >= 0 && position < photoAssets.length) {
            if (photoAssets[position] != "") {
                return "Gallery221010" + "/"
                       + "gallery_1045993_908196_221010"
                       + "/" + photoAssets[position];
            }
        }
        return "";
    }

    /**
     * Sets the photo at currentPosition as wallpaper. On old platforms without WallpaperHelper
     * stream support, the asset is streamed straight into WallpaperManager. Otherwise it is
     * exported to public storage, resolved to a media store content Uri, and offered through an
     * ACTION_ATTACH_DATA chooser. A direct set falls back into play only when no app can handle
     * the chooser and WallpaperHelper reports no chooser.
     */
    private void applyWallpaper(int currentPosition) {
        if (wallpaperEnabled) {

            // On Froyo and earlier versions, use the old wallpaper manager. On anything after Froyo,
            // use the system intent which allows the user to choose where the image is set from.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isStreamSupported()) {
                // Both branches resolve the path themselves, so each one can skip its work for an
                // invalid position.
                String path = getPhotoAssetPath(currentPosition);

                if (path != "") {
                    try {
                        // Set the flag for the wallpaper set successfully message
                        wallpaperSetPending = true;

                        // Opening the asset by path works for compressed assets too. The stream is
                        // handed to WallpaperManager and closed afterwards.
                        InputStream stream = getResources().getAssets().open(path);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        // setStream decodes the stream and applies it. The resulting
                        // wallpaper-changed broadcast reaches WallpaperSetReceiver while
                        // wallpaperSetPending is true.
                        wallpaperManager.setStream(stream);
                        stream.close();
                    } catch (IOException e) {
                        // The flag is lowered so a later unrelated wallpaper change does not
                        // trigger a success toast.
                        wallpaperSetPending = false;
                        String toastText = getString(R.string.failed_to_set_wallpaper);
                        Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    String path = getPhotoAssetPath(currentPosition);

                    if (path != "") {

                        // Copy the current file out to a public folder, so other applications can access it
                        Uri imageUri = exportPhotoToStorage(currentPosition, wallpaperEnabled);

                        // Look up the copied image in the media store, or add it if it isn't there yet
                        File imageFile = new File(imageUri.getPath());
                        // The absolute path is the key for the media store DATA column, which
                        // stores each image's file path.
                        String imageFilePath = imageFile.getAbsolutePath();
                        ContentResolver cr = getContentResolver();
                        // Asks for the _ID of any existing media store row with this exact path,
                        // so repeated exports of the same file reuse the row.
                        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] { MediaStore.Images.ImageColumns._ID },
                                MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[] {imageFilePath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            // The row id is appended to the external images Uri, which gives a
                            // content Uri that other apps can open.
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (imageFile.exists()) {
                            // When the file exists but is not yet indexed, inserting a row with
                            // only its path gives a new content Uri.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, imageFilePath);

                            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else {
                            // With no file and no row there is nothing to share, and the chooser
                            // is skipped.
                            imageUri = null;
                        }
                        // The cursor is closed on every branch, including when it is empty.
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (imageUri != null) {
                            // Create an intent to launch a chooser, then run it
                            Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            attachIntent.setDataAndType(imageUri, "image/*");
                            // The mimeType extra repeats the type for receivers that read it from
                            // the extras instead of the intent type.
                            attachIntent.putExtra("mimeType", "image/*");
                            // Grants the chosen app access to the media store Uri for this request
                            // only.
                            attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent attachChooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                            // Starts the chooser in a new task.
                            attachChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(attachChooser);
                            } catch (ActivityNotFoundException ex) {
                                // When WallpaperHelper reports a chooser, the missing handler is
                                // explained to the user in a dialog instead of setting the
                                // wallpaper silently.
                                if (WallpaperHelper.hasChooser()) {
                                    WallpaperHelper.showNoAppDialog(this);
                                } else {
                                    // Fall back to setting the wallpaper directly
                                    try {
                                        if (path != "") {
                                            try {
                                                // Set the flag for the wallpaper set successfully message
                                                wallpaperSetPending = true;

                                                // Same direct set as the older-platform branch, used
                                                // as a fallback when no app accepts the attach
                                                // intent.
                                                InputStream stream = getResources().getAssets().open(path);
                                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                                wallpaperManager.setStream(stream);
                                                stream.close();
                                            } catch (IOException e) {
                                                wallpaperSetPending = false;
                                                String toastText = getString(R.string.failed_to_set_wallpaper);
                                                Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException e) {
                                        // Ignored
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the current pager item as wallpaper once WRITE_EXTERNAL_STORAGE is granted. The grant
     * is needed because the export writes to public external storage. When the permission is
     * missing, it either shows a rationale dialog or requests the permission directly. The actual
     * set then happens in onRequestPermissionsResult, so it runs later, and only if the user
     * grants.
     */
    private void checkPermissionThenSetWallpaper() {
        // Stored in the field so the dialog listener below can read the same code later.
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // True when the user has denied the request before without choosing not to be asked
            // again, so an explanation comes first.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String msg = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which){
                            // Only the OK button requests the permission. Cancel closes the dialog
                            // and nothing is set.
                            case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Gallery221010_Content.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(msg).setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        }
        else {
            // Already granted, so the wallpaper is applied at once for whichever page is showing
            // now.
            applyWallpaper(pager.getCurrentItem());

        }
    }

    /**
     * Supplies pager pages from the three photo resource arrays. fragmentRefs maps each position
     * to a weak reference to its live fragment. The reference is refreshed on every
     * instantiateItem and cleared on destroyItem, so the activity can reach on-screen fragments
     * without keeping destroyed ones alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by pager position. Entries for destroyed pages stay in the map with a cleared
         * reference, so callers must treat a null get() as absent.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The state adapter saves and removes the fragment first. Clearing the reference
            // afterwards stops caption updates from reaching it.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }

        }

        @Override
        public final int getCount() {
            // The count comes from the photo file array alone, so the title and caption arrays
            // must be at least as long, or getItem fails for the extra positions.
            return getResources().getStringArray(R.array.Gallery221010_photo_files).length;
        }

        @Override
        public final Fragment getItem(int i) {
            String assetPath;

            Resources res = getResources();
            if (res != null) {
                // All three arrays are indexed by the same position i, so they must be kept in the
                // same order.
                String[] photoFiles = res.getStringArray(R.array.Gallery221010_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery221010_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery221010_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    assetPath = "Gallery221010" + "/"
                                   + "gallery_1045993_908196_221010"
                                   + "/" + photoFiles[i];

                    // Each new fragment starts with the current caption state. Pages created after
                    // a toggle therefore match the visible ones without further calls.
                    return PhotoViewerFragment.newInstance(assetPath, photoTitles[i], photoCaptions[i], captionsVisible, helper);
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the fragment it restored or created for this position,
            // calling getItem when needed.
            Object photoFragment = super.instantiateItem(container, position);
            if (photoFragment != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)photoFragment;
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    // An older reference for the same position is cleared before it is replaced,
                    // so only the newest fragment is reachable.
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(photoViewerFragment));
            }

            return photoFragment;
        }

    }

    @Override
    protected final boolean isContentActivity() {
        return true;
    }

    @Override
    public final String[]	getActivityClasses(){
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getTitleText() {
        return "Photo";
    }

    @Override
    protected final String getActivityTitle(){
        return getString(R.string.Gallery221010_activity_title);
    }

    @Override
    protected final boolean shouldShowRateDialog(){
        return rateDialogHelper.shouldShow(this, "none");
    }

    @Override
    protected final void setupContentView(){
        setContentView(R.layout.photo_main);
    }

    @Override
    public final int getThemeResId(){
        // Maps unpinned detail themes to their pinned variants and passes any other theme through
        // unchanged. For example, UnpinnedNoImage becomes PinnedNoImage.
        int theme = super.getThemeResId();
        if (theme == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            theme = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (theme == R.style.DetailOverrides_UnpinnedNoImage) {
            theme = R.style.DetailOverrides_PinnedNoImage;
        }
        return theme;
    }

    @Override
    public final void setupAds(){
        super.setupAds();
        // The banner goes into the contentAdLayout container of the photo_main layout.
        AdManager.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item){
        // Every context menu action works on whichever page the pager currently shows.
        int position = pager.getCurrentItem();
        if (position == -1) return super.onContextItemSelected(item);
        boolean result = true;
        // The group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share.
        // Group 2 is accepted but does nothing.
        switch (item.getGroupId())
        {
            case 1:
                // Set as Wallpaper
                if (wallpaperEnabled) {
                    checkPermissionThenSetWallpaper();
                }
                break;
            case 2:
                break;
            case 3:
                // Share
                if (shareEnabled) {
                    // May return null when sharing fails, and then no activity is started.
                    Intent shareIntent = createShareChooser(position);
                    if (shareIntent!= null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            default:
                // Call the superclass implementation
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Runs before any views are looked up.
        initActivity();

        if (savedInstanceState != null) {
            // On recreation the saved caption state wins over the default, with true as the
            // fallback when the key is missing.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabled;
        }
        
        // The helper must exist before the adapter is attached, because getItem hands it to every
        // fragment.
        helper = PhotoHelper.create(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy. Both must stay, or the receiver leaks or
        // unregistering throws.
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager) findViewById(R.id.pager);

        // Set the space between pages so the new page pokes out a bit
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
                                                                                 .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        pager.setAdapter(pagerAdapter);
        // The activity itself handles page events, so the scroll and selection callbacks below
        // keep captions in sync.
        pager.setOnPageChangeListener(this);

        if(restorePosition){
            int position = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // The launching intent may pass index_position to open a particular photo. Without
                // it, the pager stays on the first page.
                position = extras.getInt("index_position", -1);
            }
            if (position != -1) {
                // Jumps without smooth scrolling, so the user does not see the pager animate from
                // the first page.
                pager.setCurrentItem(position, false);
            }
        }

        AdManager.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
        super.onCreateContextMenu(menu, v, menuInfo);
        // Set the title of the context menu
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Add options. Use a group ID - lets us know in the handler which menu item was selected
        if (wallpaperEnabled) {
            // Group 1 marks the wallpaper item for onContextItemSelected.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled)  {
            // Group 3 marks the share item for onContextItemSelected.
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater menuInflater  = getMenuInflater();
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsEnabled) {
                // The inflated menu always holds the captions and wallpaper items, and the flags
                // remove the ones that are turned off.
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled)  {
            // The share item is added in code under the R.id.share id that onOptionsItemSelected
            // matches.
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null) {
                // Shown as an action bar icon when there is room, otherwise it moves to the
                // overflow menu.
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        switch(item.getItemId()){

            // Unlike the context menu, this case does not check wallpaperEnabled, because the item
            // is removed from the menu when wallpaper is disabled.
            case R.id.set_as_wallpaper:
                // Set Wallpaper
                checkPermissionThenSetWallpaper();
                break;
            case R.id.captions:
                // Show/Hide Captions
                captionsVisible = !captionsVisible;

                // The visible page is updated first, with setState true. The loop below then skips
                // it.
                int visibleIndex = pager.getCurrentItem();

                // Change the state of the top photo, with animation
                refreshPhotoFragment(visibleIndex, captionsVisible, true);

                // Now set the state for all other photos, without animation
                for (int i=0; i<pagerAdapter.getCount(); ++i) {
                    PhotoViewerFragment fragmentAtPosition;
                    WeakReference<Fragment> ref;
                    // Only fragments whose weak reference is still live can be updated. Pages not
                    // yet created pick up the new state from getItem.
                    ref = pagerAdapter.fragmentRefs.get(i);
                    Fragment fragment = (ref == null ? null : ref.get());
                    fragmentAtPosition = (PhotoViewerFragment)fragment;

                    // Hide the captions immediately on other pages to prevent the animation
                    // from showing while dragging
                    if (i != visibleIndex && fragmentAtPosition != null) {
                        fragmentAtPosition.setCaptionsVisible(captionsVisible, false);
                    }
                }
                break;
            case R.id.share:
                // Share the photo
                Intent intent = createShareChooser(pager.getCurrentItem());
                if (intent != null) {
                    startActivity(intent);
                }
                break;
            default:
                // Unknown items go to the base class, whose result is returned as-is. Every case
                // handled here returns true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // We need to override this in order to implement the interface.
        // Do nothing unless we need the state change.
    }

    /**
     * While dragging, both the page at position and the next one are partly visible. Both are
     * refreshed without animation so their captions match. Past the last page the bounds check in
     * refreshPhotoFragment ignores position+1.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // Instantly show/hide the captions on the visible pages
        refreshPhotoFragment(position, captionsVisible, false);
        refreshPhotoFragment(position+1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Make sure any drags are terminated
        pager.dragDownEvent = null;

        // Update the captions on the selected page
        refreshPhotoFragment(position, captionsVisible, false);
    }

    @Override
    protected void onPause(){
        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // The literal 2 matches permissionRequestCode set in checkPermissionThenSetWallpaper.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Uses the page showing when the result arrives, which may differ from the
                    // page that started the request.
                    applyWallpaper(pager.getCurrentItem());
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same CaptionState key as onCreate. It is set before the base restore, so
            // views restored afterwards see the saved value.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume(){
        super.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
        // CaptionState is the key read back in onCreate and onRestoreInstanceState.
        if (savedInstanceState != null) {
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    /**
     * A non-static inner class, so it can read and clear the activity's wallpaperSetPending flag.
     * Every wallpaper-changed broadcast reaches it. Only one that arrives after a direct set from
     * this activity shows the success toast, and the flag is then cleared, so later changes stay
     * silent.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {

            // Is there a Set Wallpaper request pending?
            if (wallpaperSetPending) {

                // The toast is shown with the receiver's context, which is the context the
                // broadcast was delivered with.
                String msg = getString(R.string.wallpaper_set_successfully);
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

                // Clear the flag
                wallpaperSetPending = false;
            }
        }
    }
}
