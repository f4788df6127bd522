/*
 * Starts each launcher activity the package manager lists, one after another, inside one
 * application. setup() takes each activity through its lifecycle to resumed. The services it asked
 * for are then created and sent one start command each. Only after that is the main looper idled
 * and the window drawn, so work posted by both the activity and those services shows in the image.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches each launcher activity as a user would, creates each service it starts (the
 * host's part), writes a PNG of each screen that stays open under target/start/ and prints what it
 * launched. Run on its own: mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File("target/start");
        dir.mkdirs();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            // activityInfo.name is the fully qualified class name, and asSubclass fails at once if
            // that class is not an Activity.
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, new Intent(launcher).setClassName(app, type.getName())).setup().get();
            System.out.println("launched " + type.getName() + (activity.isFinishing() ? " (finished at once)" : ""));
            Intent started;
            // getNextStartedService removes each intent as it returns it, so the loop ends once
            // every recorded start has been handled, including starts made by services created
            // here.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                // An intent with no component names no class to load, so it is printed and
                // skipped.
                if (started.getComponent() == null) {
                    System.out.println("  asked for " + started + ", which no app here serves");
                    continue;
                }
                Class<? extends Service> service = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(service, started).create().startCommand(0, 1);
                System.out.println("  started and created " + service.getName());
            }
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (!activity.isFinishing()) {
                View view = activity.getWindow().getDecorView();
                // createBitmap rejects a width or height of 0, so a decor view that was never laid
                // out fails here.
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                File png = new File(dir, type.getSimpleName() + ".png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    // PNG is lossless, so the quality argument has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("  screen written to " + png.getPath());
            }
        }
    }
}
