/*
 * Writes a connection config XML file with an encrypted password and a jdbcDriver that does not
 * belong to the oracle type, then parses it with ParseConfig using the connectionconfig DTD found
 * beside the DTD class. The test checks that the password comes back decrypted and databaseName
 * ends up as the instance. It also checks that the driver class and URL template come from SQL's
 * supported oracle driver rather than from the file.
 */
package com.eltelor.common.util.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.eltelor.common.security.ApelEncrypt;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.sql.SupportedJDBCDriver;
import com.eltelor.common.util.db.dtd.DTD;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParseConfigTest {

    @Test
    void readsConnectionWithEncryptedPasswordAndSupportedDriver(@TempDir File dir) throws Exception {
        File f = new File(dir, "conn.xml");
        Files.writeString(f.toPath(),
            "<?xml version=\"1.0\"?>\n"
            + "<!DOCTYPE connectionconfig SYSTEM \"http://eltelor.com/dtd/util/db/dtd/connectionconfig.dtd\">\n"
            + "<connectionconfig><connection>\n"
            + " <property name=\"direction\" value=\"target\"/>\n"
            + " <property name=\"type\" value=\"oracle\"/>\n"
            + " <property name=\"user\" value=\"dts\"/>\n"
            + " <property name=\"pass\" value=\"" + ApelEncrypt.encrypt("s3cret") + "\"/>\n"
            + " <property name=\"host\" value=\"127.0.0.1\"/>\n"
            + " <property name=\"databasePort\" value=\"1521\"/>\n"
            + " <property name=\"databaseName\" value=\"ORCL\"/>\n"
            + " <property name=\"jdbcDriver\" value=\"some.other.Driver\"/>\n"
            + "</connection></connectionconfig>\n");

        // The DTD system id, the class its resource is found beside and the resource name together
        // let the parser validate the file against connectionconfig.dtd.
        ParseConfig parser = new ParseConfig("http://eltelor.com/dtd/util/db/dtd/connectionconfig.dtd",
                                             DTD.class, "connectionconfig.dtd");
        Map map = parser.parseForConnection(f.getPath());
        // The parsed connections are keyed by Integer; TARGET_INDEX holds the connection whose
        // direction property is target.
        ConnectionParams p = (ConnectionParams) map.get(new Integer(ParseConfig.TARGET_INDEX));

        // The file holds only the output of ApelEncrypt.encrypt, so getting "s3cret" back shows
        // the parser decrypts it.
        assertEquals("s3cret", p.getPassword());
        assertEquals("ORCL", p.getInstance());
        // Finds the supported driver registered for type oracle, whose driver class and URL
        // template the parsed connection should carry instead of the file's jdbcDriver value.
        SupportedJDBCDriver oracle = null;
        SupportedJDBCDriver[] drivers = SQL.getSupportedDrivers();
        for (int i = 0; i < drivers.length; i++) {
            if (drivers[i].getDbType().equals("oracle")) {
                oracle = drivers[i];
            }
        }
        assertEquals(oracle.getJDBCDriver(), p.getJDBCDriver());
        assertEquals(oracle.getURLTemplate(), p.getUrlTemplate());
    }
}
