/*
 * Writes XML text one complete line per call through a PrintWriter around the given Writer,
 * indenting each line by two spaces per nesting level the caller passes; only element values are
 * escaped, while tags and echoed lines are written as given.
 */
package com.eltelor.common.util.db;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * Writes XML line by line, indented by level.
 */
public class XMLWriter {
    private static final String INDENT = "  ";
    private PrintWriter out;

    public XMLWriter(Writer writer) {
        out = new PrintWriter(writer);
    }

    /** Writes the line unchanged. */
    public void echo(String line) {
        out.println(line);
    }

    public void close() {
        out.close();
    }

    public void printStartTagLine(String tag, int level) {
        out.println(indent(level) + "<" + tag + ">");
    }

    public void printEndTagLine(String tag, int level) {
        out.println(indent(level) + "</" + tag + ">");
    }

    /** The value is escaped. */
    public void printElementLine(String tag, String value, int level) {
        out.println(indent(level) + "<" + tag + ">" + escape(value) + "</" + tag + ">");
    }

    public void printEmptyElementTagLine(String tag, int level) {
        out.println(indent(level) + "<" + tag + "/>");
    }

    private static String indent(int level) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < level; i++) {
            buf.append(INDENT);
        }
        return buf.toString();
    }

    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        // The ampersand is replaced first so the ampersands inside &lt; and &gt; are not escaped
        // again; for example a<b&c becomes a&lt;b&amp;c.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
