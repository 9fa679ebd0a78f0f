package com.galmerio.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class StageTest extends ProxyTest {

    @BeforeClass
    public static void startAndJoin() throws Exception {
        start(null);
        type("join Alice");
    }

    @Test
    public void extendSendsTheSecondsToTheStagesBackend() throws Exception {
        type("stage extend 30");
        // The seconds travel as a four-byte big-endian int: 30 is 0x1e, printed as
        // \x00\x00\x00\x1e.
        assertTrue(proxy.received("lobby").contains("GalmeRio TimeChange \\x00\\x00\\x00\\x1e"));
        assertTrue(proxy.received("CONSOLE").contains("Changed time by 30 seconds."));
    }

    @Test
    public void forcestartAndStageForcestartSendStartToTheStagesBackend() throws Exception {
        type("forcestart", "stage forcestart");
        // Both forms send Start to lobby, the current stage's backend, and no other test here
        // sends Start, so exactly two arrive.
        assertEquals(2, proxy.received("lobby").stream().filter("GalmeRio Start"::equals).count());
    }

    @Test
    public void aMissingOrWrongSubcommandGetsTheUsage() throws Exception {
        type("stage", "stage extend", "stage shorten 5");
        List<String> console = proxy.received("CONSOLE");
        // A bare /stage lists both subcommands. Extend without seconds and an unknown subcommand
        // get only the extend usage.
        assertEquals(Arrays.asList("Usage: /stage <extend|forcestart>", "Usage: /stage <extend>", "Usage: /stage <extend>"),
                console.subList(console.size() - 3, console.size()));
    }

    @Test
    public void aPlayerWithoutPermissionIsRefused() throws Exception {
        type("as Alice stage extend 5", "as Alice forcestart");
        assertEquals(Collections.nCopies(2, "You do not have permission to use this command."),
                proxy.received("Alice").subList(2, 4));
        // The refused extend by 5 would appear as \x00\x00\x00\x05, so its absence shows that
        // nothing reached the backend.
        assertFalse(proxy.received("lobby").contains("GalmeRio TimeChange \\x00\\x00\\x00\\x05"));
    }
}
