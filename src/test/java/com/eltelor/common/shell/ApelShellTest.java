package com.eltelor.common.shell;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.testutil.ScriptedInput;

import org.junit.jupiter.api.Test;

/** ApelShell started as from the README, in the project root with its ApelShell.xml. */
public class ApelShellTest {

    static String run(final String[] args) {
        return ScriptedInput.run(new String[0], new Runnable() {
            public void run() {
                ApelShell.main(args);
            }
        });
    }

    @Test
    public void helpListsTheCommandsOfApelShellXml() {
        String out = run(new String[] {"Help"});
        assertTrue(out.contains("Usage: ApelCommand command command-parameters"), out);
        assertTrue(out.trim().endsWith("Where command includes:" + System.lineSeparator() + System.lineSeparator()
                + "\tHelp\tShow this message."), out);
        assertFalse(out.contains("Invalid"), out);
    }

    @Test
    public void anUnknownCommandIsReportedBeforeTheHelp() {
        String out = run(new String[] {"Foo", "x"});
        assertTrue(out.startsWith(System.lineSeparator() + "Invalid command : Foo"), out);
        assertTrue(out.contains("\tHelp\tShow this message."), out);
        out = run(new String[] {"help", "foo"});
        assertTrue(out.contains("Invalid Command : foo"), out);
    }
}
