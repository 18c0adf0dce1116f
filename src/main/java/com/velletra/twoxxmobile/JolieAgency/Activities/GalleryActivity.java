/*
 * Shows the current gallery's images in a grid and lets the user add one. Loading is a chain:
 * onCreate asks the web service for the image names, onRequestSuccess hands them to
 * GalleryDownloadThread, and that thread fetches each file by FTP into a temp directory on
 * external storage, passing the paths to the adapter one at a time. Adding runs the other way: a
 * picked image is uploaded by ImageUploadThread, which then registers its name with the web
 * service, and that reply triggers a fresh load. whichRequest tells the shared callback which
 * request it is answering, and setControlsEnabled shows progress and locks the grid while any step
 * runs.
 */
package com.velletra.twoxxmobile.JolieAgency.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.velletra.android.library.AssetUtils;
import com.velletra.android.library.WebServiceRequestHelper;
import com.velletra.twoxxmobile.JolieAgency.AppData;
import com.velletra.twoxxmobile.JolieAgency.Constants;
import com.velletra.twoxxmobile.JolieAgency.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GalleryActivity extends ActionBarActivity implements AdapterView.OnItemClickListener, WebServiceRequestHelper.Callback
{
	/**
	 * Only one request is tracked at a time; whichRequest must be set before posting, because
	 * onRequestSuccess switches on it.
	 */
	enum Requests {AddImage, GetImages};
	static final int REQUEST_IMAGE_PICKER = 0;
	GridView gv_images;
	ImageGridAdapter adapter;
	/**
	 * Paths of downloaded files; null until the first download starts, which the adapter treats as
	 * an empty list.
	 */
	List<String> imagePaths;
	Requests whichRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setContentView(R.layout.activity_gallery);
		
		gv_images = (GridView) findViewById(R.id.gv_gallery_images);
		adapter = new ImageGridAdapter();
		gv_images.setAdapter(adapter);
		
		whichRequest = Requests.GetImages;
		// AppData.gallery must already be set when this activity starts; its id fills the request
		// pattern.
		String requestUrl = String.format(Constants.WS_REQUEST_GET_GALLERY_IMAGES, AppData.gallery.id);
		new WebServiceRequestHelper(requestUrl, this).postRequest();
		setControlsEnabled(false);
		
		gv_images.setOnItemClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled pick is ignored; on success the returned intent carries the content URI of
		// the chosen image.
		if(requestCode == REQUEST_IMAGE_PICKER && resultCode == RESULT_OK)
		{
			new ImageUploadThread(data).execute();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.gallery, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean superResult = true;
		
		switch(item.getItemId())
		{
		case android.R.id.home:
			onBackPressed();
			break;
			
		case R.id.menuItem_add:	
			try
			{
				// The picker's result comes back to onActivityResult tagged with
				// REQUEST_IMAGE_PICKER.
				Intent pickImagesIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(pickImagesIntent, REQUEST_IMAGE_PICKER);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			break;
			
		default:
			superResult = super.onOptionsItemSelected(item);
			break;
		}
		
		return superResult;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int which,
			long id) {
		
		// which is the grid position, and it matches the index in imagePaths because the adapter
		// maps positions directly to that list.
		ViewImageDialog viewImageDialog = new ViewImageDialog(imagePaths.get(which));
		viewImageDialog.show(getSupportFragmentManager(), ViewImageDialog.TAG);
	}

	@Override
	public void onRequestSuccess(int responseCode, String response)
	{
		// Controls are re-enabled on any reply and disabled again if a new step starts.
		setControlsEnabled(true);
		
		try
		{
			JSONObject root = (JSONObject) new JSONTokener(response).nextValue();
			boolean requestSucceeded = root.getBoolean(Constants.WS_FIELD_SUCCESS);
			
			if(!requestSucceeded)
			{
				Toast.makeText(this, getString(R.string.string_requestFailed) + ": " + root.getString(Constants.WS_FIELD_ERROR_MESSAGE), Toast.LENGTH_LONG).show();
			}
			else
			{
				switch(whichRequest)
				{
				// If it was an AddImage request
				case AddImage:
					Toast.makeText(this, R.string.string_uploadImageSuccessful, Toast.LENGTH_LONG).show();
					
					// After an image is registered, the full list is fetched again, which clears
					// the grid and downloads every image anew.
					whichRequest = Requests.GetImages;
					String requestUrl = String.format(Constants.WS_REQUEST_GET_GALLERY_IMAGES, AppData.gallery.id);
					new WebServiceRequestHelper(requestUrl, this).postRequest();
					setControlsEnabled(false);
					break;
					
				// If it was a GetImages request
				case GetImages:
					JSONArray data = root.getJSONArray(Constants.WS_FIELD_DATA);
					// Each array entry is an object whose name field is the file name on the FTP
					// server; an empty array produces an empty grid.
					String[] imageNames = new String[data.length()];
					
					for(int ii = 0; ii < data.length(); ++ii)
					{
						imageNames[ii] = data.getJSONObject(ii).getString(Constants.WS_FIELD_NAME);
					}
					
					new GalleryDownloadThread(imageNames).execute();
					break;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.string_requestFailed) + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onRequestFailure(int responseCode, String errorString)
	{
		setControlsEnabled(true);
		Toast.makeText(this, getString(R.string.string_requestFailed) + ": " + errorString, Toast.LENGTH_LONG).show();
	}
	
    private void setControlsEnabled(boolean enabled)
    {
    	setSupportProgressBarIndeterminateVisibility(!enabled);
    	gv_images.setEnabled(enabled);
    }
    
	/**
	 * Runs the upload off the UI thread. doInBackground sets success and imageName, which
	 * onPostExecute reads; a publishProgress call with no values always means a failure toast.
	 */
	private class ImageUploadThread extends AsyncTask<Void, Void, Void>
	{
		boolean success = false;
		String imageName;
		FTPClient client;
		Intent data;
		
		public ImageUploadThread(Intent data)
		{
			this.data = data;
		}
		
		@Override
		protected void onPreExecute()
		{
			setControlsEnabled(false);
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			// Resolves the picked content URI to a file path through the media DATA column.
			Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
			
			if(!cursor.moveToFirst())
			{
				Log.i("Northwind Studio Log Tag", "Failed to retrieve image path, cursor.moveToFirst failed");
				publishProgress();
			}
			else
			{
				String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				client = new FTPClient();
				imageName = generateImageName(imagePath);
				
				try
				{
					Log.i("Northwind Studio Log Tag", "Connecting to the ftp server...");
					client.connect(Constants.FTP_HOST);
					int replyCode = client.getReplyCode();
					
					if(!FTPReply.isPositiveCompletion(replyCode))
					{
						Log.i("Northwind Studio Log Tag", "Failed to connected to the ftp server");
						publishProgress();
					}
					else if(!client.login(Constants.FTP_USERNAME, Constants.FTP_PASSWORD))
					{
						Log.i("Northwind Studio Log Tag", "Failed to log into the ftp server");
						publishProgress();
					}
					else
					{
						Log.i("Northwind Studio Log Tag", "Uploading image...");
						
						client.changeWorkingDirectory(Constants.FTP_DIR_IMAGES);
						// Passive mode and binary transfer are set before storing, so the image
						// bytes go over unchanged rather than being translated as text.
						client.setBufferSize(1024 * 1024);
						client.enterLocalPassiveMode();
						client.setFileType(FTP.BINARY_FILE_TYPE);
						FileInputStream fis = new FileInputStream(new File(imagePath));
						try
						{
							// storeFile reports a refused transfer as false; the finally block
							// closes the file stream whether the transfer succeeds or throws.
							success = client.storeFile(imageName, fis);
						}
						finally
						{
							fis.close();
						}
						
						if(!success)
						{
							Log.i("Northwind Studio Log Tag", "Failed to upload image to the ftp server");
							publishProgress();
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					publishProgress();
				}
			}
			// FTP exceptions are caught inside the branch, so the cursor is closed on every path
			// that reaches here.
			cursor.close();
			
			return null;
		}
		
		// Shows the upload failure message on the UI thread
		@Override
		protected void onProgressUpdate(Void... params)
		{
			Toast.makeText(GalleryActivity.this, R.string.string_uploadImageFailed, Toast.LENGTH_LONG).show();
		}
		
		@Override
		protected void onPostExecute(Void param)
		{
			// client is still null when the cursor step failed, and that NullPointerException
			// lands in the catch too; logout and disconnect errors are only printed.
			try
			{
				client.logout();
				client.disconnect();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			// Only a completed upload leads to registration, and the controls stay disabled until
			// that reply reaches onRequestSuccess.
			if(success)
			{
				try
				{
					Log.i("Northwind Studio Log Tag", "Adding image to gallery database...");
					
					whichRequest = Requests.AddImage;
					
					// The name goes into a URL, so it is form-encoded; a gallery named "My Trip"
					// yields "My+Trip__…".
					imageName = URLEncoder.encode(imageName, "UTF-8");
					String requestUrl = String.format(Constants.WS_REQUEST_ADD_IMAGE_TO_GALLERY, AppData.gallery.id, imageName);
					new WebServiceRequestHelper(requestUrl, GalleryActivity.this).postRequest();
				}
				catch(Exception e)
				{
					e.printStackTrace();
					setControlsEnabled(true);
				}
			}
			else
			{
				setControlsEnabled(true);
			}
		}
		
		private String generateImageName(String imagePath)
		{
			// Joins the gallery name, the current time in milliseconds and the source extension,
			// e.g. gallery "Summer", time 123456 and "/sdcard/a.jpg" give "Summer__123456.jpg".
			return AppData.gallery.name + "__" + System.currentTimeMillis() + "." + FilenameUtils.getExtension(imagePath);
		}
	}
	
	/**
	 * Publishes each downloaded file's path as a progress value; a publish without a value carries
	 * a toast chosen through whichAction and toastMessage.
	 */
	private class GalleryDownloadThread extends AsyncTask<Void, String, Void>
	{
		FTPClient client;
		String[] imageNames;
		
		public GalleryDownloadThread(String[] imageNames)
		{
			this.imageNames = imageNames;
		}
		
		@Override
		protected void onPreExecute()
		{
			setControlsEnabled(false);
			// The list is replaced here, on the UI thread, so the grid never lays out a shorter list than it counted
			imagePaths = new ArrayList<String>();
			adapter.notifyDataSetChanged();
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			if(!isExternalStorageWritable())
			{
				Log.i("Northwind Studio Log Tag", "External storage unvailable. Gallery download failed");
				whichAction = ACTION_TOAST_MESSAGE;
				toastMessage = R.string.string_externalStorageUnavailable;
				publishProgress();
			}
			else
			{
				// The temp directory sits under the external storage root and is created, with any
				// parents, if missing.
				File dir_temp = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), Constants.DIR_TEMP);
				
				if((!dir_temp.exists() || !dir_temp.isDirectory()) && !dir_temp.mkdirs())
				{
					Log.i("Northwind Studio Log Tag", "Failed to create temp directory: " + dir_temp.getAbsolutePath());
					whichAction = ACTION_TOAST_MESSAGE;
					toastMessage = R.string.string_galleryDownloadFailed;
					publishProgress();
				}
				else
				{
					// Delete any files from the temp directory
					for(File file : dir_temp.listFiles())
						file.delete();
					
					AssetUtils.hideAssetDirFromMediaScanner(dir_temp.getAbsolutePath());
					
					try
					{
						Log.i("Northwind Studio Log Tag", "Connecting to the ftp server...");
						client = new FTPClient();
						client.connect(Constants.FTP_HOST);
						int replyCode = client.getReplyCode();
						
						if(!FTPReply.isPositiveCompletion(replyCode))
						{
							Log.i("Northwind Studio Log Tag", "Failed to connected to the ftp server");
							whichAction = ACTION_TOAST_MESSAGE;
							toastMessage = R.string.string_galleryDownloadFailed;
							publishProgress();
						}
						else if(!client.login(Constants.FTP_USERNAME, Constants.FTP_PASSWORD))
						{
							Log.i("Northwind Studio Log Tag", "Failed to log into the ftp server");
							whichAction = ACTION_TOAST_MESSAGE;
							toastMessage = R.string.string_galleryDownloadFailed;
							publishProgress();
						}
						else
						{
							client.changeWorkingDirectory(Constants.FTP_DIR_IMAGES);
							client.setBufferSize(1024 * 1024);
							client.enterLocalPassiveMode();
							client.setFileType(FTP.BINARY_FILE_TYPE);
							
							// Begin downloading the images
							for(String imageName : imageNames)
							{
								// Names come from the server and are joined onto the temp
								// directory; isInsideDir rejects any name that resolves elsewhere,
								// such as "../x.jpg".
								File imageFile = new File(dir_temp, imageName);
								
								if(!isInsideDir(dir_temp, imageFile))
								{
									Log.i("Northwind Studio Log Tag", "Invalid image name: " + imageName);
								}
								else if(!imageFile.createNewFile())
								{
									Log.i("Northwind Studio Log Tag", "Failed to create new file for image: " + imageName);
								}
								else
								{
									// The empty file was created first; when the retrieve fails,
									// it is closed and left in place.
									FileOutputStream fos = new FileOutputStream(imageFile);
									
									// Download the image
									if(!client.retrieveFile(imageName, fos))
									{
										Log.i("Northwind Studio Log Tag", "Failed to download the image " + imageName);
										fos.close();
									}
									else
									{
										fos.close();
										Log.i("Northwind Studio Log Tag", "Gallery image " + imageName + " downloaded");
										
										// Each path is published as soon as its file is written,
										// so the grid grows one image at a time.
										publishProgress(imageFile.getAbsolutePath());
									}
								}
							}
						}
					}
					catch(Exception e)
					{
						// One exception stops the remaining downloads; images already published
						// stay in the grid.
						e.printStackTrace();
						Log.i("Northwind Studio Log Tag", "An error occured while downloading the gallery images: " + e.getMessage());
						whichAction = ACTION_TOAST_MESSAGE;
						toastMessage = R.string.string_galleryDownloadFailed;
						publishProgress();
					}
				}
			}
				
			return null;
		}
		
		/**
		 * Read only when publishProgress is called without a path; both are set on the background
		 * thread just before that call.
		 */
		final int ACTION_TOAST_MESSAGE = 0;
		final int ACTION_UPDATE_LIST = 1;
		int toastMessage;
		int whichAction;
		
		// Runs on the UI thread, so the grid's list changes only here. A published path is a
		// downloaded image; a publish without one is a toast, read from whichAction.
		@Override
		protected void onProgressUpdate(String... params)
		{
			// A non-empty params always means a downloaded path, whatever whichAction holds.
			switch(params.length > 0 ? ACTION_UPDATE_LIST : whichAction)
			{
			case ACTION_TOAST_MESSAGE:
				Toast.makeText(GalleryActivity.this, toastMessage, Toast.LENGTH_LONG).show();
				break;
				
			case ACTION_UPDATE_LIST:
				imagePaths.add(params[0]);
				adapter.notifyDataSetChanged();
				break;
			}
		}
		
		@Override
		protected void onPostExecute(Void param)
		{
			try
			{
				// client is null when storage or the temp directory failed, and that exception is
				// caught and printed like the others.
				client.logout();
				client.disconnect();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			setControlsEnabled(true);
		}
		
	    private boolean isInsideDir(File dir, File file) throws IOException
	    {
	    	// The trailing separator stops a sibling such as "temp2" from matching the prefix
	    	// "temp"; canonical paths resolve ".." and symbolic links first.
	    	String dirPath = dir.getCanonicalPath() + File.separator;
	    	return file.getCanonicalPath().startsWith(dirPath);
	    }
	    
	    private boolean isExternalStorageWritable()
	    {
	    	// Only a state of MEDIA_MOUNTED counts, so read-only or missing storage returns false.
	    	String state = Environment.getExternalStorageState();
	    	
	    	if(Environment.MEDIA_MOUNTED.equals(state))
	    		return true;
	    	
	    	return false;
	    }
	}

	private class ImageGridAdapter extends BaseAdapter
	{	
		@Override
		public int getCount() {
			
			return imagePaths == null ? 0 : imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			
			return imagePaths == null ? null : imagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			
			if(view == null)
			{
				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = li.inflate(R.layout.partial_image_grid_item, gv_images, false);
			}
			
			ImageView iv_image = (ImageView) view.findViewById(R.id.iv_imageGridItem_image);
			
            // Get bitmap dimensions
            BitmapFactory.Options bmpOpts = new BitmapFactory.Options();
            bmpOpts.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this pass fills in only the dimensions and allocates no
            // pixels.
            BitmapFactory.decodeFile(imagePaths.get(position), bmpOpts);
            
            // Determine how much to scale down the image by
            int imageWidth = bmpOpts.outWidth;
            // A 1600-pixel-wide image gives a factor of 10, so it decodes at about a tenth of its
            // size; widths under 160 give 0, which the decoder treats as no scaling.
            int scaleFactor = imageWidth / 160;
            
            bmpOpts = new BitmapFactory.Options();
            bmpOpts.inSampleSize = scaleFactor;
            Bitmap bmp = BitmapFactory.decodeFile(imagePaths.get(position), bmpOpts);
            
            // A failed decode leaves whatever image the view already showed.
            if(bmp != null)
            	iv_image.setImageBitmap(bmp);
			
			return view;
		}
	}
	
	public static class ViewImageDialog extends DialogFragment
	{
		public static final String TAG = "ViewImageDialog";
		String imagePath;
		
		/**
		 * The framework needs a no-argument constructor to recreate the fragment after a
		 * configuration change.
		 */
		public ViewImageDialog()
		{
		}
		
		public ViewImageDialog(String imagePath)
		{
			// Kept in the arguments, so a dialog recreated after a rotation shows the same image
			Bundle args = new Bundle();
			args.putString("imagePath", imagePath);
			setArguments(args);
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			imagePath = getArguments().getString("imagePath");
			LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = li.inflate(R.layout.dialog_view_image, null);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_viewImage_image);
			// Decodes the whole file at full size, with no sampling.
			iv.setImageBitmap(BitmapFactory.decodeFile(imagePath));
			
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setView(view);
			
			return builder.create();
		}
	}
}
