/*
 * The qualifiers give a 360x640 dp screen at xhdpi (2x), about 720x1280 pixels, which sets the
 * decor size the picture copies. Native graphics mode lets Canvas draw real pixels rather than
 * recording calls.
 */
package com.obriria.notes.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here: launches MainActivity, saves a picture of its
 * window to target/start.png and prints the toolbar title and the listed notes.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs posted work, such as loading the list, before anything is drawn or read.
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so the decor must already be laid out by
        // setup().
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        RecyclerView list = activity.findViewById(R.id.recycle_view_notes);
        System.out.println("Notes: " + list.getAdapter().getItemCount());
        // getItemCount counts every note, but the children are only the rows laid out on screen,
        // so fewer rows may be printed than the count above.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("- " + ((TextView) row.findViewById(R.id.tvNoteName)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tvNoteDescription)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tvAlarm)).getText());
        }
        System.out.println("Picture: target/start.png");
    }
}
