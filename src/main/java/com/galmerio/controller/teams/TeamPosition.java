/*
 * One team slot; its player is null while the slot is free.
 */
package com.galmerio.controller.teams;

import lombok.Getter;

public class TeamPosition {
    @Getter private TeamPlayer player;

    public TeamPosition() { }

    public void setPlayer(TeamPlayer player) { this.player = player; }
}
