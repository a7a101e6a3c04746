package com.eltelor.dts.db.dao;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.common.util.db.dao.ORACLEGeneralDAO;
import com.eltelor.dts.common.DTSValidationException;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.text.ParseException;

import oracle.sql.BLOB;

public class DTSORACLEGeneralDAO extends ORACLEGeneralDAO implements DTSGeneralDAO
{
	public DTSORACLEGeneralDAO(DBSystemConfig systemConfig)
	{
		super(systemConfig);
	}

	/**
	 * Oracle needs no escaping of '[' in queries, so the text is returned unchanged.
	 */
	public String sqlLeftBracketEscape(String query)
	{
		return query;
	}

	/**
	 * Draws the next link id from preStat2, then binds GID, id, "L"+id, name and namespace. For id
	 * 7 the code is "L7". namespaceId must parse as an int.
	 */
	public void setAddLinDefStatement(PreparedStatement preStat, PreparedStatement preStat2, String colName, String namespaceId ) throws SQLException
	{
		System.out.println("preStat: "+preStat+" preStat2: "+preStat2+" name: "+colName+" namespaceId: "+namespaceId);
		int linkId = getNextLinkId(preStat2);
		String linkDef = "L"+linkId;
		int namespaceInt = Integer.parseInt(namespaceId);
		preStat.setLong(1, GidGenerator.getGID( namespaceInt, linkId ));
		preStat.setInt(2, linkId);
		preStat.setString(3, linkDef);
		preStat.setString(4, colName);
		preStat.setInt(5, namespaceInt);
	}

	/**
	 * Same as setAddLinDefStatement but for local properties. Codes look like "LP7", and the GID
	 * is built with the extra true flag.
	 */
	public void setAddLocPropDefStatement(PreparedStatement preStat, PreparedStatement preStat2, String colName, String namespaceId ) throws SQLException
	{
		int localpropertyId = getNextLocalPropertyId(preStat2);
		String localpropertyDef = "LP"+localpropertyId;
		int namespaceInt = Integer.parseInt(namespaceId);
		preStat.setLong(1, GidGenerator.getGID( namespaceInt, localpropertyId, true ));
		preStat.setInt(2, localpropertyId);
		preStat.setString(3, localpropertyDef);
		preStat.setString(4, colName);
		preStat.setInt(5, namespaceInt);
	}

	public boolean isSerializationError(SQLException se)
	{
		// ORA-08177: can't serialize access for this transaction
		if(se.getErrorCode() == 8177)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Only ORA-00001 and ORA-02291 become validation errors, and each keeps the original stack
	 * trace. Other codes return normally, so the caller must rethrow them.
	 */
	public void handleSQLException(SQLException sqe) throws DTSValidationException
	{
		// Handle errors that can be resolved by the DS, like unique constraint violation.
		DTSValidationException dve = null;
		switch(sqe.getErrorCode())
		{
			case 1: // ORA-00001: unique constraint (CODE.SAB_IDX) violated
				// ns is null when the message cannot be parsed, and it is passed on as null.
				String ns = parseUniqueConstaint(sqe.getMessage());
				String outputMsg = SQLMessageHandler.handleUniqueConstraint(ns);
				Categories.dataDb().debug(
					"Unique constraint error message: OLD ["+sqe.getMessage()+"] NEW ["+outputMsg+"]");
				dve = new DTSValidationException(outputMsg);
				dve.setStackTrace(sqe.getStackTrace());
				throw dve;
			case 2291: // ORA-02291: integrity constraint (CODE.TS_NAMESPACE_FK) violated - parent key not found
				outputMsg = SQLMessageHandler.handleForeignKeyConstraint(parseForeignKeyConstaint(sqe.getMessage()));
				Categories.dataDb().debug(
						"Foreign key constraint error message: OLD ["+sqe.getMessage()+"] NEW ["+outputMsg+"]");
				dve = new DTSValidationException(outputMsg);
				dve.setStackTrace(sqe.getStackTrace());
				throw dve;
		}
	}

	/**
	 * Add a property value in the property Big table. Values longer than 4000 bytes are
	 * written through an oracle.sql.BLOB instead of a byte[].
	 *
	 * @param statement    The Prepare statement for ADD_BIG_PROPERTY
	 * @param numUpdates   The parameter index of the property value in the statement
	 * @param value        The property value to be added
	 * @param propertyId   The property id
	 * @param stmt         The statement used to read back the BLOB
	 * @throws SQLException  any JDBC error
	 * @return  number of SQL updates - should be one
	 */
	public int addBigProperty(PreparedStatement statement, int numUpdates, byte[] value, long propertyId, Statement stmt) throws SQLException
	{
		// A null value writes nothing and reports 0 updates.
		if(value == null)
		{
			return 0;
		}
		else if(value.length < 4001)
		{
			// Values of 4000 bytes or fewer are bound directly. A 4001-byte value takes the BLOB
			// path below.
			statement.setBytes(numUpdates, value);

			// go update the table
			return statement.executeUpdate();
		}
		else //more than 4000 bytes
		{
			// update the table with an empty BLOB value
			statement.setBlob(numUpdates, BLOB.empty_lob());
			// From here numUpdates holds the update count instead of the parameter index. The row
			// must exist with an empty BLOB before its locator can be selected and written.
			numUpdates = statement.executeUpdate();

			// get the BLOB back and write the byte array to it
			ResultSet rs = null;
			OutputStream outputStream = null;
			try
			{
				String query = getStatement("PROPERTYTYPE_DB", "GET_B_PROPERTY_VALUE");
				rs = stmt.executeQuery(query + propertyId);
				// Every row the query returns for this property id gets the full value written to
				// its BLOB.
				while(rs.next())
				{
					// use getBinaryOutputStream for writing binary data
					outputStream = ((BLOB)rs.getBlob(1)).getBinaryOutputStream();
					outputStream.write(value);
				}
			}
			catch(SQLException sqe)
			{
				throw sqe;
			}
			catch(IOException ioe)
			{
				throw new SQLException("Cannot update the big property value: " + ioe.getMessage());
			}
			finally
			{
				if(rs != null)
				{
					rs.close();
				}
				try
				{
					if(outputStream != null)
					{
						outputStream.close();
					}
				}
				catch(IOException ioe)
				{
					throw new SQLException("Cannot close stream to add big property value: " + ioe.getMessage());
				}
			}
		}

		return numUpdates;
	}

	// Extracts the constraint name from an ORACLE error message. Error
	// message must be in English.
	// So for: ORA-00001: unique constraint (CODE.SAB_IDX) violated, the method
	// returns the {0} part of "ORA-00001: unique constraint ({1}.{0}) violated",
	// or null if the message cannot be parsed.
	private String parseUniqueConstaint(String orgMsg)
	{
		String ns = null;
		// There is no leading argument here, so the message must begin with the ORA-00001 text.
		String msg = "ORA-00001: unique constraint ({1}.{0}) violated";
		MessageFormat msgformatter = new MessageFormat(msg);
		try
		{
			Object[] values = msgformatter.parse(orgMsg);
			ns = (String)values[0];
		}
		catch(ParseException pe)
		{
			Categories.dataDb().warn(
				"Unable to parse SQL Error Message:" + orgMsg + "\nUsing generic error message.");
		}
		return ns;
	}

	// Extracts the constraint name from an ORACLE error message.
	// So for: ORA-02291: integrity constraint (CODE.TS_NAMESPACE_FK) violated - parent key not found
	// the method returns the {0} part of
	// "{2}integrity constraint ({1}.{0}) violated - parent key not found",
	// or null if the message cannot be parsed.
	private String parseForeignKeyConstaint(String orgMsg)
	{
		String ns = null;
		// The leading {2} absorbs any prefix such as "ORA-02291: ". CODE.TS_NAMESPACE_FK then
		// yields "TS_NAMESPACE_FK".
		String msg = "{2}integrity constraint ({1}.{0}) violated - parent key not found";
		MessageFormat msgformatter = new MessageFormat(msg);
		try
		{
			Object[] values = msgformatter.parse(orgMsg);
			ns = (String)values[0];
		}
		catch(ParseException pe)
		{
			Categories.dataDb().warn(
				"Unable to parse SQL Error Message:" + orgMsg + "\nUsing generic error message.");
		}
		return ns;
	}

	/**
	 * Returns the first column of the first row, or -1 when the query yields no rows. In that case
	 * -1 is used as the id.
	 */
	private int getNextLinkId(PreparedStatement preStat) throws SQLException
	{
		int arrayId = -1;

		Categories.dataDb().debug("asking for next link id");

		ResultSet rs = preStat.executeQuery();
		if(rs.next())
		{
			arrayId =  rs.getInt(1);
			rs.close();
			return arrayId;
		}
		rs.close();
		return -1;
	}

	private int getNextLocalPropertyId(PreparedStatement preStat2) throws SQLException
	{
		int arrayId = -1;

		Categories.dataDb().debug("asking for next local property id");

		ResultSet rs = preStat2.executeQuery();
		if(rs.next())
		{
			arrayId =  rs.getInt(1);
			rs.close();
			return arrayId;
		}
		rs.close();
		return -1;
	}
}
