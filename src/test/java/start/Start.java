/*
 * Hands the script path to StartRun through a system property, runs that class with JUnit and
 * turns the outcome into the exit code.
 */
package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command (README "Start"): runs StartRun under Robolectric with the given script.
 */
public class Start {
    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("usage: start.Start <script file>");
            // Exit code 2 marks wrong usage, apart from 1 for a failed run.
            System.exit(2);
        }
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Set before the run, because StartRun reads the script path from this property when its
        // test starts.
        System.setProperty(StartRun.SCRIPT_PROPERTY, args[0]);
        Result result = new JUnitCore().run(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
