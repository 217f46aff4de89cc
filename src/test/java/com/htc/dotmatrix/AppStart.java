package com.htc.dotmatrix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: the phone's part and no more. It launches MainActivity as the launcher does,
 * opens the menu, and closes the cover as the phone does; for each window it writes a PNG under
 * target/ and prints the text it shows. Run it with {@code mvn -q test -Dtest=AppStart}. Device
 * facts can be given as -D options, e.g. {@code -Dro.dotmatrix.rom=hep} or
 * {@code -Dpersist.dotmatrix.acc.System.region=3}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final Duration SLIDE = Duration.ofSeconds(1);

    @Test
    public void start() throws IOException {
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("ro.dotmatrix.") || key.startsWith("persist.dotmatrix.")) {
                ShadowSystemProperties.override(key, System.getProperty(key));
            }
        }
        Phone phone = new Phone();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(phone.context(), MainActivity.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        phone.wait(SLIDE);
        // The first start opens the menu once by itself; close it to see the main screen.
        if (main.getSlidingMenu().getMenu().isShown()) {
            main.getSlidingMenu().toggle();
            phone.wait(SLIDE);
        }
        show("main screen", main.getWindow().getDecorView(), "target/start-main.png");

        main.getSlidingMenu().toggle();
        phone.wait(SLIDE);
        show("menu open", main.getSlidingMenu().getMenu(), "target/start-menu.png");

        phone.cover(true);
        View cover = phone.coverWindow();
        if (cover == null) {
            System.out.println("cover: nothing shown");
        } else {
            show("cover", cover, "target/start-cover.png");
        }
    }

    private static void show(String what, View view, String png) throws IOException {
        Bitmap bitmap = Phone.draw(view);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        System.out.println(what + " (" + png + "): " + texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
