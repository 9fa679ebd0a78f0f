/*
 * Starts the proxy with a config.yml that sets its own stage order, tab header and two team names,
 * and checks that the plugin follows each of them.
 */
package com.galmerio.controller;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConfigTest extends ProxyTest {

    @BeforeClass
    public static void startWithConfig() throws Exception {
        // NOPE is not a stage name, so after LOBBY the expected next stage is DEATHMATCH. The tab
        // check expects the plain text Finals, without the &c prefix.
        start("stage-order: [LOBBY, NOPE, DEATHMATCH]\ntab:\n  header: '&cFinals'\nteam-names: [Red, Blue]\n");
    }

    @Test
    public void theGivenStageOrderLessUnknownNamesIsPlayedAndDeathmatchOnMayhem() throws Exception {
        type("join Alice", "message lobby End");
        assertTrue(proxy.received("Alice").contains("tab: Finals / LOBBY"));
        assertTrue(proxy.received("Alice").contains("connected to mayhem"));
        assertTrue(proxy.received("Alice").contains("title: DEATHMATCH / Red Team (stay 60, fade out 10)"));
    }

    @Test
    public void theGivenTeamNamesAreTheTeams() throws Exception {
        type("team Ghasts Bob");
        assertTrue(proxy.received("CONSOLE").contains("Possible teams: Red, Blue"));
    }
}
