/*
 * Finds the launcher activity from the manifest's launch intent instead of naming a class, then
 * walks the visible view tree. TextViews print their text, adapter views print each row on one
 * line with its index, and other groups are walked child by child.
 */
package free.animeradioonline.gutisoft;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, with Robolectric as the host: creates the launcher activity of
 * the manifest, takes it to the resumed state and prints what its screen shows.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
		// and the next line would then throw.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher =
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through create, start and resume, as a normal launch does.
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Started " + launcher.getSimpleName());
		print(screen.getWindow().getDecorView().findViewById(android.R.id.content));
	}

	private static void print(View view) {
		// A view that is not VISIBLE is skipped along with all of its children.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			Adapter rows = list.getAdapter();
			// An adapter view with no adapter prints nothing. getView builds every row, including
			// rows that are not on screen.
			for (int i = 0; rows != null && i < rows.getCount(); i++) {
				System.out.print("  [" + i + "]");
				row(rows.getView(i, null, list));
				System.out.println();
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}

	private static void row(View view) {
		// Joins all the TextViews of a row into one line, each one after " | ". Inside a row,
		// visibility is not checked.
		if (view instanceof TextView) {
			System.out.print(" | " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) row(((ViewGroup) view).getChildAt(i));
		}
	}
}
