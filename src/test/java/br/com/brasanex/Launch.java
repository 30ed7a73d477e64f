package br.com.brasanex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.brasanex.core.App;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test (its name is outside surefire's patterns, so {@code mvn -B test} leaves it out): starts
 * the app from its launch intent with Robolectric as the host and the stub server in-process, then
 * prints the texts of the screen where it lands and saves its picture in target/. With
 * {@code -Dlaunch.loggedIn=true} the seed provider is stored as logged in on this device first.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends ServerTest {

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("launch.loggedIn")) {
            logInSeedUser();
            App.currentUser = null;
            ((App) context()).onCreate(); // a new process loads the stored user
        }
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Activity screen = null;
        while (intent != null) { // each screen the app goes on to
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            intent = shadowOf(screen).getNextStartedActivity();
        }
        awaitReplies();

        DisplayMetrics display = screen.getResources().getDisplayMetrics();
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, display.widthPixels, display.heightPixels);
        System.out.println("== " + screen.getClass().getSimpleName());
        print(root);

        Bitmap picture = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        String file = "target/" + screen.getClass().getSimpleName() + ".png";
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + file);
    }

    /** Prints the texts that show on the screen, in the order of the views. */
    private static void print(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) { // a field's hint shows while it is empty
            CharSequence text = ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() : ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                System.out.println(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
