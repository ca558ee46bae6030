/*
 * Restores the saved profile from record 0 into GameEngine's static season, cup, challenge,
 * scenario and unlock fields. The fields are read one after another through ResourceUtil's
 * sequential readers, so the order and size of each read here is the record layout: moving, adding
 * or dropping one read shifts every later field. The arrays it fills must already exist when the
 * constructor runs.
 */
package unnamed;

/** Run once at the end of Dashboard.initTables: reads the saved profile back into the tables just made. */
public final class StartupTask {
    // record 0 in the layout Dashboard.saveState(0) writes; a missing or foreign record leaves the defaults
    public StartupTask(Object appContext) {
        if (!ResourceUtil.openRecord(0, 3982, 30)) {
            return;
        }
        GameEngine.profileVersion = ResourceUtil.readByte();
        GameEngine.seasonSlot = ResourceUtil.readByte();
        GameEngine.seasonRound = ResourceUtil.readByte();
        GameEngine.seasonTeam = ResourceUtil.readByte();
        GameEngine.seasonStage = ResourceUtil.readByte();
        GameEngine.seasonDay = ResourceUtil.readByte();
        GameEngine.seasonActive = ResourceUtil.readByte() != 0;
        GameEngine.seasonLocked = ResourceUtil.readByte() != 0;
        // 960 ints in all (12 by 20 by 4), with the innermost index s changing fastest.
        for (int t = 0; t < 12; t++) {
            for (int p = 0; p < 20; p++) {
                for (int s = 0; s < 4; s++) {
                    GameEngine.seasonTable[t][p][s] = ResourceUtil.readInt();
                }
            }
        }
        ResourceUtil.readBytes(GameEngine.cupGroups);
        ResourceUtil.readBytes(GameEngine.cupSeeds);
        ResourceUtil.readBytes(GameEngine.cupScores);
        ResourceUtil.readBytes(GameEngine.cupFinalists);
        ResourceUtil.readBytes(GameEngine.cupResults);
        ResourceUtil.readBytes(GameEngine.fixtures);
        ResourceUtil.readBytes(GameEngine.semiTeams);
        ResourceUtil.readBytes(GameEngine.finalTeams);
        GameEngine.cupPlayed = ResourceUtil.readByte() != 0;
        GameEngine.matchPlayed = ResourceUtil.readByte() != 0;
        // This byte has no field; it is read and dropped only to keep the read position in step
        // with the layout.
        ResourceUtil.readByte();
        GameEngine.challengePlayed = ResourceUtil.readByte() != 0;
        ResourceUtil.readBytes(GameEngine.challengeStars);
        GameEngine.challengeLevel = ResourceUtil.readByte();
        GameEngine.scenarioPlayed = ResourceUtil.readByte() != 0;
        ResourceUtil.readBytes(GameEngine.scenarioStars);
        GameEngine.scenarioLevel = ResourceUtil.readByte();
        ResourceUtil.readBytes(GameEngine.unlockFlags);
        // the cup's rows of the table follow from its groups
        for (int row = 0; row < 12; row++) {
            // Rows 0 to 11 walk the four groups of three, so row 4 is cupGroups[1][1], and that
            // team's seasonTeams entry becomes 4; seasonTeams maps a team to its row of
            // seasonTable.
            GameEngine.seasonTeams[GameEngine.cupGroups[row / 3][row % 3]] = row;
        }
    }

}
