package com.eltelor.beans.apelmsg;

import com.eltelor.common.log4j.Categories;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * Texts of the coded messages, from the catalog ApelMsg.properties next to this class.
 */
public class ApelMsgHandler {
    public static final String CATALOG = "ApelMsg.properties";

    private static ApelMsgHandler instance;

    private Properties messages = new Properties();

    private ApelMsgHandler() {
        try {
            InputStream in = ApelMsgHandler.class.getResourceAsStream(CATALOG);
            if (in != null) {
                messages.load(in);
                in.close();
            }
            else {
                Categories.system().error("message catalog " + CATALOG + " not found");
            }
        }
        catch (Exception e) {
            Categories.system().error("cannot read message catalog " + CATALOG, e);
        }
    }

    public static synchronized ApelMsgHandler getInstance() {
        if (instance == null) {
            instance = new ApelMsgHandler();
        }
        return instance;
    }

    /**
     * The code followed by its text, e.g. "DTS-0021: An EXCLUDE ...".
     */
    public String getMsg(String code) {
        return getMsg(code, null);
    }

    public String getMsg(String code, String[] args) {
        return code + ": " + getMsgText(code, args);
    }

    /**
     * The text alone, with the arguments filled in; an unknown code gives the code and arguments.
     */
    public String getMsgText(String code, Object[] args) {
        String text = messages.getProperty(code);
        if (text == null) {
            StringBuffer buf = new StringBuffer("message " + code);
            for (int i = 0; args != null && i < args.length; i++) {
                buf.append(i == 0 ? ": " : ", ").append(args[i]);
            }
            return buf.toString();
        }
        return args == null ? MessageFormat.format(text, new Object[0]) : MessageFormat.format(text, args);
    }
}
