package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.gaea.client.html.view.HtmlNode;
import com.welmerex.gaea.client.mam.html5.MamHtml5MainActivity;
import com.welmerex.gaea.client.mam.html5.WebViewWithProgress;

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
 * With -Durl (and -DnavBarOnRoot / -DnavBarOnSubpage) it starts the HTML5 browser on that url
 * instead and prints the url loaded and the title bar's buttons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        String page = System.getProperty("page", "");
        String url = System.getProperty("url", "");
        Class<? extends Activity> screen = url.length() > 0 ? MamHtml5MainActivity.class : GaeaAndroid.class;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (page.length() > 0) {
            i.setData(Uri.parse(page));
        }
        if (url.length() > 0) {
            i.putExtra(MamHtml5MainActivity.EXTRA_URL, url)
                .putExtra(MamHtml5MainActivity.EXTRA_NAV_BAR_ON_ROOT, Boolean.getBoolean("navBarOnRoot"))
                .putExtra(MamHtml5MainActivity.EXTRA_NAV_BAR_ON_SUBPAGE, Boolean.getBoolean("navBarOnSubpage"));
        }
        Activity a = Robolectric.buildActivity(screen, i).setup().visible().get();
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
        if (url.length() > 0) {
            printTitleBar((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
        } else {
            print(((GaeaAndroid) a).getCurrentFrame().getPage().body, "");
        }
        System.out.println("screenshot: target/screen.png");
    }

    /** The browser's root: title bar (back, menu, close, title), bottom bar, then the page. */
    static void printTitleBar(ViewGroup root) {
        ViewGroup page = (ViewGroup) root.getChildAt(2);
        System.out.println("loaded: " + ((WebViewWithProgress) page.getChildAt(0)).getWebView().getUrl());
        String[] names = { "back", "menu", "close", "title" };
        int[] xy = new int[2];
        for (int k = 0; k < names.length; k++) {
            View v = ((ViewGroup) root.getChildAt(0)).getChildAt(k);
            v.getLocationInWindow(xy);
            System.out.println(names[k] + " [" + xy[0] + "," + xy[1] + " " + v.getWidth() + "x" + v.getHeight() + "]");
        }
    }

    static void print(HtmlNode n, String indent) {
        System.out.println(indent + n.getElement().getTagName() + " " + n.getClass().getSimpleName() + " " + n.viewRect);
        for (HtmlNode c : n.children) {
            print(c, indent + "  ");
        }
    }
}
