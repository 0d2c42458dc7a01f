package com.renretia.apps.footballplus;

import static com.renretia.apps.footballplus.AppTestSupport.idleUntil;
import static com.renretia.apps.footballplus.AppTestSupport.texts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renretia.apps.footballplus.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start here (README): the data server, then MainActivity as a phone would start it. Prints
 * what the screen shows and saves target/screenshot.png. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class AppLauncher {
    @Test
    public void start() throws Exception {
        AppTestSupport.freshApp();
        System.out.println("Data server: " + System.getProperty("footballplus.server"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(R.id.content_frame);
        idleUntil(() -> texts(content).size() > 12, 15000);
        idleUntil(() -> false, 1500);

        System.out.println("Subtitle: " + activity.getSupportActionBar().getSubtitle());
        ListView drawer = activity.findViewById(R.id.listDrawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            System.out.println("Drawer " + i + ": " + String.join(" ", texts(row)));
        }
        System.out.println("Page:");
        printRows(content);

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    /** One line per row of the page's lists and tables, one line per other text. */
    private static void printRows(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof ViewGroup && isRow(view)) {
            String line = String.join(" | ", texts(view));
            if (!line.isEmpty())
                System.out.println("  " + line);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printRows(((ViewGroup) view).getChildAt(i));
        } else if (view instanceof TextView && !((TextView) view).getText().toString().trim().isEmpty()) {
            System.out.println("  " + ((TextView) view).getText().toString().trim());
        }
    }

    private static boolean isRow(View view) {
        return view.getParent() instanceof android.widget.TableLayout || view.getParent() instanceof ListView
                || view.getParent() instanceof androidx.recyclerview.widget.RecyclerView;
    }
}
