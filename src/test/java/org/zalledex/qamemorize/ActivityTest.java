/*
 * Shared setup for Robolectric tests of EtestActivity. Quiz bytes are written into a qamemorize
 * folder under the emulated external storage, then the activity is built and its latest dialog is
 * answered. The main looper is drained so that posted work has run before anything is asserted. A
 * test usually writes a file, starts the activity (which opens with a dialog), answers that
 * dialog, then clicks views by id and reads their text.
 */
package org.zalledex.qamemorize;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests share: quiz files in the storage folder, starting EtestActivity, its dialogs and views. */
@RunWith(RobolectricTestRunner.class)
public abstract class ActivityTest {
    static File storage() {
        File dir = new File(Environment.getExternalStorageDirectory(), "qamemorize");
        // The result of mkdirs is ignored; it is false when the folder already exists, so repeated
        // calls still return the same usable path.
        dir.mkdirs();
        return dir;
    }

    static void write(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    static EtestActivity start() {
        // setup() takes the activity through create, start and resume, so its first dialog is
        // already showing when this returns.
        return Robolectric.buildActivity(EtestActivity.class).setup().get();
    }

    /** Starts the activity on the one quiz file in the storage folder and picks it. */
    static EtestActivity open(byte[] quiz) throws IOException {
        // The name is fixed, so a later call in the same test overwrites this file rather than
        // adding a second entry to the list.
        write(new File(storage(), "quiz.sqa"), quiz);
        EtestActivity activity = start();
        shadowOf(dialog()).clickOnItem(0);
        idle();
        return activity;
    }

    /** A quiz of n items: "question i" and "answer i". */
    static EtestActivity open(int n) throws IOException {
        StringBuilder quiz = new StringBuilder("QAU Drill\n\n");
        for (int i = 1; i <= n; i++)
            quiz.append("question ").append(i).append("\nanswer ").append(i).append('\n');
        return open(bytes(quiz.toString()));
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        // Buttons are TextViews too, so this also reads button labels such as the random-order and
        // pick-up labels.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
