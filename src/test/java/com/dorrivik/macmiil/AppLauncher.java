/*
 * Renders the launcher screen with native graphics, prints the text views that are on screen and
 * saves the laid-out window as a PNG. start() leaves no signed-in user, builds and sets up the
 * activity, then passes its decor view first to print() and then to a bitmap-backed Canvas.
 */
package com.dorrivik.macmiil;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrivik.macmiil.views.OnBourding;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (see README): runs the launcher, OnBourding, on Robolectric with the stand-ins of
 * stubs/, prints the texts on its screen and writes target/launcher.png. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // The sign-in comes first and the FirebaseAuth sign-out second, so there is no current
        // user when the activity is created.
        TestSupport.signIn();
        FirebaseAuth.getInstance().signOut();
        OnBourding activity = Robolectric.buildActivity(OnBourding.class).setup().get();
        TestSupport.idle();
        View root = activity.getWindow().getDecorView();
        print(root);
        // The bitmap takes the decor view's laid-out size; a width or height of zero makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if target does not exist there,
        // FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/launcher.png");
    }

    /**
     * Walks the tree depth-first, parent before children. Subclasses such as Button and EditText
     * also match TextView. isShown() requires the view and every ancestor to be visible. An
     * EditText with empty text and hint "Phone" prints "[EditText]  (Phone)".
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println("[" + view.getClass().getSimpleName() + "] " + text.getText()
                    + (text.getHint() != null ? " (" + text.getHint() + ")" : ""));
        }
        // Children of a hidden group are still visited, but their isShown() is false, so they
        // print nothing.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
