package com.eltelor.common.util;

/**
 * Global ids (GIDs): a long that packs the namespace id above a 47-bit local id (the same
 * packing as dts.common.IIDGenerator: namespace 1, id 5 gives 140737488355333). The namespace id tells local namespaces from
 * others, so the local flag does not change the packing.
 */
public class GidGenerator {
    private static final long MARK = 1L << 62;
    private static final int ID_BITS = 47;
    private static final long MAX_ID = (1L << ID_BITS) - 1;

    public static long getGID(int namespaceId, long id) {
        return getGID(namespaceId, id, false);
    }

    public static long getGID(int namespaceId, long id, boolean localNamespace) {
        return ((MARK | namespaceId) << ID_BITS) + id;
    }

    /**
     * @return {minimum GID, maximum GID} of the namespace
     */
    public static long[] getNamespaceMaxAndMinGID(int namespaceId, boolean localNamespace) {
        return new long[] {getGID(namespaceId, 0L, localNamespace), getGID(namespaceId, MAX_ID, localNamespace)};
    }
}
