/*
 * Receives push messages, reads the JSON string under the data key "message", and uses its integer
 * "type" to pick one of four notification builders. Types 10, 20 and 30 download an image from
 * URLS.IMAGE_BASE_URL plus the payload's imagePath and show it in a big-picture notification.
 * Types 15 and 40 show expanding text only. Each builder puts the payload fields into extras of an
 * Intent for NewsDetails or LandingScreenTemp, wraps it in a PendingIntent and posts it under a
 * fixed notification id for that kind. Any other type, or a JSON error, ends without posting
 * anything.
 */
package com.pelrelio.shivakumar;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.pelrelio.shivakumar.utils.Constants;
import com.pelrelio.shivakumar.utils.URLS;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGcmListenerService extends FirebaseMessagingService {
	/**
	 * Accent color passed to setColor by all four builders.
	 */
	public static int NoticationColor = 230531;
	Boolean isLoggedIn ;
	SharedPreferences sharedpreferences  ;
	Boolean isFollowerNotify ;
	Boolean isPromoRequired ;
	Boolean isCommentsNotify ;
	Boolean isMessageNotify ;

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		String from = remoteMessage.getFrom();
		Map<String, String> data = remoteMessage.getData();
		if (Constants.SHOW_LOG) Log.e(Constants.TAG, "onMessageReceived from " + from);
		if (Constants.SHOW_LOG) Log.e(Constants.TAG, "onMessageReceived  Map data " + data.toString());

		String message = (data.get("message")).toString();

		if (Constants.SHOW_LOG) Log.e(Constants.TAG, "onMessageReceived message response" + message);
		sharedpreferences = getSharedPreferences("DKShivakumarPrefs", Context.MODE_PRIVATE);
		isLoggedIn = sharedpreferences.getBoolean("loggedIn", false);

		try {

			// Parses the whole payload. A malformed string, or a missing or non-numeric "type",
			// throws JSONException and jumps straight to the catch below.
			JSONObject parser = new JSONObject(message);
			int type =   parser.getInt("type");

			// There is no default branch, so an unknown type leaves the method without posting a
			// notification.
			switch (type){
				case 10:
				{


					// getString throws when a key is absent, so a type 10 payload needs all four
					// keys inside gcmNotification. The description is passed first because the
					// builder's first parameter is the body text.
					JSONObject jObjNewsDetails =   parser.getJSONObject("gcmNotification");
					String notificationTitle = jObjNewsDetails.getString("notification");
					String description = jObjNewsDetails.getString("description");
					String imagePath =   jObjNewsDetails.getString("imagePath");
					String targetId =   jObjNewsDetails.getString("targetId");
					sendNewsDetailsNotification(description,notificationTitle,imagePath,targetId);
					break;
				}
				case 15:
				{

					JSONObject jObjNewAppointment =   parser.getJSONObject("gcmNotification");
					String title = jObjNewAppointment.getString("notification");
					String descriptionStr = jObjNewAppointment.getString("description");
					String targetIdStr =   jObjNewAppointment.getString("targetId");
					sendNewsDetailsWithoutImgNotification(title,descriptionStr,targetIdStr);
					break;
				}

				// Both dialog types share one builder. The type itself is forwarded in the Intent
				// as the gcmType extra.
				case 20: //here the action is dialog
                case 30: //here the action is dialog
                {
					  JSONObject jObjPromotion =   parser.getJSONObject("gcmNotification");
					 String title = jObjPromotion.getString("notification");
					 String descriptionStr = jObjPromotion.getString("description");
					 String imagePath =   jObjPromotion.getString("imagePath");
					 String targetIdStr =   jObjPromotion.getString("targetId");
					 sendDialogNotification(descriptionStr,title,imagePath,targetIdStr,type);
					  break;
				 }
				case 40:
				{

					// imagePath must still be present or the message is dropped, even though only
					// the title, description and target id reach the builder.
					JSONObject jObjNewsComment =   parser.getJSONObject("gcmNotification");
					String TitleNewsComment = jObjNewsComment.getString("notification");
					String  descriptionStrNewsComment = jObjNewsComment.getString("description");
					String imagePathNewsComment =   jObjNewsComment.getString("imagePath");
					String targetIdNewsComment =   jObjNewsComment.getString("targetId");
					sendNewsCommentNotification(TitleNewsComment,descriptionStrNewsComment,targetIdNewsComment);
					break;
				}

			}

		} catch (JSONException e)
		{
			// Parse failures are only logged, and only when Constants.SHOW_LOG is set; the user
			// sees nothing.
			if (Constants.SHOW_LOG) Log.e(Constants.TAG, "jsonExc"+e.getMessage());
		}



	}


	/**
	 * Builds the image notification that opens NewsDetails in news mode for targetId. Here message
	 * is the body text, shown both in the collapsed view and as the expanded summary.
	 */
	private void sendNewsDetailsNotification(String message, String title,String imagePath,String targetId) {
		Bitmap remote_picture = null;
		Intent intent = new Intent(this, NewsDetails.class);
		// With CLEAR_TOP, if NewsDetails is already in the task, the activities above it are
		// finished and it receives this intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra("message", message);
		intent.putExtra("title", title);
		intent.putExtra("fromNotification",true);
		intent.putExtra("newsDetailsId",Constants.NEWS_DETAILS_NEWS);
		intent.putExtra("newsId",targetId);
		intent.putExtra("imagePath",imagePath);
		// A unique action makes each Intent differ under Intent.filterEquals. With request code 0
		// and FLAG_UPDATE_CURRENT, two equal Intents would share one PendingIntent, and the later
		// extras would overwrite those of a notification still in the tray. The action also keeps
		// NewsDetails from treating the launch as an ACTION_VIEW link.
		intent.setAction(Long.toString(System.currentTimeMillis()));


		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.BigPictureStyle notiStyle =
				new NotificationCompat.BigPictureStyle();

		notiStyle.setBigContentTitle(title);

		notiStyle.setSummaryText(message);



		// The download runs synchronously on the thread handling the message. On IOException
		// remote_picture stays null, and decodeStream also yields null for data it cannot decode,
		// so the notification is still posted, just without a big picture.
		try {
			URL url = new URL(URLS.IMAGE_BASE_URL + imagePath);
			InputStream in = (InputStream) url.getContent();
			remote_picture = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}




		notiStyle.bigPicture(remote_picture);

		Uri defaultSoundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(getNotificationIcon())
				.setLargeIcon( BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))

				.setContentTitle(title)
				.setContentText(message).setAutoCancel(true)
				.setColor(MyGcmListenerService.NoticationColor)
				.setSound(defaultSoundUri)
				.setContentIntent(pendingIntent)
				.setStyle(notiStyle);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Fixed id 10: a newer type 10 message replaces the one still showing instead of adding a
		// second.
		notificationManager.notify(10, notificationBuilder.build());
	}

	/**
	 * Text-only variant for type 15. It has the same NewsDetails target and news mode as the image
	 * version, but the Intent carries description instead of message and imagePath, and
	 * BigTextStyle shows the full description when expanded.
	 */
	private void sendNewsDetailsWithoutImgNotification(String title, String description, String targetId) {

		Intent intent = new Intent(this, NewsDetails.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("fromNotification",true);
		intent.putExtra("title", title);
		intent.putExtra("description", description);
		intent.putExtra("newsId",targetId);
		intent.putExtra("newsDetailsId",Constants.NEWS_DETAILS_NEWS);
		intent.setAction(Long.toString(System.currentTimeMillis()));

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.BigTextStyle notiStyle =
				new NotificationCompat.BigTextStyle();

		notiStyle.setBigContentTitle(title);
		notiStyle.bigText(description);


		Uri defaultSoundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setLargeIcon( BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
				.setSmallIcon(getNotificationIcon())
				.setStyle(notiStyle)
				.setContentTitle(title)
				.setContentText(description)
				.setAutoCancel(true)
				.setColor(MyGcmListenerService.NoticationColor)
				.setSound(defaultSoundUri)
				.setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Id 15 keeps this kind separate from the other notifications, while repeats of it replace
		// each other.
		notificationManager.notify(15, notificationBuilder.build());
	}

	/**
	 * Opens LandingScreenTemp instead of NewsDetails and asks for the promo-notification fragment
	 * through fragmentPos. Otherwise it follows the same download and big-picture steps as
	 * sendNewsDetailsNotification.
	 */
	private void sendDialogNotification(String description, String title, String imagePath,String targetId,int GCMType) {
		Bitmap remote_picture = null;
		Intent intent = new Intent(this, LandingScreenTemp.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra("description", description);
		intent.putExtra("title", title);
		intent.putExtra("fromNotification",true);
		intent.putExtra("fragmentPos",Constants.GO_TO_PROMO_NOTIFICATION);
		intent.putExtra("targetId",targetId);
		intent.putExtra("gcmType",GCMType);
		intent.putExtra("imagePath",imagePath);
		intent.setAction(Long.toString(System.currentTimeMillis()));

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.BigPictureStyle notiStyle =
				new NotificationCompat.BigPictureStyle();

		notiStyle.setBigContentTitle(title);

		notiStyle.setSummaryText(description);



		try {
			URL url = new URL(URLS.IMAGE_BASE_URL + imagePath);
			InputStream in = (InputStream) url.getContent();
			remote_picture = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}




		notiStyle.bigPicture(remote_picture);

		Uri defaultSoundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(getNotificationIcon())
				.setLargeIcon( BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))

				.setContentTitle(title)
				.setContentText(description).setAutoCancel(true)
				.setColor(MyGcmListenerService.NoticationColor)
				.setSound(defaultSoundUri)
				.setContentIntent(pendingIntent)
				.setStyle(notiStyle);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Types 20 and 30 both post under id 20, so either one replaces a showing notification of
		// the other.
		notificationManager.notify(20, notificationBuilder.build());
	}

	/**
	 * Comment notification for type 40. NewsDetails receives NEWS_DETAILS_COMMENT, which sends it
	 * to the review fragment rather than the article. The title and description are shown here but
	 * are not put in the Intent.
	 */
	private void sendNewsCommentNotification(String title, String description, String targetId) {

		Intent intent = new Intent(this, NewsDetails.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("fromNotification",true);
		intent.putExtra("newsId",targetId); // the news id comes in as the target id
		intent.putExtra("newsDetailsId",Constants.NEWS_DETAILS_COMMENT);
		intent.setAction(Long.toString(System.currentTimeMillis()));

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.BigTextStyle notiStyle =
				new NotificationCompat.BigTextStyle();

		notiStyle.setBigContentTitle(title);
		notiStyle.bigText(description);


		Uri defaultSoundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setLargeIcon( BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
				.setSmallIcon(getNotificationIcon())
				.setStyle(notiStyle)
				.setContentTitle(title)
				.setContentText(description)
				.setAutoCancel(true)
				.setColor(MyGcmListenerService.NoticationColor)
				.setSound(defaultSoundUri)
				.setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(40, notificationBuilder.build());
	}

	/**
	 * Returns the same small-icon resource on every API level; the Lollipop check does not change
	 * the result.
	 */
	private int getNotificationIcon() {
		boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
		if (useWhiteIcon) {
		}
		return R.mipmap.gcm_notification;
	}
}
