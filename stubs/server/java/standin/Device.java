/*
 * Drives the app under Robolectric, keeping its activities as a stack of ActivityControllers whose
 * last one is in front. Each public action does its input, then calls follow, which settles the
 * screen (services run, main looper idled 100 ms at a time, permissions granted, window toasts
 * noted, scrolls advanced, HTTP calls and worker threads awaited) and acts on the outcome: a
 * started activity is pushed, a finished one popped with its result passed down. Fields kept
 * between actions decide what is printed again, which started services were already run, and which
 * field enter acts on, so type must come before enter.
 */
package standin;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Checkable;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavia.academy.activity.ExitAppActivity;
import com.prilavia.academy.net.HttpRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for a device running the app under Robolectric: launches the app by its launcher
 * intent (or by a link), keeps the activities started after it as a back stack, taps views by id
 * name or text, types into fields and presses the keyboard's action key, swipes, presses back
 * (handing a finished activity's result to the one under it), and tells what a screen shows, with
 * the app's own windows over it. It runs the services the app starts or binds. Its user allows the
 * app's permissions, and its gallery (Gallery) holds two pictures. Used by the start command
 * (Start) and by the tests.
 */
public class Device {

    static {
        // A service the app binds is created at its first binding and hands over its own binder.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /** The app's HTTP client (HttpRequest's own), whose calls in flight the device waits for. */
    private static final OkHttpClient HTTP_CLIENT;

    static {
        try {
            Field client = HttpRequest.class.getDeclaredField("client");
            client.setAccessible(true);
            HTTP_CLIENT = (OkHttpClient) client.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** How many of the services the app started have been run. */
    private int servicesRun;
    /** The started services that the device binds itself, which keeps each alive as a started service is. */
    private final Set<String> kept = new HashSet<>();
    /** The activity whose screen was printed last. */
    private Activity printed;
    private boolean exited;
    private ShadowActivity.PermissionsRequest permissionsAnswered;
    private int pictures;
    /** How many toasts had been shown when the screen was printed last. */
    private int toastsPrinted;
    /** The last toast seen in a window of the app's own, the one showing now, how many, and how many printed. */
    private String windowToast;
    private String shownWindowToast;
    private int toastsAtWindowToast;
    private int windowToastsSeen;
    private int windowToastsPrinted;
    /** The field typed into last. */
    private TextView typed;

    /**
     * A device whose user has allowed the permissions the app asks for, with two pictures in its
     * gallery.
     */
    public Device() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery.install();
    }

    /** Launches the app as the launcher does and follows it until it rests. */
    public Device launch() throws Exception {
        open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        return this;
    }

    /** Launches the app by a VIEW intent for the link, as a browser or a scanned code does. */
    public Device launch(String link) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        view.setComponent(view.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        open(view);
        return this;
    }

    /** The activity in front. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Starts the intent's activity, then follows what it starts or finishes until the screen rests. */
    public void open(Intent intent) throws Exception {
        start(intent);
        follow();
    }

    /** Whether the app ended its process through ExitAppActivity. */
    public boolean exited() {
        return exited;
    }

    private void start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (type == ExitAppActivity.class) {
            // It ends the process (System.exit after 500 ms), which here would end the JVM: the
            // device closes the app's screens and says so instead of running it.
            while (!stack.isEmpty()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
            }
            exited = true;
            System.out.println("== (no screen: the app exits through ExitAppActivity)");
            return;
        }
        // Only the intent's flags choose the task handling: launch modes set in the manifest are
        // not applied, and SINGLE_TOP without CLEAR_TOP still pushes a new instance over one of
        // the same type, where Android would hand the intent to the one on top.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
            }
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && indexOf(type) >= 0) {
            while (current().getClass() != type) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                stack.get(stack.size() - 1).newIntent(intent).restart().resume();
                return;
            }
            stack.remove(stack.size() - 1).pause().stop().destroy();
        }
        if (!stack.isEmpty() && current().isFinishing()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
        } else if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
    }

    private int indexOf(Class<?> type) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().getClass() == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Runs the screen until it rests: an activity it starts comes in front; one that finishes goes,
     * and its result reaches the activity under it, which comes back in front. Each screen reached
     * is printed.
     */
    private void follow() throws Exception {
        while (!stack.isEmpty()) {
            Intent next = settle();
            if (!current().isFinishing() && (next == null || current() != printed)) {
                print();
            }
            if (next != null) {
                start(next);
            } else if (current() != null && current().isFinishing()) {
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                done.pause().stop().destroy();
                if (stack.isEmpty()) {
                    System.out.println("== (no screen: the app has closed)");
                    return;
                }
                deliverResult(current(), done.get());
                stack.get(stack.size() - 1).restart().resume();
            } else {
                return;
            }
        }
    }

    private static void deliverResult(Activity under, Activity done) {
        try {
            shadowOf(under).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
                    shadowOf(done).getResultIntent());
        } catch (RuntimeException notStartedForResult) {
            // started with startActivity: no result goes back
        }
    }

    /** Runs the main looper, with time passing, until the screen is quiet or starts another. */
    private Intent settle() throws Exception {
        // Looper time moves only here, 100 ms a round for at most 40 rounds, so one settle
        // advances the clock by 4 s at most and a post delayed longer waits for a later action,
        // unlike a device's running clock.
        for (int quiet = 0; quiet < 40; quiet++) {
            runServices();
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            allowPermissions();
            noteWindowToast();
            frame(current().getWindow().getDecorView());
            Intent next = shadowOf(current()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            if (next != null) {
                answerAsTheSystem(next);
            }
            if (current().isFinishing()) {
                return null;
            }
            waitForCalls();
        }
        return null;
    }

    /** The device's user allows what the app asks for, as in the system's permission dialog. */
    private void allowPermissions() {
        ShadowActivity.PermissionsRequest asked = shadowOf(current()).getLastRequestedPermission();
        if (asked != null && asked != permissionsAnswered) {
            permissionsAnswered = asked;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            System.out.println("-- (the device's user allows " + String.join(", ", asked.requestedPermissions) + ")");
            // new int[n] is all 0, which is PERMISSION_GRANTED, so every permission asked reads as
            // granted; a real user could deny some.
            current().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[asked.requestedPermissions.length]);
        }
    }

    /**
     * Stands in for the system's gallery and camera: a picture picked (ACTION_PICK of images) is
     * the gallery's newest (Gallery); one taken (ACTION_IMAGE_CAPTURE into its EXTRA_OUTPUT) is a
     * new picture of another colour. Each goes back to the app as their result. Other intents for
     * outside apps reach nothing.
     */
    private void answerAsTheSystem(Intent intent) throws Exception {
        if (Intent.ACTION_PICK.equals(intent.getAction()) && String.valueOf(intent.getType()).startsWith("image/")) {
            System.out.println("-- (the device's gallery gives " + Gallery.newest() + ")");
            shadowOf(current()).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(Gallery.newest()));
            return;
        }
        if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            return;
        }
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        // A real camera takes a photo; here a flat 640×480 fill whose hue steps by 97 degrees per
        // picture: 0, 97, 194, 291, then 388 % 360 = 28.
        picture.eraseColor(Color.HSVToColor(new float[] {(pictures++ * 97) % 360, 0.6f, 0.9f}));
        Uri uri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        System.out.println("-- (the device's camera takes " + uri + ")");
        shadowOf(current()).receiveResult(intent, Activity.RESULT_OK, null);
    }

    /**
     * Whether work the app handed to another thread is still going: a thread it started plainly
     * (new Thread(…), as a payment SDK's call runs), or a thread pool's busy thread (the SDK's posts).
     */
    private static boolean backgroundWorkRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().matches("Thread-\\d+")
                    || thread.getName().matches("pool-\\d+-thread-\\d+") && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Waits, in real time, until the app's HTTP calls have been answered and their callbacks handed
     * to the main looper, and its other threads are done, with a moment for those just handed work.
     */
    private static void waitForCalls() throws InterruptedException {
        Dispatcher calls = HTTP_CLIENT.dispatcher();
        for (int waited = 0; waited < 10_000 && (calls.runningCallsCount() + calls.queuedCallsCount() > 0
                || backgroundWorkRunning()); waited += 5) {
            Thread.sleep(5);
        }
        Thread.sleep(5);
    }

    /**
     * Runs the services the app started since the last look, as the system does: an IntentService
     * is created and handed the intent; another is bound by the device, so that it stays from the
     * app's first binding or start to the last, as a started service does.
     */
    private void runServices() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        for (; servicesRun < started.size(); servicesRun++) {
            ComponentName component = started.get(servicesRun).getComponent();
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                continue;
            }
            Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildService(type, started.get(servicesRun)).create().startCommand(0, servicesRun);
            } else if (kept.add(component.getClassName())) {
                app.bindService(new Intent().setComponent(component), new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                }, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * What drawing a frame does for scrolls and slides in progress (a drawer opening, a pager
     * turning): each view computes its scroll for the time now. Robolectric draws no frames.
     */
    private static void frame(View view) {
        view.computeScroll();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            frame(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Taps the view found by id name or by its text, in an open dialog first: a finger's touch on
     * its centre, through its window (so the activity sees it), or a click on it (or on the
     * clickable view holding it) when its centre is not on the screen.
     */
    public Device tap(String name) throws Exception {
        View view = find(name, false);
        System.out.println("-- tap " + name);
        return tap(view);
    }

    /** Taps this view of the screen in front, one with no id name or text to find it by (a banner's picture). */
    public Device tap(View view) throws Exception {
        if (!touch(view)) {
            View clickable = view;
            while (!clickable.isClickable() && clickable.getParent() instanceof View) {
                clickable = (View) clickable.getParent();
            }
            (clickable.isClickable() ? clickable : view).performClick();
        }
        follow();
        return this;
    }

    /** A touch down and up on the view's centre, dispatched to its window; false when that is off the screen. */
    private static boolean touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int x = at[0] + view.getWidth() / 2;
        int y = at[1] + view.getHeight() / 2;
        Rect shown = new Rect();
        if (!view.getGlobalVisibleRect(shown) || !shown.contains(x, y)) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        return true;
    }

    /** Sets the text of the field found by id name or by its hint. */
    public Device type(String name, String text) throws Exception {
        TextView field = (TextView) find(name, true);
        System.out.println("-- type " + name + "=" + text);
        field.setText(text);
        typed = field;
        follow();
        return this;
    }

    /** Presses the keyboard's action key (search, send…) in the field typed into last. */
    public Device enter() throws Exception {
        System.out.println("-- enter");
        typed.onEditorAction(typed.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        follow();
        return this;
    }

    /**
     * Swipes a finger up (or down) across the middle of the screen: a list scrolls, and one at its
     * end is pulled to load more (at its top, to refresh).
     */
    public Device swipe(boolean up) throws Exception {
        System.out.println("-- " + (up ? "up" : "down"));
        View root = current().getWindow().getDecorView();
        float x = root.getWidth() / 2f;
        float from = root.getHeight() * (up ? 0.8f : 0.3f);
        float to = root.getHeight() * (up ? 0.2f : 0.9f);
        long time = SystemClock.uptimeMillis();
        // Unlike a finger's uneven stream, twelve events 20 ms apart: DOWN, ten even MOVEs, then
        // UP at the last MOVE's point; on a 1000 px tall screen an up swipe goes from 800 to 200
        // in 60 px steps, 3000 px/s.
        for (int step = 0; step <= 11; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float y = from + (to - from) * Math.min(step, 10) / 10;
            MotionEvent event = MotionEvent.obtain(time, time + step * 20, action, x, y, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
        follow();
        return this;
    }

    /** Presses back: an open dialog is cancelled, else the activity in front takes it. */
    public Device back() throws Exception {
        System.out.println("-- back");
        // A showing popup window is left open and back goes past it, whereas on a device a
        // focusable popup takes back first and is dismissed.
        Dialog dialog = shownDialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            current().onBackPressed();
        }
        follow();
        return this;
    }

    /** The dialog in front: the last shown on this screen that still shows (a loading one may have come and gone). */
    private Dialog shownDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Activity owner = dialogs.get(i).getOwnerActivity();
            if (dialogs.get(i).isShowing() && (owner == null || owner == current())) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private View find(String name, boolean field) {
        View root = current().getWindow().getDecorView();
        Dialog dialog = shownDialog();
        if (dialog != null) {
            root = dialog.getWindow().getDecorView();
        }
        if (popup() != null) {
            root = popup().getContentView();
        }
        // "name:N" is the Nth view (from 1) with that id name, as in a list's rows.
        int nth = name.matches(".+:\\d+") ? Integer.parseInt(name.substring(name.lastIndexOf(':') + 1)) : 1;
        String idName = name.matches(".+:\\d+") ? name.substring(0, name.lastIndexOf(':')) : name;
        int id = current().getResources().getIdentifier(idName, "id", current().getPackageName());
        View view = id == 0 ? null : nth == 1 ? root.findViewById(id) : nth(root, id, new int[] {nth});
        if (view == null) {
            view = findByText(root, name, field);
        }
        List<View> windows = windows(false);
        for (int i = windows.size() - 1; view == null && i >= 0; i--) {
            view = id != 0 ? windows.get(i).findViewById(id) : null;
            view = view != null ? view : findByText(windows.get(i), name, field);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + (field ? "to type in: " : "to tap: ") + name);
        }
        return view;
    }

    private static View nth(View view, int id, int[] left) {
        if (view.getId() == id && view.isShown() && --left[0] == 0) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = nth(((ViewGroup) view).getChildAt(i), id, left);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View findByText(View view, String text, boolean hint) {
        if (view instanceof TextView && view.isShown() && (hint
                ? view instanceof EditText && text.equals(String.valueOf(((TextView) view).getHint()))
                : text.equals(String.valueOf(((TextView) view).getText())))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text, hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void print() {
        printed = current();
        if (Boolean.getBoolean("device.print") && current() != null) {
            System.out.print("== " + current().getClass().getSimpleName() + "\n" + screenText());
            if (ShadowToast.shownToastCount() > toastsPrinted || windowToastsSeen > windowToastsPrinted) {
                System.out.println("  [toast] " + lastToast());
            }
        }
        toastsPrinted = ShadowToast.shownToastCount();
        windowToastsPrinted = windowToastsSeen;
    }

    /** The text of the last toast shown (a system one, or one the app shows in a window of its own), or null. */
    public String lastToast() {
        if (windowToast != null && ShadowToast.shownToastCount() == toastsAtWindowToast) {
            return windowToast;
        }
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : toast.getView() == null ? ShadowToast.getTextOfLatestToast() : firstText(toast.getView());
    }

    /**
     * The app's shown windows of its own over the screens (the analytics SDK's float bar), oldest
     * first; or its toast windows.
     */
    private static List<View> windows(boolean toasts) {
        List<View> windows = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            int type = root.getLayoutParams() instanceof WindowManager.LayoutParams
                    ? ((WindowManager.LayoutParams) root.getLayoutParams()).type : 0;
            if (root.isShown() && type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW
                    && (type == WindowManager.LayoutParams.TYPE_TOAST) == toasts) {
                windows.add(root);
            }
        }
        return windows;
    }

    /** Notes a toast the app shows in a window of its own, which goes before the screen rests. */
    private void noteWindowToast() {
        List<View> toasts = windows(true);
        String text = toasts.isEmpty() ? null : firstText(toasts.get(toasts.size() - 1));
        if (text != null && !text.equals(shownWindowToast)) {
            windowToast = text;
            toastsAtWindowToast = ShadowToast.shownToastCount();
            windowToastsSeen++;
        }
        shownWindowToast = text;
    }

    private static String firstText(View view) {
        if (view instanceof TextView) {
            return String.valueOf(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = firstText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /** The visible texts of the screen in front, one a line, then those of an open dialog and popup. */
    public String screenText() {
        StringBuilder out = new StringBuilder();
        texts(current().getWindow().getDecorView(), out);
        Dialog dialog = shownDialog();
        if (dialog != null) {
            out.append("  [dialog]\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        if (popup() != null) {
            out.append("  [popup]\n");
            texts(popup().getContentView(), out);
        }
        for (View window : windows(false)) {
            out.append("  [window]\n");
            texts(window, out);
        }
        return out.toString();
    }

    /** The popup window showing over the screen, or null. */
    private static PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof Checkable && !(view instanceof TextView)) {
            out.append(((Checkable) view).isChecked() ? "  [on]\n" : "  [off]\n");
        }
        if (view instanceof WebView) {
            out.append("  [web page] ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public void saveScreen(File file) throws Exception {
        if (current() == null) {
            return;
        }
        // Draws the activity's decor view alone: dialogs, popups, toasts and the app's own
        // windows, which a device screenshot would show over it, are left out.
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + file);
    }
}
