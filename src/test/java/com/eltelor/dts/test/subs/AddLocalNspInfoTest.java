/*
 * Runs the AddLocalNspInfo program's main in process against a fresh test database seeded with a
 * source namespace, gives it its settings through a properties file named by the config.file
 * system property, and checks what it prints. The test writes its rows over plain JDBC and closes
 * that connection, then writes the settings file, then calls run(), which swaps System.out for a
 * buffer only while main runs. The order matters: the rows and the system property must both exist
 * before main starts reading them.
 */
package com.eltelor.dts.test.subs;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.testutil.TestDb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * AddLocalNspInfo, in process over ServerConnectionJDBC, on a database holding its source
 * namespace "Ont" with Heart &lt;- Valve, Lung and Liver.
 */
class AddLocalNspInfoTest
{
	@Test
	void runsEveryStep(@TempDir File dir) throws Exception
	{
		// freshParams gives a new in-memory database with the whole schema, so the rows inserted
		// here cannot collide with rows from other tests.
		ConnectionParams params = TestDb.freshParams();
		Connection c = SQL.getConnection(params);
		Statement st = c.createStatement();
		st.executeUpdate("insert into dts_authority values (1, 'Source')");
		// Namespace id 10 is the namespace_id that every concept and hierarchy row below uses, and
		// its name Ont is the value given later as subsNspName.
		st.executeUpdate("insert into dts_namespace values (10, 'Ont', 'ONT', 'C', 1, 'F', 'T', 'F', 'O')");
		String[] names = {"Heart", "Valve", "Lung", "Liver"};
		for (int i = 0; i < names.length; i++)
		{
			// Each gid comes from GidGenerator.getGID(10, id); for i = 0 the row is id 1, code C1,
			// name Heart and value_u HEART, the upper-cased name.
			st.executeUpdate("insert into dts_concept (concept_gid, id, code, name, namespace_id, value_u) values ("
				+ GidGenerator.getGID(10, i + 1) + ", " + (i + 1) + ", 'C" + (i + 1) + "', '" + names[i] + "', 10, '"
				+ names[i].toUpperCase() + "')");
		}
		// This is the only hierarchy row: the gid of id 2 (Valve) gets the gid of id 1 (Heart) as
		// its superconcept.
		st.executeUpdate("insert into dts_direct_sups (concept_gid, superconcept_gid, namespace_id) values ("
			+ GidGenerator.getGID(10, 2) + ", " + GidGenerator.getGID(10, 1) + ", 10)");
		c.close();

		// The connection keys are copied from the same params, so the program opens this same
		// fresh database as type oracle.
		Properties p = new Properties();
		p.setProperty("type", "oracle");
		p.setProperty("user", params.getUserName());
		p.setProperty("pass", params.getPassword());
		p.setProperty("host", params.getHostName());
		p.setProperty("databasePort", params.getPort());
		p.setProperty("databaseName", params.getInstance());
		p.setProperty("subsNspName", "Ont");
		p.setProperty("subsConName1", "Heart");
		p.setProperty("subsConName2", "Lung");
		// Kidney is not one of the four inserted concepts.
		p.setProperty("subsConName3", "Kidney");
		p.setProperty("localNspName", "Tutorial Local");
		p.setProperty("localNspId", "40000");
		p.setProperty("localNspCode", "TL");
		p.setProperty("localAuthId", "7");
		p.setProperty("localAuthDesc", "Tutorial Authority");
		File config = new File(dir, "addlocalnspinfo.properties");
		FileOutputStream out = new FileOutputStream(config);
		p.store(out, null);
		out.close();
		// The property stays set for the rest of the JVM; the program finds its settings through
		// this path.
		System.setProperty("config.file", config.getPath());

		String text = run();
		// Each check looks for a substring of the captured output and passes the whole text as the
		// failure message, so a failed check shows everything that was printed.
		assertTrue(text.contains("Subset [Tutuorial Test Subset] contains following [3] concepts"), text);
		assertTrue(text.contains("Total concepts in namespace [Tutorial Local] = 3"), text);
		assertTrue(text.contains("Synonymous term [My local term on Lung] successfully added to [Lung]."), text);
	}

	/** Runs the program; answers what it printed. */
	private static String run()
	{
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush is on, so each println reaches the buffer at once.
		System.setOut(new PrintStream(printed, true));
		try
		{
			AddLocalNspInfo.main(new String[0]);
		}
		finally
		{
			// Restoring in finally keeps an exception from main from leaving later tests printing
			// into this buffer.
			System.setOut(stdout);
		}
		String text = printed.toString();
		// A run that printed this message fails here even when main returned normally.
		assertFalse(text.contains("Problem building local content"), text);
		return text;
	}
}
