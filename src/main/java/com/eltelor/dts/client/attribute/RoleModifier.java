/*
 * Holds the nine role modifiers as fixed constants, each with a lower-case name and a numeric id,
 * which toString also reports as the name. The private constructor registers each one in a shared
 * name map, and toConstant looks names up there, so code can compare modifiers with ==.
 */
package com.eltelor.dts.client.attribute;

import java.util.HashMap;
import java.util.Map;

public final class RoleModifier
  {
    private String name;
    private int id;

    /**
     * Must be declared above the constants: static initializers run in text order, and each
     * constructor puts itself into this map.
     */
    private static Map items = new HashMap();
	
	public static final RoleModifier ALL = new RoleModifier("all", 1);
	public static final RoleModifier SOME = new RoleModifier("some", 2);
	public static final RoleModifier POSS = new RoleModifier("poss", 3);
	public static final RoleModifier NOTALL = new RoleModifier("notall", 4);
	public static final RoleModifier NOTSOME = new RoleModifier("notsome", 5);
	public static final RoleModifier SOMENOT = new RoleModifier("somenot", 6);
	public static final RoleModifier ALLNOT = new RoleModifier("allnot", 7);
	public static final RoleModifier SOMEOR = new RoleModifier("someor", 8);
	public static final RoleModifier ALLOR = new RoleModifier("allor", 9);

    private RoleModifier(String name, int id)
    {
      this.name = name;
      this.id = id;
      RoleModifier.items.put(this.name, this);
    } 

    public String getName()
    {
      return name;
    } 
    
    public int getId() {
      return id;
    }

    public String toString()
    {
      return getName();
    } 

    /**
     * Returns the shared constant for the given name, ignoring case,
     * so constants can be compared using ==.
     */
    public static RoleModifier toConstant(String s)
    {
      // All keys are lower-case, so "ALL" finds ALL. An unknown name returns null.
      return (RoleModifier)items.get(s.toLowerCase());
    } 
  }
