/*
 * Starts MetricActivity under Robolectric like an app launch and prints to standard output what
 * the user would see: the main screen's views, the latest toast and, when one is showing, the
 * latest dialog's views. print walks each decor view tree depth first and writes one line for each
 * view that carries an id from the app's own package.
 */
package talvitix.com.tripcalculator;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start in its host here, Robolectric: creates and resumes MetricActivity and prints
 * what it shows. Not a test; run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Routes android.util.Log output to the console, so log messages written during startup
        // print among the screen listing.
        ShadowLog.stream = System.out;
        MetricActivity activity = Robolectric.buildActivity(MetricActivity.class).setup().get();
        System.out.println("Main screen:");
        print(activity.getWindow().getDecorView());
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
        }
    }

    /** Prints each view of the app's own layouts with what it shows; [hint] where it is empty. */
    private static void print(View view) {
        // Adapter views are ViewGroups too, but their children are adapter rows, so they are
        // summarised below instead of walked.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        } else if (view.getId() != View.NO_ID
                && view.getContext().getPackageName().equals(view.getResources().getResourcePackageName(view.getId()))) {
            String shown;
            if (view instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view;
                // A spinner prints as, for example, selected X of 5; any other list prints its
                // count and its first entry.
                shown = list instanceof Spinner ? "selected " + list.getSelectedItem() + " of " + list.getCount()
                        : list.getCount() + " entries from " + list.getItemAtPosition(0);
            } else {
                TextView text = (TextView) view;
                // An empty field with a hint prints the hint in brackets; otherwise the text
                // itself prints, even when it is empty.
                shown = text.length() > 0 || text.getHint() == null ? text.getText().toString() : "[" + text.getHint() + "]";
            }
            // Each line is indented and labelled with the view's resource entry name instead of
            // its numeric id.
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + ": " + shown);
        }
    }
}
