package COM.ralvarex.gems.reports;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtProtocol;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.gtpanel.components.DateRangeGtAttrDisplay;
import COM.ralvarex.rpc.lg_uint64_t;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.Format;
import COM.ralvarex.util.MBT;

import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class ReportQuery
	implements Runnable
{
	// clearResultsCache is called through SwingUtilities.invokeAndWait from processQuery
	// when too many rows have been read from the query
	public interface SQLResultsListener 
	{
		void results( GtValueList results );
		void canceled();
		void clearResultsCache(); 
	}
	
	private static final int MAX_ROWS_BEFORE_FLUSH=50000;
	private static final char SINGLE_QUOTE='\'';

	GtAttrList parameters;
	
	GtValueList drillDownConstraints;
	
	GtObject reportDefinition;

	SQLResultsListener listener;
	
	GtValueList results;
	
	CharsetDecoder UTF8Decoder;
	
	CharsetEncoder UTF8Encoder;

	private boolean sortDesc=false;
	private String firstSortColumn=null;
	
	public ReportQuery(	GtAttrList parameters, GtValueList drillDownConstraints,
						GtObject reportDefinition, SQLResultsListener listener) 
	{
		this.listener = listener;
		this.drillDownConstraints = drillDownConstraints;
		this.reportDefinition = reportDefinition;
		this.parameters = parameters;
		
		// Create a new decoder and encoder for this instance to use,
		// since a CharsetDecoder/CharsetEncoder must not be shared between threads
		Charset chset=Charset.forName("UTF8");
		UTF8Decoder=chset.newDecoder();
		UTF8Encoder=chset.newEncoder();
	}

	public void processQuery(Connection connection) throws SQLException
	{
		GtAttrList sql = reportDefinition.getAttrList().getSingleValueForAttr("sql").getAttrListValue();
		GtValueList columns = sql.getValueListForAttr("columns");
		GtAttrList view = reportDefinition.getAttrList().getSingleValueForAttr("view").getAttrListValue();
		GtValueList viewColumns = view.getValueListForAttr("columns");
		GtValueList statement = sql.getValueListForAttr("statement");
		results = new GtValueList();
		GtValueList nullResults=new GtValueList();
		ResultSet rs=null;
		
		String tmp = buildQuery();
		Statement st=null;
		try
		{
		// Create a statement
		if( statement == null )
		{
			st = connection.createStatement();
			rs = st.executeQuery(tmp);
		} 
		else
		{
			// Create a callable statement
			CallableStatement cst=connection.prepareCall(tmp);
			st=cst;
			rs=cst.executeQuery();
		}
		
		// Now process the result set building up a GtValueList
		// of attribute lists!
		int rowCount=0;
		while (rs.next()) 
		{
			int col = 1;
			boolean nullValue=false;
			
			GtAttrList newal = new GtAttrList();
			for (int i = 0; i < viewColumns.size(); i++) 
			{
				String columnAlias =
					viewColumns.valueAt(i).getAttrListValue().getSingleValueForAttr("column alias").getStringValue();
				
				// get type for this column
				GtAttrList al = getAttrListByAttrValue(columns, "column alias", columnAlias);
				int type = GtProtocol.typeStringToInt(al.getSingleValueForAttr("type").getStringValue());

				GtValue val=convertSqlValueToGtValue(rs,col++,columnAlias,type);
				
				GtAttr attr;
				if(val==null)
					attr=new GtAttr(columnAlias.intern(),type);
				else
					attr=new GtAttr(columnAlias.intern(), val);
				newal.addAttr(attr);
				
				if(sortDesc && columnAlias.equals(firstSortColumn) && val==null)
					nullValue=true;
			}
			
			// Add the row to the result list
			if(nullValue)
				nullResults.addValue(new GtValue(newal));
			else
				results.addValue(new GtValue(newal));
			
			if(rowCount++==MAX_ROWS_BEFORE_FLUSH)
			{
				try 
				{
					SwingUtilities.invokeAndWait(new Runnable()
					{
						public void run()
						{
							listener.clearResultsCache();
						}
					});
				}catch(InvocationTargetException te){ }
				catch(InterruptedException ie) { }
			}
			
		}
		
		}
		finally
		{
			try
			{
				if(rs!=null)
					rs.close();
			}
			finally
			{
				if(st!=null)
					st.close();
			}
		}
		
		if(nullResults!=null)
		{
			// Merge in the rows that have a null in the first descending sort column
			results.merge(nullResults);
		}
		
		if(results.size()==0)
			results=null;
	}

	public GtValue convertSqlValueToGtValue(ResultSet rs,int column,String name,int type) throws SQLException
	{
		GtValue value=null;
		
		switch(type)
		{
			case 1:
			{
				int intVal=rs.getInt(column);
				if(!rs.wasNull())
					value=new GtValue(intVal);
				break;
			}
			case 2:
			{
				BigDecimal bd=rs.getBigDecimal(column);
				if(bd!=null)
					value=new GtValue(new lg_uint64_t(bd.toBigInteger().toByteArray()));
				break;
			}
			case 3:
			{
				float floatVal=rs.getFloat(column);
				if(!rs.wasNull())
					value=new GtValue(floatVal);
				break;
			}
			case 4: 
			{
				double doubleVal=rs.getDouble(column);
				if(!rs.wasNull())
					value=new GtValue(doubleVal);
				break;
			}
			case 5:
			{
				boolean boolVal=rs.getBoolean(column);
				if(!rs.wasNull())
					value=new GtValue(boolVal);
				break;
			}
			case 10:
			{
				Timestamp time=rs.getTimestamp(column);
				if(time!=null)
				{
					value=new GtValue();
					value.setTimeValue(time.getTime()/1000L);
				}
				break;
			}
			case 11:
			{
				BigDecimal nl=rs.getBigDecimal(column);
				if(nl!=null)
					value=new GtValue(new lg_uint64_t(nl.toBigInteger().toByteArray()));
				break;
			}
			default:
			{
				try
				{
					UTF8Decoder.reset();

					// getStream in case the column has gotten turned into ntext etc
					InputStream in=rs.getAsciiStream(column);
					if(in !=null)
					{
						ReadableByteChannel chan=Channels.newChannel(in);
						Reader rdr=Channels.newReader(chan,UTF8Decoder,-1);
						
						// We should be able to rely on UTF8 being able to cover all the characters in
						// a char[] returned by reading from the stream returned getStream() with no loss of
						// information. If the charset passed to encode is not able to map all chars in the char[]
						// it will report an error.
						
						int avail=in.available();
						StringBuffer buf=new StringBuffer(avail==0?100:avail);
						int ch;
						while((ch=rdr.read())>-1)
							buf.append((char)ch);
						String st=null;
						CharBuffer cb=CharBuffer.wrap(buf.toString().toCharArray());
						ByteBuffer bbuf=UTF8Encoder.encode(cb);
						byte rb[]=new byte[bbuf.limit()];
						bbuf.get(rb);
						if(MBT.containsMBT(rb))
							st=MBT.mbtstombs(rb); // Stored in mbt format
						else
							st=buf.toString(); // Stored in ascii
						value=new GtValue(st.intern());
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				break;
			}
		}
		return(value);
	}
	
	public String buildQuery()
	{

		// First we build the SQL statement
		// Then we apply the Drill down values by building a where clause and adding it to the end.
		// Then we apply the paramaters by building a where clause and adding it to the end.

		GtAttrList sql = reportDefinition.getAttrList().getSingleValueForAttr("sql").getAttrListValue();
		GtValueList statementDef=sql.getValueListForAttr("statement");
		String statementSyntax=null;
		int index=-1;
		boolean quotes=false;
		if(statementDef!=null)
		{
			GtValue statementSyntaxVal=
				statementDef.valueAt(0).getAttrListValue().getSingleValueForAttr("statement syntax");
			if(statementSyntaxVal!=null)
			{
				statementSyntax=statementSyntaxVal.getStringValue();
				// Get the position of <QUERY> in the template
				index=statementSyntax.indexOf("<QUERY>");
				
				// Does the query need quotes round it?
				quotes=index>0 && statementSyntax.charAt(index-1)==SINGLE_QUOTE?true:false;
			}
		}
		
		if(statementSyntax!=null && index==-1)
		{
			// This is a stored procedure call
			Debug.println(1, "STATEMENT " + statementSyntax);
			return(statementSyntax);
		}
		
		// This is not a callable statement so continue on as normal
		
		StringBuffer statement = new StringBuffer(500);
		statement.append("SELECT ");
		
		GtAttrList view = reportDefinition.getAttrList().getSingleValueForAttr("view").getAttrListValue();
		GtValueList columns = sql.getValueListForAttr("columns");
		GtValueList viewColumns = view.getValueListForAttr("columns");
		GtValueList tables = sql.getValueListForAttr("tables");

		// whether the KEYWORD 'where' (not where clause) has been printed in the statement
		boolean printedWhere = false;
		boolean first = true;
		for (int i = 0; i < viewColumns.size(); i++) 
		{					
			String columnAlias =
				viewColumns.valueAt(i).getAttrListValue().getSingleValueForAttr("column alias").getStringValue();

			statement.append(first ? "" : ", ").
						append(getFullColumnName(columns, // full set of cols. tells funcs nested inside funcs.
												 viewColumns, // for checking for naming collisions
												 false, // canonize colalias ref's to full names
												 columnAlias)).
						append(" AS " + columnAlias);
			
			first = false;
		}

		GtValueList tableNames = tables.valueAt(0).getAttrListValue().getValueListForAttr("table name");
		GtValueList tableAliases = tables.valueAt(0).getAttrListValue().getValueListForAttr("table alias");
		GtValueList joinType = tables.valueAt(0).getAttrListValue().getValueListForAttr("join type");
		GtValueList tableOn = tables.valueAt(0).getAttrListValue().getValueListForAttr("on");

		for (int i = 0; i < tableNames.size(); i++) 
		{
			if (i == 0) 
			{
				statement.append(" FROM ");
				// Tables named by the drill down constraints that are not in the
				// report definition have to be added to the from list
				if (drillDownConstraints != null) 
				{
					GtValueList tblsToAdd = new GtValueList();
					for (int j = 0; j < drillDownConstraints.size(); j++) 
					{
						// get drill down attr list
						GtAttrList dal = drillDownConstraints.valueAt(j).getAttrListValue();
						// get list tables to add
						GtValueList ddtbls = dal.getValueListForAttr("tables");
						for (int k = 0; k < ddtbls.size(); k++) 
						{
							// only add non-duplicate tables NOT in reportDef
							if (!tableNames.contains(ddtbls.valueAt(k))
								&& !tblsToAdd.contains(ddtbls.valueAt(k))) 
							{
								tblsToAdd.addValue(ddtbls.valueAt(k));
							}
						}
					}
					// add new table name and join new table to the rest of from stmt
					for (int j = 0; j < tblsToAdd.size(); j++) 
					{
						statement.append(tblsToAdd.valueAt(j).getStringValue()).append(" INNER JOIN ");
					}
				}
			}
			if (i > 0) 
			{
				String jtype = joinType.valueAt(i-1).getStringValue();
				statement.append(" ").append(jtype).append(" ");
			}
			statement
				.append(tableNames.valueAt(i).getStringValue())
				.append(" AS ")
				.append(tableAliases.valueAt(i).getStringValue());
		}
	
		// Build the ON clause
		if (tableOn != null) 
		{
			first = true;
			statement.append(" ON (");
			for (int i = 0; i < tableOn.size(); i++) 
			{
				GtAttrList onal = tableOn.valueAt(i).getAttrListValue();
	
				String op1 =
					getFullColumnName(columns, 
									  viewColumns,
									  true, // canonize refs to real table_name.column_name, not colalias!
									  onal.getSingleValueForAttr("operand 1").getAttrListValue()
									  	.getSingleValueForAttr("column alias").getStringValue());

				String op2 = null;
				GtValue valOp2 = onal.getSingleValueForAttr("operand 2");
				String opName = 
					((GtAttr)valOp2.getAttrListValue().elementAt(0)).getName();  // first attr in list
				if(opName.equals("column alias"))
					op2 = getFullColumnName(columns, // full set of cols for nested functions
											viewColumns, // check for coll.
											true, // canonize refs to real table_name.column_name, not colalias!
											valOp2.getAttrListValue().getSingleValueForAttr("column alias").getStringValue());	
				else
					op2 = valOp2.getAttrListValue().getSingleValueForAttr("const value").getStringValue();

				String operator = onal.getSingleValueForAttr("operator").getStringValue();
	
				statement
					.append(first ? "" : "AND ")
					.append(op1)
					.append(" ")
					.append(operator)
					.append(" ")
					.append(op2)
					.append(" ");
				first = false;
			}
			statement.append(")");
		} 
		
		first = true;
		// Add any drill down constraints as a where clause
		if (drillDownConstraints != null) 
		{
			statement.append(" WHERE ");
			printedWhere = true;
			first = handleDrillDownConstrains(statement, first, columns, viewColumns);
		}
		
		if (parameters != null) 
		{
			// build where clause from parameters list
			StringBuffer whereClause = new StringBuffer(500);
			Debug.println(1, "PARAMETERS " + parameters.getAsString());
			GtAttrList config = parameters.getSingleValueForAttr("configuration").getAttrListValue();

			GtValueList paramList = config.getValueListForAttr("parameter list");
			
			// columns for params, since the have been added to the reportDefinition
			GtValueList pColumns = parameters.getValueListForAttr("columns");

			GtValue pVal = parameters.getSingleValueForAttr("parameter list");
			if( pVal!=null )
			{
				first = handleParameters(	whereClause, first, config, paramList, pColumns, pVal.getAttrListValue(), 
											columns, viewColumns);
			}

			pVal = parameters.getSingleValueForAttr("restricted parameter list");
			if( pVal!=null )
			{
				first = handleParameters(	whereClause, first, config, paramList, pColumns, pVal.getAttrListValue(), 
											columns, viewColumns);
			}
			
			if (whereClause.length() > 0) 
			{
				if (!printedWhere) 
				{
					statement.append(" WHERE ");
					printedWhere = true;
				}
				statement.append(whereClause.toString());
			}
		}

		// Add the report's own where clause
		GtValue wval = sql.getSingleValueForAttr("where");
		if (wval != null) 
			statement.append(printedWhere ? " AND " : " WHERE ").append(parseWhere(columns, viewColumns, wval, null));

		// Add a group by to the SQL statement
		GtValue gval = sql.getSingleValueForAttr("group by");
		if (gval != null) 
			statement.append(" GROUP BY ").append(
				buildColumnList(
					columns,
					viewColumns, 
					gval.getAttrListValue().getValueListForAttr("column alias")));

		// Add a sort by to the SQL statement
		sortDesc=false;
		firstSortColumn=null;
		GtValue sval = sql.getSingleValueForAttr("sort by");
		if (sval != null) 
		{
			statement.append(" ORDER BY ");
			GtValueList aliases = sval.getAttrListValue().getValueListForAttr("column alias");
			GtValueList sortOrderList = sval.getAttrListValue().getValueListForAttr("flags");
			
			if (sortOrderList == null)
				statement.append(buildColumnList(columns, viewColumns, aliases));
			else
				statement.append(buildColumnListForSorting(columns, viewColumns, aliases, sortOrderList));
		}
		
		if(index!=-1)
		{
			// The query is placed inside a quoted string of the template,
			// so every single quote in it has to be doubled
			if(quotes)
			{
				for(int i=statement.length()-1;i>=0;i--)
				{
					if(statement.charAt(i)==SINGLE_QUOTE)
						statement.insert(i,SINGLE_QUOTE);
				}
			}

			// Insert the syntax before and after the query
			statement.insert(0,statementSyntax.substring(0,index));
			statement.append(statementSyntax.substring(index+"<QUERY>".length()));
		}
		
		Debug.println(1, "STATEMENT " + statement);
		return statement.toString();
	}
	
	public String getHexStringValue(String val)
	{
		// Formats a string safe for insertion into a string in the sql db
		String retVal=null;
		try
		{
			UTF8Encoder.reset();
			CharBuffer cb=CharBuffer.wrap(val.toCharArray());
			ByteBuffer bbuf=UTF8Encoder.encode(cb);
			byte rb[]=bbuf.array();
			retVal=Format.toHexString(rb,bbuf.limit(),true);
		}catch(Exception exp)
		{
			exp.printStackTrace();
		}
		Debug.println(1, "CONVERTED "+val+" = "+retVal);
		return(retVal);
	}

	public String buildColumnList(		GtValueList columns, GtValueList viewColumns, 
										GtValueList aliases) 
	{
		boolean first = true;
		StringBuffer statement = new StringBuffer(40);
		for (int i = 0; i < aliases.size(); i++) 
		{
			String columnName =
				getFullColumnName(columns, 
								  viewColumns, 
								  true, // canonize ref to real table_name.colname
								  aliases.valueAt(i).getStringValue());
			statement.append(first ? "" : ", ").append(columnName);
			first = false;
		}
		return statement.toString();
	}
	
	public String buildColumnListForSorting(	GtValueList columns, GtValueList viewColumns,
												GtValueList aliases, GtValueList sortOrderList) 
	{
		boolean first = true;
		StringBuffer statement = new StringBuffer(40);
		for (int i = 0; i < aliases.size(); i++) 
		{
			String columnName =
				getFullColumnName(columns, 
								  viewColumns, 
								  true, // canonize colalias to table_name.colname
								  aliases.valueAt(i).getStringValue());
			String sortOrder = sortOrderList.valueAt(i).getStringValue().equals("sort_descending")?" DESC ":"";
			statement.append(first ? "" : ", ").append(columnName).append(sortOrder);
			if(first && sortOrder.equals(" DESC "))
			{
				sortDesc=true;
				firstSortColumn=aliases.valueAt(i).getStringValue();
			}
			first = false;
		}
		return statement.toString();
	}

	/**
	 * @param al list that contains the function item
	 * @param columnValues full set of columns
	 * @param viewColumnList view columns, checked for naming collisions
	 * @param lookupColumn whether column references are canonized
	 * @param outputAs TRUE to append "AS" and the column alias
	 * @return the SQL for the function, or null if the function is not supported
	 */
	public String processFunction(
		GtAttrList al,
		GtValueList columnValues,
		GtValueList viewColumnList,
		boolean lookupColumn,
		boolean outputAs)
	{
		// get the function info
		GtValue val = al.getSingleValueForAttr("function name");
		String functionName = (val == null) ? null : val.getStringValue();
		val = al.getSingleValueForAttr("function syntax");
		String functionSyntax = (val == null) ? null : val.getStringValue();
		String columnAlias = al.getSingleValueForAttr("column alias").getStringValue();
		GtValueList args = al.getValueListForAttr("function args");

		Debug.println(1, "PROCESS FUNCTION " + functionName + " " + columnAlias );

		// Use the function syntax if supplied
		StringBuffer fstr=new StringBuffer(300);

		if(functionSyntax!=null)
		{
			// Each '%' in the syntax is replaced by the next argument,
			// either a column (possibly a function) or a const value
						
			int start=0,index=0;
			if( args != null ) // user could apply parameter-less func's 
			{
				int argLocation=-1;
				while ((argLocation = functionSyntax.indexOf('%',start)) != -1)
				{
					// get rid of the reference to the function argument
					// and fill it in with the alias or value that was provided
					String argType = args.valueAt(index).getAttrListValue().getSingleValueForAttr("field type").getStringValue();
					String arg=null;
					if(argType.equals("column"))
					{
						// Source possibilities are other columns or fully-formed functions
						String column=args.valueAt(index).getAttrListValue().getSingleValueForAttr("column alias").getStringValue();

						arg = // must contain: function, column or value 
							getFullColumnName(
								columnValues,     // use real cols since could incl func
								viewColumnList,   // check for coll.
								true,             // canonize refs to real col names
								column);          // get the alias
					}
					else
						arg=args.valueAt(index).getAttrListValue().getSingleValueForAttr("const value").getStringValue();
					
					fstr.append(functionSyntax.substring(start,argLocation));
					fstr.append(arg);

					start=argLocation+1;
					index++;
				}
			}
			fstr.append(functionSyntax.substring(start)).append(" ");
		}
		else if (functionName.equals("percentage"))
		{
			// Special case for percentage on DB's that dont support it
			// ((numerator*100)/denominator)
			String numerator=getFullColumnName(columnValues,viewColumnList,true,args.valueAt(0).getAttrListValue().getSingleValueForAttr("column alias").getStringValue());
			String denominator=getFullColumnName(columnValues,viewColumnList,true,args.valueAt(1).getAttrListValue().getSingleValueForAttr("column alias").getStringValue());
			
			fstr.append("((").append(numerator).append(" * 100) / ").append(denominator).append(") ");
		}
		else if (functionName.equals("enumerate"))
		{
			// Special case for enumerate on DB's that dont support it
			// ( case when A LIKE 'a%' THEN 'x' WHEN A LIKE 'a2%' THEN 'z' else 'y' end )
			
			String colName=getFullColumnName(columnValues,viewColumnList,true,args.valueAt(0).getAttrListValue().getSingleValueForAttr("column alias").getStringValue());

			GtValueList matches=args.valueAt(1).getAttrListValue().getValueListForAttr("value");
			GtValueList results=args.valueAt(2).getAttrListValue().getValueListForAttr("value");

			fstr.append("( case ");

			int elseIndex=-1;
			for(int i=0;i<matches.size();i++)
			{
				if(matches.valueAt(i).getStringValue().equals("_else_"))
				{
					elseIndex=i;
					break;
				}
			}
			
			for(int i=0;i<matches.size();i++)
			{
				String mat=matches.valueAt(i).getStringValue();
				String res=results.valueAt(i).getStringValue();
				
				if(!(elseIndex>=0 && elseIndex==i))
				{
					fstr.append("when ").append(colName).append(" like '").append(mat).
						append("%' then '").append(res).append("' ");
				}
			}

			if(elseIndex>=0)
			{
				String res=results.valueAt(elseIndex).getStringValue();
				fstr.append("else '").append(res).append("' ");
			}
			
			fstr.append("end ) ");			
		}
		else
		{
			// not supported
			return(null);
		}
		
		// Add the column alias if requested
		if (outputAs)
			fstr.append("AS ").append(columnAlias);
				
		return fstr.toString();
	}
	
	/**
	 * Return the table name and column from the passed in column name
	 * @param String columnAlias
	 * @return String operand
	 */ 
	public String getFullColumnName( 
		GtValueList columns, 			// full set of columns nested with funcs
		GtValueList viewColumns,		// check for naming coll's
		boolean lookupColumn,           // canonize refs
		String columnAlias) 
	{
		GtAttrList cal
			= getAttrListByAttrValue(columns, "column alias", columnAlias);
		
		String field_type = cal.getSingleValueForAttr("field type").getStringValue();

		if(lookupColumn && viewColumns!=null) // for checking column collisions on real name
		{
			String realName = field_type.equals("column")
				? cal.getSingleValueForAttr("table name").getStringValue() + "." 
					+ cal.getSingleValueForAttr("column name").getStringValue()
				: null;
			// if any of the viewColumns have the same alias name as the full column name
			for(int i=0;i<viewColumns.size();i++)
			{
				String viewAlias=viewColumns.valueAt(i).getAttrListValue().
					getSingleValueForAttr("column alias").getStringValue();
				if(viewAlias.equals(realName))
				{
					// a view column already has the full name as its alias, so refer to it by the alias
					return(columnAlias);
				}
			}
		}
		
		// otherwise: assumed unique
		// within a function have to use full name and 
		// for col aliases used in join expr should use table.col
		if (field_type.equals("column")) 
		{
			String table = cal.getSingleValueForAttr("table name").getStringValue();
				
			String columnName = cal.getSingleValueForAttr("column name").getStringValue();
				
			return table + "." + columnName;
		}
		else if (field_type.equals("function"))
		{
			return processFunction(cal,columns,viewColumns,lookupColumn,false); 
		} 
			
		// not function or column: must be value str
		return columnAlias;
	}

	public static GtAttrList getAttrListByAttrValue(GtValueList vl, String attrName, String value) {
		for (int i = 0; i < vl.size(); i++) {
			GtAttrList al = vl.valueAt(i).getAttrListValue();
			GtValue val = al.getSingleValueForAttr(attrName);
			if (val != null
				&& val.getStringValue().equalsIgnoreCase(value)) {
				return al;
			}
		}
		return null;
	}

	private boolean handleDrillDownConstrains(StringBuffer statement, boolean first,
				GtValueList sqlColumns, GtValueList viewColumns) 
	{
		// Add any drill down items to the where part of the SQL statement
		for (int i = 0; i < drillDownConstraints.size(); i++) 
		{
			GtAttrList dal = drillDownConstraints.valueAt(i).getAttrListValue();
			GtAttrList dvalues =
				dal.getSingleValueForAttr("drilldown").getAttrListValue();
			GtAttrList dwhere =
				dal.getSingleValueForAttr("where").getAttrListValue();
			GtValueList ddcols = dal.getValueListForAttr("columns");
				
			// one attr per drill down dim
			for (int j = 0; j < dvalues.size(); j++) 
			{
				GtAttr attr = (GtAttr) dvalues.elementAt(j);
				String shortName = attr.getName();
				String fullName = getFullColumnName(ddcols, null, true, shortName); // canonize refs
				GtValue whereVal = dwhere.getSingleValueForAttr(shortName);
				Vector whereDetails = whereVal == null ? null : new Vector();
				String whereClause = whereVal == null ? null 
										: parseWhere(sqlColumns, viewColumns, whereVal, whereDetails);
				String val = null;
				GtValueList vl = attr.getValueList();
				
				if (vl != null && vl.size() > 0) 
				{
					statement.append(first ? "" : "AND ");
					
					if ( whereClause == null ) 
					{
						statement.append(fullName).append(" = ");

						switch( attr.getType() )
						{
							case 6:
							{
								statement.append(getHexStringValue(vl.valueAt(0).toString())).append(" ");
								break;
							}
							case 10:
							{
								DateFormat format =
									DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM);	
								val = format.format(new Date(vl.valueAt(0).getTimeValue()*1000L));
								statement.append("'").append(val).append("' ");
								break;
							}
							default:
							{
								statement.append("'")
									.append(vl.valueAt(0).toString().replace("'", "''"))
									.append("' ");
								break;
							}
						}//switch
						
					} // if where == null
					else // SOFT DD CASE: we do not know which col's the where <op> <operands> col's will be
					{
						switch( attr.getType() )
						{
							case 10:
							{
								Date beginDate = new Date(DateRangeGtAttrDisplay.getTimeValue(vl.valueAt(0)) * 1000L);
								Date endDate   = new Date(DateRangeGtAttrDisplay.getTimeValue(vl.valueAt(1))   * 1000L);

								processDateRange(statement,beginDate,endDate,fullName,whereClause,whereDetails);
								break;
							}
						} 
					}
				} 
				else 
				{
					statement.append(first ? "" : "AND ").append(fullName).append(" IS null ");
				}
				first = false;
			} // each dim in a DD
		}// for each 
		return first;
	}

	private boolean handleParameters(
			StringBuffer statement,
			boolean first,
			GtAttrList config,
			GtValueList paramList,
			GtValueList pColumns,
			GtAttrList pattrs,
			GtValueList sqlColumns, GtValueList viewColumns)
	{
		for (int i = 0; i < pattrs.size(); i++)
		{
			GtAttr attr = (GtAttr) pattrs.elementAt(i);
			GtValueList vl = attr.getValueList();
			if (vl != null && vl.size() != 0)
			{
				// Get the attr list that defines the parameter
				GtAttrList attrDef =
					getAttrListByAttrValue(paramList, "column alias", attr.getName());
				statement.append(first ? "" : "AND ");
				// canonize to fqn
				String pName = getFullColumnName(pColumns, null, true, attr.getName());
				String type = attrDef.getSingleValueForAttr("type").getStringValue();

				
				GtValue whereVal = attrDef.getSingleValueForAttr("where");
				Vector whereDetails = whereVal == null ? null : new Vector();
				String whereClause = whereVal == null ? null 
										: parseWhere(sqlColumns, viewColumns,  
													 whereVal, whereDetails);

				if (type.equals("string"))
				{
					GtValue valPattern = attrDef.getSingleValueForAttr("wild card");
					GtValue controlVal = attrDef.getSingleValueForAttr("control");
					String control = controlVal == null ? null : controlVal.getStringValue();
					if( control != null && control.equals("SingleText") && valPattern != null)
					{
						// this is a text field so put the input value into the wild card pattern
						String pattern = valPattern.getStringValue();
						int index = pattern.indexOf("<input>");
						statement.append(pName).append(" LIKE ( ");
						StringBuffer hexVal=new StringBuffer();
						if(index > 0) // these want the beginning portion of the input val with the added wildcard
						{
							hexVal.append(pattern.substring( 0, index ));
						}
						hexVal.append(vl.valueAt(0).toString());
						if(index > -1) // and these want the remainder 
						{
							hexVal.append(pattern.substring( index + "<input>".length() ));
						}
						statement.append(getHexStringValue(hexVal.toString())).append(" ) ");
					}
					else
					{
						// This is a list of items 
						boolean gotEmpty=false;
						
						// must handle case where ("(empty)" and other text) in same text list
						for(int j=0;j<vl.size();j++)
						{
							String val=vl.valueAt(j).toString();
							if(val.equals("(empty)"))
							{
								gotEmpty=true;
								statement.append(" ( ");
								break;
							}
						}
						
						if(!gotEmpty || vl.size() > 1)
						{
							statement.append(pName).append(" IN ( ");

							boolean firstComma=true;
							for(int j=0;j<vl.size();j++)
							{
								String val=vl.valueAt(j).toString();
								if(!val.equals("(empty)"))
								{
									statement.append(firstComma?"":", ").
										append(getHexStringValue(val));
									firstComma=false;
								}
							}
							statement.append(" ) ");									
						}
						
						if(gotEmpty)
						{
							// "(empty)" selected: also match null or empty values
							if(vl.size() > 1)
								statement.append(" OR ");
								
							statement.append(pName).
								append(" IS null OR ").append(pName).
								append(" = '' ) ");
						}
					}
				}
				else if(type.equals("time"))
				{
					GtAttrList al = vl.valueAt(0).getAttrListValue();
					GtValue beginVal = al.getSingleValueForAttr("begin date");
					GtValue endVal   = al.getSingleValueForAttr("end date");

					Date beginDate = 
						beginVal == null ? null : 
						new Date(DateRangeGtAttrDisplay.getTimeValue(beginVal) * 1000L);
					Date endDate = 
						endVal == null ? null : 
						new Date(DateRangeGtAttrDisplay.getTimeValue(endVal) * 1000L);
					
					if( whereClause == null )
					{
						DateFormat format =DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM);
	
						if (beginDate != null)
							statement.append(pName).append(" >= '").append(format.format(beginDate)).append("' ");
						if (endDate != null) 
						{
							// only add and if two clauses
							if (beginDate != null) 
								statement.append("AND ");
							statement.append(pName).append(" <= '").append(format.format(endDate)).append("' ");
						}
					}
					else
					{
						processDateRange(statement,beginDate,endDate,pName,whereClause,whereDetails);
					}
				} // time
				first = false;
			}
		}
		return first;
	}

	private String parseOperand(GtValueList columns, GtValueList viewColumns, GtAttr operand)
	{
		String operandStr = null;
		GtValue val = null;
		
		val = operand.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr("column alias" );
		if( val != null )
		{
			operandStr = getFullColumnName(columns, viewColumns, true, val.getStringValue() );
		}
		else
		{
			val = operand.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr( "const value");
			if( val != null )
			{
				operandStr = val.getStringValue();
			}
		}
		return( operandStr );
	}
	
	private String parseOperator(GtValueList columns, GtValueList viewColumns, GtAttrList opVal)
	{
		String opStr = null;
		
		GtAttr operator = opVal.getAttr( "operator" );
		if (operator != null) 
		{
			GtAttr op1 = opVal.getAttr("operand 1");
			GtAttr op2 = opVal.getAttr("operand 2");
			
			String operand1Str = parseOperand(columns, viewColumns, op1);
			String operand2Str = parseOperand(columns, viewColumns, op2);
			String operStr = operator.getValueList().valueAt(0).getStringValue();
			String operatorStr = operStr;
			if( operand2Str.toLowerCase().equals("null"))
			{
				if( operStr.equals("="))
				{
					operatorStr="IS";
				}
				else if( operStr.equals("<>") )
				{
					operatorStr="IS NOT";
				}
			}

			opStr = new StringBuffer()
				.append(operand1Str)
				.append(" ")
				.append(operatorStr)
				.append(" ")
				.append(operand2Str)
				.toString();
		}
		return(opStr);
	}
	
	private String parseLogicalOperator(GtValueList columns, GtValueList viewColumns, GtAttrList opVal, Vector whereDetails) 
	{
		String whereStr = null;
		GtAttr lOperator = opVal.getAttr("logical operation");

		if (lOperator == null) 
		{
			GtAttr operator = opVal.getAttr("operator");
			if( operator != null )
			{
				whereStr = parseOperator( columns, viewColumns, opVal);
			}
		} 
		else 
		{
			GtAttr lop1 = opVal.getAttr("logical operand 1");
			GtAttr lop2 = opVal.getAttr("logical operand 2");
			String operatorStr = lOperator.getValueList().valueAt(0).getStringValue();
			whereStr = new StringBuffer("(").append(parseLogicalOperator(columns, viewColumns, 
							lop1.getValueList().valueAt(0).getAttrListValue(), null)).append(") ").toString();
			// Remember where the logical operator starts and ends
			if (whereDetails != null) 
			{
				whereDetails.addElement(new Integer(whereStr.length()));
				whereDetails.addElement(new Integer(whereStr.length() + operatorStr.length()));
			}
			whereStr = whereStr +
				operatorStr +
				" (" + parseLogicalOperator(columns, viewColumns,
					lop2.getValueList().valueAt(0).getAttrListValue(), null) + 
					")";
		}
		return whereStr;
	}

	private void processDateRange(StringBuffer statement, Date beginDate, Date endDate, String columnName, String whereClause, Vector whereDetails)
	{
		// Replaces the column references in the where clause with the begin and end dates
		int index = 0;
		int indexOperator    = ((Integer)whereDetails.elementAt(0)).intValue() + 1;
		int indexSecondOp    = ((Integer)whereDetails.elementAt(1)).intValue() + 1;
					
		DateFormat format =DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM);
		if (beginDate != null) 
		{
			while( index < indexOperator)
			{
				int indexArg=whereClause.indexOf(columnName, index);
				if(indexArg==-1 || indexArg > indexOperator)
				{
					// Handles case where operator is outside where clause, 
					statement.append(whereClause.substring(index, indexOperator));
					break;
				}
				statement.append(whereClause.substring(index,indexArg)).
					append("'").append(format.format(beginDate)).append("'");
				index=indexArg+columnName.length();
			}
		}
		if (endDate != null) 
		{
			if (beginDate != null) // if both present, add another oper
			{
				statement.append(whereClause.substring(indexOperator, indexSecondOp));
			}
			else
			{
				statement.append("(");
			}
			index=indexSecondOp;
			while(index < whereClause.length())
			{
				int indexArg=whereClause.indexOf(columnName, index);
				if(indexArg==-1)
				{
					statement.append(whereClause.substring(index));
					return;
				}
				statement.append(whereClause.substring(index,indexArg)).
					append("'").append(format.format(endDate)).append("'");
				index=indexArg+columnName.length();
			}
		}
		else
		{
			statement.append(")");
		}		
	}
	
	private String parseWhere(GtValueList columns, 
		GtValueList viewColumns, GtValue whereClause, Vector whereDetails) 
	{
		GtAttrList opVal = whereClause.getAttrListValue();
		return new StringBuffer("(").
			append(parseLogicalOperator(columns, viewColumns, opVal, whereDetails)).append(") ").toString();
	}

	public void queryCanceled()
	{
		listener.canceled();
	}
	
	public void sendResult()
	{
		SwingUtilities.invokeLater(this);
	}
	
	public void run()
	{
		listener.results(results);
	}

}
