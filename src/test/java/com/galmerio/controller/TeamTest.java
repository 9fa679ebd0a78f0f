/*
 * Points uuid-lookup-url at a local profile service and checks the team command. It covers moving
 * an online player, resolving an offline one so he is on his team when he joins, logging an
 * unknown name, and refusing wrong calls. Alice joins once and is shared by all tests.
 */
package com.galmerio.controller;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.ProfileService;
import standin.StandInProxy;

public class TeamTest extends ProxyTest {
    private static HttpServer profiles;

    @BeforeClass
    public static void startWithTheProfileService() throws Exception {
        profiles = ProfileService.start(0);
        // Port 0 takes a free port, and the URL is built from the port actually bound, so the
        // plugin's lookup reaches this server.
        start("uuid-lookup-url: http://localhost:" + profiles.getAddress().getPort() + "/profiles/minecraft\n");
        type("join Alice");
    }

    @AfterClass
    public static void stopTheProfileService() {
        profiles.stop(0);
    }

    @Test
    public void anOnlinePlayerMovesToTheTeamAndOutOfHisLastOne() throws Exception {
        type("team Blazes Alice");
        assertTrue(proxy.received("CONSOLE").contains("Added player Alice to team Blazes."));
        // Alice's lobby team, Ghasts, is the smallest again, so the next player joins it.
        type("join Bob");
        assertTrue(log.contains("[GalmeRio] Player Bob was put on the Ghasts team."));
    }

    @Test
    public void anOfflinePlayerIsFoundThroughTheProfileServiceAndIsOnTheTeamWhenHeJoins() throws Exception {
        type("team Withers Carl");
        // The lookup answers on another thread, so the confirmation is polled for up to ten
        // seconds.
        assertTrue(waitFor(proxy.received("CONSOLE"), "Added player Carl to team Withers."));
        type("join Carl");
        // The service gave Carl the same offline UUID the proxy assigns when he joins, so his
        // stored team matches him. Here \x00\x07 is the length of Withers.
        assertTrue(proxy.received("lobby").contains("GalmeRio Team \\x00$" + StandInProxy.offlineUUID("Carl") + "\\x00\\x07Withers"));
    }

    @Test
    public void aNameTheProfileServiceDoesNotKnowIsLoggedAndNotAdded() throws Exception {
        // The service answers only names of 3 to 16 word characters, so this hyphenated name gets
        // an empty array.
        type("team Withers no-such-name");
        assertTrue(waitFor(log, "[GalmeRio] No UUID found for player no-such-name."));
    }

    @Test
    public void aWrongCallOrTeamNameGetsTheUsageAndThePossibleTeams() throws Exception {
        // These are a missing player, an unknown team, and Alice, who lacks permission.
        type("team Withers", "team Nobody Alice", "as Alice team Withers Alice");
        String teams = "Possible teams: Ghasts, Blazes, Withers, Creepers, Skeletons, Spiders, Giants, Zombies, Endermen, "
                + "Cave Spiders, Silverfish, Slimes, Zombie Pigmen, Magma Cubes, Bats, Cows";
        assertTrue(proxy.received("CONSOLE").containsAll(Arrays.asList("Usage: /team <teamname> <player>", teams,
                "Invalid team name")));
        assertTrue(proxy.received("Alice").contains("You do not have permission."));
    }
}
