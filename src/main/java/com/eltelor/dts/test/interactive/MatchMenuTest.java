/*
 * Drives the Match API from a console menu. The constructor loads the silo id and name maps, and
 * init passes them to an option submenu. buildOption then copies that submenu's SearchSpec into
 * the MatchOptions used by every silo query. Each later edit through setMatchOptions re-runs the
 * copy, so queries always use the options last chosen.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.client.match.Match;
import com.eltelor.dts.client.match.MatchOptions;
import com.eltelor.dts.client.match.MatchQuery;
import com.eltelor.dts.client.match.MatchType;
import com.eltelor.dts.client.match.Silo;
import com.eltelor.dts.transfer.MatchHandler;
import com.eltelor.matchpack.client.SearchSpec;
import com.eltelor.matchpack.test.OptionMenuTest;

import java.util.Map;

/**
 * Demo menu to demonstrate functionality of the Match API.
 */
public class MatchMenuTest extends MenuTest {

    private static final String[] mainItems={
        "get all Silos",
        "find concept by Silo",
        "search Silo",
        "set MatchSpec",
        "get MatchSpec",
    };

    private static final String[] testMainItems={
        "getAllSilos",
        "findConceptsWithSiloMatching",
        "siloSearch",
        "setMatchOptions",
        "getMatchOptions",
    };

    private static int choice;

    private MatchQuery query;
    /**
     * Declared with the matchpack MenuTest type, so methods specific to OptionMenuTest need a
     * cast.
     */
    private com.eltelor.matchpack.test.MenuTest optionMenu;
    private Map siloIds,siloNames;
    private MatchOptions option;
    private SearchSpec spec;


    public String[] getDisplayItems(){return mainItems;}
    public String[] getTestItems(){return testMainItems;}

    /**
     * Creates no query or options and does not call init.
     */
    public MatchMenuTest(){}

    /**
     * Creates the options object and fetches both silo maps before init. init hands the maps to
     * the option submenu, and buildOption writes into this options object.
     */
    public MatchMenuTest(ServerConnection connection){
        option = new MatchOptions();
        query = MatchQuery.createInstance(connection);
        siloIds = query.getIdMap();
        siloNames = query.getNameMap();
        init();
    }

    protected void init(){
        optionMenu = new OptionMenuTest(siloIds, siloNames);
        buildOption(((OptionMenuTest)optionMenu).getSearchSpec());
    }

    /**
     * Translates the match string into a MatchType. For example, "complete" gives COMPLETE_MATCH,
     * "under" gives UNDERMATCH, and any other value, including null, gives PARTIAL_UNDERMATCH.
     */
    private void buildOption(SearchSpec option){
        this.option.setBestMatchOnly(option.getBestMatchOnly());
        this.option.setLimit(option.getLimit());
        if ("complete".equals(option.getMatch()))
            this.option.setMatchType(MatchType.COMPLETE_MATCH);
        else if ("under".equals(option.getMatch()))
            this.option.setMatchType(MatchType.UNDERMATCH);
        else
            this.option.setMatchType(MatchType.PARTIAL_UNDERMATCH);
        this.option.setShortestMatch(option.getCloseResult());
        this.option.setSilo(option.getSilo());
        this.option.setSpellCorrection(option.getSpellCorrection());
    }

    public void getAllSilos()throws Exception{
        Silo[] silo = query.getAllSilos();
        for (int i=0;i<silo.length;i++)
            System.out.println(silo[i].getName());
    }

    public void findConceptsWithSiloMatching()throws Exception{
        String pattern = getInput("enter pattern");
        // Sets NO_ATTRIBUTES on the shared options. siloSearch sets ALL_ATTRIBUTES, so each method
        // must set the descriptor itself before querying.
        option.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
        OntylogConcept[] cons = query.findConceptsWithSiloMatching(pattern,option);
        for (int i=0;i<cons.length;i++){
            DTSConceptMenuTest.printConcept(cons[i]);
        }
    }

    public void siloSearch()throws Exception{
        String pattern = getInput("enter pattern");
        option.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.ALL_ATTRIBUTES);
        Match[] matchs = query.searchSilo(pattern,option);
        for (int i=0;i<matchs.length;i++){
            MatchHandler.printMatch(matchs[i]);
        }
    }

    /**
     * Rebuilds the options after the submenu closes so that changes made there reach later
     * queries.
     */
    public void setMatchOptions(){
        optionMenu.askChoice();
        buildOption(((OptionMenuTest)optionMenu).getSearchSpec());
    }

    public void getMatchOptions(){
        ((OptionMenuTest)optionMenu).getMatchOptions();
    }
}
