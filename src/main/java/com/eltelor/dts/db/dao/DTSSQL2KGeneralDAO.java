package com.eltelor.dts.db.dao;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.common.util.db.dao.SQL2KGeneralDAO;
import com.eltelor.dts.common.DTSValidationException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.StringTokenizer;

public class DTSSQL2KGeneralDAO extends SQL2KGeneralDAO implements DTSGeneralDAO
{
	public DTSSQL2KGeneralDAO(DBSystemConfig systemConfig)
	{
		super(systemConfig);
	}

	/**
	 * Wraps each '[' as "[[]" so SQL Server LIKE patterns match it literally. "a[b" becomes
	 * "a[[]b". Other text passes through unchanged, and an empty query gives "".
	 */
	public String sqlLeftBracketEscape(String query)
	{
		StringBuffer sb = new StringBuffer();
		String array[] = split(query, "[");

		for(int j = 0; j < array.length; j++)
		{
			String token = array[j];
			// Delimiters come back as single tokens, so only a lone "[" token matches here.
			if(token.indexOf("[") >= 0)
			{
				sb.append("["+token+"]");
			}
			else
			{
				sb.append(token);
			}
		}
		return sb.toString();
	}

	/**
	 * The tokenizer returns delimiters as tokens, and countTokens counts them too, so the array
	 * fits exactly. "x[y" gives {"x","[","y"}.
	 */
	protected String[] split(String s, String delimiters)
	{
		StringTokenizer stringTokenizer = new StringTokenizer(s, delimiters, true);
		String list[] = new String[stringTokenizer.countTokens()];
		int i=0;
		while(stringTokenizer.hasMoreTokens())
		{
			list[i++] = stringTokenizer.nextToken();
		}
		return list;
	}

	public void setAddLinDefStatement(PreparedStatement preStat, PreparedStatement preStat2, String colName, String namespaceId ) throws SQLException
	{
		int linkId = getNextLinkId(preStat2);
		String linkDef = "L"+linkId;
		int namespaceInt = Integer.parseInt(namespaceId);
		preStat.setLong(1, GidGenerator.getGID( namespaceInt, linkId ));
		preStat.setInt(2, linkId);
		preStat.setString(3, linkDef);
		preStat.setString(4, colName);
		preStat.setInt(5, namespaceInt);
	}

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

	/**
	 * No SQL Server error is treated as a serialization failure.
	 */
	public boolean isSerializationError(SQLException se)
	{
		return false;
	}

	/**
	 * Only errors 2627 and 547 become validation errors, and each keeps the original stack trace.
	 * Other codes return normally.
	 */
	public void handleSQLException(SQLException sqe) throws DTSValidationException
	{
		// Handle errors that can be resolved by the DS, like unique constraint violation.
		DTSValidationException dve = null;
		switch(sqe.getErrorCode())
		{
			case 2627: // Violation of UNIQUE KEY constraint
				String ns = parseUniqueConstaint(sqe.getMessage());
				String outputMsg = SQLMessageHandler.handleUniqueConstraint(ns);
				Categories.dataDb().debug(
					"Unique constraint error message: OLD ["+sqe.getMessage()+"] NEW ["+outputMsg+"]");
				dve = new DTSValidationException(outputMsg);
				dve.setStackTrace(sqe.getStackTrace());
				throw dve;
			case 547: // COLUMN FOREIGN KEY constraint
				String msg = parseForeignKeyConstaint(sqe.getMessage());
				outputMsg = SQLMessageHandler.handleForeignKeyConstraint(msg);
				Categories.dataDb().debug(
					"Foreign key constraint error message: OLD ["+sqe.getMessage()+"] NEW ["+outputMsg+"]");
				dve = new DTSValidationException(outputMsg);
				dve.setStackTrace(sqe.getStackTrace());
				throw dve;
		}
	}
	
	/**
	 * Add a property value in the property Big table. The value is always written as a byte[].
	 *
	 * @param statement    The Prepare statement for ADD_BIG_PROPERTY
	 * @param numUpdates   The parameter index of the property value in the statement
	 * @param value        The property value to be added
	 * @param propertyId   The property id
	 * @param stmt         Not used by this implementation
	 * @throws SQLException  any JDBC error
	 * @return  number of SQL updates - should be one
	 */
	public int addBigProperty(PreparedStatement statement, int numUpdates, byte[] value, long propertyId, Statement stmt) throws SQLException
	{
		// Unlike Oracle, there is no size split here. Any non-null value is bound as bytes, and
		// propertyId and stmt are unused.
		if(value == null)
		{
			return 0;
		}
		else
		{
			statement.setBytes(numUpdates, value);

			// go update the table
			return statement.executeUpdate();
		}
	}
	
	// Extracts the constraint name from a SQL Server error message. Error
	// message must be in English.
	// Example Error Message: 2627
	// {2}Violation of PRIMARY KEY constraint ''{0}''. Cannot insert duplicate
	// key in object ''{1}''.
	// For example...
	// Violation of PRIMARY KEY constraint '0002_SAB_IDX'. Cannot insert duplicate key in object the '0002_SAB_IDX'
	// returns the {0} part, or null if the message cannot be parsed.
	private String parseUniqueConstaint(String orgMsg)
	{
		String ns = null;
		// A doubled quote in the template stands for one literal quote. The leading {2} absorbs
		// any driver prefix, so "Violation of PRIMARY KEY constraint 'PK_X'. Cannot insert
		// duplicate key in object 'T'." gives "PK_X".
		String msg = "{2}Violation of UNIQUE KEY constraint ''{0}''. Cannot insert duplicate key in object ''{1}''.";
		// The two messages differ only in the key kind, so the template is chosen by searching for
		// "PRIMARY KEY".
		if(orgMsg.indexOf("PRIMARY KEY") > -1)
		{
			msg = "{2}Violation of PRIMARY KEY constraint ''{0}''. Cannot insert duplicate key in object ''{1}''.";
		}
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
	
	// Example..
	// {4}conflicted with COLUMN FOREIGN KEY constraint 'TS_NAMESPACE_FK'. The conflict
	// occurred in database 'TS_SAB', table 'TS_NAMESPACE', column 'sabid'.
	// returns the constraint name, or null if the message cannot be parsed.
	private String parseForeignKeyConstaint(String msg)
	{
		String orgMsg = msg;
		Object[] values = null;
		String ns = null;
		// The leading {4} absorbs the text before "conflicted", so the example above yields
		// "TS_NAMESPACE_FK". The database, table and column parts are parsed but dropped.
		msg = "{4}conflicted with COLUMN FOREIGN KEY constraint ''{0}''. The conflict occurred in database ''{1}'', table ''{2}'', column ''{3}''.";
		MessageFormat msgformatter = new MessageFormat(msg);
		try
		{
			values = msgformatter.parse(orgMsg);
		}
		catch(ParseException pe)
		{
			Categories.dataDb().warn(
				"Unable to parse SQL Error Message:" + orgMsg + "\nUsing generic error message.");
			return null;
		}
		ns = (String)values[0];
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
