/*
 * Opens the dashboard against the stub server, walks its view tree printing the text of each
 * visible text view, then draws the window into a bitmap and writes it out as a PNG file. The
 * NATIVE graphics mode is what lets the drawing produce real pixels.
 */
package com.jalsabex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsabex.dashboard.MainActivity;
import com.jalsabex.utils.retrofit.ServerTest;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): the stub server, then the dashboard under Robolectric; prints
 * the texts on the screen and saves a picture of it as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTest {

    @Test
    public void start() throws Exception {
        View screen = open(MainActivity.class, null).getWindow().getDecorView();
        print(screen);
        // The size comes from the laid-out decor view; createBitmap throws if either side is 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    private static void print(View view) {
        // isShown also needs every ancestor to be visible, so texts inside hidden panels are not
        // printed. Buttons print too, being TextViews.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
