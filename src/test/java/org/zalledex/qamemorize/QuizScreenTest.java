/*
 * Drives a loaded quiz of numbered items through the screen's buttons and checks the number line
 * m_edt_no and the three text fields. After a step, m_edt1 and m_edt2 hold the item just left and
 * m_edt3 the current one. The expected numbers imply sections of ten, so 12 items give section 001
 * (items 1 to 10) and section 002 (items 11 and 12). The helpers order and dwell move on with >,
 * so later assertions depend on where they left off.
 */
package org.zalledex.qamemorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/** The quiz screen. */
public class QuizScreenTest extends ActivityTest {
    private static void assertShows(EtestActivity activity, String no, String field1, String field2, String field3) {
        assertEquals(no, text(activity, R.id.m_edt_no));
        assertEquals(field1, text(activity, R.id.m_edt1));
        assertEquals(field2, text(activity, R.id.m_edt2));
        assertEquals(field3, text(activity, R.id.m_edt3));
    }

    @Test
    public void stepsOneItem() throws Exception {
        EtestActivity activity = open(12);
        // On the first item, < stays put, and with no earlier item the first two fields are empty.
        click(activity, R.id.m_btn_prv);
        assertShows(activity, "SEC: 001 NO. 0001", "", "", "question 1");
        click(activity, R.id.m_btn_nxt);
        assertShows(activity, "SEC: 001 NO. 0002", "question 1", "answer 1", "question 2");
        click(activity, R.id.m_btn_prv);
        assertShows(activity, "SEC: 001 NO. 0001", "", "", "question 1");
    }

    @Test
    public void skipsSections() throws Exception {
        EtestActivity activity = open(12);
        // From item 1, >> lands on 11, the start of section 002, and the first two fields show
        // item 10 as the one just passed.
        click(activity, R.id.m_btn_nxt2);
        assertShows(activity, "SEC: 002 NO. 0011", "question 10", "answer 10", "question 11");
        click(activity, R.id.m_btn_nxt2);
        assertEquals("SEC: 002 NO. 0011", text(activity, R.id.m_edt_no));
        // Now on item 12, << only returns to the start of the current section, and a second press
        // is needed to reach section 001.
        click(activity, R.id.m_btn_nxt);
        click(activity, R.id.m_btn_prv2);
        assertEquals("SEC: 002 NO. 0011", text(activity, R.id.m_edt_no));
        click(activity, R.id.m_btn_prv2);
        assertEquals("SEC: 001 NO. 0001", text(activity, R.id.m_edt_no));
    }

    @Test
    public void jumpsToTheChosenSection() throws Exception {
        EtestActivity activity = open(12);
        Spinner sections = activity.findViewById(R.id.m_cmb1);
        assertEquals(2, sections.getCount());
        assertEquals("SEC: 002", sections.getItemAtPosition(1));
        sections.setSelection(1);
        idle();
        assertEquals("question 11", text(activity, R.id.m_edt3));
        click(activity, R.id.m_btn_nxt);
        // After moving on to 12, jmp returns to 11, the start of the section chosen in the
        // spinner.
        click(activity, R.id.m_btn_jmp);
        assertEquals("SEC: 002 NO. 0011", text(activity, R.id.m_edt_no));
    }

    @Test
    public void swapsTheAskedSide() throws Exception {
        EtestActivity activity = open(12);
        // With the sides swapped the answer is asked, so the question becomes the revealed field
        // and the label reads AQ.
        click(activity, R.id.m_btn_qa);
        click(activity, R.id.m_btn_nxt);
        assertShows(activity, "SEC: 001 NO. 0002", "answer 1", "question 1", "answer 2");
        assertEquals("AQ", text(activity, R.id.m_btn_qa));
        click(activity, R.id.m_btn_qa);
        assertEquals("QA", text(activity, R.id.m_btn_qa));
        assertEquals("question 2", text(activity, R.id.m_edt3));
    }

    @Test
    public void hintsFourMoreCharactersAPress() throws Exception {
        EtestActivity activity = open(2);
        click(activity, R.id.m_btn_hint);
        assertEquals("[HINT]", text(activity, R.id.m_edt1));
        assertEquals("answ", text(activity, R.id.m_edt2));
        // Each press adds four characters, giving 4, 8 and then 12, which is cut to the eight
        // characters of answer 1.
        click(activity, R.id.m_btn_hint);
        click(activity, R.id.m_btn_hint);
        assertEquals("answer 1", text(activity, R.id.m_edt2));
        // Two presses of > from item 1 of 2 pass the end to NO. 0003, where m_edt3 is empty and a
        // hint changes nothing shown.
        click(activity, R.id.m_btn_nxt);
        click(activity, R.id.m_btn_nxt);
        click(activity, R.id.m_btn_hint);
        assertShows(activity, "SEC: 001 NO. 0003", "question 2", "answer 2", "");
    }

    /** The question numbers in the order that `>` shows them. */
    private static List<Integer> order(EtestActivity activity, int n) {
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Reads the number after the question prefix, then steps on, so a call of n reads n
            // items and leaves the screen n items further.
            order.add(Integer.valueOf(text(activity, R.id.m_edt3).substring("question ".length())));
            click(activity, R.id.m_btn_nxt);
        }
        return order;
    }

    private static void assertShuffledInBlocks(List<Integer> order, int block) {
        // Each run of block positions must hold exactly that block's numbers; with 45 items and
        // blocks of 10 the last run is 41 to 45, and blocks of 1 demand plain ascending order.
        for (int i = 0; i < order.size(); i += block) {
            HashSet<Integer> expected = new HashSet<>();
            for (int k = i + 1; k <= Math.min(i + block, order.size()); k++)
                expected.add(k);
            assertEquals(expected, new HashSet<>(order.subList(i, Math.min(i + block, order.size()))));
        }
    }

    @Test
    public void cyclesTheRandomOrders() throws Exception {
        EtestActivity activity = open(45);
        int[] blocks = {10, 40, 45};
        String[] words = {"R10", "R40", "RALL"};
        for (int m = 0; m < 3; m++) {
            // Presses cycle R10, R40, RALL and back to N; each order read starts at 1, so a press
            // is expected to restart from the first item.
            click(activity, R.id.m_btn_rnd);
            assertEquals(words[m], text(activity, R.id.m_btn_rnd));
            assertShuffledInBlocks(order(activity, 45), blocks[m]);
        }
        click(activity, R.id.m_btn_rnd);
        assertEquals("N", text(activity, R.id.m_btn_rnd));
        assertShuffledInBlocks(order(activity, 45), 1);
    }

    /** Steps through items 1 to 9, dwelling on 3, 6 and 9. */
    private static void dwell(EtestActivity activity) throws InterruptedException {
        for (int i = 1; i <= 9; i++) {
            click(activity, R.id.m_btn_nxt);
            // Values of i of 2, 5 and 8 follow the clicks that land on items 3, 6 and 9, and the
            // ninth click leaves the screen on item 10.
            if (i % 3 == 2)
                Thread.sleep(500);
        }
    }

    @Test
    public void picksUpTheItemsDweltOn() throws Exception {
        EtestActivity activity = open(12);
        click(activity, R.id.m_btn_pickupq);
        assertEquals("Q  All  12", text(activity, R.id.m_btn_pickupq));

        dwell(activity);
        click(activity, R.id.m_btn_pickupq);
        assertEquals("Q PickUp 3", text(activity, R.id.m_btn_pickupq));
        assertEquals(List.of(3, 6, 9), order(activity, 3));
        click(activity, R.id.m_btn_pickupq);
        assertEquals("Q  All  12", text(activity, R.id.m_btn_pickupq));
        // Leaving pick-up returns to item 10, where dwell ended.
        assertEquals("SEC: 001 NO. 0010", text(activity, R.id.m_edt_no));

        click(activity, R.id.m_btn_prv2);
        dwell(activity);
        click(activity, R.id.m_btn_pickupa);
        assertEquals("A PickUp 3", text(activity, R.id.m_btn_pickupa));
        // The answer side picks 2, 5 and 8, because while items 3, 6 and 9 were current, m_edt2
        // showed the answer of the item before each.
        assertEquals(List.of(2, 5, 8), order(activity, 3));
    }

    @Test
    public void exitCloses() throws Exception {
        EtestActivity activity = open(2);
        click(activity, R.id.m_btn_ext);
        assertTrue(activity.isFinishing());
    }
}
