/*
 * Runs the activity once for inspection rather than checking it. A dialog without a list view is
 * taken as a message and confirmed with OK, while a list dialog has its items printed before the
 * first is picked. The view tree under linearLayout1 is printed last.
 */
package org.zalledex.qamemorize;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

/**
 * The start: mvn -q test -Dtest=Start -Dsqa=FILE[,FILE...] copies the files into the storage folder,
 * starts EtestActivity, answers its first dialog with the first choice and prints what it shows.
 */
public class Start extends ActivityTest {
    @Test
    public void run() throws Exception {
        // An unset property splits into one empty name, which the check below skips, so nothing is
        // copied; "a,,b" likewise skips its empty middle.
        for (String name : System.getProperty("sqa", "").split(",")) {
            if (!name.isEmpty()) {
                File file = new File(name);
                // Only the file name is kept, and an earlier copy under that name is replaced.
                Files.copy(file.toPath(), new File(storage(), file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        EtestActivity activity = start();
        System.out.println("dialog: " + shadowOf(dialog()).getTitle());
        if (dialog().getListView() == null) {
            System.out.println("  " + shadowOf(dialog()).getMessage());
            ok();
        } else {
            for (CharSequence item : shadowOf(dialog()).getItems())
                System.out.println("  " + item);
            shadowOf(dialog()).clickOnItem(0);
            idle();
        }
        System.out.println("title: " + activity.getTitle());
        print(activity.findViewById(R.id.linearLayout1));
    }

    private static void print(View view) {
        // Button is tested before TextView because it is a TextView subclass; Spinners and other
        // AdapterViews are not descended into.
        if (view instanceof Button) {
            System.out.println("[" + ((Button) view).getText() + "]");
        } else if (view instanceof TextView) {
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }
}
