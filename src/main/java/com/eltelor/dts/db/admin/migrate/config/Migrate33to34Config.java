package com.eltelor.dts.db.admin.migrate.config;

/**
 * DbCreate -c with this class migrates a schema of version 3.3 to 3.4 (table classes
 * dts.db.admin.migrate.from33to34.table).
 */
public class Migrate33to34Config extends MigrationConfig
{
	public Migrate33to34Config()
	{
		super("migrate33to34");
	}
}
