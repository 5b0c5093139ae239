/*
 * Loads quiz files through the activity's picker and checks the result on the window title and the
 * question field m_edt3. The tests cover which files are offered and the sample fallback when
 * there are none. They also cover question-first, answer-first and XOR-scrambled bodies, refusal
 * of a QAX header, and the password prompt. The last tests check a final line without a line end
 * and headers too short to carry a title.
 */
package org.zalledex.qamemorize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Choosing and loading a quiz file. */
public class LoadTest extends ActivityTest {
    @Test
    public void listsTheQuizFilesAndLoadsThePickedOne() throws Exception {
        write(new File(storage(), "first.sqa"), bytes("QAU First\n\nq1\na1\n"));
        write(new File(storage(), "second.sqa"), bytes("QAU Second\n\nfirst question\nfirst answer\n"));
        // This file has a well-formed quiz body, so its absence from the two items shows the list
        // is chosen by the .sqa ending, not by content.
        write(new File(storage(), "notes.txt"), bytes("QAU Notes\n\nq\na\n"));
        EtestActivity activity = start();
        assertEquals("select file", shadowOf(dialog()).getTitle());
        List<CharSequence> items = Arrays.asList(shadowOf(dialog()).getItems());
        assertEquals(2, items.size());
        assertTrue(items.contains("first.sqa"));
        // The index is looked up because the order of the items is not asserted.
        shadowOf(dialog()).clickOnItem(items.indexOf("second.sqa"));
        idle();
        assertEquals("Second", activity.getTitle());
        assertEquals("first question", text(activity, R.id.m_edt3));
    }

    @Test
    public void listsTheQuizFilesInTheAppsFilesFolder() throws Exception {
        write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "own.sqa"), bytes("QAU Own\n\nq1\na1\n"));
        start();
        assertArrayEquals(new CharSequence[] {"own.sqa"}, shadowOf(dialog()).getItems());
    }

    @Test
    public void withoutAQuizFileOkLoadsTheSample() throws Exception {
        EtestActivity activity = start();
        assertEquals("INFO:file read error", shadowOf(dialog()).getTitle());
        ok();
        assertEquals("Sample quiz", activity.getTitle());
        assertEquals("1+1", text(activity, R.id.m_edt3));
    }

    @Test
    public void loadsAnAnswerFirstQuizAfterItsByteOrderMark() throws Exception {
        // The body starts after a byte order mark; with AQU each pair is answer first, so the
        // second line is what m_edt3 asks and the first is revealed in m_edt2.
        EtestActivity activity = open(bytes("\uFEFFAQU Reversed\n\nthe answer\nthe question\n"));
        assertEquals("Reversed", activity.getTitle());
        assertEquals("the question", text(activity, R.id.m_edt3));
        click(activity, R.id.m_btn_nxt);
        assertEquals("the answer", text(activity, R.id.m_edt2));
    }

    @Test
    public void descramblesAScrambledQuiz() throws Exception {
        // The body starts with the empty password line; only the body is XOR-ed while the QA*
        // header stays plain, and the test expects the loader to undo it.
        byte[] body = bytes("\nsecret question\nsecret answer\n");
        for (int i = 0; i < body.length; i++)
            body[i] ^= 0x5a;
        byte[] head = bytes("QA* Scrambled\n");
        // copyOf pads the header with zero bytes up to the full length, and arraycopy then
        // overwrites that tail with the body.
        byte[] quiz = Arrays.copyOf(head, head.length + body.length);
        System.arraycopy(body, 0, quiz, head.length, body.length);
        EtestActivity activity = open(quiz);
        assertEquals("Scrambled", activity.getTitle());
        assertEquals("secret question", text(activity, R.id.m_edt3));
    }

    @Test
    public void refusesAnOldFileAndOkCloses() throws Exception {
        EtestActivity activity = open(bytes("QAX Old\n\nq\na\n"));
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Not supported SJIS file."));
        assertFalse(activity.isFinishing());
        ok();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asksForThePasswordOnceAndClosesOnAWrongOne() throws Exception {
        // The second line holds the password pw, where the other quizzes leave it empty.
        byte[] quiz = bytes("QAU Locked\npw\nq1\na1\n");
        EtestActivity activity = open(quiz);
        EditText entry = (EditText) shadowOf(dialog()).getView();
        entry.setText("guess");
        ok();
        // A wrong entry is answered by writing the notice into the entry field itself, and the
        // activity then closes.
        assertEquals("wrong password", entry.getText().toString());
        assertTrue(activity.isFinishing());

        activity = open(quiz);
        ((EditText) shadowOf(dialog()).getView()).setText("pw");
        ok();
        assertEquals("q1", text(activity, R.id.m_edt3));

        // The third start shows no prompt: the latest dialog is still the file picker and q1 is
        // already shown, so the accepted password is expected to carry over to a new activity.
        activity = open(quiz);
        assertEquals("select file", shadowOf(dialog()).getTitle());
        assertEquals("q1", text(activity, R.id.m_edt3));
    }

    @Test
    public void countsALastLineWithoutLineEnd() throws Exception {
        EtestActivity activity = open(bytes("QAU Short\n\nq1\na1\nq2\na2"));
        // Two pairs are counted even though a2 has no line end; the count is read from the label
        // of the answer-side pick-up button.
        assertEquals("A  All  2", text(activity, R.id.m_btn_pickupa));
    }

    @Test
    public void keepsTheAppNameForAShortFirstLine() throws Exception {
        // A header of just QAU gives no title, so the app name stays, and CRLF line ends still
        // leave the bare text q1.
        EtestActivity activity = open(bytes("QAU\r\n\r\nq1\r\na1\r\n"));
        assertEquals("QAmemorize", activity.getTitle());
        assertEquals("q1", text(activity, R.id.m_edt3));
        assertEquals("q1", text(open(bytes("QA\n\nq1\na1\n")), R.id.m_edt3));
        // With a header of only Q, the test expects the second line of the pair in the question
        // field.
        assertEquals("a1", text(open(bytes("Q\n\nq1\na1\n")), R.id.m_edt3));
    }
}
