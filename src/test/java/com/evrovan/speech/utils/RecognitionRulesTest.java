/*
 * Feeds recognition replies in JSON through RecognitionResponse.parse, which returns the same
 * object, and checks the status, set count and result lists it keeps, then checks what
 * SampleRates.getSampleRate gives for five format codes.
 */
package com.evrovan.speech.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The recognition server's reply as RecognitionResponse reads it, and the recorder's sample rates. */
public class RecognitionRulesTest {

    @Test
    public void objectRepliesAreCappedAtTheSetsAndFiveAlternatives() throws Exception {
        // Three sets arrive here: one with six alternatives, then two with one each.
        String reply = "{\"status\":2,\"message\":\"ok\",\"amount\":3,\"content\":["
                + "{\"num\":6,\"res\":[\"a\",\"b\",\"c\",\"d\",\"e\",\"f\"],\"con\":[0.9,0.8,0.7,0.6,0.5,0.4]},"
                + "{\"num\":1,\"res\":[\"g\"],\"con\":[0.3]},{\"num\":1,\"res\":[\"h\"],\"con\":[0.2]}]}";
        RecognitionResponse response = new RecognitionResponse(2).parse(reply);
        // The 2 passed to the constructor caps the sets, so the third set is dropped even though
        // amount says 3.
        assertEquals(2, response.getAmount());
        // Only the first five alternatives are kept, and the con values do not appear in the
        // results.
        assertEquals(Arrays.asList(Arrays.asList("a", "b", "c", "d", "e"), Arrays.asList("g")), response.getResults());

        // the next reply for the same piece replaces these
        response.parse("{\"status\":2,\"message\":\"ok\",\"amount\":1,\"content\":[{\"num\":1,\"res\":[\"z\"],\"con\":[0.5]}]}");
        // Parsing again on the same object replaces the earlier sets instead of adding to them.
        assertEquals(Arrays.asList(Arrays.asList("z")), response.getResults());
    }

    @Test
    public void plainStringRepliesBecomeOneSetAndLowStatusReadsNoContent() throws Exception {
        RecognitionResponse words = new RecognitionResponse(4)
                .parse("{\"status\":3,\"message\":\"\",\"amount\":2,\"content\":[\"one\",\"two\",\"3\",\"4\",\"5\",\"6\"]}");
        assertEquals(1, words.getAmount());
        // A content array of plain strings becomes a single set, cut to five, whatever amount
        // says.
        assertEquals(Arrays.asList(Arrays.asList("one", "two", "3", "4", "5")), words.getResults());

        RecognitionResponse pending = new RecognitionResponse(4).parse("{\"status\":1,\"message\":\"\",\"amount\":1,\"content\":[\"x\"]}");
        assertEquals(1, pending.getStatus());
        // With status 1 the content is not read, so the results stay empty.
        assertTrue(pending.getResults().isEmpty());
    }

    @Test
    public void sampleRatesOfTheFormats() {
        List<Integer> rates = Arrays.asList(SampleRates.getSampleRate(0), SampleRates.getSampleRate(1),
                SampleRates.getSampleRate(2), SampleRates.getSampleRate(3), SampleRates.getSampleRate(9));
        // Codes 1 and 9 give 0.
        assertEquals(Arrays.asList(16000, 0, 8000, 16000, 0), rates);
    }
}
