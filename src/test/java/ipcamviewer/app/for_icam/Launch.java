/*
 * Follows the app's startup under Robolectric from the manifest's launch intent, building each
 * activity with its intent and printing its visible texts and check boxes, then takes the next
 * activity it started, until one starts none.
 */
package ipcamviewer.app.for_icam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, as the system would: the Application of the manifest,
 * its launcher activity, then each activity that the one before opens. Prints every screen.
 * Run: mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        // The launcher activity comes from the manifest, as the system would choose it.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The loop ends when an activity starts no other one.
        while (intent != null) {
            // setup() takes the activity through create, start and resume, so any activity it
            // starts is already recorded.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Activities that finished during setup, such as Hint_at_Start, are marked
            // "(finished)".
            System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
            print(activity.getWindow().getDecorView());
            // Only the first activity started is followed; getNextStartedActivity returns null
            // when there is none.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void print(View view) {
        // A view that is not visible is skipped with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Tested before TextView, because CompoundButton extends TextView; a box prints as [x] or
        // [ ] followed by its text.
        if (view instanceof CompoundButton) {
            System.out.println("  [" + (((CompoundButton) view).isChecked() ? "x" : " ") + "] " + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children print in layout order, so the output reads top to bottom like the screen.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
