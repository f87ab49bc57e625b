/*
 * Extends the Unity player activity with public entry points for ads, a loading overlay, text
 * sharing and picture capture. setupAds builds a full-screen LinearLayout above the Unity view
 * that holds a hidden banner. showAd, hideAd, disableAds and setAdPosition then change the
 * banner's visibility, its attachment and the overlay's gravity, each on the UI thread, and
 * setupLoading adds a loading view to the same overlay. createInterstitial loads an interstitial
 * ad, and showInterstitial shows it or reloads it. Camera or gallery pictures come back through
 * onActivityResult, are scaled to the display, possibly rotated and saved as JPEG, and
 * checkPicture reports whether this succeeded.
 */
package com.privera.uplayunityfeatures;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class UPlayUnityActivity extends UnityPlayerActivity {
	/**
	 * Banner created by setupAds; it is null until then, which makes showAd and hideAd no-ops.
	 */
	private AdView adView;
	InterstitialAd interstitial;
	/**
	 * True while disableAds has detached the banner from layout; showAd adds it back and clears
	 * the flag.
	 */
	private boolean ads_disabled = false;
	/**
	 * Only setAdPosition writes this; setupAds and showAd use their own argument instead.
	 */
	private String adPosition = "TC";

	/**
	 * Full-screen overlay created by setupAds. Its gravity places the banner, and it also hosts
	 * the loading view.
	 */
	LinearLayout layout;
	LinearLayout loadView;
    private int SELECT_IMAGE = 12454;
    /**
     * Request codes matched in onActivityResult.
     */
    private int TAKE_PICTURE = 12455;
    private int CHOOSE_PICTURE = 12456;
    
    private Uri selectedImage = null;
    private byte[] imageData = null;
    /**
     * Destination for the processed picture, set by saveFullImage or getImageGallery before their
     * activity starts.
     */
    Uri outputFileUri;
    /**
     * Returned by checkPicture. It is set to true on a successful camera or gallery result and
     * goes back to false only when manipulateBitmap fails.
     */
    private boolean INTENT_RESULT = false;
	
    @Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	}			
	
	@Override	
	public void onDestroy() {
		super.onDestroy();
		
		if (adView != null)
			adView.destroy();
	}
	
	
	/**
	 * Opens the system chooser for a plain-text send intent, with headline as the chooser title.
	 * It launches from UnityPlayer.currentActivity and does nothing if that is null.
	 */
	public void share(final String headline, final String subject, final String text) {
		
	    final Intent intent = new Intent(Intent.ACTION_SEND);
	    intent.setType("text/plain");
	    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
	    intent.putExtra(Intent.EXTRA_TEXT, text);
	    Activity currentActivity = UnityPlayer.currentActivity;
	    if (currentActivity != null)
	       currentActivity.startActivity(Intent.createChooser(intent, headline));
	}
	
	
	/**
	 * Defaults to bottom centre.
	 */
	public void showAd(){
		showAd("BC");
	}
	
	public void showAd(final String position){
		
		System.err.println("Android show ad -> " + position);
		runOnUiThread(new Runnable() 
		{        
			public void run() {
				if (adView != null)
				{
					if (position.equals("TL")) {
						setAdPositionTL();
					} else if (position.equals("TC")) {
						setAdPositionTC();
					} else if (position.equals("TR")) {
						setAdPositionTR();
					} else if (position.equals("ML")) {
						setAdPositionML();
					} else if (position.equals("MR")) {
						setAdPositionMR();
					} else if (position.equals("BL")) {
						setAdPositionBL();
					} else if (position.equals("BC")) {
						setAdPositionBC();
					} else if (position.equals("BR")) {
						setAdPositionBR();
					} else {
						// Unrecognised codes fall back to top right, the same as TR.
						layout.setGravity(Gravity.TOP | Gravity.RIGHT);
					}
				
					// After disableAds the banner is no longer in the layout, so it has to be
					// added back before it can be made visible.
					if (ads_disabled) {
						ads_disabled = false; 
						
		    			layout.addView(adView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	    			}
	    			
					adView.setVisibility(View.VISIBLE);
	    			
				}
			}
        });
		
	}

	public void hideAd(){
		
		runOnUiThread(new Runnable() 
		{        
			public void run() {
				if (adView != null)
				{
					// Requests a fresh ad before hiding. GONE also frees the banner's space in the
					// layout.
					adView.loadAd(new AdRequest());
					adView.setVisibility(View.GONE);
					
	    			
				}
			}
        });
		
	}
	
	/**
	 * This only detaches the banner, on the UI thread after earlier calls; showAd puts it back.
	 */
	public void disableAds(){
		runOnUiThread(new Runnable() 
		{        
			public void run() {
				if (layout != null && adView != null)
				{
					ads_disabled = true;
					layout.removeView(adView);
				}
			}
        });
	}
	
	/**
	 * Must run before showAd, setAdPosition and setupLoading, which all rely on layout. It builds
	 * the overlay on the UI thread, places it by pos using the same codes as showAd, and adds it
	 * on top of the Unity view.
	 */
	public void setupAds(final String banner, final String pos){
		runOnUiThread(new Runnable() 
		{        
			public void run() {
				layout = new LinearLayout(UPlayUnityActivity.this);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				
				
				if (pos.equals("TL")) {
					setAdPositionTL();
				} else if (pos.equals("TC")) {
					setAdPositionTC();
				} else if (pos.equals("TR")) {
					setAdPositionTR();
				} else if (pos.equals("ML")) {
					setAdPositionML();
				} else if (pos.equals("MR")) {
					setAdPositionMR();
				} else if (pos.equals("BL")) {
					setAdPositionBL();
				} else if (pos.equals("BC")) {
					setAdPositionBC();
				} else if (pos.equals("BR")) {
					setAdPositionBR();
				} else {
					layout.setGravity(Gravity.TOP | Gravity.RIGHT);
				}
				
				
				addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	    		
	    		// banner is passed as the ad unit id for a standard-size banner.
	    		adView = new AdView(UPlayUnityActivity.this, AdSize.BANNER, banner);
	    			   			
	    		layout.addView(adView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	    		ads_disabled = false; 
	    		
	    		// Every callback is empty, so load results are ignored.
	    		adView.setAdListener(new AdListener() {
					
					@Override
					public void onReceiveAd(Ad ad) {
					}
					
					@Override
					public void onPresentScreen(Ad ad) {
					}
					
					@Override
					public void onLeaveApplication(Ad ad) {
					}
					
					@Override
					public void onFailedToReceiveAd(Ad ad, ErrorCode error) {
					}
					
					@Override
					public void onDismissScreen(Ad ad) {
					}
				});
	    		
	    		AdRequest adRequest = new AdRequest();
	    		adView.loadAd(adRequest);
	    	
	    		// The banner loads while hidden and appears only when showAd is called.
	    		adView.setVisibility(View.GONE);
	    			   			   			
			}
        });
	}
	
	
/**
 * Starts loading at once on the calling thread, so showInterstitial can show the ad once it is
 * ready.
 */
public void createInterstitial(String unit_id) {
		
        Log.e("TRAIN", "createInterstitial " + unit_id);
        interstitial = new InterstitialAd(this, unit_id);
        Log.e("TRAIN", "createInterstitial 1");

		Log.e("TRAIN", "createInterstitial 2");

        interstitial.loadAd(new AdRequest());
        
        Log.e("TRAIN", "createInterstitial 3");

	}


    public void showInterstitial() {

    	Log.e("TRAIN", "showInterstitial 1");

		if (interstitial != null) {
			Log.e("TRAIN", "showInterstitial 2");


			// When the ad is not ready, this call only requests another load, so the caller must
			// call again later to show it.
			if (interstitial.isReady()) {
				Log.e("TRAIN", "showInterstitial 3");

	            interstitial.show();               
			} else {		
				Log.e("TRAIN", "showInterstitial 4");

				AdRequest adRequest = new AdRequest();
				interstitial.loadAd(adRequest);
	        }
				
	    }
	}

	/**
	 * The Runnable reads the adPosition field when it runs, so if several calls queue up, each one
	 * applies the latest value.
	 */
	public void setAdPosition(final String position) {
		adPosition = position;
		
		runOnUiThread(new Runnable() 
		{        
			public void run() {
				if (adPosition.equals("TL")) {
					setAdPositionTL();
				} else if (adPosition.equals("TC")) {
					setAdPositionTC();
				} else if (adPosition.equals("TR")) {
					setAdPositionTR();
				} else if (adPosition.equals("ML")) {
					setAdPositionML();
				} else if (adPosition.equals("MR")) {
					setAdPositionMR();
				} else if (adPosition.equals("BL")) {
					setAdPositionBL();
				} else if (adPosition.equals("BC")) {
					setAdPositionBC();
				} else if (adPosition.equals("BR")) {
					setAdPositionBR();
				} else {
					layout.setGravity(Gravity.TOP | Gravity.RIGHT);
				}
			}
        });
}
/**
 * Each helper sets the overlay's gravity, which moves every child of layout, both the banner and
 * any loading view. For example, TC gives TOP | CENTER_HORIZONTAL.
 */
public void setAdPositionTL() {
	layout.setGravity(Gravity.TOP | Gravity.LEFT);
} 
public void setAdPositionTC() {
	
	layout.setGravity(Gravity.TOP |	Gravity.CENTER_HORIZONTAL);
}
public void setAdPositionTR() {
	layout.setGravity(Gravity.TOP | Gravity.RIGHT);
}

public void setAdPositionML() {
	layout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
}
public void setAdPositionMR() {
	layout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);    	
}

public void setAdPositionBL() {
	layout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
}
public void setAdPositionBC() {
	layout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
}
public void setAdPositionBR() {
	layout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
}


/**
 * Inflates R.layout.main and adds it to the ad overlay, filling it. This needs layout to have been
 * created by setupAds.
 */
public void setupLoading(){
	
	runOnUiThread(new Runnable() 
	{        
		public void run() {
			loadView = (LinearLayout) getLayoutInflater().inflate(R.layout.main, null);

			layout.addView(loadView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				
		}
    });
	
}

/**
 * Does nothing until setupLoading has created loadView.
 */
public void showLoading(){
	
	runOnUiThread(new Runnable() 
	{        
		public void run() {
			if (loadView != null) loadView.setVisibility(View.VISIBLE);
				
		}
    });
	
}

public void hideLoading(){
	
	runOnUiThread(new Runnable() 
	{        
		public void run() {
			if (loadView != null) loadView.setVisibility(View.GONE);
				
		}
    });
	
}

/**
 * Reads the stream to its end into a new array through IOUtils.
 */
public byte[] readBytes(InputStream inputStream) throws IOException {
	return IOUtils.toByteArray(inputStream);
}

/**
 * Creates the folder on external storage and asks the camera to write straight into test.jpg
 * there. onActivityResult then rescales that same file in place.
 */
private void saveFullImage(String filename){
	
	String path = createFolder("drawcelebrities");
	
	 Intent intent = new Intent( android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
	 File file = new File( path,"test.jpg");
     outputFileUri = Uri.fromFile( file );
     intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
   
	startActivityForResult(intent, TAKE_PICTURE);
         
}

/**
 * Picks an image from the gallery. The picked file is read from its own path, and the processed
 * copy is written to test.jpg in the folder.
 */
private void getImageGallery(String filename){

	String path = createFolder("drawcelebrities");
	
	Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	
	File file = new File( path,"test.jpg");
    outputFileUri = Uri.fromFile( file );
    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
    
	startActivityForResult(intent, CHOOSE_PICTURE);

	
}

/**
 * mkdir creates only the last level and its result is not checked, so the path is returned whether
 * or not the folder exists.
 */
private String createFolder(String name) {
	File folder = new File(Environment.getExternalStorageDirectory() +
	"/"+ name + "/");
	if (!folder.exists()) {
	folder.mkdir();
	}
	
	return folder.getPath();
}

boolean checkPicture(){
	return INTENT_RESULT;
}


/**
 * Resolves a media content URI to a file path by querying the DATA column and reading its first
 * row.
 */
public String getRealPathFromURI(Uri contentUri) {
    String[] proj = { MediaStore.Images.Media.DATA };
    Cursor cursor = managedQuery(contentUri, proj, null, null, null);
    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    cursor.moveToFirst();
    return cursor.getString(column_index);
}

public void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	 super.onActivityResult(requestCode, resultCode, data);
	 // The camera wrote to outputFileUri, so source and destination are the same file and it is
	 // overwritten. Cancelled results and other request codes leave INTENT_RESULT unchanged.
	 if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
		 INTENT_RESULT = true;	
		 File file = new File(outputFileUri.getPath());	
		 
		 manipulateBitmap(file, file);
	 } else if (requestCode == CHOOSE_PICTURE && resultCode == RESULT_OK){
		 // For a gallery pick, the source is the picked image's real path and the result is
		 // written to outputFileUri.
		 INTENT_RESULT = true;
		 Uri selectedImage = data.getData();
         
		 File filefrom = new File(getRealPathFromURI(selectedImage));	       
         File fileTo = new File(outputFileUri.getPath());
         
         manipulateBitmap(filefrom, fileTo);
     
	 }
}
private void manipulateBitmap(File filefrom, File fileTo) {
	
	   System.err.println("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA|File From| " + filefrom);
	   System.err.println("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA|File to| " + fileTo);
	
	   
	   // The display size sets the output size, so the picture is stretched to the screen's aspect
	   // ratio.
	   Display display = ((WindowManager) getSystemService(
               WINDOW_SERVICE)).getDefaultDisplay();
       
       try{
           FileInputStream streamIn = new FileInputStream(filefrom);
           // The drawable decodes the bitmap from the stream in its constructor, so the stream can
           // be closed right after.
           BitmapDrawable bmpDraw= new BitmapDrawable(streamIn);
           streamIn.close();
        
           
           Bitmap bmp = bmpDraw.getBitmap();
           
           int bmpWidth = bmp.getWidth();
           int bmpHeight = bmp.getHeight();
        
           // Square pictures keep angle 0, just as taller ones do.
           int angle = 0;
           
           // landscape pictures are turned to portrait
           if(bmpWidth>bmpHeight)
           {
            angle=90;
           }else if(bmpHeight>bmpWidth)
           {
            angle=0;
           }
           
           bmp = Bitmap.createScaledBitmap(bmp, display.getWidth(), display.getHeight(), false);
           Matrix matrix = new Matrix(); 
           matrix.postRotate(angle);
           // Rotating by 90 degrees swaps the bounds. On a 480x800 display, a wide photo is scaled
           // to 480x800 and comes out as 800x480, while a tall one stays 480x800.
           Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, display.getWidth(), display.getHeight(), matrix, false );
           
           FileOutputStream streamOut = new FileOutputStream(fileTo);
           // Written as JPEG at quality 85, replacing any existing file.
           resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, streamOut);
           streamOut.close();
           
       }
       catch( FileNotFoundException ex )
       {
           System.out.println( "File Not Found." );
           // Any failure clears INTENT_RESULT, so checkPicture reports false after failed
           // processing.
           INTENT_RESULT = false;
           ex.printStackTrace();
       }
       catch( Exception ex )
       {
    	   INTENT_RESULT = false;
           ex.printStackTrace();
       }
}
}
