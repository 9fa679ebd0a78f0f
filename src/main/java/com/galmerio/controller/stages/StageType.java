/*
 * Names the stage kinds that the configured stage order is built from.
 */
package com.galmerio.controller.stages;

public enum StageType {
    LOBBY,
    BUILD,
    MAYHEM,
    DEATHMATCH
}
