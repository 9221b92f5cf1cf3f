/*
 * template normalises the amount with BigDecimal, reads the integer part in blocks of 10000
 * through readInteger and readSection, then appends each decimal digit after DOT and closes with
 * YUAN.
 */
package com.lorbedor.test.voice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns an amount into the names of the clips in assets/sound that read it out: a lead-in, the
 * amount the Chinese way (e.g. 1005.50 -> 1 千 零 5 点 5), then 元.
 */
public class VoiceTemplate {
    /** 收款 */
    public static final String PAYMENT = "payment";
    /** 代收货款 */
    public static final String COLLECTION = "collection";
    public static final String TEN = "ten";
    public static final String HUNDRED = "hundred";
    public static final String THOUSAND = "thousand";
    public static final String TEN_THOUSAND = "ten_thousand";
    public static final String DOT = "dot";
    public static final String YUAN = "yuan";
    /**
     * Parallel to DIVISORS: the unit read after the digit at each place, and none for the ones.
     */
    private static final String[] UNITS = {THOUSAND, HUNDRED, TEN, null};
    private static final int[] DIVISORS = {1000, 100, 10, 1};

    public static List<String> getPaymentTemplate(String money) {
        return template(PAYMENT, money);
    }

    public static List<String> getCollectionTemplate(String money) {
        return template(COLLECTION, money);
    }

    private static List<String> template(String leadIn, String money) {
        // Removes trailing zeros (12.50 becomes 12.5) and avoids exponent form (100 stays 100, not
        // 1E+2); text that is not a number throws NumberFormatException.
        String plain = new BigDecimal(money.trim()).stripTrailingZeros().toPlainString();
        int dot = plain.indexOf('.');
        List<String> list = new ArrayList<>();
        list.add(leadIn);
        long integer = Long.parseLong(dot < 0 ? plain : plain.substring(0, dot));
        if (integer == 0) {
            // A zero integer part reads as the single clip 0, as in 0.5 -> 0 dot 5.
            list.add("0");
        } else {
            readInteger(integer, true, list);
        }
        if (dot >= 0) {
            list.add(DOT);
            for (char c : plain.substring(dot + 1).toCharArray()) {
                list.add(String.valueOf(c));
            }
        }
        list.add(YUAN);
        return list;
    }

    private static void readInteger(long value, boolean leading, List<String> list) {
        if (value < 10000) {
            readSection((int) value, leading, list);
            return;
        }
        // Above 9999 the higher part is read first, then ten_thousand; for example, 120005 gives
        // ten 2 ten_thousand 0 5.
        readInteger(value / 10000, leading, list);
        list.add(TEN_THOUSAND);
        int rest = (int) (value % 10000);
        if (rest > 0) {
            if (rest < 1000) {
                // A lower block under 1000 leaves a gap after ten_thousand, which is read as one
                // 0.
                list.add("0");
            }
            // Passing false keeps the 1 before ten in a lower block: 100010 reads ten ten_thousand
            // 0 1 ten.
            readSection(rest, false, list);
        }
    }

    /** 0..9999; zeros inside are read once, zeros at the end not; a leading 1 before 十 is dropped. */
    private static void readSection(int value, boolean leading, List<String> list) {
        boolean started = false;
        boolean zero = false;
        for (int i = 0; i < DIVISORS.length; i++) {
            int digit = value / DIVISORS[i] % 10;
            if (digit == 0) {
                // A zero after a nonzero digit is remembered and read once, before the next
                // nonzero digit; trailing zeros are never read, so 1005 gives 1 thousand 0 5 and
                // 1500 gives 1 thousand 5 hundred.
                zero = started;
                continue;
            }
            if (zero) {
                list.add("0");
                zero = false;
            }
            if (!(digit == 1 && UNITS[i] == TEN && leading && !started)) {
                list.add(String.valueOf(digit));
            }
            if (UNITS[i] != null) {
                list.add(UNITS[i]);
            }
            started = true;
        }
    }
}
