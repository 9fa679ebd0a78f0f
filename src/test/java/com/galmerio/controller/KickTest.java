/*
 * Checks that a kick with reason Server closed returns the player to the lobby, while any other
 * reason disconnects and removes him.
 */
package com.galmerio.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class KickTest extends ProxyTest {

    @Test
    public void aServerKickSendsThePlayerToTheLobbyAndAnyOtherDisconnectsHim() throws Exception {
        start(null);
        type("join Alice", "message lobby End", "kick Alice Server closed");
        // Index 5 comes after the two join lines and the three lines of the End move (connect,
        // tab, title).
        assertEquals("connected to lobby", proxy.received("Alice").get(5));
        type("kick Alice Banned");
        assertEquals(Arrays.asList("connected to lobby", "disconnected: Banned"), proxy.received("Alice").subList(5, 7));
        assertNull(proxy.getPlayer("Alice"));
    }
}
