package com.eltelor.testutil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * Console input for the interactive tools in tests: hands out the given lines one per read (as a
 * terminal does, so that each new reader of System.in gets the next line) and, when they are used
 * up, throws End, which ends the tool's menu loop. run() also captures what the tool prints.
 */
public class ScriptedInput extends InputStream {

    /** Thrown when the script is used up. */
    public static class End extends Error {
        public End() {
            super("end of scripted input");
        }
    }

    private final byte[][] lines;
    private int line = 0;
    private int pos = 0;

    public ScriptedInput(String[] lines) {
        this.lines = new byte[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            this.lines[i] = (lines[i] + "\n").getBytes();
        }
    }

    public int read() {
        if (line >= lines.length) {
            throw new End();
        }
        int b = lines[line][pos++];
        if (pos == lines[line].length) {
            line++;
            pos = 0;
        }
        return b;
    }

    public int read(byte[] buf, int off, int len) {
        if (len == 0) {
            return 0;
        }
        if (line >= lines.length) {
            throw new End();
        }
        int n = 0;
        int current = line;
        while (n < len && line == current) {
            buf[off + n++] = (byte) read();
        }
        return n;
    }

    public int available() {
        return 0;
    }

    /**
     * Runs the tool with these lines as System.in until it returns or the lines are used up; gives
     * what it printed.
     */
    public static String run(String[] lines, Runnable tool) {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setIn(new ScriptedInput(lines));
        System.setOut(new PrintStream(buf, true));
        try {
            tool.run();
        }
        catch (End e) {
        }
        finally {
            System.setIn(in);
            System.setOut(out);
        }
        return buf.toString();
    }
}
