/*
 * Launches the app's launcher activity in Robolectric and saves a screenshot of it. It asks the
 * package manager which activity answers a MAIN/LAUNCHER intent for this package, so the class is
 * never named here. It then builds that activity through its lifecycle, forces its window to
 * 480x800 pixels, draws the window into a bitmap and saves it as a PNG.
 */
package ru.drarovio.postcard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, under Robolectric: opens the launcher activity that the manifest names, lays its
 * window out at a phone's size (480x800) and writes target/start.png. Run: mvn -B test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h533dp-hdpi")
public class Start {
	@Test
	public void start() throws Exception {
		// setPackage limits the lookup to this app's own activities.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		// asSubclass makes the launch fail here if the manifest entry is not an Activity.
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		View decor = activity.getWindow().getDecorView();
		// EXACTLY specs force the decor to 480x800 whatever size it wants.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		// A view draws nothing useful until it is laid out, so layout must follow measure and come
		// before draw.
		decor.layout(0, 0, 480, 800);
		Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		// Relative path, so the file lands in target under the working directory; the stream
		// closes even if compress throws.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + launcher.getName() + ", screenshot: target/start.png");
	}
}
