package com.pelrelio.shivakumar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the phone's part for the app under Robolectric: starts the launcher activity, follows each
 * activity the app starts (finishing the ones a cleared task drops, handing results back), runs
 * each service it starts, plays the camera and gallery apps, and lets the clock and the network
 * run. What a person does (taps, typing, back) is done through the methods named after it.
 */
public class Phone {
    public final Application app = RuntimeEnvironment.getApplication();
    /** Intents for other apps (browser, share, mail, store): recorded, not followed. */
    public final List<Intent> external = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> startIntents = new ArrayList<>();
    private final java.util.Set<ActivityController<? extends Activity>> stopped = new java.util.HashSet<>();
    private int serviceStarts;

    public Phone() {
        Backend.start();
        // The Play services app is absent, so binding its advertising-id service fails.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /** Starts an activity as the launcher would, without letting anything run yet. */
    public Activity start(Class<? extends Activity> cls, Intent intent) {
        startIntents.add(intent);
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        return top();
    }

    public Activity launch(Class<? extends Activity> cls, Intent intent) {
        start(cls, intent);
        settle();
        return top();
    }

    public Activity launch(Class<? extends Activity> cls) {
        return launch(cls, new Intent(app, cls));
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper, timers and background work until the app has been quiet a while. */
    public void settle() {
        int quiet = 0, ticks = 0;
        long end = System.currentTimeMillis() + 20000;
        while ((quiet < 6 || ticks++ < 30) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean moved = follow();
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            quiet = moved || busy ? 0 : quiet + 1;
            try {
                Thread.sleep(quiet > 0 ? 5 : 30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private boolean follow() {
        boolean moved = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            moved = true;
            open(next);
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            moved = true;
            runService(next);
        }
        Activity top = top();
        if (top != null && top.isFinishing()) {
            moved = true;
            closeTop();
        }
        return moved;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        ComponentName c = intent.getComponent();
        String action = intent.getAction();
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
            Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            writePicture(out, Color.rgb(30, 136, 229));
            shadowOf(top()).receiveResult(intent, Activity.RESULT_OK, null);
            return;
        }
        if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
            File f = new File(app.getCacheDir(), "gallery_" + System.nanoTime() + ".jpg");
            Uri uri = Uri.fromFile(f);
            writePicture(uri, Color.rgb(67, 160, 71));
            shadowOf(top()).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(uri));
            return;
        }
        if (c == null || !c.getPackageName().equals(app.getPackageName())) {
            external.add(intent);
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(c.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        int flags = intent.getFlags();
        ActivityController<? extends Activity> resumed = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) destroy(stack.remove(stack.size() - 1));
            startIntents.clear();
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).get().getClass() == cls) {
                    while (stack.size() > i) destroy(stack.remove(stack.size() - 1));
                    break;
                }
            }
        }
        ActivityController<? extends Activity> below = stack.contains(resumed) && !stopped.contains(resumed) ? resumed : null;
        if (below != null) below.pause();
        startIntents.add(intent);
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        if (below != null) below.stop();
        if (below != null) stopped.add(below);
    }

    private void closeTop() {
        ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
        Intent startedWith = startIntents.remove(startIntents.size() - 1);
        done.pause();
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> back = stack.get(stack.size() - 1);
            ShadowActivity child = shadowOf(done.get());
            try {
                shadowOf(back.get()).receiveResult(startedWith, child.getResultCode(), child.getResultIntent());
            } catch (RuntimeException notForResult) {
                // started with startActivity: there is no result to hand back
            }
            back.restart().resume();
            stopped.remove(back);
        }
        done.stop().destroy();
    }

    /** The person switches to another app before the screen is done: it pauses and stops. */
    public void leave() {
        ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
        c.pause().stop();
        stopped.add(c);
    }

    /** The person comes back to the app: the screen left starts again and the app runs on. */
    public void comeBack() {
        ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
        stopped.remove(c);
        c.restart().resume();
        settle();
    }

    /** A moment passes: what a tap opened is shown, a request it started still runs. */
    public void moment() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The network holds every request while `load` starts one and the person does `meanwhile`, then lets them go. */
    public void whileLoading(Runnable load, Runnable meanwhile) {
        CountDownLatch held = new CountDownLatch(1);
        CookieHandler.setDefault(new CookieHandler() {
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> h) throws InterruptedIOException {
                try {
                    held.await();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException(); // the app gave the request up
                }
                return Collections.emptyMap();
            }

            public void put(URI uri, Map<String, List<String>> h) {
            }
        });
        try {
            load.run();
            meanwhile.run();
        } finally {
            held.countDown();
            CookieHandler.setDefault(null);
        }
    }

    /** Starts a load, switches to another app before it has come, and comes back after it has. */
    public void leaveWhileLoading(Runnable load) {
        whileLoading(load, this::leave);
        comeBack();
    }

    /** The person swipes the app away: every screen is closed, the stored data stays. */
    public void closeAll() {
        while (!stack.isEmpty()) destroy(stack.remove(stack.size() - 1));
        startIntents.clear();
    }

    private void destroy(ActivityController<? extends Activity> c) {
        try {
            if (!stopped.remove(c)) c.pause().stop();
            c.destroy();
        } catch (RuntimeException alreadyGone) {
            // an activity that finished itself may already be past some of these steps
        }
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(cls, intent).create().startCommand(0, ++serviceStarts);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void writePicture(Uri uri, int color) {
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (OutputStream out = "file".equals(uri.getScheme())
                ? new FileOutputStream(uri.getPath()) : app.getContentResolver().openOutputStream(uri)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The view with this id name in the showing dialog, else in the top activity. */
    public View view(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(idName, "id", "android");
        Dialog d = dialog();
        View v = d != null ? d.findViewById(id) : null;
        if (v == null) v = top().findViewById(id);
        if (v == null) v = top().findViewById(app.getResources().getIdentifier(idName, "id", "android")); // e.g. text2, also an appcompat id
        if (v == null) throw new AssertionError("no view " + idName + " on " + top().getClass().getSimpleName());
        return v;
    }

    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    public void tap(String idName) {
        View v = view(idName);
        if (!v.performClick() && !(v instanceof android.widget.Checkable)) throw new AssertionError(idName + " has no click handler"); // a check box ticks without one
        settle();
    }

    public void type(String idName, String text) {
        shadowOf(top()).setCurrentFocus(view(idName)); // a person taps into the field first
        ((EditText) view(idName)).setText(text);
    }

    /** Answers the app's last permission request with "Allow", as a person would. */
    public void allow() {
        ShadowActivity.PermissionsRequest req = shadowOf(top()).getLastRequestedPermission();
        shadowOf(app).grantPermissions(req.requestedPermissions);
        try { // the answered request is over, so the app may ask again (as the system's reply does)
            Field asking = Activity.class.getDeclaredField("mHasCurrentPermissionsRequest");
            asking.setAccessible(true);
            asking.setBoolean(top(), false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        top().onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[req.requestedPermissions.length]);
        settle();
    }

    public void back() {
        top().onBackPressed();
        settle();
    }

    /** Lays a list out on a phone-sized screen and returns it. */
    public RecyclerView list(String idName) {
        RecyclerView r = (RecyclerView) view(idName);
        r.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 720, 1280);
        return r;
    }

    /** The row view at an adapter position, after scrolling it into view. */
    public View row(String listId, int position) {
        RecyclerView r = list(listId);
        r.scrollToPosition(position);
        list(listId); // measured again, so the layout below takes the scroll
        r.layout(0, 0, 720, 1280);
        RecyclerView.ViewHolder h = r.findViewHolderForAdapterPosition(position);
        if (h == null) throw new AssertionError("no row " + position + " in " + listId);
        return h.itemView;
    }

    /** Flings the list to its end, as a person scrolling down would. */
    public void scrollToEnd(String listId) {
        RecyclerView r = list(listId);
        r.scrollToPosition(r.getAdapter().getItemCount() - 1);
        r.layout(0, 0, 720, 1280);
        r.scrollBy(0, 100000);
        settle();
    }

    public void pullToRefresh(String idName) throws ReflectiveOperationException {
        SwipeRefreshLayout s = (SwipeRefreshLayout) view(idName);
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        s.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(s)).onRefresh();
        settle();
    }

    /** Saves what the screen shows (the top activity and any dialog over it) as a PNG. */
    public File screenshot(File file) throws IOException {
        View root = top().getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        root.draw(c);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            c.drawColor(0x99000000);
            c.save();
            c.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(c);
            c.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
