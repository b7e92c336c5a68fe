/*
 * Shows the gallery's photos in a swipeable pager, one page fragment per entry of the Gallery49187
 * photo-file array, with toggleable captions, sharing, and set-as-wallpaper actions in the options
 * and context menus. PhotoPagerAdapter builds the page fragments and keeps weak references to them
 * by position, so a caption toggle can reach every live page. Setting a wallpaper first checks or
 * requests external-storage write permission. Once it is granted, setAsWallpaper either streams
 * the asset straight to WallpaperManager, or copies it to the public Pictures folder, registers it
 * in the MediaStore and opens a Set As chooser. Caption visibility survives activity recreation
 * through the saved-state key CaptionState.
 */
package com.mivorio.dev113735.app407068;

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
 * Passed to the pager's setOnPageChangeListener in onCreate, so the pager calls back into the
 * onPage overrides below.
 */
public class Gallery49187_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Static, so one checker is shared by every instance; only isParentReachable uses it.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;
	int pendingPosition = -1;
	private boolean restorePositionFromIntent = true;
	
	/**
	 * Fixed when the activity is constructed; it hides the wallpaper menu entries and turns
	 * setAsWallpaper into a no-op when false.
	 */
	private boolean wallpaperEnabled = (!WallpaperSupport.isDisabled());
	private boolean shareEnabled = true;
	private boolean captionsEnabledDefault = true;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it listens for the activity's whole
	 * lifetime.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Set to true only just before a direct WallpaperManager.setStream call, and cleared on
	 * failure or when the receiver fires. The chooser path never sets it, so only direct sets
	 * produce the success toast.
	 */
	private boolean wallpaperSetPending = false;
	
	/**
	 * Starts at the default; onCreate then overwrites it from saved state when there is any.
	 */
	private boolean captionsVisible = captionsEnabledDefault;
	private PhotoStateStore imageLoader = null;
	
	private Uri getPhotoUri(int position, boolean isWallpaper) {
		// Construct the asset path for the file
		String assetPath = getPhotoPath(position);
		// Get the actual photo name from the asset path
		if (assetPath != "") {
			Uri assetUri = Uri.parse(assetPath);
			if (assetUri != null) {
				String filename = assetUri.getLastPathSegment();
				// The extension keeps its dot: "sunrise.png" gives ".png".
				String extension = filename.substring(filename.lastIndexOf("."));
				// Wallpaper copies always take the base name "wallpaper" but keep the original
				// extension. Non-wallpaper copies keep the original name.
				if (isWallpaper) {
					if (filename != null && !"".equals(filename)){
						extension = filename.substring(filename.lastIndexOf("."));
						filename = "wallpaper";
					}
					else {
						filename = "wallpaper";
						extension = ".jpg";
					}
				}
				else {
					if (filename == null || "".equals(filename)) {
						filename = "image";
						extension = ".jpg";
					}
				}
				// Find the external storage photo directory we want to copy to (or create it if it does not exist)
				File externalFileRoot = null;
				// API level 8 added getExternalStoragePublicDirectory. Older versions build the
				// same Pictures path by hand from the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
					externalFileRoot = new File(root, File.separator + "Hanuman Chalisa and Aarti");
				}
				else {
					externalFileRoot = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Hanuman Chalisa and Aarti");
				}
				// Creates any missing parent folders too, so the first save works on a fresh
				// device.
				if (!externalFileRoot.exists()) {
					externalFileRoot.mkdirs();
				}				
				// Find a file name to save the file under
				String externalDirectory = externalFileRoot.getAbsolutePath();
				String externalFileUrl = null;
				if (externalDirectory != null) {
					// Picks a name that does not overwrite an earlier copy.
					externalFileUrl = uniqueFileUrl(externalDirectory, filename, extension);
				}
				
				// Copy the original file to external storage
				File externalFile = null;
				Uri externalUri = null;
				if (externalFileUrl != null) {
					externalUri = Uri.parse(externalFileUrl);
					if (externalUri != null) {
						externalFile = new File(externalUri.getPath());
					}
				}
				if (externalFile != null){
					try {
						// Throws if the asset cannot be opened or copied; the catch below only
						// logs the error.
						copyAssetToFile(getResources().getAssets().openFd(assetPath), externalFile);
						// Asks the media scanner to index the new file. setAsWallpaper relies on
						// this to find the file's MediaStore row.
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, externalUri);
						sendBroadcast(mediaScanIntent);
						return externalUri;
					}
					catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
				return externalUri;
			}
		}
		return null;
	}
	
	private static String uniqueFileUrl(String externalDirectory, String filename, String extension) {
		int i = 0;
		String filenamePart = filename + extension;
		File file = new File(externalDirectory, filenamePart);
		while (file.exists()) {
			i++;
			filenamePart = filename + i + extension;
			file = new File(externalDirectory, filenamePart);
		}
		return ("file://" + externalDirectory + File.separator + filenamePart); 
	}
	
	private int storagePermissionRequestCode;

	/**
	 * Entry point for both wallpaper menu actions. It either sets the wallpaper at once, if
	 * permission is already held, or defers to onRequestPermissionsResult. Request code 2 must
	 * match the case handled there.
	 */
	private void requestStoragePermissionThenSave() {
		storagePermissionRequestCode = 2;
		int permissionCheck = ContextCompat.checkSelfPermission(this, 
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {	
			// When a rationale is due, the explanation dialog is shown first. Only its positive
			// button goes on to request the permission.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, 
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				final DialogInterface.OnClickListener permissionListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which){
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Gallery49187_Content.this,
									new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
									storagePermissionRequestCode);
							break;
						}
					}
				};
				new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, permissionListener)
				.setNegativeButton(android.R.string.cancel, permissionListener)
				.create()
				.show();
			}
			else {
				ActivityCompat.requestPermissions(this,
						new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		}
		else {
			// Permission is already held, so the current page is applied without a prompt.
			setAsWallpaper(pager.getCurrentItem());
		}
	}	
		
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		switch (requestCode) {
		// Matches the code used in requestStoragePermissionThenSave. A denial or a cancelled
		// request does nothing further.
		case 2: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				setAsWallpaper(pager.getCurrentItem());

			}
			return;
		}

		default:
			// Other request codes go to the base activity.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}	
		
	/**
	 * Streams the asset to the file in 8 KiB chunks. Errors are logged and rethrown so the caller
	 * can react. Both streams are closed in finally, whether or not the copy succeeds.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File externalFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buffer = new byte[1024*8];
			int read;
			in=new BufferedInputStream(assetFileDescriptor.createInputStream());

			out = new BufferedOutputStream(new FileOutputStream(externalFile));
			// read returns -1 at end of stream; partial reads write only the bytes actually read.
			while((read = in.read(buffer)) != -1){
				out.write(buffer, 0, read);
			}         
		}
		catch(IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		}
		finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			}
			catch(IOException ioe) {
				ioe.printStackTrace();
				throw ioe;
			}
		}
	}	
		 
	/**
	 * Builds a chooser that shares the page's asset through the app's FileAssetProvider content
	 * URI. It returns null when sharing is disabled or the position has no asset path.
	 */
	private Intent createShareIntent(int position) {
		Intent shareIntent = null;
		if (shareEnabled) {
			if (shareEnabled == true) {
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/jpeg");
				String assetPath = getPhotoPath(position);
				if (assetPath != "") {
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev113735.app407068.provider.FileAssetProvider/"+assetPath));
				}
				else {
					shareIntent = null;
				}
			}
		}
		if (shareIntent != null) {
			// Wraps the intent so the user picks the target app, titled with share_using.
			shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
		}
		return shareIntent;
	}
	
	/**
	 * Fires on every system wallpaper change, but toasts only for changes this activity started
	 * directly. It clears the flag so a later unrelated change stays silent.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}
	
	/**
	 * Maps a pager position to the asset path used by the pager adapter and the share and
	 * wallpaper code. It returns "" for out-of-range positions. For example, with three photos,
	 * positions -1 and 3 both give "".
	 */
	private String getPhotoPath(int position) {
		String assetPath = "";
		Resources res = getResources();
		String[] galleryPhotos = res.getStringArray(getPhotoFilesResId());
		if (position >= 0 && position < galleryPhotos.length) {
			if (!"".equals(galleryPhotos[position])) {
				assetPath = getAssetFolder() + galleryPhotos[position];
			}
		}
		return assetPath;
	}
	
	/**
	 * Uses one of two paths. Below API 9, unless WallpaperCompat prefers Set As, the asset is
	 * streamed straight into WallpaperManager. Otherwise the photo is copied to public storage,
	 * looked up in or added to the MediaStore, and offered through a Set As chooser.
	 */
	private void setAsWallpaper(int position) {
		Uri photoUri = null;
		boolean intentSuccess = false;
		String assetPath;
		InputStream in = null;
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperCompat.isSetAsPreferred()) {
				assetPath = getPhotoPath(position);
				if (assetPath != "") {
					try {
						// Set before setStream so that the wallpaper-changed broadcast that
						// follows produces the success toast.
						wallpaperSetPending = true;
						in=getResources().getAssets().open(assetPath);
						WallpaperManager manager = WallpaperManager.getInstance(this);
						try {
							manager.setStream(in);
						}
						finally {
							in.close();
						}
						getActivityTitleForAnalytics();
					}
					catch (IOException ioe) {
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {		
				// Get the file URI so we can find it in the MediaStore
				if (wallpaperEnabled) {
					assetPath = getPhotoPath(position);
					if (assetPath != "") {
						// The copy is named "wallpaper" plus the original extension.
						Uri savedFileUri = getPhotoUri(position, wallpaperEnabled);
						File mediaFile = new File(savedFileUri.getPath());
						// We already saved the photo so try and find its entry in the MediaStore
						// so that we can get details of the saved photo
						String photoPath = mediaFile.getAbsolutePath();
						// Finds an existing MediaStore row whose DATA column equals the copy's
						// absolute path. This reuses the row the media scan request may already
						// have created.
						Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { photoPath }, null);
						if (cursor != null && cursor.moveToFirst()) {
							int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
							int id = cursor.getInt(columnIndex);
							// For example, _ID 42 gives the content URI ending in "/42".
							photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						}
						else if (mediaFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, photoPath);
							photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null) {
							cursor.close();
						}
						if (photoUri != null) {
							// ATTACH_DATA with an image type lists the apps that can use the
							// picture, such as wallpaper or contact-photo handlers.
							Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
							setAsIntent.setDataAndType(photoUri, "image/*");
							setAsIntent.putExtra("mimeType", "image/*");
							setAsIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
							setAsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();

							try {
								startActivity(setAsIntent);
								intentSuccess = true;
							}
							catch (ActivityNotFoundException ane) {
								// Fall through to the code that handles a fail to show the Set As dialogue (below)
								intentSuccess = false;
							}

							// If no app can handle Set As, WallpaperCompat's fallback takes
							// priority. Only without one is the asset streamed straight into
							// WallpaperManager.
							if (intentSuccess == false) {
								if (WallpaperCompat.hasFallbackHandler()) {
									WallpaperCompat.handleFallback(this);
								}
								else {
									try {
										if (assetPath != "") {
											try {
												wallpaperSetPending = true;
												in=getResources().getAssets().open(assetPath);
												WallpaperManager manager = WallpaperManager.getInstance(this);
												try {
													manager.setStream(in);
												}
												finally {
													in.close();
												}
												getActivityTitleForAnalytics();
											}
											catch (IOException ioe) {
												wallpaperSetPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									}
									catch(NullPointerException npe) { }
								}
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) { }
	

	/**
	 * Refreshes captions on this page and on the next one, so both show the current state while
	 * swiping. A next position past the last page is ignored by updateFragmentCaptions' bounds
	 * check.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		updateFragmentCaptions(position, captionsVisible, false);
		updateFragmentCaptions(position+1, captionsVisible, false);
	}


	@Override
	public void onPageSelected(int position) {
		updateFragmentCaptions(position, captionsVisible, false);
	}
	
	/** The gallery's photo file names; a subclass gives another gallery's. */
	protected int getPhotoFilesResId() {
		return R.array.Gallery49187_photo_files;
	}

	protected int getPhotoTitlesResId() {
		return R.array.Gallery49187_photo_titles;
	}

	protected int getPhotoCaptionsResId() {
		return R.array.Gallery49187_photo_captions;
	}

	/** The asset folder of the photos, ending in '/'. */
	protected String getAssetFolder() {
		return "Gallery49187/gallery_407068_113735_49187/";
	}

	protected int getTitleResId() {
		return R.string.Gallery49187_activity_title;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(getTitleResId());
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		// Do not want the window to reflect the status bar colour
		return false;
	}
	
	@Override
	public String[] getParentClassNamesArray(){
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isDetailActivity() {
		return true;
	}
	
	/**
	 * Up navigation depends on the shared checker's check for the "material" style.
	 */
	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}
	
	
	/**
	 * The group ids match those added in onCreateContextMenu: 1 sets the wallpaper and 3 shares.
	 * Group 2 is consumed without action, and any other group goes to the base activity.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		int currentPosition = pager.getCurrentItem();
		// Guards against a pager that reports no current item.
		if (currentPosition != -1) {
			switch (item.getGroupId()) {
			
			case 3: {
				// Share
				if (shareEnabled) {
					Intent shareIntent = createShareIntent(currentPosition);
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				handled = true;
				break;
			}
			case 2: {
				handled = true;
				// View Details
				break;
			}
			case 1: {
				// Set as Wallpaper
				if (wallpaperEnabled) {
					requestStoragePermissionThenSave();
				}
				handled = true;
				break;
			}
			}
		}
		if (!handled) {
			return super.onContextItemSelected(item);
		}
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base onCreate runs first, presumably calling the setContentView override below, so
		// the pager and ad layout can be found afterwards.
		super.onCreate(savedInstanceState);
		// set title
		this.setToolbarTitle(getTitleResId());
		if (savedInstanceState != null) {
			// Defaults to visible when the key is missing.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		else {
			captionsVisible = captionsEnabledDefault;
		}
		imageLoader = PhotoStateStore.getInstance(this);
		
		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy. Registering twice or skipping the
		// unregister would break that pairing.
		registerReceiver(wallpaperReceiver, wallpaperFilter);
		
		// Set up the ViewPager with the adapter.
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		this.pager = (PhotoViewPager) findViewById(R.id.pager);
		// Make a margin between pages
		this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		this.pager.setAdapter(pagerAdapter);
		this.pager.setOnPageChangeListener(this);
		
		// Load a specific Photo if we provided the Photo index
		if (restorePositionFromIntent) {
			Intent intent = this.getIntent();
			Bundle extras = intent.getExtras();
			int index = -1;
			// A missing extras bundle or a missing "index_position" key both leave the index at
			// -1, and then the pager is not touched.
			if (extras != null){
				index = extras.getInt("index_position", -1);					  
			}
			if (index != -1){
				this.pager.setCurrentItem(index, false);
			}
		}
				
		final LinearLayout contentAdLayout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
		// Fills the content ad slot from the layout.
		AdBannerLoader.loadBanner(this, contentAdLayout, AdUnitConfig.Placement.CONTENT);
	}
		
	/**
	 * Group ids carry the action: 1 for wallpaper and 3 for share, both read back in
	 * onContextItemSelected. Each entry is added only when its feature is enabled.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		super.onCreateContextMenu(menu, v, menuInfo);
		
		menu.setHeaderTitle(R.string.photo_context_menu_title);
				
		// Set as... optional
		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		
		// Share optional
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// The inflated menu holds the captions and set-as entries; entries for disabled features
		// are removed below.
		this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		
		if (menu != null) {
			if (!captionsEnabledDefault) {
				// Remove Captions
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				// Set As
				menu.removeItem(R.id.set_as_wallpaper);
			}

		}
		
		// Share optional
		if (shareEnabled) {
			// Manually add to the menu
			MenuItem item = null;
			// Share is added in code with the R.id.share id, so onOptionsItemSelected can match it
			// like an inflated item.
			item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		// Matches the registration in onCreate. Unregistering a second time would throw.
		unregisterReceiver(wallpaperReceiver);		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item this activity recognises counts as handled; only unknown ids fall through to
		// the base class.
		boolean handled = true;

		// Handle menu item selection		
		if (item.getItemId() == R.id.set_as_wallpaper) {;
		requestStoragePermissionThenSave();
		}		
		else if (item.getItemId() == R.id.captions) {
			// On click action - update the caption state
			captionsVisible = !captionsVisible;
			// Update the current fragment if it exists
			int currentFragmentIndex = pager.getCurrentItem();
			// Only the visible page is told to show its dialog; the other pages below update
			// silently.
			updateFragmentCaptions(currentFragmentIndex, captionsVisible, true);
			// Update all the other fragments within the pager
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				// References may be missing or already cleared for pages the adapter destroyed.
				// Those pages pick up the new state when getItem recreates them, because it reads
				// captionsVisible.
				WeakReference<Fragment> weakFragmentRef = pagerAdapter.fragmentRefs.get(Integer.valueOf(i));
				PhotoViewerFragment viewerFragment = null;
				if (weakFragmentRef != null) {
					Object weakObj = weakFragmentRef.get();
					if (weakObj != null) {
						viewerFragment = (PhotoViewerFragment) weakObj;
					}
				}
				if (i != currentFragmentIndex && viewerFragment != null) {
					viewerFragment.setCaptionsVisible(captionsVisible, false);
				}
			}					
		}
		else if (item.getItemId() == R.id.share) {
			// Opens the share chooser for the page being viewed.
			startActivity(createShareIntent(pager.getCurrentItem()));
		} 
		else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {		
		// Runs before the base restore, so fragments restored afterwards see the saved caption
		// state.
		if (savedInstanceState != null) {
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// Read back in onCreate and onRestoreInstanceState.
			savedInstanceState.putBoolean("CaptionState", captionsVisible);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}
	
	/**
	 * instantiateItem returns the page's existing fragment or creates one through getItem, so this
	 * also updates pages that are not on screen. Positions outside 0..count-1 are ignored.
	 */
	private void updateFragmentCaptions(int position, boolean captionsVisible, boolean showDialog) {
		if (position >= 0 && position < pagerAdapter.getCount()) {
			PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
			if (frag != null) {
				frag.setCaptionsVisible(captionsVisible, showDialog);
			}
		}
	}
	
	/**
	 * Creates one PhotoViewerFragment per photo. fragmentRefs maps each position to a weak
	 * reference to its live fragment, so the activity can reach pages without keeping destroyed
	 * fragments in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		// FragmentStatePagerAdapter attempts to save fragment state. Use a FragmentManager for creating/accessing.
		Map<Integer, WeakReference<Fragment>> fragmentRefs;
		
		public PhotoPagerAdapter(FragmentManager fm){
			super(fm);
			// Keyed by pager position. Entries are replaced in instantiateItem and cleared, but
			// never removed, in destroyItem.
			fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		}
				
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The entry stays in the map with a cleared reference, and the caption loop skips it.
			super.destroyItem(container, position, object);
			WeakReference<Fragment> weakFragment = fragmentRefs.get(Integer.valueOf(position));
			if (weakFragment != null) {
				weakFragment.clear();
			}
		}
		
		@Override
		public int getCount() {
			// Reads the array on every call, so the page count always equals the number of photo
			// files.
			Resources res = getResources();
			String[] galleryPhotos = res.getStringArray(getPhotoFilesResId());
			return galleryPhotos.length;
			
		}
		@Override
		public Fragment getItem(int i) {
			PhotoViewerFragment fragment = null;

			Resources res = getResources();
			if (res != null) {
				// The title and caption arrays are indexed with the photo index, so each must have
				// at least as many entries as the photo-file array.
				String[] galleryPhotos = res.getStringArray(getPhotoFilesResId());
				String[] galleryTitles = res.getStringArray(getPhotoTitlesResId());
				String[] galleryCaptions = res.getStringArray(getPhotoCaptionsResId());
				if (galleryPhotos != null && galleryTitles != null && galleryCaptions != null) {
					// Same prefix as getPhotoPath, so pages and menu actions refer to the same
					// asset.
					String assetPath = getAssetFolder() + galleryPhotos[i];
							fragment = PhotoViewerFragment.newInstance(
							assetPath, galleryTitles[i], galleryCaptions[i], captionsVisible, imageLoader);
				}
			}

			return fragment;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object fragObj = super.instantiateItem(container, position);
			if (fragObj != null) {
				PhotoViewerFragment frag = (PhotoViewerFragment) fragObj;
				// Any older reference for this position is cleared before the new one replaces it,
				// keeping one live reference per position.
				WeakReference<Fragment> prev = fragmentRefs.get(Integer.valueOf(position));
				if (prev != null) {
					prev.clear();
				}
				fragmentRefs.put(Integer.valueOf(position), new WeakReference<Fragment>(frag));
			}
			return fragObj;
		}
	}


}
