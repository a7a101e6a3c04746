/*
 * Runs ApelShell.main inside the test JVM through ScriptedInput and checks the captured output. It
 * covers the help listing built from ApelShell.xml and the messages printed for an unknown command
 * and an unknown help topic.
 */
package com.eltelor.common.shell;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.testutil.ScriptedInput;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;

/** ApelShell started as from the README, in the project root with its ApelShell.xml. */
public class ApelShellTest {

    /**
     * Saves the root logger's level and appenders before the run. Afterwards it restores the level
     * and removes only the appenders that were not there before, so appenders other tests set up
     * stay attached.
     */
    static String run(final String[] args) {
        // main configures log4j's root (console, ERROR): put it back for the other tests of this JVM
        Logger root = Logger.getRootLogger();
        Level level = root.getLevel();
        List before = Collections.list(root.getAllAppenders());
        try {
            // No scripted answers: the shell is not expected to read input for these commands.
            return ScriptedInput.run(new String[0], new Runnable() {
                public void run() {
                    ApelShell.main(args);
                }
            });
        }
        finally {
            root.setLevel(level);
            List after = Collections.list(root.getAllAppenders());
            for (int i = 0; i < after.size(); i++) {
                if (!before.contains(after.get(i))) {
                    root.removeAppender((Appender) after.get(i));
                }
            }
        }
    }

    @Test
    public void helpListsTheCommandsOfApelShellXml() {
        String out = run(new String[] {"Help"});
        assertTrue(out.contains("Usage: ApelCommand command command-parameters"), out);
        // Help is expected to be the last command listed after the header line.
        assertTrue(out.trim().endsWith("Where command includes:" + System.lineSeparator() + System.lineSeparator()
                + "\tHelp\tShow this message."), out);
        assertFalse(out.contains("Invalid"), out);
    }

    @Test
    public void anUnknownCommandIsReportedBeforeTheHelp() {
        String out = run(new String[] {"Foo", "x"});
        // The error line comes first, preceded by a line separator, and the full command list
        // still follows it.
        assertTrue(out.startsWith(System.lineSeparator() + "Invalid command : Foo"), out);
        assertTrue(out.contains("\tHelp\tShow this message."), out);
        // An unknown topic after help is reported with "Command" capitalised, unlike the
        // unknown-command message above.
        out = run(new String[] {"help", "foo"});
        assertTrue(out.contains("Invalid Command : foo"), out);
    }
}
