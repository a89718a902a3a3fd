package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for a device running the app under Robolectric: launches the app by its launcher
 * intent, follows each activity that is started, taps views by id name or text, and tells what a
 * screen shows. Used by the start command (Start) and by the tests.
 */
public class Device {

    private Activity current;

    /** Launches the app as the launcher does and follows it until it rests. */
    public Device launch() throws Exception {
        open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        return this;
    }

    /** The activity in front. */
    public Activity current() {
        return current;
    }

    /** Starts the intent's activity, then follows every activity it starts until none follows. */
    public void open(Intent intent) throws Exception {
        while (intent != null) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            current = (Activity) Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
            intent = settle();
            print();
        }
    }

    /** Runs the main looper, with time passing, until the screen is quiet or starts another. */
    private Intent settle() throws InterruptedException {
        for (int quiet = 0; quiet < 40; quiet++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    public void tap(String name) throws Exception {
        View root = current.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            root = dialog.getWindow().getDecorView();
        }
        int id = current.getResources().getIdentifier(name, "id", current.getPackageName());
        View view = id != 0 ? root.findViewById(id) : null;
        if (view == null) {
            view = findByText(root, name);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view to tap: " + name);
        }
        System.out.println("-- tap " + name);
        view.performClick();
        Intent next = settle();
        print();
        if (next != null) {
            open(next);
        }
    }

    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))
                && view.isShown()) {
            View clickable = view;
            while (!clickable.isClickable() && clickable.getParent() instanceof View) {
                clickable = (View) clickable.getParent();
            }
            return clickable.isClickable() ? clickable : view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void print() {
        if (Boolean.getBoolean("device.print")) {
            System.out.print("== " + current.getClass().getSimpleName() + "\n" + screenText());
        }
    }

    /** The visible texts of the screen in front, one a line, then those of an open dialog. */
    public String screenText() {
        StringBuilder out = new StringBuilder();
        texts(current.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("  [dialog]\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public void saveScreen(File file) throws Exception {
        View root = current.getWindow().getDecorView();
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
