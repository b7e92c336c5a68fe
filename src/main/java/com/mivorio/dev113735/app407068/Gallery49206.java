/*
 * Shows a scrolling grid of photo thumbnails from bundled assets, opens a detail screen on tap,
 * and offers a long-press menu for setting a photo as wallpaper or sharing it. The activity
 * measures the display in onCreate to size square thumbnails and the column count, and only then
 * builds the adapter, whose view holders read that size. The adapter position travels as the
 * context menu item id and is decoded in onContextItemSelected. Setting a wallpaper may first need
 * the storage permission, so the position is parked in pendingItemId and applyWallpaper runs again
 * from onRequestPermissionsResult. The wallpaperPending flag is shared with a broadcast receiver
 * that confirms a direct wallpaper change.
 */
package com.mivorio.dev113735.app407068;

import android.Manifest;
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
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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

public class Gallery49206 extends MivorioActivity {
    
	/**
	 * Binds one asset file name per grid cell, loading thumbnails through the shared
	 * PhotoStateStore instance; the item count is the length of the index file array read when the
	 * adapter is built.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter {
		private final LayoutInflater inflater;

		/**
		 * Each holder handles both the tap and the long-press menu for its cell, using
		 * getAdapterPosition at event time so the position stays right after the list has changed.
		 */
		public final class PhotoViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			
			public PhotoViewHolder(View itemView) {
				super(itemView);
				
				// Register click listener
				itemView.setOnClickListener(this);

				// Register context menu
				if (wallpaperEnabled || shareEnabled) {
					// Registered only when at least one menu action is on, so a long press on a
					// cell with both actions off shows no empty menu.
					itemView.setOnCreateContextMenuListener(this);
				}
				
				// Store thumbnail view
				this.thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
				if (this.thumbnail != null) {
					// The square size comes from thumbnailSize, which onCreate computes before the
					// adapter exists; a holder made before that would get 0 by 0 params.
					this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public final void onClick(View v) {
	            int position = getAdapterPosition();

	            try {
	            	// The detail activity is looked up by class name at run time; if the lookup
	            	// fails, the catch below drops the tap with no message.
	            	Class<?> target = Class.forName("com.mivorio.dev113735.app407068.Gallery49206_Content");
            		Intent intent = new Intent(Gallery49206.this, target);

            		// Set flag to clear activity stack to parent activity
            		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            		// The detail screen receives the tapped adapter position under index_position,
            		// so it must index the same photo order as this grid.
            		intent.putExtra("index_position", position);
            		ActivityLauncher.start(Gallery49206.this, intent);
	            } catch (ClassNotFoundException e1) {
	            }
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				int position = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);

		    	if (wallpaperEnabled) {
		    		// The group id picks the action (1 for wallpaper, 3 for share) and the item id
		    		// carries the adapter position; onContextItemSelected decodes both.
		    		menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
		    	}
		    	if (shareEnabled) {
		    		menu.add(3, position, 0, R.string.photo_context_menu_share);
		    	}
			}
		}

		/**
		 * Image loader to use
		 */
        private PhotoStateStore imageLoader = null;

		private Context context;

		public PhotoAdapter(Context context) {
			this.context = context;

			this.inflater = LayoutInflater.from(context);

			// Create an ImageLoader for the thumbnails
			this.imageLoader = PhotoStateStore.getInstance(context);
		}
        
    	/**
    	 * Read once when the adapter is built; later changes to the resource array are not seen
    	 * until a new adapter is made.
    	 */
    	int arrayResId = R.array.Gallery49206_photo_index_files;

    	Resources resources = getResources();

    	String[] photoFiles = resources.getStringArray(arrayResId);

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		};
		
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            PhotoViewHolder vh = (PhotoViewHolder) holder;
            
    		// Load thumbnail image
    		if (vh != null && vh.thumbnail != null) {
    			// Create a new thumbnail task
    			String image = "Gallery49206/gallery_407068_113735_49206/" + photoFiles[pos];

    			// The task gets the image view and the asset path it was created for, to be used
    			// when loadDrawable does not return a drawable at once.
    			ThumbnailTask task = new ThumbnailTask(vh.thumbnail, image);

    			// Tag the image view with the asset path
    			vh.thumbnail.setTag(image);

    			// Set the thumbnail image
    			BitmapDrawable drawable = imageLoader.loadDrawable(image, task);
    			if (drawable != null) {
    				vh.thumbnail.setImageDrawable(drawable);
    				// The tag holds the asset path only while a thumbnail is still being loaded;
    				// when the store returns a drawable at once, the tag is cleared because
    				// nothing is pending for this view.
    				vh.thumbnail.setTag(null);
    			}
    		}
        }

		@Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            PhotoViewHolder vh = new PhotoViewHolder(v);

            return vh;
        }
	}

	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	PhotoAdapter adapter;
	/**
	 * Request code kept in a field so the rationale dialog's listener can use it later; it is set
	 * to 2, which matches the case handled in onRequestPermissionsResult.
	 */
	int permissionRequestCode;
	/**
	 * Adapter position saved before a permission request, so applyWallpaper can act on the same
	 * photo once the permission result arrives.
	 */
	private int pendingItemId;
	
	/**
	 * -1 means no color has been fetched yet; onCreate fills it in once.
	 */
	int customWindowColor = -1;

	/**
	 * Shows a confirmation once a pending wallpaper change has been applied
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		/**
		 * Constructor
		 */
		private WallpaperChangeReceiver() {
			
		}
		
		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public final void onReceive(Context context, Intent intent) {
			// The flag is set only on the direct WallpaperManager path, so a wallpaper change made
			// by other means or through the chooser shows no toast here.
			if (wallpaperPending == true) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				// Cleared after one toast, so later wallpaper change broadcasts stay silent until
				// another direct set.
				wallpaperPending = false;
			}
		}
	}


	private int pendingPosition = -1;
	/**
	 * Read once when the activity is built; it gates both the long-press menu and every wallpaper
	 * action.
	 */
	private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
	private boolean shareEnabled = true;
	private boolean wallpaperPending = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or
	 * unregistering will throw.
	 */
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();
	private int thumbnailSize = 0;
	private int columnCount = 0;
    /**
     * 1 selects the grid layout with decoration in onCreate; 0 or any other value gives a plain
     * vertical list.
     */
    private int layoutType = 1;

	public Gallery49206() {
		
	}
	
	/**
	 * Copies asset data to specified file
	 * 
	 * @param sourceFd Asset to copy
	 * @param destinationFile Path to destination file
	 * 
	 * @throws IOException Caught by caller to allow for custom error handling
	 */
	private static void copyAssetToFile(AssetFileDescriptor sourceFd, File destinationFile) throws IOException {
		// Init buffer
		byte[]buffer = new byte[8192];

		// Prepare input/output streams
		InputStream sourceStream = null;
		OutputStream destinationStream = null;

		try {
			//
			// Setup source/destination streams
			//
			sourceStream = new BufferedInputStream(sourceFd.createInputStream());
			// FileOutputStream creates the file or overwrites it; the caller picks a name that
			// does not exist yet, so nothing is overwritten in practice.
			destinationStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
			
			//
			// Read input into file
			//
			int size = 0;
			// Copies in 8 KB chunks until read returns -1 at end of stream; write is given only
			// the byte count read, so a short final chunk leaves no stale bytes.
			while ((size = sourceStream.read(buffer)) != -1) {
				destinationStream.write(buffer, 0, size);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			// The error is logged and then passed on unchanged so the caller decides what to show.
			throw ex;
		} finally {
			try {
				// Close all streams
				if (sourceStream != null)
					sourceStream.close();
				if (destinationStream != null)
					destinationStream.close();
			} catch (IOException ex) {
				ex.printStackTrace();
				throw ex;
			}
		}
	}

	/**
	 * Determines a unique file URI using specified variables
	 * 
	 * @param parent Parent directory for file URI
	 * @param protofilename Prototype filename
	 * @param fileext Desired file extension
	 * 
	 * @return Unique file URI in the parent directory
	 */
	private static String uniqueFileUri(String parent, String protofilename, String fileext) {
		File file = null;
		String filename = protofilename + fileext;

		// Tries the bare name first, then appends 1, 2 and so on before the extension; with
		// "wallpaper" and ".jpg", when wallpaper.jpg and wallpaper1.jpg exist, the loop stops at
		// wallpaper2.jpg.
		for (int i = 1; (file = new File(parent, filename)).exists(); i++) {
			filename = protofilename + i + fileext;
		}

		//
		// Return the target file's URI
		//
		return "file://" + parent + File.separator + filename;
	}
	
	/**
	 * Copies the specified photo into the public pictures folder
	 * 
	 * @param pos Index of photo to copy
	 * @param wallpaper Whether the copy is named as a wallpaper
	 * 
	 * @return Uri of the copied image
	 */
	@SuppressWarnings("boxing")
	private Uri resolveImageUri(int pos, boolean wallpaper) {
		Uri fileUri = null;
		Uri result = null;
		File destinationFile = null;

		// Asset paths are relative to the app's assets folder, so the same string serves as both a
		// parsed URI and the openFd argument below.
		String path = getAssetPath(pos);

		if (path != "") {
			// Try to load the asset
			Uri uri = Uri.parse(path); 
			if (uri != null) {
				// Prepare target filename & extension
				String filename = uri.getLastPathSegment();
				// The extension includes the dot, taken from the last dot, so "a.b.png" gives
				// ".png".
				String fileext = filename.substring(filename.lastIndexOf("."));

				String protofilename = filename;

				// Adjust filename & extension if wallpaper
				if (wallpaper) {
					if (filename != null && !"".equals(filename)) {
						// Wallpaper copies are all named "wallpaper" plus the source extension,
						// and uniqueFileUri numbers them so earlier copies stay.
						protofilename = "wallpaper";
						fileext = filename.substring((filename.lastIndexOf(".")));
					} else {
						protofilename = "wallpaper";
						fileext = ".jpg";
					}
				} else {
					if (filename == null || "".equals(filename)) {
						protofilename = "image";
						fileext = ".jpg";
					}
				}

				
				// Get the wallpaper folder
				@SuppressWarnings("deprecation")
				File wallpaperFolder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) ?new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Hanuman Chalisa and Aarti") : new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Hanuman Chalisa and Aarti");

				// Create the folder if it doesn't exist
				if (!wallpaperFolder.exists()) {
					// The mkdirs result is not checked; a failure shows up later as an IOException
					// from the copy.
					wallpaperFolder.mkdirs();
				}

				String parent = wallpaperFolder.getAbsolutePath();

				// Set target file uri if parent is specified
				if (parent != null) {
					fileUri = Uri.parse(uniqueFileUri(parent, protofilename, fileext));
				}

				// Setup destination file if uri is valid
				if (fileUri != null) {
					destinationFile = new File(fileUri.getPath());
				}

				// Copy the asset if the destination file is valid
				if (destinationFile != null) {
					// Copy asset to the file
					try {
						// Get file descriptor for asset and copy to file
						AssetFileDescriptor afd = getResources().getAssets().openFd(path);
						// The copy must finish before the media scan broadcast, so the scanner
						// sees the complete file.
						copyAssetToFile(afd, destinationFile);

						// Notify the MediaScanner service of the file addition
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
						result = fileUri;
					} catch (IOException e) {
						e.printStackTrace();
						result = fileUri;
					}
				}
			}
		}
		
		return result;
	}
	
	private String getAssetPath(int position) {
		Resources resources = getResources();
		String galleryFolder = "Gallery49206";
    	// This array is indexed by the same adapter position as the thumbnail index array, so the
    	// two must list photos in the same order.
    	String[] photoFiles = resources.getStringArray(R.array.Gallery49206_photo_files);
    	// An empty entry gives an empty path, which callers treat as no photo for that position.
    	String path = !"".equals(photoFiles[position]) ? galleryFolder + "/gallery_407068_113735_49206/" + photoFiles[position] : "";
        return path;
	}
	
	@SuppressWarnings("boxing")
	private void applyWallpaper(int position) {
		if (wallpaperEnabled) {
			// On API 9 and later, or when the compat layer asks for it, the photo is copied to
			// shared storage and offered to a "set as" chooser; otherwise the else branch sets it
			// through WallpaperManager.
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (WallpaperCompat.isSetAsPreferred())) {
				if (wallpaperEnabled) {
					String path = getAssetPath(position);

					if (path != "") {
						// wallpaperEnabled is always true here, so the copy is always named as a
						// wallpaper.
						Uri result = resolveImageUri(position, wallpaperEnabled);

						Uri wallpaperUri = null;

						// Setup the wallpaper URI
						File file = new File(result.getPath());
						// MediaStore is matched on the absolute path stored in its DATA column, so
						// this must be the exact path the copy was written to.
						String wallpaperPath = file.getAbsolutePath();

						// Query MediaStore for the image to use as a wallpaper
						Cursor c = getContentResolver().query(
								// Sets the ContentProvider to the one containing the images
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,

								// Gets the _ID column
								new String[] {MediaStore.Images.Media._ID},

								// Selects the data from the image matching the selected wallpaper
								MediaStore.Images.Media.DATA + "=? ",

								// Uses original path as the selection argument
								new String[] {wallpaperPath},

								// Do not order the query results
								null);
						
						// Optional: Check to see if a matching media item exists
						if ((c != null) && (c.moveToFirst())) {
							//
							// The wallpaper file is in the media database & can be opened
							//
							// Fetch the media image id from the retrieved Cursor
							int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));

							// Append the ID to the wallpaper content Uri
							wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} else if (file.exists()) {
							//
							// The wallpaper file is not in the media datbase
							//
							// Insert the file into the media database
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, wallpaperPath);
							// Inserting a row with just the DATA path gives a content URI for a
							// file the scanner has not indexed yet, so the chooser can still open
							// it.
							wallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (c != null) {
							c.close();
						}

						// Set the wallpaper using the specified URI if valid
						if (wallpaperUri != null) {
							//
							// Attempt to set system wallpaper
							//
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							// ACTION_ATTACH_DATA with an image type asks apps that accept an image
							// to use it, for example as wallpaper or a contact photo.
							intent.setDataAndType(wallpaperUri, "image/*");
							intent.putExtra("mimeType", "image/*");

							Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							// NEW_TASK lets the chosen app start in its own task instead of on top
							// of this activity.
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							// Resolve the title used for analytics
							getActivityTitleForAnalytics();
							
							try {
								startActivity(chooser);
							} catch (ActivityNotFoundException ex) {
								if (WallpaperCompat.hasFallbackHandler()) {
									// First fallback when no app handles the chooser; only when
									// the compat layer has no picker is the asset set directly
									// below.
									WallpaperCompat.handleFallback(Gallery49206.this);
								} else {
									//
									// Wallpaper picker not found.
									// Fall back to setting the asset directly as wallpaper.
									//

									// Load up the wallpaper itself
									try {
										// Start with the image path
										if (path != "") {
											// Load the image & set as wallpaper
											try {
												// Set before setStream so the WALLPAPER_CHANGED
												// broadcast that this call triggers finds the flag
												// on and shows the confirmation.
												wallpaperPending = true;
												InputStream in = getResources().getAssets().open(path);
												WallpaperManager manager = WallpaperManager.getInstance(Gallery49206.this);
												// Streams the asset straight from the APK, so no
												// copy in shared storage is needed on this path.
												try {
													manager.setStream(in);
												} finally {
													in.close();
												}
												getActivityTitleForAnalytics();
											} catch (IOException e) {
												// Failed to set wallpaper
												wallpaperPending = false;
												Toast.makeText(Gallery49206.this, R.string.failed_to_set_wallpaper,
														Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException e) {

									}
								}
							}
						}
					}
				}
				
			} else {
				String path = getAssetPath(position);

				if (path != "") {
					try {
						// Same direct path as the fallback above, used on older platforms; the
						// flag is raised before the change so the receiver can confirm it.
						wallpaperPending = true;
						InputStream in = getResources().getAssets().open(path);
						WallpaperManager manager = WallpaperManager.getInstance(Gallery49206.this);
						try {
							manager.setStream(in);
						} finally {
							in.close();
						}
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						// Failed to set wallpaper
						wallpaperPending = false;
						Toast.makeText(Gallery49206.this, R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG).show();
					}

				}
			}
		}
	}


	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery49206_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Parent reachability is decided by the shared static checker for the "material" key.
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = false;

		// The item id holds the adapter position set in onCreateContextMenu; -1 means no position,
		// so the menu is passed to the superclass untouched.
		int holderPosition = item.getItemId();
		if (holderPosition != -1) {
			int groupId = item.getGroupId();
			switch (groupId) {
			case 1: // Set wallpaper
				if (wallpaperEnabled) {
					// Store data needed to resume setting the wallpaper
					// later - if we see a permission request
					permissionRequestCode = 2;
					pendingItemId = holderPosition;

					// Check if we have permission to save files
					if (PackageManager.PERMISSION_GRANTED ==
							ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

						applyWallpaper(holderPosition);
					} else {
						// We don't have permission to save files
						if (ActivityCompat.shouldShowRequestPermissionRationale(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							// Explain why the permission is needed before asking again
							String message = getString(R.string.file_save_permission_request);

							// One listener serves both buttons: positive requests the permission
							// with the stored code, negative just closes with no request.
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								@Override
								public final void onClick(DialogInterface dialog, int which) {
									switch (which){
									// Positive button clicked
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Gallery49206.this,
												new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
												permissionRequestCode);
										break;

									// Negative button clicked
									case DialogInterface.BUTTON_NEGATIVE:
										break;
									}
								}
							};

							new AlertDialog.Builder(this)
							.setMessage(message)
							.setPositiveButton(android.R.string.ok, listener)
							.setNegativeButton(android.R.string.cancel, listener)
							.create().show();
						} else {
							// The literal 2 matches permissionRequestCode and the case handled in
							// onRequestPermissionsResult.
							ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
						}
					}
				}

				result = true;
				break;
			// Group 2 is consumed with no action, so it is never passed to the superclass.
			case 2:
				result = true;
				break;
			case 3: // Share this photo
				Intent sendIntent = null;

				if (shareEnabled) {
					sendIntent = new Intent(Intent.ACTION_SEND);

					// Setup the type
					sendIntent.setType("image/jpeg");

					// Add the image to the intent
					String path = getAssetPath(holderPosition);

					if (path != "") {
						// The asset is shared through a content URI built on the app's
						// FileAssetProvider, so no copy on storage is needed and no storage
						// permission is asked for.
						sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev113735.app407068.provider.FileAssetProvider/" + path));

						// Wrapping the send in a chooser lets the user pick a target app each
						// time.
						sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
					} else {
						sendIntent = null;
					}
				}

				if (sendIntent != null) {
					startActivity(sendIntent);
				}

				result = true;
				break;
			default: // Do default behavior
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Register wallpaper change receiver
		IntentFilter wallpaperChanged = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperChangedReceiver, wallpaperChanged);
		
		// Apply custom window color
		if (customWindowColor == -1) {
			customWindowColor = WindowColorHelper.getWindowColor(this);
		}


		//
		// Initialize the toolbar
		//
		setToolbarTitle(R.string.Gallery49206_activity_title);

		//
		// Setup the index list
		//
		recyclerView = (RecyclerView) findViewById(R.id.recycler);

		if (recyclerView != null) {
			Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			// Starts with a third of the shorter screen side; e.g. 1080x1920 gives min(360, 640) =
			// 360.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

			// Update the number of columns, rounded up
			columnCount = display.getWidth() / thumbnailSize;
			// Rounds the column count up; e.g. 1920x1080 gives 360, then 1920 / 360 = 5 but 5 <
			// 5.33, so 6 columns.
			if (columnCount < ((double)display.getWidth() / thumbnailSize)) {
				columnCount++;
			}

			// Update thumbnail size with new column count
			thumbnailSize = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);

			switch (layoutType) {
			case 0: // List
				// use a linear layout manager
		        layoutManager = new LinearLayoutManager(this);
				break;
			case 1: // Grid
				// Uses the column count computed above, which matches thumbnailSize so cells fill
				// the width.
				layoutManager = new GridLayoutManager(this, columnCount);
				break;
			default:
				// use a linear layout manager
		        layoutManager = new LinearLayoutManager(this);
				break;
		        
			}
	        //
	        // Set layout manager & adapter.
	        //
	        recyclerView.setLayoutManager(layoutManager);

			// specify an adapter
			adapter = new PhotoAdapter(this);
	        
	       // The grid decoration is added only for the grid layout, matching the layout manager
	       // chosen above.
	       if (layoutType == 1) {
	        	// Set the decoration for the grid
	        	recyclerView.addItemDecoration(new GridSpacingDecoration(this));
	        }
	        // The adapter is set last, after thumbnailSize is final, because its view holders read
	        // that size.
	        recyclerView.setAdapter(adapter);

		}
		
		//
		// App ad setup
		//
		LinearLayout mainAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdBannerLoader.loadBanner(this, mainAdLayout, AdUnitConfig.Placement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregister wallpaper change receiver
		unregisterReceiver(wallpaperChangedReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 2: // Set as Wallpaper
        	// An empty result array means the request was cancelled, so nothing is applied; only a
        	// grant resumes the saved position.
        	if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
    			applyWallpaper(pendingItemId);
        	}
			break;
		default:
		    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
    }

	@Override
	protected void onResume() {
		super.onResume();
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
		// Called by the superclass to set the layout; onCreate reads views such as the recycler
		// from it after super.onCreate.
		setContentView(R.layout.photo_index_main);
	}
}
