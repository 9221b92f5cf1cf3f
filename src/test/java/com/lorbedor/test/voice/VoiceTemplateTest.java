/*
 * Checks that VoiceTemplate reads an amount string as words: the expected words are wrapped in
 * "payment" and "yuan", joined by spaces and compared. The cases cover zeros inside a number, ten
 * read without a leading 1, ten-thousand units, decimals and the collection lead-in.
 */
package com.lorbedor.test.voice;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VoiceTemplateTest {
    /**
     * The amount is also the assertion message, so a failure names the amount that read wrong.
     */
    static void reads(String money, String expected) {
        assertEquals(money, "payment " + expected + " yuan", String.join(" ", VoiceTemplate.getPaymentTemplate(money)));
    }

    @Test
    public void zerosAndTens() {
        reads("1005", "1 thousand 0 5");
        reads("1050", "1 thousand 0 5 ten");
        reads("100", "1 hundred");
        reads("10", "ten");
        reads("15", "ten 5");
        reads("110", "1 hundred 1 ten");
    }

    @Test
    public void tenThousands() {
        reads("10000", "1 ten_thousand");
        reads("10010", "1 ten_thousand 0 1 ten");
        reads("100000", "ten ten_thousand");
        reads("12345", "1 ten_thousand 2 thousand 3 hundred 4 ten 5");
    }

    @Test
    public void decimalsAndLeadIns() {
        reads("0.05", "0 dot 0 5");
        reads("1005.50", "1 thousand 0 5 dot 5");
        // An all-zero fraction drops the dot entirely, while "1005.50" in the test above keeps
        // only its 5.
        reads("2.00", "2");
        assertEquals("[collection, 7, yuan]", VoiceTemplate.getCollectionTemplate("7").toString());
    }
}
