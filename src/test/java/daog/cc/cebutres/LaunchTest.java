/*
 * Starts the splash activity, lets 4000 ms of time pass and expects the login activity next. Once
 * the login screen's progress bar is gone, it checks that the login button is enabled and that
 * both input fields are shown, then prints the window's texts and draws the decor view into a PNG
 * file.
 */
package daog.cc.cebutres;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import daog.cc.cebutres.Activities.LoginActivity;
import daog.cc.cebutres.Activities.SplashActivity;

import static org.junit.Assert.assertTrue;

/**
 * The launch job, and the README's start: SplashActivity goes on to LoginActivity, whose version
 * check the backend replacement answers. Prints the texts on screen and saves target/login.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends TestHost {
    @Test
    public void splashGoesOnToLoginWithTheVersionChecked() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        idleFor(4000);
        LoginActivity login = next(splash, LoginActivity.class);
        // The progress bar reaching GONE is taken as the end of the version check, so the
        // assertions below run only after it.
        waitFor("the version check", () -> login.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertTrue(((Button) login.findViewById(R.id.btn_login)).isEnabled());
        assertTrue(login.findViewById(R.id.edit_phone_number).isShown());
        assertTrue(login.findViewById(R.id.edit_password).isShown());

        View screen = login.getWindow().getDecorView();
        System.out.println("== On screen ==\n" + texts(screen));
        // The bitmap takes the decor view's laid-out size. Native graphics mode gives draw() real
        // pixels, and the target directory must already exist for the stream to open.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/login.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
