/*
 * Reads a 50000-byte body through ProgressResponseBody and checks the updates: there is more than
 * one, the counts never fall or pass 50000, the total is always 50000, and the last count is
 * 50000.
 */
package com.solsara.krtapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;

import pl.prilarel.retrofit_progress.ProgressResponseBody;

public class ProgressTest {

    @Test
    public void responseBodyReportsBytesReadUpToItsLength() throws Exception {
        List<long[]> updates = new ArrayList<>();
        // Each update is kept as a pair of current and total bytes for the checks below.
        ResponseBody body = new ProgressResponseBody(ResponseBody.create(MediaType.parse("application/pdf"), new byte[50000]),
                (currentBytes, totalBytes) -> updates.add(new long[]{currentBytes, totalBytes}));

        assertEquals(50000, body.bytes().length);
        assertTrue(updates.size() > 1);
        long previous = 0;
        for (long[] update : updates) {
            assertTrue(update[0] >= previous && update[0] <= 50000);
            assertEquals(50000, update[1]);
            previous = update[0];
        }
        // Ending at 50000 shows every byte was counted.
        assertEquals(50000, previous);
    }
}
