package com.lanrilor.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrilor.bassbooster.activity.MainActivity;
import com.lanrilor.bassbooster.activity.WelcomeActivity;
import com.lanrilor.stubs.MediaStoreStub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * The start of the program, as a user opens it: a folder of songs is the device's music, the
 * launcher asks for the storage permission, which is granted, loads the library and opens the main
 * screen. Prints the texts the screen shows and saves a screenshot to -Dstart.png (default
 * target/start.png). Run: mvn -q test -Dtest=StartProgram
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    public static final String[] SONGS = {"Alpha", "Bravo", "Charlie", "Delta", "Echo", "Foxtrot", "Golf",
            "Hotel", "India", "Juliett", "Kilo", "Lima", "Mike", "November", "Oscar", "Papa"};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void start() throws Exception {
        MainActivity main = open(musicFolder(tmp.newFolder("Music")), null);
        List<String> texts = shownTexts(main.getWindow().getDecorView());
        for (String text : texts) {
            System.out.println(text);
        }
        File png = new File(System.getProperty("start.png", "target/start.png"));
        png.getAbsoluteFile().getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        main.getWindow().getDecorView().draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        assertTrue(texts.containsAll(Arrays.asList("Library", "TRACKS", "Alpha", "Bravo")));
    }

    /**
     * Writes the songs into dir as five-minute WAV files (silence, 1 kHz, 8 bits, mono).
     */
    public static File musicFolder(File dir) throws Exception {
        AudioFormat format = new AudioFormat(1000, 8, 1, true, false);
        for (String song : SONGS) {
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[300000]), format, 300000),
                    AudioFileFormat.Type.WAVE, new File(dir, song + ".wav"));
        }
        return dir;
    }

    /**
     * Opens the launcher with this intent (null: the tap on the icon) over the music folder,
     * grants the storage permission it asks for and follows its start to the main screen, laid
     * out at 480x800.
     */
    public static MainActivity open(File folder, Intent intent) throws Exception {
        Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
        MediaStoreStub.setFolder(folder);
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(welcome.get()).getLastRequestedPermission();
        Application app = RuntimeEnvironment.getApplication();
        if (asked != null) {
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            int[] results = new int[asked.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            welcome.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        }
        // The launcher's started activities (the system's permission screen first), up to the
        // one it opens when the library is loaded.
        Intent next = null;
        for (int i = 0; i < 500 && (next == null || next.getComponent() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(10);
            }
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        settle(main);
        return main;
    }

    /**
     * Lets the background loads, posted work and animations go on for a while (0.75 s of the
     * main looper's clock), laying the screen out again as they go.
     */
    public static void settle(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 800);
            // Drawing runs the scrolls in progress (computeScroll).
            decor.draw(canvas);
            Thread.sleep(20);
        }
    }

    /**
     * Taps the row or button that shows this text on the screen under root.
     */
    public static void tap(View root, String text) {
        for (TextView view : shownTextViews(root, new ArrayList<TextView>())) {
            if (text.contentEquals(view.getText())) {
                View clicked = view;
                while (!clicked.hasOnClickListeners()) {
                    clicked = (View) clicked.getParent();
                }
                clicked.performClick();
                return;
            }
        }
        throw new AssertionError(text + " is not shown");
    }

    /**
     * The texts on the screen under view, in view-tree order.
     */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<String>();
        for (TextView textView : shownTextViews(view, new ArrayList<TextView>())) {
            texts.add(textView.getText().toString());
        }
        return texts;
    }

    private static List<TextView> shownTextViews(View view, List<TextView> found) {
        if (view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                found.add((TextView) view);
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                shownTextViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
