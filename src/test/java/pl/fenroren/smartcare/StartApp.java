/*
 * Finds the app's launcher activity through the package manager, builds it fully and dumps its
 * visible texts, then follows the intent its Next button records to build the main screen and dump
 * its toolbar title, current pager page and bottom tabs. printTexts is the one recursive walker
 * behind all four dumps, and each call prints only what is on screen at that moment.
 */
package pl.fenroren.smartcare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import pl.plus.diagnosticapp.R;

/**
 * The README's "start the app": runs the manifest's launcher activity under Robolectric, prints
 * the texts of the first screen, taps "Next" and prints the main screen.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Limiting the query to the app's own package keeps other packages' launcher entries out
        // of the list; if the manifest declares none, get(0) below throws.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        String launcher = found.get(0).activityInfo.name;
        // setup() takes the activity through create, start, resume and visible, so its views are
        // attached and isShown() can be true when printed.
        Activity welcome = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();
        System.out.println("== Welcome screen (" + launcher + ") ==");
        printTexts(welcome.getWindow().getDecorView());

        System.out.println("-- tap \"next\" --");
        welcome.findViewById(R.id.welcome_next).performClick();
        // Robolectric only records the started intent instead of launching it, so the next screen
        // is built by hand from that same intent, keeping its extras.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // AppCompatActivity is needed because getSupportActionBar() is only available there.
        AppCompatActivity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(AppCompatActivity.class), next).setup().get();
        System.out.println("== Main screen (" + next.getComponent().getClassName() + ") ==");
        System.out.println("Toolbar title: " + main.getSupportActionBar().getTitle());
        System.out.println("Page shown:");
        ViewGroup pager = main.findViewById(R.id.fragment_view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager keeps its neighbouring pages beside the shown one.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                printTexts(pager.getChildAt(i));
            }
        }
        System.out.println("Tabs:");
        printTexts(main.findViewById(R.id.bottom_navigation));
    }

    /** Prints every shown, non-empty text in the tree, depth first. */
    private static void printTexts(View view) {
        // isShown() is false if this view or any ancestor is hidden, so one return prunes a whole
        // hidden subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Buttons are TextView subclasses, so they reach this branch too; any clickable text
            // view gets the button tag.
            String kind = view.isClickable() ? "[button] " : "";
            System.out.println("  " + kind + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
