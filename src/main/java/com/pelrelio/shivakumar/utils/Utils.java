package com.pelrelio.shivakumar.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrelio.shivakumar.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Utils {
	private static NetworkInfo ni;
	
	private Utils() {
	}
	
	/**
	 * Checks the network connection
	 */
	public static boolean isConnected(Context context) {
		boolean conn = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The static field is overwritten on each call with the latest network info.
		ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			if (ni.isConnected()) {
				conn = true;
			} else {
				conn = false;
			}
		} else {
			conn = false;
		}
		return conn;
	}
	
	/**
	 * Warning Alert Dialog
	 * 
	 * @return the okay button, tagged with its dialog
	 */
	public static TextView warningAlertDialog(Context mContext, String alertMsg) {
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_warning);

		// Both fonts are loaded from assets again on every call.
		Typeface type = Typeface.createFromAsset(mContext.getAssets(), "font/Lato-Regular.ttf");
		Typeface type_bold = Typeface.createFromAsset(mContext.getAssets(), "font/Lato-Bold.ttf");

		TextView warningInfoTV = (TextView) dialog.findViewById(R.id.warningInfoTV);
		warningInfoTV.setTypeface(type_bold);
		
		TextView alertMsgTV = (TextView) dialog.findViewById(R.id.alertMsgTV);
		alertMsgTV.setTypeface(type);

		TextView okayBtn = (TextView) dialog.findViewById(R.id.okayBtn);
		okayBtn.setTypeface(type);
		
		alertMsgTV.setText(alertMsg);
		
		// The caller attaches its own click listener to the returned view and reads this tag to
		// dismiss the dialog.
		okayBtn.setTag(dialog);

		// The dialog is already showing when this returns.
		dialog.show();
		
		return okayBtn;
	}

	/**
	 * Check EMAIL PATTERN
	 */
	public static boolean isEmailValid(String email) {
		boolean isValid = false;

		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		CharSequence inputStr = email;

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}
	
	/**
	 * Method to download a photo
	 * 
	 * @return the photo stream, or null on failure
	 */
	public static InputStream downloadPhoto(String url) {
		InputStream inputStream = null;
	    
	    URL myFileUrl =null; 
	    try {
	         myFileUrl= new URL(url);
	    } catch (MalformedURLException e) {
	         e.printStackTrace();
	    }
	    if (myFileUrl == null) {
	    	return inputStream;
	    }
	    try {
	    	// This makes a blocking network call, so callers must stay off the main thread. The
	    	// caller owns the returned stream and must close it.
	    	HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
	        conn.setDoInput(true);
	        inputStream = conn.getInputStream();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    
	    return inputStream;
	}
	
	/**
	 * Method to return the MD5 encoded value
	 */
	public static String md5(String input) {
		String md5 = "";
		try { 
	        // Create MD5 Hash 
	        MessageDigest digest = java.security.MessageDigest.getInstance("MD5"); 
	        // getBytes() uses the platform default charset, so non-ASCII input can hash
	        // differently across devices.
	        digest.update(input.getBytes()); 
	        byte messageDigest[] = digest.digest(); 
	        
	        // Create Hex String 
	        StringBuilder hexString = new StringBuilder(); 
	        for (byte aMessageDigest : messageDigest) { 
	        	// Masking with 0xFF keeps negative bytes from printing as "ffffff..". The padding
	        	// turns 0x0A into "0a", so the result is always 32 hex chars, or "" if MD5 is
	        	// unavailable.
	        	String h = Integer.toHexString(aMessageDigest & 0xFF);
	        	while (h.length() < 2)
	        		h = "0" + h; 
	            hexString.append(h);
	        }
	        
	        md5 = hexString.toString(); 
	    } catch (NoSuchAlgorithmException e) {  
	        e.printStackTrace();
	    } 
	    
	    return md5;
	}
	
	/**
	 * Method to create APP FOLDER in External Storage
	 */
	public static File appFolderCheckandCreate() {
		File extstore = Environment.getExternalStorageDirectory();
		File f = null;
		if (extstore.canWrite()) {
			// if can write to the file system, create the app folder if it does
			// not already exist
			String path = extstore.getAbsolutePath() + "/CivicNews";
			f = new File(path);
			if (!f.exists()) {
				// The mkdirs() result is not checked, so the returned File may not exist. Null is
				// returned when storage is not writable.
				f.mkdirs();
			}
		} else {
			// can't write to the file system
			Log.d(Constants.TAG, "cannot create directory");
		}
		return f;
	}

	/**
	 * Method to reset the login details in SHARED PREFERENCES and login into app as GUEST
	 */
	public static void logout(final Activity context) {
		SharedPreferences sharedpreferences = context.getSharedPreferences("DKShivakumarPrefs", Context.MODE_PRIVATE);
		Editor editor = sharedpreferences.edit();
		editor.putBoolean("loggedIn", false);
		editor.putString("accessToken", "GUEST9087654312");
		editor.putString("username", "GUEST");
		editor.putString("email", "");
		editor.putString("fullName", "GUEST");
		editor.putString("proPic", "");
		editor.putBoolean("isPhoneVerified", false);
		// commit() writes synchronously, so the guest values are stored before the guest login
		// starts.
		editor.commit();

		/* Login again as GUEST */
		Activity_Start.login(context, 1);
	}
	
	/**
	 * Method to convert date
	 * from: yyyy-MM-dd HH:mm:SS
	 * to: dd MMM yyyy hh:mm a
	 * 
	 * @return the converted date, or null if it cannot be parsed
	 */
	public static String parseDate(String date) {
		String outputDateStr = null;
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:SS");
		Date parsed = null;
		try {
			parsed = inputFormat.parse(date);
		} catch (ParseException e) {
			return outputDateStr;
		}

		SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a");
		outputDateStr = outputFormat.format(parsed);
		 
		return outputDateStr;
	}
	
	/**
	 * Method to share a news
	 */
	public static void shareNews(Activity context, String newsId, String heading) {
		Intent i = new Intent(Intent.ACTION_SEND); 
        i.setType("text/plain"); 
        i.putExtra(Intent.EXTRA_SUBJECT, "P Q Example - "+heading); 
        
        try {
        	// URLEncoder turns spaces into "+", which become "-" to form the link slug. For
        	// example, "Big Win Today" becomes "big-win-today". Lowercasing also lowercases any
        	// percent escapes.
        	String titleFormat = URLEncoder.encode(heading.trim(), "UTF-8").replace("+", "-").toLowerCase();
        	i.putExtra(Intent.EXTRA_TEXT, "P Q Example - " + heading + " https://www.newsportal.example/newsdetails/" + newsId + "-" + titleFormat);
			
        	if(Constants.SHOW_LOG)
    			Log.e(Constants.TAG, "Share URL: " + "https://www.newsportal.example/newsdetails/-" + titleFormat);
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, EXTRA_TEXT is never set, but the chooser is still launched with
			// only the subject.
			if (Constants.SHOW_LOG)
				Log.e(Constants.TAG, "Cannot share this news. Please try again after some time");
		}
		
        context.startActivity(Intent.createChooser(i, "Share via"));
	}
	
	/**
	 * Method to get Uri of the bitmap shown in an ImageView, saved to a local file
	 * 
	 * @return the file Uri, or null if the drawable is not a bitmap or saving fails
	 */
	public static Uri getLocalBitmapUri(Activity context, ImageView imageView) {
	    // Extract Bitmap from ImageView drawable
	    Drawable drawable = imageView.getDrawable();
	    Bitmap bmp = null;
	    // Only BitmapDrawable can be saved. Any other drawable, or an IOException, yields null.
	    if (drawable instanceof BitmapDrawable){
	        bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
	    } else {
	        return null;
	    }
	    // Store image to the app's external pictures directory
	    Uri bmpUri = null;
	    try {
	        // The timestamp gives each call its own file name.
	        File file =  new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
	        FileOutputStream out = new FileOutputStream(file);
	        // The 90 quality hint is ignored for PNG, which is lossless.
	        bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
	        out.close();
	        bmpUri = Uri.fromFile(file);
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return bmpUri;
	}
	
	/**
	 * Method to get time difference between two times in String
	 * OR if the upload date is not today date, returns the parsedDate
	 */
	public static String getTime(String currentDateTime, String uploadDateTime) {
		String time = "";
		
		String[] currentDateTimeArray = currentDateTime.split(" ");
		String[] uploadDateTimeArray = uploadDateTime.split(" ");
		
		// Both inputs must contain a space between date and time, or indexing [1] throws
		// ArrayIndexOutOfBoundsException. The date parts are compared as plain text, so both must
		// use the same date format.
		String currentTimeString = currentDateTimeArray[1];
		String uploadTimeString = uploadDateTimeArray[1];

		// Only the time of day is parsed for a same-day pair. On a ParseException the result stays
		// "".
		if (currentDateTimeArray[0].equals(uploadDateTimeArray[0])) {
			
			SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");

			Date d1 = null;
			Date d2 = null;

			try {
				d1 = format.parse(currentTimeString);
				d2 = format.parse(uploadTimeString);

				// in milliseconds
				long diff = d1.getTime() - d2.getTime();

				long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);
				long diffHours = TimeUnit.MILLISECONDS.toHours(diff);
				
				// A negative difference (upload time later than the current time) also gives
				// minutes below 1, so it shows "Just Now". Hours are truncated: 59 min gives "59
				// minutes ago", 60 to 119 min gives "1 hour ago", 150 min gives "2 hours ago".
				if (diffMinutes < 1)
					time = "Just Now";
				else if (diffHours < 1)
					time = diffMinutes + " minutes ago";
				else if (diffHours == 1)
					time = diffHours + " hour ago";
				else
					time = diffHours + " hours ago";
			} catch (ParseException e) {
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "Utils: getTime ParseException " + e.getMessage());
				e.printStackTrace();
			}
		} else {
			time = parseDate(uploadDateTime);
		}
		
		return time;
	}
	
	/**
	 * Dialog - Please Login to perform this action...
	 */
	public static void loginAlertDialog(final Activity context, final int activityCode, Typeface type, Typeface type_bold) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_login);
		
		TextView loginTV = (TextView) dialog.findViewById(R.id.loginTV);
		loginTV.setTypeface(type_bold);
		
		TextView loginInfoTV = (TextView) dialog.findViewById(R.id.loginInfoTV);
		loginInfoTV.setTypeface(type);
		
		Button loginBtn = (Button) dialog.findViewById(R.id.loginBtn);
		loginBtn.setTypeface(type_bold);
		
		Button cancel_button = (Button) dialog.findViewById(R.id.cancel_button);
		cancel_button.setTypeface(type_bold);
		
		loginBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before moving to login so it does not stay attached to
				// this activity.
				dialog.dismiss();
				Activity_Start.loginNoClear(context, activityCode);
			}
		});
		
		cancel_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}

	/**
	 * Method to get time difference between two times in String
	 * OR if the upload date is not today date, returns the parsedDate WITHOUT YEAR
	 */
	public static String getTimeWithoutYear(String currentDateTime, String uploadDateTime) {
		String time = "";
		
		String[] currentDateTimeArray = currentDateTime.split(" ");
		String[] uploadDateTimeArray = uploadDateTime.split(" ");
		
		String currentTimeString = currentDateTimeArray[1];
		String uploadTimeString = uploadDateTimeArray[1];

		if (currentDateTimeArray[0].equals(uploadDateTimeArray[0])) {
			
			SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");

			Date d1 = null;
			Date d2 = null;

			try {
				d1 = format.parse(currentTimeString);
				d2 = format.parse(uploadTimeString);

				// in milliseconds
				long diff = d1.getTime() - d2.getTime();

				long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);
				long diffHours = TimeUnit.MILLISECONDS.toHours(diff);
				
				if (diffMinutes < 1)
					time = "Just Now";
				else if (diffHours < 1)
					time = diffMinutes + " minutes ago";
				else if (diffHours == 1)
					time = diffHours + " hour ago";
				else
					time = diffHours + " hours ago";
			} catch (ParseException e) {
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "Utils: getTime ParseException " + e.getMessage());
				e.printStackTrace();
			}
		} else {
			// This matches getTime except for the fallback format, which drops the year.
			time = parseDateWithoutYear(uploadDateTime);
		}
		
		return time;
	}
	
	/**
	 * Method to convert date
	 * from: yyyy-MM-dd HH:mm:SS
	 * to: dd MMM hh:mm a (NO YEAR)
	 * 
	 * @return the converted date, or null if it cannot be parsed
	 */
	public static String parseDateWithoutYear(String date) {
		String outputDateStr = null;
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:SS");
		Date parsed = null;
		try {
			parsed = inputFormat.parse(date);
		} catch (ParseException e) {
			return outputDateStr;
		}

		SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM hh:mm a");
		outputDateStr = outputFormat.format(parsed);
		 
		return outputDateStr;
	}
	
	/**
	 * Method to convert numbers in to K format like 1.0K, 2.1K etc
	 */
	public static String parseViews (int views) {
		String viewString;
		// Values below 1000, including negatives, are printed unchanged.
		if (views < 1000) {
            viewString = "" + views;
        } else {
            // For example, 1234 gives "1.2K" and 1000 gives "1.0K". String.format uses the default
            // locale, so the separator may be a comma.
            float fv = (float) (views / 1000.0);
            viewString = String.format("%.1f", fv) + "K";
        }
		
		return viewString;
	}
}
