package com.eltelor.dts.db.admin.migrate.config;

/**
 * DbCreate -c with this class migrates a schema of version 3.2 to 3.3 (table classes
 * dts.db.admin.migrate.from32to33.table).
 */
public class Migrate32to33Config extends MigrationConfig
{
	public Migrate32to33Config()
	{
		super("migrate32to33");
	}
}
