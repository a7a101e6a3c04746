package com.eltelor.dts.common;

import com.eltelor.common.util.IO;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * This class generates and returns an unique Global Id (GID).GID == Globally Unique Identifier (GUID)<br>
 * This is also called IID = Instance Identifier
 * <br>
 * <p>
 * A single Java long encompasses the ID assigned by the currently
 * running database, plus the namespace id, which is packed into the
 * bits above the ID.
 */
public class IIDGenerator {
    /**
     * Function that generates the global instance ID (GID) by
     * combining namespaceId & objectId. A long variable(64bits) is
     * partitioned and namespaceId and objectId are packed inside.
     *
     * @param namespaceId
     * @param objectId    (id would be defined as a long = 64bit)
     * @return the combined IID
     */
    public static long getIID(int namespaceId, long objectId) {
        // initialize the mask
        if (!hasMask) {
            // The mask is built on first use by shifting 1 left 62 times, which leaves only bit 62
            // set. Concurrent first calls may both run this, but they write the same value.
            mask = 1;
            for (int i = 1; i < 63; i++) {
                mask <<= 1;
            }
            hasMask = true;
        }
        long result = mask | namespaceId;
        // The value is shifted left 47 times, which moves the namespace id to bit 47 and up. Bits
        // pushed past bit 63 are dropped.
        for (int i = 1; i < 48; i++) result <<= 1;

        // The id is added, not OR-ed, so an objectId of 2^47 or more carries into the namespace
        // bits. For example, namespace 1 and id 5 give 140737488355328 + 5 = 140737488355333.
        return result + objectId;
    }

  /**
   * This is used to get namespace value associated with an IID.
   *
   */
  public static int getNamespaceIdFromGid(long IID)
  {
    long temp = IID;

    // Undoes getIID: the namespace id sits at bit 47 and up.
    for (int i=1; i<48; i++)
      temp >>= 1;

    return (int)temp;
  }

  /**
   * This is used to get the id associated with a global instance identifier.
   *
   */
  public static long getIdFromIID(long iid)
  {
    return 0x7fffffffffffL & iid;
  }

  /**
   *  This method is for internal DTS use only.<br>
   * <p>
   * This method will return the maximum / minimum GID value for a
   * specified namespace.
   * The maximum value is calculated by appending the valid namespace_id
   * to the maximum 47-bit objectId
   * and the minimum value is calculated by appending the valid namespace_id
   * to the minimum 47-bit objectId.
   *
   * @param namespaceId
   * @return an long array = {minIID, maxIID}
   */
  public static long[] getNamespaceMaxAndMinGID(int namespaceId)
  {
    // This delegates, so both names return the same {min, max} pair.
    return getNamespaceMaxAndMinIID(namespaceId);
  }

  /**
   *  This method is for internal DTS use only.<br>
   * <p>
   * This method will return the maximum / minimum GID value for a
   * specified namespace.
   * The maximum value is calculated by appending the valid namespace_id
   * to the
   * the maximum 47-bit id
   * and the minimum value is calculated by appending the valid namespace_id
   * to the minimum 47-bit id.
   *
   * @param namespaceId
   * @return an long array = {minIID, maxIID}
   */
  public static long[] getNamespaceMaxAndMinIID(int namespaceId)
  {
    long[] val = new long[2];

    long id = 0L;
    long minIID = getIID(namespaceId, id);
    // 140737488355327 is 2^47 - 1, the largest id that stays below the namespace bits. For
    // namespace 1 the range is 140737488355328 to 281474976710655.
    long maxIID = getIID(namespaceId, 140737488355327L);

    // Callers rely on the order: index 0 holds the minimum and index 1 the maximum.
    val[0] = minIID;
    val[1] = maxIID;

    return val;
  }

  public static void main(String[] args) {
      try {
          // With no arguments the self test runs. Otherwise the argument count selects the mode,
          // and an unrecognised flag only prints usage.
          if (args.length == 0) {test();}
          else {
              if (args.length == 4) {
                  if (args[0].equalsIgnoreCase("-iid")) {
                      int namespaceId = (new Integer(args[1])).intValue();
                      // The object id is parsed as an int here. An id above 2147483647 throws
                      // NumberFormatException, which the catch below prints.
                      int id = (new Integer(args[2])).intValue();
                      long gid = IIDGenerator.getIID(namespaceId, id);
                      System.out.println();
                      System.out.println("NamespaceID=" + namespaceId + ", ObjectID=" + id);
                      System.out.println("\tGID = " + gid);
                  }
                  else {
                      usage();
                  }
              }
              else if (args.length == 3) {
                  if (args[0].equalsIgnoreCase("-limits")) {
                      int namespaceId = (new Integer(args[1])).intValue();
                      boolean iid = (new Boolean(args[2])).booleanValue();
                      long[] rng = IIDGenerator.getNamespaceMaxAndMinGID(namespaceId);
                      System.out.println();
                      System.out.println("NamespaceId=" + namespaceId);
                      System.out.println("\tMinimum IID value = " + rng[0]);
                      System.out.println("\tMaximum IID value = " + rng[1]);
                  }
                  else {
                      usage();
                  }
              }
              else {
                  usage();
              }
          }
      } catch (Exception e) {
          e.printStackTrace();
      } finally {
          // This runs on every path, including after an exception.
          IO.promptForTerminate();
      }
  }

    static void usage() {
        System.out.println("Usage: com.eltelor.dts.common.IIDGenerator [-iid/limits] [namespace_id] " +
                "[object_id] ");
        System.out.println("                    Where namespace_id <= [2^15 - 1] & object_id <= [2^47 - 1]");
        System.out.println("\tFor example, to get:");
        System.out.println("\tiid -> com.eltelor.dts.common.IIDGenerator -iid 15 2345 true");
        System.out.println("\tlimits -> com.eltelor.dts.common.IIDGenerator -limits 15 true");
    }

    private static void getArgumentsAndRun() throws Exception {
        System.out.println("");
        System.out.println("Do you want to - ");
        System.out.println("[" + IID_OPTION + "] Generate IID, ");
        System.out.println("[" + LIMIT_OPTION + "] Get Minimum/Maximum limits for IIDs in namespace, ");
        System.out.println("[" + EXIT_OPTION + "] Exit");
        System.out.print(PROMPT);

        BufferedReader stdinReader = null;

        stdinReader = new BufferedReader(new InputStreamReader(System.in));
        String userInput = stdinReader.readLine();
        try {
            // A number outside IID_OPTION..EXIT_OPTION only prints a hint. The method returns
            // after handling one choice.
            int retVal = (new Integer(userInput)).intValue();

            if (retVal >= IID_OPTION && retVal <= EXIT_OPTION) {
                System.out.println("");
                if (retVal == EXIT_OPTION) {
                    if (stdinReader != null)
                        stdinReader.close();
                    System.out.println("Exiting.");
                    // This ends the whole JVM, not just the prompt.
                    System.exit(0);
                }
                else if (retVal == IID_OPTION) {
                    System.out.println("Enter Namespace ID ");
                    System.out.print(PROMPT);
                    String s_namespaceId = stdinReader.readLine();
                    System.out.println("Enter Sequence ID ");
                    System.out.print(PROMPT);
                    String s_id = stdinReader.readLine();


                    // Here the id is parsed as a long, so values beyond the int range are
                    // accepted.
                    long iid = IIDGenerator.getIID((new Integer(s_namespaceId)).intValue(),
                            (new Long(s_id)).longValue());

                    System.out.println("\tIID = " + iid);
                }
                else if (retVal == LIMIT_OPTION) {
                    System.out.println("Enter Namespace ID ");
                    System.out.print(PROMPT);
                    String s_namespaceId = stdinReader.readLine();

                    long[] rng = IIDGenerator.getNamespaceMaxAndMinGID((new Integer(s_namespaceId)).intValue());
                    System.out.println("\tMinimum IID value = " + rng[0]);
                    System.out.println("\tMaximum IID value = " + rng[1]);
                }
            }
            else {
                System.out.println("Enter a valid number" + " (" + IID_OPTION + "-" + EXIT_OPTION + ")");
            }
        }
        catch (Exception e) {
            if (!e.getMessage().trim().equals(""))
                System.out.println("Exception : " + e.getMessage());
            System.out.println("Enter a valid number" + " (" + IID_OPTION + "-" + EXIT_OPTION + ")");
        }
    }

    /**
     * This only prints results; nothing is checked. The sequence list includes values above 2^47 -
     * 1, and their results carry into the namespace bits.
     */
    private static void test() {
        System.out.println("Current time = " + System.currentTimeMillis());

        int[] namespaces = {1, 10, 20, 30, 50, 5100, 32767, 32824, 64000};
        long[] seq = {0, 1, 30, 100, 1000, 10000,
                100000, 1000000, 2147483647, 1121696935302L,
                5269505430L, 140737488355327L, 2000000000000L,
                3000000000000L, 7038874417767212L};

        for (int i = 0; i < namespaces.length; i++) {
            System.out.println("Generating IIDs for namespace " + namespaces[i]);
            for (int j = 0; j < seq.length; j++) {
                long iid = IIDGenerator.getIID(namespaces[i], seq[j]);
                System.out.println("\t" + iid);
                System.out.println("Breaking down iid for id[" + IIDGenerator.getIdFromIID(iid) + "]");
            }
            System.out.println("--------------------------------------");
        }

        System.out.println("---- MAX-MIN IID values per namespace ----- ");
        for (int i = 0; i < namespaces.length; i++) {
            System.out.println("Namespace id = " + namespaces[i]);
            long[] rng = IIDGenerator.getNamespaceMaxAndMinGID(namespaces[i]);
            System.out.println("\tMin=" + rng[0] + ", Max=" + rng[1]);
            System.out.println("--------------------------------------");
        }


        long[] oids = new long[]{2814749767106564L, 7036874417766408L, 1407374883553283L, 5629499534213124L, 8444249301319981L};
        int[] nids = new int[]{20, 50, 10, 40, 60};
        for (int i = 0; i < oids.length; i++) {
            int _nid = IIDGenerator.getNamespaceIdFromGid(oids[i]);
            System.out.println("\t\tFor " + oids[i] + " \t nsId=" + _nid);
        }
    }

    /**
     * These are public and not final. Changing them changes both the menu numbers and the range
     * check on the user's choice.
     */
    public static String PROMPT = ">> ";
    public static int IID_OPTION = 1;
    public static int LIMIT_OPTION = 2;
    public static int EXIT_OPTION = 3;

    private static boolean hasMask = false;
    private static long mask = 0;

}
