/*
 * Starts the interactive test program. main prints a banner and constructs this menu, which parses
 * the configuration, prompts for a server host and port, opens a socket connection, and builds a
 * ClassifyMenuTest on it. Its only menu item passes control to that nested classify menu.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.client.TransientSCSocket;

/**
 * Front menu offering the Classify tests.
 * User is prompted for the server host and port.
 */
public class FrontMenuTest extends MenuTest {
    String[] mainItems={
        "Classify",
    };
    /**
     * The method name paired by position with the single "Classify" label.
     */
    private static String[] testMainItems={
        "classifyTest",
    };
    private ServerConnection serverConn;
    private MenuTest classifyMenuTest;
    String newLine = System.getProperty("line.separator");

    public FrontMenuTest()throws Exception{
        parseConfig();
        String host = getInput("host: ");
        String port = getInput("port: ");
        // A non-numeric port throws NumberFormatException here, before any connection or classify
        // menu is created.
        serverConn = new TransientSCSocket(host,Integer.parseInt(port));
        classifyMenuTest   = new ClassifyMenuTest(serverConn);
    }

    public String[] getDisplayItems(){return mainItems;}
    public String[] getTestItems(){return testMainItems;}
    public String[] getMainItems(){return mainItems;}
    public String[] getTestMainItems(){return testMainItems;}

    /**
     * Delegates to the nested menu's choice loop built on the shared connection.
     */
    public void classifyTest(){
        classifyMenuTest.askChoice();
    }

    protected void init(){};
    public static void main(String[] args)throws Exception{
        System.out.println("TestMenu v1.0");
        FrontMenuTest fmt = new FrontMenuTest();
        fmt.askChoice();
    }
}
