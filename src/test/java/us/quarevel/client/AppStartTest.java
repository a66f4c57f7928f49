/*
 * Starts the app from the launcher intent the package manager resolves from the manifest, with its
 * server setting pointed at the stub server. The first window is drawn into a PNG under target and
 * its visible texts are collected and printed. The test passes if the account hint, the password
 * hint and the forgotten-password label are among those texts. NATIVE graphics mode and the fixed
 * screen qualifiers make the drawn image real pixels at a known size.
 */
package us.quarevel.client;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import unnamed.TerminalStoreProvider;

/**
 * The app starts: the launcher activity the manifest names opens against the server stand-in. The
 * first screen goes to target/start-screen.png and its visible texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void launcherShowsTheLoginScreen() throws Exception {
        // The server address is written to preferences before any activity is created, so the
        // launcher reads it on start.
        StubEnv.setUp();
        // A new process: no session store is held yet (earlier tests in this JVM leave one behind).
        ReflectionHelpers.setStaticField(TerminalStoreProvider.class, "store", null);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("us.quarevel.client");
        // The launcher class comes from the manifest rather than being named here; asSubclass
        // throws if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // This drains the main looper once, so work posted during setup, such as the first server
        // calls, finishes before the screen is captured.
        StubEnv.waitFor(() -> true);

        View root = activity.getWindow().getDecorView();
        // The decor view has been laid out by setup; with a zero width or height, createBitmap
        // would throw.
        writePng(root, new File("target/start-screen.png"));
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Start screen (" + launcher.getSimpleName() + "), saved to target/start-screen.png:");
        for (String text : texts) {
            System.out.println("  " + text);
        }

        assertTrue(texts.contains(activity.getString(R.string.label_account_hint)));
        assertTrue(texts.contains(activity.getString(R.string.label_password_hint)));
        assertTrue(texts.contains(activity.getString(R.string.label_forget_password)));
    }

    /**
     * Draws root into a bitmap of its own size and writes it as a PNG. The quality value has no
     * effect for PNG, which is lossless.
     */
    private static void writePng(View root, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The parent directory is created first so the stream can open on a fresh checkout.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Text, or the hint of an empty field, of every shown text view. */
    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is not visible, so a whole hidden subtree
        // is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field contributes its hint, which is how the login fields' hints are found.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.add(shown.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
