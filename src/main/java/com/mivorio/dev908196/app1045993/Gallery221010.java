/*
 * Shows a grid of images bundled in the app's assets and lets the user open one, share it or set
 * it as wallpaper. onCreate works out square thumbnail cells from the screen size and gives that
 * width to PhotoAdapter, whose view holders report taps to onPhotoSelected and build the
 * long-press menu. Menu choices come back to onContextItemSelected with the image position as the
 * item id and the action as the group id. Setting a wallpaper first checks the storage-write
 * permission, then either streams the asset to WallpaperManager or saves a copy under Pictures and
 * offers it through an ATTACH_DATA chooser. wallpaperPending links the stream route to
 * WallpaperReceiver, which toasts on the next wallpaper-changed broadcast.
 */
package com.mivorio.dev908196.app1045993;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery221010 extends MivorioActivity implements PhotoSelectListener
{

	/**
	 * Both flags are static so the nested PhotoViewHolder can read them to decide whether to
	 * attach a context menu and which entries it adds.
	 */
	private static boolean shareEnabled = true;
	private static boolean wallpaperEnabled = !PlatformCheck.isWallpaperUnsupported();
	private static MivorioActivity.RateDialogHelper rateDialogHelper = new MivorioActivity.RateDialogHelper();
	PhotoAdapter adapter;
	/**
	 * Set to 2 before the rationale dialog is shown; the dialog's listener passes it to
	 * requestPermissions, and onRequestPermissionsResult acts only on code 2.
	 */
	int permissionRequestCode;

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	int selectedPosition = -1;
	
	/**
	 * Image position kept across the permission request, so setAsWallpaper runs for the same image
	 * once access is granted.
	 */
	private int pendingItemId;

	private int previousPosition = -1;
	/**
	 * True only while a direct WallpaperManager.setStream call from this activity is under way;
	 * WallpaperReceiver toasts when it is true and then clears it.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * columnWidth and spanCount are filled in by onCreate; layoutMode 1 selects the grid, and 0 or
	 * any other value selects a single-column list.
	 */
	private int columnWidth = 0;
	private int spanCount = 0;
	private int layoutMode = 1;

	private Uri saveImageToStorage(int position, boolean isWallpaper)
	{
		File file = null;
		Uri uri = null;
		String assetPath = this.getAssetPath(position);
		if (assetPath != "")
		{
			Uri assetUri = Uri.parse(assetPath);
			if (assetUri != null)
			{
				String name = assetUri.getLastPathSegment();
				// The asset name must contain a dot: with none, lastIndexOf returns -1 and
				// substring(-1) throws StringIndexOutOfBoundsException.
				String suffix = name.substring(name.lastIndexOf("."));
				String nameSuffix;
				if (isWallpaper)
				{
					if ((name != null) && (!"".equals(name))) { nameSuffix = "wallpaper"; suffix = name.substring(name.lastIndexOf(".")); }
					else { nameSuffix = "wallpaper"; suffix = ".jpg"; }
				}
				else
				{
					if ((name != null) && (!"".equals(name))) { suffix = name.substring(name.lastIndexOf(".")); nameSuffix = name; }
					else { nameSuffix = "image"; suffix = ".jpg"; }
				}
				File imageDir;
				// getExternalStoragePublicDirectory exists only from API 8, so older devices build
				// the Pictures path by hand under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{ imageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Widow Wallpaper"); }
				else
				{ imageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Widow Wallpaper"); }
				if (!imageDir.exists()) { imageDir.mkdirs(); }
				String destPath = imageDir.getAbsolutePath();
				if (destPath != null) { destPath = uniqueFileUrl(destPath, nameSuffix, suffix); }
				if (destPath != null)
				{
					uri = Uri.parse(destPath);
					if (uri != null) { file = new File(uri.getPath()); }
				}
				if (file != null)
				{
					try
					{
						// If the copy throws, the media scan is skipped, the partial file is
						// deleted and the failure shown, but the uri is still returned. Callers
						// therefore check file.exists or MediaStore rather than rely on the uri.
						copyAsset(this.getResources().getAssets().openFd(assetPath), file);
						// The scan request gets the new file indexed in MediaStore, which
						// setAsWallpaper queries next for the saved path.
						Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
						sendBroadcast(mediaScanIntent);
					}
					catch (IOException e1)
					{
						e1.printStackTrace();
						file.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return uri;
	}

	// Appends a counter to the name until no file of that name exists.
	private static String uniqueFileUrl(String path, String name, String suffix)
	{
		String fileName = name + suffix;
		File file = new File(path, fileName);
		int counter = 0;
		// Example: with image.jpg and image1.jpg both present, the counter stops at 2 and the name
		// becomes image2.jpg.
		while (file.exists())
		{
			++counter;
			fileName = name + counter + suffix;
			file = new File(path, fileName);
		}
		// The result is a file uri string, not a bare path.
		return "file://" + path + File.separator + fileName;
	}

	/**
	 * Streams the asset to dest in 8 KB chunks until read returns -1. Closing the buffered output
	 * stream flushes the last partial chunk. A close failure is rethrown and takes the place of
	 * any exception raised by the copy.
	 */
	private static void copyAsset(AssetFileDescriptor assetFile, File dest) throws IOException
	{
		InputStream input = null;
		OutputStream output = null;
		try
		{
			byte[] buffer = new byte[8192];
			input = new BufferedInputStream(assetFile.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(dest));
			while (true)
			{
				int read = input.read(buffer);
				if (read == -1) { break; }
				output.write(buffer, 0, read);
			}
		}
		catch (IOException e1) { e1.printStackTrace(); throw e1; }
		finally
		{
			try
			{
				if (input != null) { input.close(); }
				if (output != null) { output.close(); }
			}
			catch (IOException e)
			{ 
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * The same position must index both photo_files here and photo_index_files in PhotoAdapter, so
	 * the two arrays have to line up. A position outside photo_files throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String getAssetPath(int position)
	{
		String assetPath = "";
		String[] photoFiles = this.getResources().getStringArray(R.array.Gallery221010_photo_files);
		if (photoFiles[position] != "") { assetPath = "Gallery221010/gallery_1045993_908196_221010/" + photoFiles[position]; }
		return assetPath;
	}

	/**
	 * Takes one of two routes. Below API 9, when WallpaperHelper.isStreamSupported is false, the
	 * asset goes straight to WallpaperManager.setStream. Otherwise the image is saved to storage,
	 * a MediaStore content uri is found or created for it, and an ATTACH_DATA chooser hands it to
	 * another app. On the chooser route wallpaperPending is not set, so this activity shows no
	 * success toast.
	 */
	private void setAsWallpaper(int position)
	{
		if (wallpaperEnabled)
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isStreamSupported())
			{
				String assetPath = this.getAssetPath(position);
				if (assetPath != "")
				{
					try
					{
						// The flag is raised before setStream so the WALLPAPER_CHANGED broadcast
						// that follows finds it true. It is lowered on failure so a later
						// unrelated wallpaper change brings no toast.
						wallpaperPending = true;
						InputStream input = this.getResources().getAssets().open(assetPath);
						WallpaperManager.getInstance(this).setStream(input);
						input.close();
					}
					catch (IOException e) 
					{
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (wallpaperEnabled)
			{
				String assetPath = this.getAssetPath(position);
				if (assetPath != "")
				{
					Uri uri = this.saveImageToStorage(position, wallpaperEnabled);
					File file = new File(uri.getPath());
					Uri returnUri = null;
					String path = file.getAbsolutePath();
					Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" },
                    "_data=? ", new String[] { path }, null);
					if (cursor != null && cursor.moveToFirst())
					{
						int id = cursor.getInt(cursor.getColumnIndex("_id"));
						returnUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					}
					else if (file.exists())
					{
						// If the media scan has not indexed the file yet, a row holding only its
						// path is inserted, which yields a new content uri.
						ContentValues values = new ContentValues();
						values.put("_data", path);
						returnUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (cursor != null) { cursor.close(); }
					if (returnUri != null)
					{
						Intent wallpaperIntent = new Intent("android.intent.action.ATTACH_DATA");
						wallpaperIntent.setDataAndType(returnUri, "image/*");
						wallpaperIntent.putExtra("mimeType", "image/*");
						// The chosen app may read and write the MediaStore uri.
						wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent chooserIntent = Intent.createChooser(wallpaperIntent, this.getString(R.string.set_as_chooser_title));
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try
						{
							startActivity(chooserIntent);
						}
						catch (ActivityNotFoundException e) 
						{
							// No app accepted the intent. When WallpaperHelper.hasChooser is true
							// the user gets a no-app dialog; otherwise the code falls back to the
							// direct setStream route.
							if (WallpaperHelper.hasChooser())
							{
								WallpaperHelper.showNoAppDialog(this);
							}
							else
							{
								try
								{
									if (assetPath != "")
									{
										try
										{
											wallpaperPending = true;
											InputStream input = this.getResources().getAssets().open(assetPath);
											WallpaperManager.getInstance(this).setStream(input);
											input.close();
										}
										catch (IOException e1) 
										{
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								}
								catch (NullPointerException e2) { }
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Opens Gallery221010_Content, looked up by class name at run time, and passes the tapped
	 * position as "index_position". If the class cannot be found, the tap does nothing.
	 */
	@Override
	public final void onPhotoSelected(int position){
		try
		{
			Class<?> clazz = Class.forName("com.mivorio.dev908196.app1045993.Gallery221010_Content");
			Intent intent = new Intent(this, clazz);
			// An existing Gallery221010_Content instance is reused instead of being stacked.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);
			ActivityLauncher.start(this, intent);
		}
		catch (ClassNotFoundException e) { }
	}

	@Override
	protected final boolean isNavigationEnabled(){
		return false;
	}

	@Override
	public final String[] getActivityClasses(){
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getTitleText(){
		return "Photo Index";
	}

	@Override
	protected final String getActivityTitle(){
		return this.getString(R.string.Gallery221010_activity_title);
	}

	@Override
	protected final boolean shouldShowRateDialog(){
		return rateDialogHelper.shouldShow(this, "none");
	}

	@Override
	protected final void setupContentView(){
		this.setContentView(R.layout.photo_index_main);
	}

	/**
	 * onCreate also attaches ads to the same contentAdLayout.
	 */
	@Override
	public final void setupAds(){
		super.setupAds();
		AdManager.attach(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}

	/**
	 * The item id carries the adapter position and the group id the action: 3 shares, 1 sets the
	 * wallpaper, and 2 is consumed with no action. Any other group, or an id of -1, goes to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item){
		int position = item.getItemId();
		if (position != -1){
			switch (item.getGroupId()){
				case 3: {
					if (shareEnabled){
						String assetPath = this.getAssetPath(position);
						if (shareEnabled){
							Intent shareIntent = new Intent("android.intent.action.SEND");
							shareIntent.setType("image/jpeg");
							if (assetPath != ""){
								// The share intent carries a content uri on FileAssetProvider with
								// the asset path appended, in place of a file saved to storage.
								shareIntent.putExtra("android.intent.extra.STREAM",
                                Uri.parse("content://com.mivorio.dev908196.app1045993.provider.FileAssetProvider/" + assetPath));
								Intent chooserIntent = Intent.createChooser(shareIntent, this.getString(R.string.share_using));
								this.startActivity(chooserIntent);
							}
						}
					}
					break;
				}
				case 1: {
					if (wallpaperEnabled){
						pendingItemId = position;
						// Code 2 matches the case handled in onRequestPermissionsResult.
						permissionRequestCode = 2;
						// When the permission is already held, the wallpaper is set at once;
						// otherwise a request is made, with an explanation first if the platform
						// asks for one.
						if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                            "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED){
							// Returns true when the user has denied the permission before without
							// choosing not to be asked again.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, 
									"android.permission.WRITE_EXTERNAL_STORAGE")){
								String reason = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener(){
									@Override
									public final void onClick(DialogInterface dialog, int which)
									{
										// Only OK asks for the permission, and Cancel drops the
										// request.
										if (which != DialogInterface.BUTTON_POSITIVE) {return;}
										ActivityCompat.requestPermissions(Gallery221010.this, 
												new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
												permissionRequestCode);
									}
								};
								new android.support.v7.app.AlertDialog.Builder(this).setMessage(reason)
									.setPositiveButton(android.R.string.ok, clickListener)
									.setNegativeButton(android.R.string.cancel, clickListener).create().show();
							}
							else{
								ActivityCompat.requestPermissions(this,
                                new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
							}
						}
						else{ setAsWallpaper(pendingItemId); }
					}
					break;
				}
				case 2: {
					break;
				}
				default: {
					return super.onContextItemSelected(item);
				}
			}
		}
		else {
			return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		IntentFilter filter  = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
		// Registered here and unregistered in onDestroy, so the receiver lives for the activity's
		// whole life.
		this.registerReceiver(this.wallpaperReceiver, filter);
		this.initActivity();
		this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
		if (recyclerView != null)
		{
			Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Starts from a third of the shorter screen side. Example: a 1000x1920 screen gives
			// min(333, 640) = 333, so 1000/333 = 3 columns.
			this.columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			this.spanCount = display.getWidth() / this.columnWidth;
			// Since 3 is less than 1000/333.0 = 3.003, the span rounds up to 4. The next line then
			// resets the width to 1000/4 = 250, so the columns fill the screen width.
			if (this.spanCount < (double)display.getWidth() / this.columnWidth) { ++this.spanCount; }
			this.columnWidth = display.getWidth()/this.spanCount;
			recyclerView.setHasFixedSize(true);
			LinearLayoutManager lm;
			switch (this.layoutMode)
			{
				case 0: { lm = new LinearLayoutManager(this); break; }
				case 1: { lm = new GridLayoutManager(this, this.spanCount); break; }
				default: { lm = new LinearLayoutManager(this); break; }
			}
			this.layoutManager = lm;
			recyclerView.setLayoutManager(layoutManager);
			// Thumbnails are square, with a side equal to the column width.
			this.adapter = new PhotoAdapter(this, this.columnWidth, this);
			// Spacing between cells is added only in grid mode.
			if (layoutMode == 1) { recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f)); }
			recyclerView.setAdapter(adapter);
		}
		AdManager.attach(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; leaving it registered after destroy would leak
		// the receiver.
		this.unregisterReceiver(this.wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause(){
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		// Code 2 is handled here and returns without calling the superclass. Any other code is
		// passed on to it.
		switch (requestCode){
			case 2:{
				// An empty result array means the request was interrupted.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){ setAsWallpaper(pendingItemId); }
				return;
			}
			default: { }
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume(){
		super.onResume();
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
	 * Binds one square thumbnail for each entry of photo_index_files, loaded from the gallery
	 * asset folder through ImageLoader.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter
	{
		private ImageLoader imageLoader = null;
		int filesArrayId = R.array.Gallery221010_photo_index_files;
		private final LayoutInflater inflater;
		Resources resources;
		String[] fileNames;
		private PhotoSelectListener clickListener;
		private int thumbnailSize;
		
		public PhotoAdapter(Context context, int thumbnailSize, PhotoSelectListener clickListener){
			this.inflater = LayoutInflater.from(context);
			this.imageLoader = ImageLoader.from(context);
			this.resources = context.getResources();
			this.fileNames = this.resources.getStringArray(filesArrayId);
			this.thumbnailSize = thumbnailSize;
			this.clickListener = clickListener;
		}

		@Override
		public final int getItemCount(){
			return this.fileNames.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position){
			PhotoViewHolder holder = (PhotoViewHolder)viewHolder;
			if (holder != null && holder.thumbnail != null){
				// The view's tag holds the asset path while a load is pending. When the loader
				// returns a drawable at once, that drawable is shown and the tag is cleared;
				// otherwise the tag stays set, and the callback receives the view and the path.
				final String assetPath = "Gallery221010/gallery_1045993_908196_221010/" + this.fileNames[position];
				ImageLoadCallback callback = new ImageLoadCallback(holder.thumbnail, assetPath);
				holder.thumbnail.setTag(assetPath);
				final BitmapDrawable bitmap = this.imageLoader.load(assetPath, callback);
				if (bitmap != null){
					holder.thumbnail.setImageDrawable(bitmap);
					holder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position){
			View v = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoViewHolder(v, this.thumbnailSize, this.clickListener);
		}

		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
		{

			private PhotoSelectListener clickListener;
			ImageView thumbnail = null;

			public PhotoViewHolder(View view, int thumbnailSize, PhotoSelectListener clickListener){
				super(view);
				this.clickListener = clickListener;
				view.setOnClickListener(this);
				// A long-press menu is attached only when at least one of the two actions is
				// enabled.
				if (wallpaperEnabled || shareEnabled){ view.setOnCreateContextMenuListener(this); }
				this.thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
				if (this.thumbnail != null){
					this.thumbnail.setLayoutParams(
										new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}
			@Override
			public final void onClick(View view){
				if (clickListener != null){
					// getAdapterPosition can be -1 while the item is being laid out or removed;
					// the value is passed on as it is.
					int index = this.getAdapterPosition();
					clickListener.onPhotoSelected(index);
					return;
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
			{
				// The position becomes the menu item id, and group ids 1 and 3 choose the action
				// in onContextItemSelected.
				int position = this.getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) { menu.add(1, position, 0, R.string.photo_context_menu_wallpaper); }
				if (shareEnabled){ menu.add(3, position, 0, R.string.photo_context_menu_share); }
			}
		} 
	}

	private final class WallpaperReceiver extends BroadcastReceiver
	{

		@Override
		public final void onReceive(Context context, Intent intent)
		{
			// Runs for every WALLPAPER_CHANGED broadcast but toasts only when wallpaperPending is
			// set, then clears it so one change gives one toast.
			if (Gallery221010.this.wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				Gallery221010.this.wallpaperPending = false;
			}
		}
	}

}
