package com.jallevo.gosloto536numbers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jallevo.educatednumbers.Utils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches MainActivityFragment in Robolectric, opens each screen from the drawer and
 * writes a picture of it under target/screens/. Run with -Dtest=StartApp (the plain test run skips it).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Override
    public void startServer() {
        // The start reaches the service that -DnumbersServer names.
    }

    @Test
    public void start() throws Exception {
        // The privacy question answered yes, the host hands the push service a token to register.
        Utils.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("hasAcceptedPrivacyPolicy", true).commit();
        launch(new Intent());
        Robolectric.buildService(MyFcmListenerService.class).create().get().onNewToken("start-app");
        waitFor(MainActivityFragment::hasRegistrationId);
        new File("target/screens").mkdirs();
        for (int screen : MainActivityFragment.drawerScreens) {
            open(screen);
            for (int i = 0; i < 100; i++) {
                Thread.sleep(10);
                idle();
            }
            View decor = activity.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/screens/screen-" + screen + ".png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen " + screen + ": " + activity.getTitle() + " -> target/screens/screen-" + screen + ".png");
        }
    }
}
