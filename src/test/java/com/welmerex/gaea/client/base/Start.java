package com.welmerex.gaea.client.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.welmerex.gaea.client.html.view.HtmlNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the client on the page given by -Dpage (a file path or assets:/...; the start page when
 * empty), writes target/screen.png and prints the page's view tree. Not a test: run it with
 * mvn -q test -Dtest=Start -Dpage=/path/page.uixml
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        String page = System.getProperty("page", "");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GaeaAndroid.class);
        if (page.length() > 0) {
            i.setData(Uri.parse(page));
        }
        GaeaAndroid a = Robolectric.buildActivity(GaeaAndroid.class, i).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print(a.getCurrentFrame().getPage().body, "");
        System.out.println("screenshot: target/screen.png");
    }

    static void print(HtmlNode n, String indent) {
        System.out.println(indent + n.getElement().getTagName() + " " + n.getClass().getSimpleName() + " " + n.viewRect);
        for (HtmlNode c : n.children) {
            print(c, indent + "  ");
        }
    }
}
