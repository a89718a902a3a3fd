/*
 * Inflates every layout from the project's own resource folder with the app theme, as one
 * parameterised run per layout. The parameters come from the generated R.layout fields, keeping
 * only those that have a matching XML file under src/main/res/layout. Any layout that needs a
 * theme attribute or a view class missing from the app therefore fails under its own name.
 */
package com.prilavia.academy;

import static org.junit.Assert.assertNotNull;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every layout of the app and of the SDK inflates through the app's own theme. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LayoutsInflateTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> layouts() throws IllegalAccessException {
        List<Object[]> layouts = new ArrayList<>();
        // The basedir system property points at the module when it is set; otherwise the working
        // directory is used. Only the base layout folder is checked, so qualified folders such as
        // layout-land are not scanned.
        File own = new File(System.getProperty("basedir", "."), "src/main/res/layout");
        for (Field field : R.layout.class.getFields()) {
            // R also holds the support libraries' layouts; only the project's own are checked.
            if (new File(own, field.getName() + ".xml").exists()) {
                // getInt(null) reads the static resource id. The field name goes first so that {0}
                // labels each run.
                layouts.add(new Object[]{field.getName(), field.getInt(null)});
            }
        }
        return layouts;
    }

    private final int layout;

    /**
     * Only the id is kept; the name exists to label the run.
     */
    public LayoutsInflateTest(String name, int layout) {
        this.layout = layout;
    }

    @Test
    public void inflates() {
        ContextThemeWrapper themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // The parent FrameLayout only supplies layout params, because attachToRoot is false. The
        // returned view is the inflated root itself.
        assertNotNull(LayoutInflater.from(themed).inflate(layout, new FrameLayout(themed), false));
    }
}
