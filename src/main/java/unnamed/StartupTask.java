package unnamed;

/** Run once at the end of Dashboard.initTables: reads the saved profile back into the tables just made. */
public final class StartupTask {
    // record 0 in the layout Dashboard.saveState(0) writes; a missing or foreign record leaves the defaults
    public StartupTask(Object appContext) {
        if (!ResourceUtil.open(0, 3982, 30)) {
            return;
        }
        GameEngine.profileVersion = ResourceUtil.b();
        GameEngine.seasonSlot = ResourceUtil.b();
        GameEngine.seasonRound = ResourceUtil.b();
        GameEngine.seasonTeam = ResourceUtil.b();
        GameEngine.seasonStage = ResourceUtil.b();
        GameEngine.seasonDay = ResourceUtil.b();
        GameEngine.seasonActive = ResourceUtil.b() != 0;
        GameEngine.seasonLocked = ResourceUtil.b() != 0;
        for (int t = 0; t < 12; t++) {
            for (int p = 0; p < 20; p++) {
                for (int s = 0; s < 4; s++) {
                    GameEngine.seasonTable[t][p][s] = ResourceUtil.i();
                }
            }
        }
        ResourceUtil.bytes(GameEngine.cupGroups);
        ResourceUtil.bytes(GameEngine.cupSeeds);
        ResourceUtil.bytes(GameEngine.cupScores);
        ResourceUtil.bytes(GameEngine.cupFinalists);
        ResourceUtil.bytes(GameEngine.cupResults);
        ResourceUtil.bytes(GameEngine.fixtures);
        ResourceUtil.bytes(GameEngine.semiTeams);
        ResourceUtil.bytes(GameEngine.finalTeams);
        GameEngine.cupPlayed = ResourceUtil.b() != 0;
        GameEngine.matchPlayed = ResourceUtil.b() != 0;
        ResourceUtil.b();
        GameEngine.challengePlayed = ResourceUtil.b() != 0;
        ResourceUtil.bytes(GameEngine.challengeStars);
        GameEngine.challengeLevel = ResourceUtil.b();
        GameEngine.scenarioPlayed = ResourceUtil.b() != 0;
        ResourceUtil.bytes(GameEngine.scenarioStars);
        GameEngine.scenarioLevel = ResourceUtil.b();
        ResourceUtil.bytes(GameEngine.unlockFlags);
        // the cup's rows of the table follow from its groups
        for (int row = 0; row < 12; row++) {
            GameEngine.seasonTeams[GameEngine.cupGroups[row / 3][row % 3]] = row;
        }
    }

}
