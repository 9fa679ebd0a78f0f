/*
 * Plays two stage ends in the default order. End from lobby moves everyone to build, sends each
 * player's team there and then starts the stage. A player who joins mid-stage follows along as a
 * spectator.
 */
package com.galmerio.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import standin.StandInProxy;

public class StageAdvanceTest extends ProxyTest {

    @Test
    public void endMovesEveryoneToTheNextStageAndStartsItOnceAllHaveConnected() throws Exception {
        start(null);
        type("join Alice", "join Bob", "message lobby End");
        assertEquals(Arrays.asList("connected to build", "tab: GalmeRio / BUILD", "title: BUILD / Ghasts Team (stay 60, fade out 10)"),
                proxy.received("Alice").subList(2, 5));
        List<String> build = proxy.received("build");
        // Each Team payload holds the UUID and team name as writeUTF strings. Their two-byte
        // length prefixes print as \x00$ (36, a dashed UUID) and \x00\x06 (6, Ghasts).
        assertTrue(build.containsAll(Arrays.asList("GalmeRio Team \\x00$" + StandInProxy.offlineUUID("Alice") + "\\x00\\x06Ghasts",
                "GalmeRio Team \\x00$" + StandInProxy.offlineUUID("Bob") + "\\x00\\x06Blazes")));
        // There are exactly three messages, with Start third, so Start arrives only after both
        // Team messages.
        assertEquals(Arrays.asList(3, "GalmeRio Start"), Arrays.asList(build.size(), build.get(2)));

        // A player who joins now goes to the stage's backend, gets no team and watches the next stage.
        type("join Carl", "message build End");
        assertEquals(Arrays.asList("tab: GalmeRio / BUILD", "connected to build", "connected to mayhem",
                "tab: GalmeRio / MAYHEM", "title: MAYHEM / Spectator (stay 60, fade out 10)"), proxy.received("Carl"));
    }
}
