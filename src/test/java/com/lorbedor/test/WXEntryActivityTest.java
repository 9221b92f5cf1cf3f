package com.lorbedor.test;

import static org.junit.Assert.assertTrue;

import com.lorbedor.prod.wxapi.WXEntryActivity;

import org.junit.Test;

/**
 * Checks that WXEntryActivity is already finishing when start() returns it.
 */
public class WXEntryActivityTest extends AppTest {
    @Test
    public void startsAndCloses() {
        assertTrue(start(WXEntryActivity.class).isFinishing());
    }
}
