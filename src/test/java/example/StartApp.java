package example;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import contacts.ContactsStandIn;
import ua.com.garvabex.quickcallandsms.ItemWidget;
import ua.com.garvabex.quickcallandsms.LoadSaveListWidget;
import ua.com.garvabex.quickcallandsms.MainActivityTest;

/**
 * The start example, not a test: does the launcher's part under Robolectric (resolves the
 * manifest's MAIN/LAUNCHER activity and starts it) and saves its screen to target/screen.png.
 * Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // One contact in the contacts stand-in, with a shortcut saved for it.
        ContactsStandIn.install().addContact(1, "Ann", null, "+380501112233");
        LoadSaveListWidget.SaveList(app, new ArrayList<>(List.of(new ItemWidget("Ann", "+380501112233", "0"))));

        Activity activity = MainActivityTest.launch();

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getClass().getName() + ", screen saved to target/screen.png");
    }
}
