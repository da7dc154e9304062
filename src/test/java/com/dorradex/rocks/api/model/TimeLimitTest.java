/*
 * Parses TimeLimit from JSON with Gson and checks durationMillis by attack level: 0 gives 6000, 2
 * gives 8000 even with an extra field, and 3 gives 0.
 */
package com.dorradex.rocks.api.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import org.junit.Test;

public class TimeLimitTest {

    @Test
    public void attackLevelFromJsonSetsTheDuration() {
        Gson gson = new Gson();
        assertEquals(6000, gson.fromJson("{\"attack\":0}", TimeLimit.class).durationMillis());
        assertEquals(8000, gson.fromJson("{\"attack\":2,\"extra\":5}", TimeLimit.class).durationMillis());
        assertEquals(0, gson.fromJson("{\"attack\":3}", TimeLimit.class).durationMillis());
    }
}
