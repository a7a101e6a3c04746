-- Stand-in for the Oracle server's built-ins that H2 (the Oracle stand-in, MODE=Oracle) lacks and
-- that the code calls. Run by the INIT setting of the URL in jdbc-drivers-h2.xml on each connection.
CREATE ALIAS IF NOT EXISTS EMPTY_BLOB FOR 'com.eltelor.stubs.h2.OracleFunctions.emptyBlob';
CREATE ALIAS IF NOT EXISTS EMPTY_CLOB FOR 'com.eltelor.stubs.h2.OracleFunctions.emptyClob';
CREATE SCHEMA IF NOT EXISTS DBMS_LOB;
CREATE ALIAS IF NOT EXISTS DBMS_LOB.GETLENGTH FOR 'com.eltelor.stubs.h2.OracleFunctions.getLength';
