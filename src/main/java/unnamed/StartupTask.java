package unnamed;

/** Run once at the end of Dashboard.initTables: reads the saved profile back into the tables just made. */
public final class StartupTask {
    public StartupTask(Object appContext) {
        // TODO(saves): read record 0 back in the layout Dashboard.saveState(0) writes
    }
}
