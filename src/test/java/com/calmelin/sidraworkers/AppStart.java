package com.calmelin.sidraworkers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calmelin.sidraworkers.views.signinup.MainSigninup;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the backend stand-in on a loopback port, then the launcher activity under
 * Robolectric; saves target/start.png and prints the texts on the first screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppHost {

    @Test
    public void launcher() throws Exception {
        System.out.println("Backend stand-in at " + stub.url());
        View screen = launch(MainSigninup.class).getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(screen, texts);
        System.out.println("Screenshot: target/start.png\nTexts on screen: " + texts);
    }
}
