/*
 * Checks that joining players go to the lobby with the default tab header and are each put on the
 * smallest team.
 */
package com.galmerio.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class JoinTest extends ProxyTest {

    @Test
    public void joiningPlayersGetTheTabHeaderAndTheSmallestTeamsInTheLobby() throws Exception {
        start(null);
        type("join Alice", "join Bob");
        assertEquals(Arrays.asList("tab: GalmeRio / LOBBY", "connected to lobby"), proxy.received("Alice"));
        // With all teams empty, Alice gets Ghasts, and Bob then finds Blazes among the smallest.
        assertTrue(log.containsAll(Arrays.asList("[GalmeRio] Player Alice was put on the Ghasts team.",
                "[GalmeRio] Player Bob was put on the Blazes team.")));
    }
}
