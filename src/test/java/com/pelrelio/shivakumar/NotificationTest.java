/*
 * Robolectric tests of the notifications list opened from the toolbar bell, and of push messages
 * handled by MyGcmListenerService. The list tests log in through the splash, check the unread
 * badge, and tap a row of each type. They assert which screen or dialog each type opens and where
 * back leads. The push tests hand the service an FCM-shaped intent or a RemoteMessage, poll for
 * the system notification it posts, and fire its PendingIntent to check the screen it starts. A
 * static block installs a URLConnection content handler factory once per JVM.
 */
package com.pelrelio.shivakumar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import com.google.firebase.messaging.RemoteMessage;
import com.pelrelio.shivakumar.fragments.Dashboard;
import com.pelrelio.shivakumar.fragments.NotificationFragment;
import com.pelrelio.shivakumar.fragments.newsDetails.NewsDetailsFragment;
import com.pelrelio.shivakumar.fragments.newsDetails.NewsReview;
import com.pelrelio.shivakumar.utils.Constants;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The notifications list from the bell, and push messages that become system notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * A new Phone per test, since JUnit makes a new instance for each test method.
     */
    private final Phone phone = new Phone();

    static {
        // The phone's part: Android has no content handlers, so URL.getContent() gives the stream
        // (the JVM would give an image source for a picture).
        try {
            // The factory may be set only once per JVM, and a second call throws an Error. The
            // type argument is ignored, so every content type gets the same stream-returning
            // handler.
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection c) throws IOException {
                    return c.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set once per JVM
        }
    }

    private void prefs(boolean dashboardShown) {
        // With isDashboardShown false the splash leads to the login form, which the tests then
        // fill in.
        phone.app.getSharedPreferences("DKShivakumarPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("firstTime", false).putBoolean("isDashboardShown", dashboardShown).commit();
    }

    private String text(String id) {
        return ((TextView) phone.view(id)).getText().toString();
    }

    /** The row of the list whose heading is this text, tapped as a person would. */
    private void tapRow(String heading) {
        // The row count is read once; each row is fetched by index.
        int n = phone.list("newsList").getAdapter().getItemCount();
        for (int i = 0; i < n; i++) {
            View row = phone.row("newsList", i);
            if (heading.equals(((TextView) row.findViewById(R.id.notificationHeaderTV)).getText().toString())) {
                // The click goes to notificationLayout inside the row, not to the row view itself.
                row.findViewById(R.id.notificationLayout).performClick();
                phone.settle();
                return;
            }
        }
        throw new AssertionError("no row " + heading);
    }

    private Fragment newsScreen() {
        // Fails with a ClassCastException unless the top activity is NewsDetails.
        return ((NewsDetails) phone.top()).getSupportFragmentManager().findFragmentById(R.id.containerLayout);
    }

    @Test
    public void bellListBadgeAndTapPerType() {
        prefs(false);
        phone.launch(Splash.class);
        phone.type("emailET", "asha@example.com");
        phone.type("passwordET", "secret123");
        phone.tap("loginBtn");
        assertTrue(StartTest.shown(phone) instanceof Dashboard);
        assertEquals(View.VISIBLE, phone.view("notificationTV").getVisibility());
        // This user's unread count; opening the list hides the badge.
        assertEquals("6", text("notificationTV"));

        phone.tap("actionNotificationLayout");
        assertTrue(StartTest.shown(phone) instanceof NotificationFragment);
        assertEquals(View.GONE, phone.view("notificationTV").getVisibility());
        assertEquals("Notification", text("toolbarTitleTV"));
        assertEquals(6, phone.list("newsList").getAdapter().getItemCount());
        View first = phone.row("newsList", 0);
        assertEquals("Breaking: Ring road flyover opens to traffic", ((TextView) first.findViewById(R.id.notificationHeaderTV)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.notificationImgLayout).getVisibility());
        assertFalse(((TextView) first.findViewById(R.id.notificationTimeTV)).getText().toString().isEmpty());
        // The type-15 row shows no picture area.
        assertEquals(View.GONE, phone.row("newsList", 1).findViewById(R.id.notificationImgLayout).getVisibility()); // type 15

        // 20: the promotion dialog without "visit website"
        tapRow("Community week");
        assertEquals("Join the community week events at the town hall.", text("descriptionTV"));
        assertEquals(View.GONE, phone.view("visitWebsiteTV").getVisibility());
        phone.tap("okayTV");
        // okayTV closes the promotion dialog.
        assertEquals(null, phone.dialog());
        // 30: with "visit website", which opens the target in the browser
        tapRow("Visit our community page");
        assertEquals(View.VISIBLE, phone.view("visitWebsiteTV").getVisibility());
        phone.tap("visitWebsiteTV");
        Intent browser = phone.external.get(phone.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/communitydetails/82", browser.getDataString());

        // 40: the news item's comments; back returns to the list
        tapRow("New comments on a story you follow");
        // Type 40 opens the reviews. Back returns to the list, unlike type 15, where back goes
        // home.
        assertTrue(newsScreen() instanceof NewsReview);
        assertEquals("101", newsScreen().getArguments().getString("newsId"));
        phone.back();
        assertTrue(StartTest.shown(phone) instanceof NotificationFragment);

        // 15: the news details; back from a notification's news goes home, where the badge stays reset
        tapRow("Monsoon preparedness drive begins in ward 12");
        assertTrue(newsScreen() instanceof NewsDetailsFragment);
        assertEquals("103", newsScreen().getArguments().getString("newsId"));
        phone.back();
        assertTrue(StartTest.shown(phone) instanceof Dashboard);
        // The badge stays hidden after coming home.
        assertEquals(View.GONE, phone.view("notificationTV").getVisibility());

        // 10: the news details too
        phone.tap("actionNotificationLayout");
        tapRow("District hospital adds a paediatric ward");
        assertTrue(newsScreen() instanceof NewsDetailsFragment);
        assertEquals("106", newsScreen().getArguments().getString("newsId"));
    }

    /** The list left while it loads is shown on return. */
    @Test
    public void listLeftWhileLoadingLoadsOnReturn() {
        prefs(false);
        phone.launch(Splash.class);
        phone.type("emailET", "vikram@example.com"); // asha's unread count stays for the badge test
        phone.type("passwordET", "another1");
        phone.tap("loginBtn");
        phone.leaveWhileLoading(() -> { // the notifications are still loading
            phone.view("actionNotificationLayout").performClick();
            phone.moment();
        });
        assertTrue(StartTest.shown(phone) instanceof NotificationFragment);
        // The hidden progress and the six rows show the load finished after returning.
        assertEquals(View.GONE, phone.view("progressLayout").getVisibility());
        assertEquals(6, phone.list("newsList").getAdapter().getItemCount());
    }

    private static String push(int type, String title, String imagePath, String targetId) throws JSONException {
        // type sits at the top level; the title, description, picture path and target are nested
        // in gcmNotification, and the whole object is sent as one string.
        return new JSONObject().put("type", type).put("gcmNotification", new JSONObject()
                .put("notification", title).put("description", "About " + title)
                .put("imagePath", imagePath).put("targetId", targetId)).toString();
    }

    /** Plays FCM's part: hands the service a message as the phone would, then waits for its notification. */
    private Notification deliver(String message, int id) throws InterruptedException {
        NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first means a notification found under id can only come from this delivery.
        nm.cancelAll();
        // The intent carries the FCM messaging action and the from and message extras, as an FCM
        // delivery would.
        phone.app.startService(new Intent(phone.app, MyGcmListenerService.class)
                .setAction("com.google.firebase.MESSAGING_EVENT").putExtra("from", "1234567890").putExtra("message", message));
        phone.settle();
        // Polls up to 200 times at 25 ms each, about 5 seconds, since posting may wait on a
        // picture download. Returns null if nothing appears.
        for (int i = 0; i < 200 && shadowOf(nm).getNotification(id) == null; i++) Thread.sleep(25);
        return shadowOf(nm).getNotification(id);
    }

    /** Taps the notification: its PendingIntent starts the screen. */
    private Intent tap(Notification n) throws PendingIntent.CanceledException {
        // The wrapped intent is read from the shadow before send(); settle() then lets the started
        // screen open.
        Intent saved = shadowOf(n.contentIntent).getSavedIntent();
        n.contentIntent.send();
        phone.settle();
        return saved;
    }

    @Test
    public void pushMessagesOpenTheRightScreen() throws Exception {
        prefs(true); // the app has been used, and is not running when the pushes arrive

        Notification n = deliver(push(10, "Flyover opens", "notification_images/nt1.png", "101"), 10);
        assertEquals("Flyover opens", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(n.extras.get(Notification.EXTRA_PICTURE) != null); // the picture from IMAGE_BASE_URL
        tap(n);
        assertTrue(newsScreen() instanceof NewsDetailsFragment);
        assertEquals("101", newsScreen().getArguments().getString("newsId"));
        phone.back(); // back from a push's news goes home
        assertTrue(StartTest.shown(phone) instanceof Dashboard);

        n = deliver(push(15, "Monsoon drive", "", "103"), 15);
        assertEquals("About Monsoon drive", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        tap(n);
        assertEquals("103", newsScreen().getArguments().getString("newsId"));
        assertTrue(newsScreen() instanceof NewsDetailsFragment);
        phone.back();

        n = deliver(push(40, "New comments", "notification_images/nt2.png", "101"), 40);
        tap(n);
        assertTrue(newsScreen() instanceof NewsReview);
        assertEquals("101", newsScreen().getArguments().getString("newsId"));
        phone.back(); // from a push's comments: the news itself, then home
        assertTrue(newsScreen() instanceof NewsDetailsFragment);
        phone.back();
        assertTrue(StartTest.shown(phone) instanceof Dashboard);

        n = deliver(push(20, "Community week", "notification_images/nt2.png", ""), 20);
        assertTrue(n.extras.get(Notification.EXTRA_PICTURE) != null);
        Intent opened = tap(n);
        // Promo types start the Dashboard with fragmentPos GO_TO_PROMO_NOTIFICATION, where the
        // promotion dialog is shown.
        assertEquals(Constants.GO_TO_PROMO_NOTIFICATION, opened.getIntExtra("fragmentPos", 0));
        assertTrue(StartTest.shown(phone) instanceof Dashboard);
        assertEquals("Community week", text("titleTV"));
        assertEquals(View.GONE, phone.view("visitWebsiteTV").getVisibility());
        phone.tap("okayTV");

        // For type 30 the target is the web address, and the notification is found under id 20,
        // the same id as type 20.
        n = deliver(push(30, "Visit our page", "notification_images/nt1.png", "https://news.example/communitydetails/82"), 20);
        tap(n);
        assertEquals("Visit our page", text("titleTV"));
        phone.tap("visitWebsiteTV");
        assertEquals("https://news.example/communitydetails/82", phone.external.get(phone.external.size() - 1).getDataString());
    }

    /** Routing rules: an unknown type or a message without its fields posts nothing; a missing picture still posts. */
    @Test
    public void pushRoutingRules() throws Exception {
        NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        MyGcmListenerService service = Robolectric.setupService(MyGcmListenerService.class);
        // Three bad messages: an unknown type 50, a type without gcmNotification, and text that is
        // not JSON. Each is passed straight to onMessageReceived.
        for (String message : new String[] {push(50, "Unknown", "", "1"), "{\"type\":10}", "not json"}) {
            android.os.Bundle data = new android.os.Bundle();
            data.putString("message", message);
            // The RemoteMessage is built from a Bundle holding only the message key.
            service.onMessageReceived(new RemoteMessage(data));
        }
        // No notification is posted for any of the three.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        Notification promo = deliver(push(20, "Community week", "notification_images/gone.png", ""), 20);
        // The picture path does not load, yet the notification is still posted, with no picture.
        assertEquals(null, promo.extras.get(Notification.EXTRA_PICTURE));
        // The content intent carries the push type under gcmType.
        assertEquals(20, shadowOf(promo.contentIntent).getSavedIntent().getIntExtra("gcmType", 0));
    }
}
