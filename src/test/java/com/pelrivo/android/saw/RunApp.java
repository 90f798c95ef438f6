/*
 * Starts the app against the local servers with the consent server reported as up, prints the
 * texts of the drawer, the open tab, the tab content, the mini player and the consent view, and
 * saves the window's decor view as a PNG. NATIVE graphics mode lets draw paint real pixels into
 * the bitmap.
 */
package com.pelrivo.android.saw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelrivo.android.saw.library.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the feed server, the consent settings server and the app, prints what the screen shows and
 * writes a screenshot to target/screenshot.png. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends AppTestBase {

    @Override
    protected boolean consentServerUp() {
        return true;
    }

    @Test
    public void run() throws Exception {
        MainActivity activity = startApp();
        System.out.println("Drawer tabs: " + texts(activity.findViewById(R.id.drawer_menu)));
        System.out.println("Open tab: " + activity.getTabManagerHelper().tabManager.getCurrentTabName());
        System.out.println("Screen: " + texts(activity.findViewById(R.id.tab_content)));
        System.out.println("Mini player: " + texts(activity.findViewById(R.id.mini_player)));
        System.out.println("Consent: " + texts(activity.findViewById(R.id.user_centrics_view)));

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws if the width or
        // height is zero, so the window must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The output path can be set with the screenshot system property; mkdirs creates its
        // directory when it is missing.
        File out = new File(System.getProperty("screenshot", "target/screenshot.png"));
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
