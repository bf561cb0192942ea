/*
 * Shows the signed-in user's profile and lets them change their password or replace their profile
 * picture. Name, email, phone, login platform and picture path are read from the shared
 * preferences into fields, and updateUI draws them. A new picture goes through a chain of activity
 * results: the chooser dialog picks the temp file mFileTemp, the gallery copy or camera capture
 * fills it, the crop screen works on it, and the upload task sends it. Two AsyncTask inner classes
 * send the requests and show a success toast or a warning dialog, using the outer fields userName,
 * accessToken and the views.
 */
package com.pelrelio.shivakumar.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrelio.shivakumar.InternalStorageContentProvider;
import com.pelrelio.shivakumar.LandingScreenTemp;
import com.pelrelio.shivakumar.R;
import com.pelrelio.shivakumar.bean.ProfileBean;
import com.pelrelio.shivakumar.utils.Constants;
import com.pelrelio.shivakumar.utils.HTTPPostNewRequest;
import com.pelrelio.shivakumar.utils.JsonParser;
import com.pelrelio.shivakumar.utils.MyMarshMallowPermissions;
import com.pelrelio.shivakumar.utils.URLS;
import com.pelrelio.shivakumar.utils.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Accounts extends Fragment{
	ImageView userProfile_img,userProfile_editImg;
	TextView firstNameTV,email_Id_textView,phoneNumberTV;
	SharedPreferences sharedpreferences;
	/**
	 * Filled from shared preferences in onCreateView. Keys that are absent give placeholder
	 * defaults such as "GUEST", not nulls, so updateUI can call string methods on them without
	 * null checks.
	 */
	String emailId,accessToken,userName,fullName,proPicURL,platform,phoneNo;
	/**
	 * flag, isLoggedInFlag and loggedInFlag are all read from the same "loggedIn" key; updateUI
	 * only looks at isLoggedInFlag.
	 */
	boolean isLoggedInFlag;
	RelativeLayout profileImageLayout,progressLayout;
	LinearLayout changePwdLayout;
	boolean loggedInFlag;
	CardView changePwdCV;
	TextView changePwdBtn,progressTV,updatePwdTV;
	UploadPhotoInsertTask uploadPhotoInsertTaskObj;
	ChangePwdAsynctask changePwdTask;
	private ActionBar actionBar;
	Typeface type,type_bold;
	ScrollView scrollView;
	EditText oldPwdEditText,newPwdEditText,confirmPwdEditText;
	ChangePwdAsynctask cPwdTask;
	 
	Menu menu;
	ProfileBean profileObj;
	Boolean isPhotoAdded=false;
	MyMarshMallowPermissions marshMallowPermission;
	
	/**
	 * Request codes that onActivityResult uses to tell the gallery, camera and crop results apart.
	 */
	public static final int REQUEST_CODE_GALLERY      = 0x1;
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    public static final int REQUEST_CODE_CROP_IMAGE   = 0x3;

	/**
	 * The single working file for the picture flow: the gallery copy or camera output lands here,
	 * the crop screen gets its path, and the upload task sends it. It is set in uploadImgDialog or
	 * restored from the saved state, so it must exist before any result comes back.
	 */
	private File mFileTemp;
	boolean flag,isCamera=true;
	String imageFileNametotal;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.profile, container, false);
		if(Constants.SHOW_LOG)Log.e(Constants.TAG,"com.pelrelio.shivakumar.fragments - Account");
		// The typefaces are created before findViewById runs, because findViewById applies them to
		// the views straight away.
		type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        tracker.setScreenName(Constants.ANALYTICS_TEST+" Accounts");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
		findViewById(rootView);
		// Same preferences file that the upload task writes "proPic" into on success, so the next
		// view creation loads the new picture path.
		sharedpreferences = getActivity().getSharedPreferences("DKShivakumarPrefs", Context.MODE_PRIVATE);
		userName=sharedpreferences.getString("username", "GUEST");
		accessToken=sharedpreferences.getString("accessToken","GUEST9087654312");
		flag=sharedpreferences.getBoolean("loggedIn", false);
		proPicURL=sharedpreferences.getString("proPic", "");
		platform=sharedpreferences.getString("platform", "");
		emailId=sharedpreferences.getString("email", "GUEST");
		fullName=sharedpreferences.getString("fullName", "GUEST");
		isLoggedInFlag=sharedpreferences.getBoolean("loggedIn", false);
		phoneNo=sharedpreferences.getString("phonenumber", "GUEST0000000000");
		loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
		profileObj = new ProfileBean();
		marshMallowPermission  = new MyMarshMallowPermissions(this);
		// Only the mFileTemp restore is guarded by the if; updateUI runs on every view creation,
		// whatever the saved state holds.
		if(savedInstanceState!=null && savedInstanceState.getString("mFileTemp")!=null)
			mFileTemp = new File(savedInstanceState.getString("mFileTemp"));
			updateUI();
		
		changePwdBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// All three fields are checked on each tap, so every field shows its own error at
				// once and the request is only sent when none failed.
				Boolean save=true;
				String oldPwd=oldPwdEditText.getText().toString();
				String newPwd=newPwdEditText.getText().toString();
				String confirmPwd=confirmPwdEditText.getText().toString();
				if(oldPwd.length()==0){
					oldPwdEditText.setError("Enter password");
					save=false;
				}
				else if(oldPwd.length()<8){
					oldPwdEditText.setError("Enter password of min 8 letters");
					save=false;
				}
				// The length-0 test is already covered by the under-8 test. For example, "abc" has
				// 3 characters and gets this error.
				if(newPwd.length()==0 || newPwd.length()<8){
					newPwdEditText.setError("Choose a password of min 8 letters");
					save=false;
				}
				if(confirmPwd.length()==0){
					confirmPwdEditText.setError("Confirm your password");
					save=false;
				}
				else if(confirmPwd.length()<8){
					confirmPwdEditText.setError("Password should be of min 8 letters");
					save=false;
				}
				else if(!confirmPwd.equals(newPwd)){
					confirmPwdEditText.setError("Password mismatch");
					save=false;
				}
				if(save){
					InputMethodManager inputMethodManager = (InputMethodManager)  getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(oldPwdEditText.getWindowToken(), 0);
					// The task is kept in a field so onDestroyView can cancel it. The URL and both
					// raw passwords travel as params 0 to 2.
					changePwdTask = new ChangePwdAsynctask(getActivity());
					changePwdTask.execute(URLS.CHANGE_PWD_URL,oldPwd,newPwd); 
				}
			}
		});
		userProfile_editImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    uploadImgDialog();
			}
		});
		return rootView;
	}
	@Override
	public void onResume() {
		super.onResume();
		// The cast requires the host activity to be LandingScreenTemp, since the toolbar, drawer
		// and navigation header are all driven through it.
		LandingScreenTemp  landing=  ((LandingScreenTemp) getActivity());
        landing.changeToolBarTitle("Profile");
		landing.toolbarIconsVisibility(true, false, false, true);
		landing.setDRAWER_POSITION(R.id.nav_profile);
		// The return flags are static and shared. Clearing them here means the burger icon and
		// drawer unlock are restored only once per return.
		if(LandingScreenTemp.IS_BACK_FROM_LEVEL2|| LandingScreenTemp.IS_BACK_FROM_NOTIFICATION){
			LandingScreenTemp.IS_BACK_FROM_LEVEL2=false;
			LandingScreenTemp.IS_BACK_FROM_NOTIFICATION=false;
			landing.changeBurgerMenu(1.0F, 0.0F);
			landing.unlockDrawer();
		}
	}
	
	// Cancelled when the view goes, not on pause, so a request still running while the user is in
	// another app ends and hides its progress.
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		if(uploadPhotoInsertTaskObj!=null)
			uploadPhotoInsertTaskObj.cancel(true);
		if(changePwdTask!=null){
			changePwdTask.cancel(true);
		}
	}

	// The photo file is kept, so a result that comes back to a re-created screen still finds it.
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(mFileTemp!=null) outState.putString("mFileTemp", mFileTemp.getPath());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result that is not OK, such as a cancelled crop, is ignored, so the current picture
		// stays in place.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_GALLERY) {
				if(data!=null) {
					try {
						// Gallery images come as a content Uri. The bytes are copied into
						// mFileTemp so the crop screen can work on a plain file path.
						InputStream inputStream = getActivity().getContentResolver().openInputStream(data.getData());
						FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
						copyStream(inputStream, fileOutputStream);
						fileOutputStream.close();
						inputStream.close();
						performCrop();
					} catch (Exception e) {
						if(Constants.SHOW_LOG)Log.e(Constants.TAG, "Error while creating temp file", e);
						Toast.makeText(getActivity(), "Could not read the picture. Please try again.", Toast.LENGTH_SHORT).show();
					}
				}
			} else if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
				// The camera wrote straight to the output given in takePicture, so there is
				// nothing to copy; cropping starts at once.
				performCrop();
			} else if (requestCode == REQUEST_CODE_CROP_IMAGE) {
				if(data!=null) {
					String path = data.getStringExtra("image-path");
					// The returned path only gates this step. The bitmap is read from mFileTemp,
					// the same path that was handed to the crop screen.
					if (path != null) {
						Bitmap bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
						userProfile_img.setImageBitmap(bitmap);
						if(Constants.SHOW_LOG)Log.e(Constants.TAG,"getpath "+mFileTemp.getPath()+" mfiletemp "+mFileTemp);
						isPhotoAdded=true;
						// The upload starts only after the cropped image has been shown, and the
						// task is kept so onDestroyView can cancel it.
						uploadPhotoInsertTaskObj = new UploadPhotoInsertTask(getActivity());
						uploadPhotoInsertTaskObj.execute(URLS.UPLOAD_PROFILE_PIC_URL, mFileTemp.getPath());
					}
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
		// Each permission code re-runs the action that asked for it. The camera needs both the
		// camera and the storage permission, so after the first grant, takePicture may ask again
		// under the storage-camera code.
		if (requestCode == MyMarshMallowPermissions.CAMERA_PERMISSION_REQUEST_CODE) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				takePicture();
			} else
				if(Constants.SHOW_LOG)Log.e(Constants.TAG,"CAMERA_PERMISSION_REQUEST_CODE Camera Permission not granted");
		} else if (requestCode == MyMarshMallowPermissions.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openGallery();
			} else
				if(Constants.SHOW_LOG)Log.e(Constants.TAG,"Gallery Permission not granted");
		} else if (requestCode == MyMarshMallowPermissions.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_CAMERA) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				takePicture();
			} else
				if(Constants.SHOW_LOG)Log.e(Constants.TAG,"EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_CAMERA Camera Permission not granted");
		}
	}

	/**
	 * Binds and styles every view that updateUI and the listeners use; it must run before them.
	 */
	public void findViewById(View rootView){
		scrollView=(ScrollView)rootView.findViewById(R.id.scrollView);
		progressLayout=(RelativeLayout)rootView.findViewById(R.id.progressLayout);
		progressTV=(TextView)rootView.findViewById(R.id.progressTV);
		progressTV.setTypeface(type);
		firstNameTV = (TextView) rootView.findViewById(R.id.firstNameTView);
		firstNameTV.setTypeface(type_bold);
		email_Id_textView=(TextView)rootView.findViewById(R.id.emailTView);
		email_Id_textView.setTypeface(type);
		phoneNumberTV=(TextView)rootView.findViewById(R.id.phoneNumberTV);
		phoneNumberTV.setTypeface(type);
		changePwdCV=(CardView)rootView.findViewById(R.id.changePwdCV);
		changePwdBtn=(TextView)rootView.findViewById(R.id.btnChangePwd);
		changePwdBtn.setTypeface(type);
		updatePwdTV=(TextView)rootView.findViewById(R.id.updatePwdTV);
		updatePwdTV.setTypeface(type_bold);
		changePwdLayout=(LinearLayout)rootView.findViewById(R.id.changePwdLayout);
		oldPwdEditText=(EditText)rootView.findViewById(R.id.oldPwdEText);
		oldPwdEditText.setTypeface(type);
		newPwdEditText=(EditText)rootView.findViewById(R.id.newPwdEText);
		newPwdEditText.setTypeface(type);
		confirmPwdEditText=(EditText)rootView.findViewById(R.id.confirmPwdEText);
		confirmPwdEditText.setTypeface(type);
		profileImageLayout=(RelativeLayout)rootView.findViewById(R.id.profileImageLayout);
		
		userProfile_img = (ImageView) rootView.findViewById(R.id.userProfile_img);
		userProfile_editImg = (ImageView) rootView.findViewById(R.id.userProfile_editImg);
		
	}
	public void updateUI(){
		scrollView.setVisibility(View.VISIBLE);
		// The phone default is "GUEST0000000000" when the key is missing, so the line is hidden
		// only when an empty string was stored.
		if(phoneNo.length()==0)
			phoneNumberTV.setVisibility(View.GONE);
		else
			phoneNumberTV.setText("Phone: "+phoneNo);
		// The password card is shown only for a logged-in user whose platform is exactly "email".
		if(isLoggedInFlag && platform.equals("email"))
			changePwdCV.setVisibility(View.VISIBLE);
		else{
			changePwdCV.setVisibility(View.GONE);
		}

		// Both an empty path and the literal string "null" mean no picture. Otherwise the stored
		// path is added to IMAGE_BASE_URL, and the default image serves as placeholder and as
		// fallback on error.
		if(proPicURL.equals("") || proPicURL.equalsIgnoreCase("null")){
			userProfile_img.setImageResource(R.mipmap.default_pic);
		}else{
			Picasso
					.with(getActivity())
					.load(URLS.IMAGE_BASE_URL+proPicURL)
					.placeholder(R.mipmap.default_pic)
					.error(R.mipmap.default_pic)
					.into(userProfile_img);
		}

		firstNameTV.setText(fullName.toUpperCase());
		email_Id_textView.setText(emailId);
	}
	public void uploadImgDialog(){
		// Each time the dialog opens, a new name is built as "JPEG_" + yyyyMMdd_HHmmss + "_.jpeg"
		// and stored in the shared Constants field. A new capture therefore does not reuse an
		// earlier file.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		Constants.TEMP_PHOTO_FILE_NAME = "JPEG_" + timeStamp + "_.jpeg";
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// External storage is used when it is mounted, and the app's private files directory
			// otherwise. takePicture checks the same condition to choose the output Uri that
			// matches.
			mFileTemp = new File(Environment.getExternalStorageDirectory(), Constants.TEMP_PHOTO_FILE_NAME);
			imageFileNametotal=mFileTemp.getName();
		} else {
			mFileTemp = new File(getActivity().getFilesDir(), Constants.TEMP_PHOTO_FILE_NAME);
			imageFileNametotal=mFileTemp.getName();
		}
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_upload_img);
		RelativeLayout cameraLayout = (RelativeLayout)dialog.findViewById(R.id.cameraLayout);
		TextView galleryTV=(TextView)dialog.findViewById(R.id.galleryTV);
		galleryTV.setTypeface(type);
		TextView uploadImgHeaderTV = (TextView)dialog.findViewById(R.id.uploadImgHeaderTV);
		uploadImgHeaderTV.setTypeface(type_bold);
		TextView cameraTV = (TextView) dialog.findViewById(R.id.cameraTV);
		cameraTV.setTypeface(type);
		RelativeLayout galleryLayout = (RelativeLayout)dialog.findViewById(R.id.galleryLayout);
		Button cancel_button = (Button) dialog.findViewById(R.id.cancel_button);
		cancel_button.setTypeface(type_bold);

		// Each choice starts its action before the dialog closes. A permission request started
		// here finishes later, in onRequestPermissionsResult.
		cameraLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				takePicture();
				dialog.dismiss();
			}
		});
		galleryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openGallery();
				dialog.dismiss();
			}
		});
		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	private void openGallery() {
		// Without the storage permission, this call only asks for it; the picker opens from the
		// permission callback after a grant.
		if (!marshMallowPermission.checkPermissionForExternalStorage()) {
			marshMallowPermission.requestPermissionForExternalStorage();
		} else {
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("image/*");
			startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
		}
	}
	private void takePicture() {
		if (!marshMallowPermission.checkPermissionForCamera()) {
			marshMallowPermission.requestPermissionForCamera();
		} else {
			// Storage permission is checked only once the camera permission is held, so the two
			// are requested one after the other, never together.
			if (!marshMallowPermission.checkPermissionForExternalStorageCamera()) {
				marshMallowPermission.requestPermissionForExternalStorageCamera();
			}else {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				try {
					Uri mImageCaptureUri = null;
					String state = Environment.getExternalStorageState();
					if (Environment.MEDIA_MOUNTED.equals(state)) {
						// With mounted storage, the camera writes straight into mFileTemp.
						// Otherwise it is given the URI of InternalStorageContentProvider instead
						// of a file URI.
						mImageCaptureUri = Uri.fromFile(mFileTemp);
					} else {
						mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
					}
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
				} catch (ActivityNotFoundException e) {
					if(Constants.SHOW_LOG)Log.e(Constants.TAG, "cannot take picture", e);
				}
			}
		}
	}
	public class UploadPhotoInsertTask extends AsyncTask<String, Void, String> { 
		/**
		 * proPic holds the server's new picture path between doInBackground and onPostExecute.
		 */
		String proPic,JsonResponse = "";
		JSONObject jObject;
		protected Constants.ServerResult result;
		Context mContext;
		public UploadPhotoInsertTask(Context context)
		{
			mContext=context;
		}

		public Constants.ServerResult getResult() {
			return result;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			String message=null;
			// With no connection, message stays null and only the result code tells onPostExecute
			// what happened.
			if(!Utils.isConnected(mContext))
				result=Constants.ServerResult.NO_NETWORK_CONNECTION;
			else{
				HTTPPostNewRequest msgPostService=new HTTPPostNewRequest(params[0]);
				try{
					// Sends the outer mFileTemp with the stored userName and accessToken; the file
					// path passed in the params is not read here.
					JsonResponse = msgPostService.ExecImagePOSTRequest(mFileTemp,userName,accessToken);

				}
				catch (SocketTimeoutException e){
					if(Constants.SHOW_LOG)Log.e(Constants.TAG,"UploadPhotoInsertTask : timeOutException");
					result=Constants.ServerResult.TIME_OUT_ERROR;
					return message;
				}
				catch (Exception localException)
				{
					if(Constants.SHOW_LOG)Log.e(Constants.TAG,"UploadPhotoInsertTask localException: "+localException.getMessage());
					result=Constants.ServerResult.SERVER_CONNECTION_ERROR;
					return message;
				}
				JsonParser parser=new JsonParser(JsonResponse);
				try{
					if(Constants.SHOW_LOG)Log.e(Constants.TAG,"UploadPhotoInsertTask JsonResponse: "+JsonResponse);
					parser.parserResponseHeader();
					jObject = new JSONObject(JsonResponse);
					// An error code of 1 means success. The new path is then taken from the
					// response's "profilePic" key, and the server's message is passed on in both
					// branches.
					if (parser.getErrorCode()== 1)
					{
						result=Constants.ServerResult.SUCCESS;
						proPic = jObject.getString("profilePic");
						message =parser.getErrorMessage();
					}
					else {
						if(Constants.SHOW_LOG)Log.e(Constants.TAG,"UploadPhotoInsertTask: Couldn't get any data from the url PHP Error");
						result=Constants.ServerResult.PHP_ERROR;
						message =parser.getErrorMessage();
					}
				} 
				/* catches if the result does not return valid or any result from the server */
				catch (JSONException e){
					if(Constants.SHOW_LOG)Log.e(Constants.TAG,"UploadPhotoInsertTask Couldn't get any data from the url Json Exception "+e.getMessage());
					result=Constants.ServerResult.SERVER_CONNECTION_ERROR;
				}//end Catch
			}
			return message;
		} 
		@Override
		protected void onPostExecute(String sresult) { 

			// The result was set in doInBackground on every path, and each code maps to one
			// reaction on the UI thread.
			switch (getResult()) 
			{ 
			case SUCCESS: 
				Toast.makeText(getActivity(),"Profile picture Uploaded", Toast.LENGTH_LONG).show();
				sharedpreferences = getActivity().getSharedPreferences("DKShivakumarPrefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor=sharedpreferences.edit();
				// Writing "proPic" keeps the stored path in step with the uploaded file, and the
				// navigation header is refreshed with the same value.
				editor.putString("proPic", proPic);
				editor.commit();
				LandingScreenTemp  landing=  ((LandingScreenTemp) getActivity());
				landing.updateNavigationProfileLayout(fullName,proPic);
				break; 

			case NO_NETWORK_CONNECTION: 
				// The TextView returned by warningAlertDialog carries its Dialog in the tag, which
				// is how the click dismisses it. The same pattern repeats below.
				TextView tv=Utils.warningAlertDialog(mContext,Constants.NO_NETWORK_CONNECTION);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Dialog dialog=(Dialog)v.getTag();
						dialog.dismiss();
					}
				});
				break; 
			case SERVER_CONNECTION_ERROR: 
				TextView tv1=Utils.warningAlertDialog(mContext,Constants.SERVER_CONNECTION_ERROR);
				tv1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Dialog dialog=(Dialog)v.getTag();
						dialog.dismiss();
					}
				});
				break; 
			case PHP_ERROR: 
				// When the server says "Access Token invalid", the user is logged out before the
				// message is shown.
				if(sresult.equalsIgnoreCase("Access Token invalid"))
					Utils.logout(getActivity());
				TextView tv3=Utils.warningAlertDialog(mContext,sresult);
				tv3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Dialog dialog=(Dialog)v.getTag();
						dialog.dismiss();
					}
				});
				break; 
			case TIME_OUT_ERROR: 
				TextView tv4=Utils.warningAlertDialog(mContext,Constants.TIME_OUT_ERROR);
				tv4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Dialog dialog=(Dialog)v.getTag();
						dialog.dismiss();
					}
				});
				break; 
			default:
				break;
			} 
		}

	}

	public class ChangePwdAsynctask extends AsyncTask<String, Void, String> { 
		String JsonResponse = null;
		protected Constants.ServerResult result;
		boolean flag=false;
		Context mContext;
		ChangePwdAsynctask(Context context)
		{
			mContext=context;
		}
		public Constants.ServerResult getResult() {
			return result;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress overlay shown here is hidden first thing in onPostExecute, whatever the
			// result.
			progressLayout.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(String... params) {
			String message=null;
			if (!Utils.isConnected(mContext))
				result = Constants.ServerResult.NO_NETWORK_CONNECTION;
			else {
				// Both passwords go through Utils.md5 before they are sent; the raw text never
				// goes into the request map.
				String oldPwd=Utils.md5(params[1]);
				String newPwd=Utils.md5(params[2]);
				HashMap<String, String> nameValuePairs = new HashMap<String, String>();
				nameValuePairs.put("userName", userName);
				nameValuePairs.put("accessToken", accessToken);
				nameValuePairs.put("oldPassword",oldPwd);
				nameValuePairs.put("password",newPwd);
				HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0],nameValuePairs);
				// Only the parameter names are logged, not their values.
				if(Constants.SHOW_LOG)Log.e(Constants.TAG,"ChangePwdAsynctask nameValuePairs: "+nameValuePairs.keySet());
				String JsonResponse;
				try {
					JsonResponse = msgPostService.ExecPOSTRequest();

				}
				catch (SocketTimeoutException e){
					if(Constants.SHOW_LOG)Log.e(Constants.TAG,"ChangePwdAsynctask : timeOutException");
					result=Constants.ServerResult.TIME_OUT_ERROR;
					return message;
				}
				catch (Exception localException) {
					if(Constants.SHOW_LOG)Log.e(Constants.TAG,"ChangePwdAsynctask localException: "+localException.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
					return message;
				}
				JsonParser parser = new JsonParser(JsonResponse);
				try {
					if(Constants.SHOW_LOG)Log.e(Constants.TAG,"ChangePwdAsynctask JsonResponse: "+JsonResponse);
					parser.parserResponseHeader();
					// Same rule as the upload: error code 1 is success, and the server's message
					// becomes the toast or the dialog text.
					if (parser.getErrorCode() == 1) {
						result = Constants.ServerResult.SUCCESS;
						message =parser.getErrorMessage();
					}
					else {
						if(Constants.SHOW_LOG)Log.e(Constants.TAG,"ChangePwdAsynctask: Failed");
						result = Constants.ServerResult.PHP_ERROR;
						message =parser.getErrorMessage();
					}
				}
				/* catches if the result does not return valid or any result from the server */
				catch (JSONException e) {
					if(Constants.SHOW_LOG)Log.e(Constants.TAG,"ChangePwdAsynctask Couldn't get any data from the url JSON EXCEPTION: "+e.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				}//end Catch
			}
			return message;
		}
		@Override
		protected void onPostExecute(String sresult) {
			progressLayout.setVisibility(View.GONE);
			switch (getResult())
			{
			case SUCCESS:
				Toast.makeText(mContext, sresult, Toast.LENGTH_SHORT).show();
				InputMethodManager inputMethodManager = (InputMethodManager)  getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				// Hides the keyboard using whichever view has focus, then empties all three fields
				// so the form is ready for another change.
				inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
				oldPwdEditText.setText("");
				newPwdEditText.setText("");
				confirmPwdEditText.setText("");
				break;

			case NO_NETWORK_CONNECTION: 
				TextView tv=Utils.warningAlertDialog(mContext,Constants.NO_NETWORK_CONNECTION);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Dialog dialog=(Dialog)v.getTag();
						dialog.dismiss();
					}
				});
				break; 
			case SERVER_CONNECTION_ERROR: 
				TextView tv1=Utils.warningAlertDialog(mContext,Constants.SERVER_CONNECTION_ERROR);
				tv1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Dialog dialog=(Dialog)v.getTag();
						dialog.dismiss();
					}
				});
				break;

			case PHP_ERROR:
				if(sresult.equalsIgnoreCase("Access Token invalid"))
					Utils.logout(getActivity());
				TextView tv3=Utils.warningAlertDialog(mContext,sresult);
				tv3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Dialog dialog=(Dialog)v.getTag();
						dialog.dismiss();
					}
				});
				break;
			case TIME_OUT_ERROR: 
				TextView tv4=Utils.warningAlertDialog(mContext,Constants.TIME_OUT_ERROR);
				tv4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Dialog dialog=(Dialog)v.getTag();
						dialog.dismiss();
					}
				});
				break; 
			default:
				break;
			}
		}
	}

	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		// Copies in 1024-byte chunks and writes only the count each read returned. For example,
		// 2500 bytes go as 1024, 1024 and 452. The streams are left open for the caller to close.
		byte[] buffer = new byte[1024];
		int bytesRead;
		// read returns -1 only at the end of the stream, so a read of 0 bytes does not stop the
		// loop.
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	private void performCrop() {
		Intent cropIntent = new Intent(getActivity(), CropImage.class);
		// The crop screen gets the same path it later returns in "image-path", which
		// onActivityResult checks before reading mFileTemp.
		cropIntent.putExtra("image-path", mFileTemp.getPath());
		cropIntent.putExtra("scale", true);
		// aspectX and aspectY of 1 ask for a square crop, and outputX and outputY ask for a 512 by
		// 512 result with scaling on.
		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);
		cropIntent.putExtra("outputX", 512);
		cropIntent.putExtra("outputY", 512);
		startActivityForResult(cropIntent, REQUEST_CODE_CROP_IMAGE);
	}
}
