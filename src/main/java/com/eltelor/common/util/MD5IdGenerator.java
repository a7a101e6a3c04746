package com.eltelor.common.util;

import java.security.MessageDigest;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

/**
 * Derives an int id from a text key: the first 31 bits of the MD5 digest of namespace id and key.
 * The same key always gives the same id; within a run, a second key that falls on a taken id gets
 * the next free one. cleanup forgets the ids of the run.
 */
public class MD5IdGenerator {
    private static Map instances = new HashMap();

    /** namespace:id -> key, namespace:key -> id */
    private Map keyOfId = new HashMap();
    private Map idOfKey = new HashMap();

    public static synchronized MD5IdGenerator getInstance(Connection conn) {
        MD5IdGenerator gen = (MD5IdGenerator) instances.get(conn);
        if (gen == null) {
            gen = new MD5IdGenerator();
            instances.put(conn, gen);
        }
        return gen;
    }

    /**
     * @param flag kept for the callers; it does not change the id
     */
    public synchronized int getID(Connection conn, int namespaceId, String key, boolean flag) {
        String nsKey = namespaceId + ":" + key;
        Integer known = (Integer) idOfKey.get(nsKey);
        if (known != null) {
            return known.intValue();
        }
        int id = digest(nsKey);
        while (true) {
            String slot = namespaceId + ":" + id;
            if (!keyOfId.containsKey(slot)) {
                keyOfId.put(slot, nsKey);
                break;
            }
            id = id == Integer.MAX_VALUE ? 1 : id + 1;
        }
        idOfKey.put(nsKey, new Integer(id));
        return id;
    }

    public static synchronized void cleanup(Connection conn) {
        instances.remove(conn);
    }

    private static int digest(String key) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            int id = ((d[0] & 0x7f) << 24) | ((d[1] & 0xff) << 16) | ((d[2] & 0xff) << 8) | (d[3] & 0xff);
            return id == 0 ? 1 : id;
        }
        catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }
}
