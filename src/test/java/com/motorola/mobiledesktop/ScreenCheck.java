package com.motorola.mobiledesktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** What a user must read or tap on a screen: it has a size and shows a word or an icon. */
public final class ScreenCheck {
    private ScreenCheck() {
    }

    /** Each view is shown, has a size, and shows a word or an icon (its own or a child's). */
    public static void usable(View... views) {
        for (View view : views) {
            String name = view.getId() == View.NO_ID ? view.toString()
                    : view.getResources().getResourceEntryName(view.getId());
            assertTrue(name + " is not shown", view.isShown());
            assertTrue(name + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
            assertTrue(name + " shows no word or icon", shows(view));
        }
    }

    /** Whether the view (or, for a row, a child) shows a word or an icon. */
    public static boolean shows(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                || view instanceof ImageView && (((ImageView) view).getDrawable() != null || view.getBackground() != null)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The app bar's collapsing bar draws title: expanded, the bar is high enough for the title's text
     * between its title margins (with less the title is not drawn at all); collapsed, it sits in the toolbar.
     */
    public static void titled(View appBar, CharSequence title) {
        CollapsingToolbarLayout bar = (CollapsingToolbarLayout) ((ViewGroup) appBar).getChildAt(0);
        assertTrue(bar.isShown() && bar.isTitleEnabled());
        assertEquals(title.toString(), String.valueOf(bar.getTitle()));
        assertTrue(title + " has no room in a bar " + bar.getHeight() + "px high",
                bar.getHeight() - bar.getExpandedTitleMarginTop() - bar.getExpandedTitleMarginBottom()
                        >= bar.getExpandedTitleTextSize());
    }

    /** Whether view sits inside group. */
    public static boolean within(View view, View group) {
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent == group) {
                return true;
            }
        }
        return false;
    }

    /** Writes what the activity's window shows to target/<name>.png (drawn where Robolectric's native graphics run). */
    public static File png(Activity activity, String name) throws IOException {
        return png(activity.getWindow().getDecorView(), name);
    }

    /** Draws the view as the user sees it into target/<name>.png. */
    public static File png(View root, String name) throws IOException {
        File png = new File("target", name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
