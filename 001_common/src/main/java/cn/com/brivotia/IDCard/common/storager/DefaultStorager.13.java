package cn.com.brivotia.IDCard.common.storager;

import cn.com.brivotia.IDCard.common.exceptions.ConnectionException;
import cn.com.brivotia.IDCard.common.exceptions.DataException;
import cn.com.brivotia.IDCard.common.exceptions.StoragerException;
import cn.com.brivotia.IDCard.common.storager.entity.CardUserBind;
import cn.com.brivotia.IDCard.common.util.DateTimeUtil;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;
import cn.com.brivotia.IDCard.common.util.NewDBConnectionPool;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Data access for the USER_CARDBIND table and its USER_BINDHISTORY log. Every method takes its own
 * connection from dbPool and closes it before returning. When a statement fails, the connection is
 * also handed to closeBadConnection.
 */
public class DefaultStorager {
	
	protected NewDBConnectionPool dbPool ;

	/**
	 * Returns every binding row. The result is an empty array, never null, when the table is
	 * empty.
	 */
	public CardUserBind[] getCardUserBind()
    throws StoragerException, ConnectionException {
	   
	    String SQL_STRING = " select USERID, CARDSN, GENERATETIME, SHOULDER_SHA, SHOULDER_SHB, SHOULDER_SZA, SHOULDER_SZB from USER_CARDBIND ";
	    
	    Connection                 conn = null;
	    PreparedStatement         stmt = null;
	    ResultSet                 rs = null;
	    CardUserBind               cub = null;
	    Vector<CardUserBind>         vector = new Vector<CardUserBind>();
	    boolean                 isexist = false;
	    try {
	      conn = dbPool.getConnection();
	    } catch( SQLException ex ) {
	    	throw new ConnectionException(ex.getMessage());
	    }
	    if( conn == null ) {
	    	throw new ConnectionException("can not Connect to DB");
	    }
	    try {
	      stmt = conn.prepareStatement( SQL_STRING );
	      rs = stmt.executeQuery( );
	      while( rs.next( ) ) {
		cub = new CardUserBind( );
		cub.setUserID( rs.getString( 1 ) );
		// CARDSN is read as a decimal and truncated to an integer. A NULL in that column raises
		// inside the loop and comes back as a StoragerException.
		cub.setCardSN( rs.getBigDecimal( 2 ).toBigInteger( ) );
		cub.setGenerateTime( rs.getLong( 3 ) );
		cub.setSHOULDER_SHA( rs.getString( 4 ) );
		cub.setSHOULDER_SHB( rs.getString( 5 ) );
		cub.setSHOULDER_SZA( rs.getString( 6 ) );
		cub.setSHOULDER_SZB( rs.getString( 7 ) );
		vector.addElement( (CardUserBind)cub );
		isexist = true;
	      }
	    } catch( Exception ex ) {
	      LoggerUtil.errorlog( "getCardUserBind. ", ex );
	      dbPool.closeBadConnection(conn);
	      throw new StoragerException(ex.getMessage());
	    }finally{
	    	try
	        {
	          if ( rs != null )
	            rs.close( );
	        }
	        catch ( SQLException e )
	        {
	        }
	        try
	        {
	          if ( stmt != null )
	            stmt.close( );
	        }
	        catch ( SQLException e )
	        {
	        }

	        try
	        {
	          if ( conn != null )
	            conn.close( );
	        }
	        catch ( SQLException e )
	        {
	        }
	    }
	    
	    // Copying into a fresh array keeps the caller's result apart from the Vector used while
	    // reading.
	    CardUserBind[] result = (CardUserBind[])null;
	    
	    if( isexist ) {
		int length = vector.size( );
		result = new CardUserBind[length];
		for( int i = 0; i < length; i++ ) {
		    result[i] = (CardUserBind)vector.elementAt( i );
		}
		return result;
	    }
	    
	    result = new CardUserBind[0];
	    
	    return result;
	}


	/**
	 * Returns the first row whose CARDSN matches, or null if none does. The shoulder columns come
	 * back, but APPID is left unset.
	 */
	public CardUserBind getCardUserBind( BigInteger cardSN)
    throws StoragerException, ConnectionException {
	
	    String SQL_STRING = " SELECT USERID, CARDSN, GENERATETIME, SHOULDER_SHA, SHOULDER_SHB, SHOULDER_SZA, SHOULDER_SZB FROM USER_CARDBIND WHERE CARDSN = ? ";
	    
	    Connection                 conn = null;
	    PreparedStatement         stmt = null;
	    ResultSet                 rs = null;
	    CardUserBind               cub = null;
	    
	    try {
	      conn = dbPool.getConnection();
	    } catch( SQLException ex ) {
	    	throw new ConnectionException(ex.getMessage());
	    }
	    if( conn == null ) {
	    	throw new ConnectionException("can not Connect to DB");
	    }
	    try {
	      stmt = conn.prepareStatement( SQL_STRING );
	      
	      // A null cardSN fails here, inside the try, so it surfaces as a StoragerException rather
	      // than a bare exception.
	      stmt.setBigDecimal( 1, new BigDecimal( cardSN ) );
	      
	      rs = stmt.executeQuery( );
	      if( rs.next( ) ) {
		    cub = new CardUserBind( );
		    cub.setUserID( rs.getString( 1 ) );
		    cub.setCardSN( rs.getBigDecimal( 2 ).toBigInteger( ) );
		    cub.setGenerateTime( rs.getLong( 3 ) );
		    cub.setSHOULDER_SHA( rs.getString( 4 ) );
		    cub.setSHOULDER_SHB( rs.getString( 5 ) );
		    cub.setSHOULDER_SZA( rs.getString( 6 ) );
		    cub.setSHOULDER_SZB( rs.getString( 7 ) );
	      }
	    } catch( Exception ex ) {
	      LoggerUtil.errorlog( "getCardUserBind. ", ex );
	      dbPool.closeBadConnection(conn);
	      throw new StoragerException(ex.getMessage());
	    }finally{
	    	try
	        {
	          if ( rs != null )
	            rs.close( );
	        }
	        catch ( SQLException e )
	        {
	        }
	        try
	        {
	          if ( stmt != null )
	            stmt.close( );
	        }
	        catch ( SQLException e )
	        {
	        }

	        try
	        {
	          if ( conn != null )
	            conn.close( );
	        }
	        catch ( SQLException e )
	        {
	        }
	    }
	    
	    return cub;
	}
	
	
	/**
	 * Reports whether any binding exists for the given group, matched against the APPID column.
	 * The initial true is always overwritten by the query result.
	 */
	public boolean isBind( int groupId )
			throws StoragerException, ConnectionException {
	    String SQL_STRING = " SELECT USERID, CARDSN, GENERATETIME, SHOULDER_SHA, SHOULDER_SHB, SHOULDER_SZA, SHOULDER_SZB FROM USER_CARDBIND WHERE APPID = ? ";
	    
	    Connection                 conn = null;
	    PreparedStatement         stmt = null;
	    ResultSet                 rs = null;
	    boolean isBind=true;
	   
	    try {
	      conn = dbPool.getConnection();
	    } catch( SQLException ex ) {
	    	throw new ConnectionException(ex.getMessage());
	    }
	    if( conn == null ) {
	    	throw new ConnectionException("can not Connect to DB");
	    }
	    try {
	      stmt = conn.prepareStatement( SQL_STRING );
	      // only existence matters, one row is enough
	      stmt.setMaxRows( 1 );
	      stmt.setBigDecimal( 1, new BigDecimal( groupId ) );
	      
	      rs = stmt.executeQuery( );
	      if( rs.next( ) ) {
		      isBind = true; 
	      }else{
	    	  isBind =false;
	      }
	    } catch( Exception ex ) {
	      LoggerUtil.errorlog( "getCardUserBind. ", ex );
	      dbPool.closeBadConnection(conn);
	      throw new StoragerException(ex.getMessage());
	    }finally{
	    	try
	        {
	          if ( rs != null )
	            rs.close( );
	        }
	        catch ( SQLException e )
	        {
	        }
	        try
	        {
	          if ( stmt != null )
	            stmt.close( );
	        }
	        catch ( SQLException e )
	        {
	        }

	        try
	        {
	          if ( conn != null )
	            conn.close( );
	        }
	        catch ( SQLException e )
	        {
	        }
	    }
	    
	    return isBind;
	}


	/**
	 * Writes the binding row and a REG history row as one transaction, so neither row exists
	 * without the other. Both rows share the same generateTime, which lets the history entry line
	 * up with the binding it records.
	 */
	public void addCardUserBind( String userID, int groupID, BigInteger cardSN, String staticPwd, String adminName)
    throws StoragerException, DataException, ConnectionException {
	
		long generateTime = DateTimeUtil.getLongTime( );		
		Connection                 conn = null;
		PreparedStatement         stmt = null;
		
		String                     SQL_STRING = "";

		try {
		      conn = dbPool.getConnection();
		} catch( SQLException ex ) {
			throw new ConnectionException(ex.getMessage());
		}
		if( conn == null ) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
		
		  // Autocommit is off, so the two inserts only become visible together at commit.
		  conn.setAutoCommit( false );
		  SQL_STRING = " insert into USER_CARDBIND( ";
		  SQL_STRING = new StringBuilder(SQL_STRING).append(" USERID, ").toString();
		  // Only SHOULDER_SHA is filled on insert; the other shoulder columns are left to their
		  // column defaults.
		  SQL_STRING = new StringBuilder(SQL_STRING).append(" APPID,CARDSN,GENERATETIME,SHOULDER_SHA) values(?,?,?,?,?) ").toString();
		  stmt = conn.prepareStatement( SQL_STRING );	      
		  stmt.setString(1,userID);
		  stmt.setInt(2,groupID);
		  stmt.setBigDecimal( 3, new BigDecimal( cardSN ) );
		  stmt.setLong( 4, generateTime );
		  stmt.setString(5,staticPwd);
	      stmt.execute( );
	      	
	      if ( stmt != null )
	        stmt.close( );
	      // Setting stmt to null keeps the finally block from closing the first statement a second
	      // time if the second prepare fails.
	      stmt = null;
	        
	        SQL_STRING = " insert into USER_BINDHISTORY(USERID,APPID,CARDSN,ADMINNAME,OPTYPE,GENERATETIME,STATUS) values(?,?,?,?,?,?,?)";
	        stmt = conn.prepareStatement( SQL_STRING );
	        stmt.setString(1,userID);
	        stmt.setInt(2,groupID);
	        stmt.setBigDecimal(3, new BigDecimal( cardSN ));
	        stmt.setString(4,adminName);
	        stmt.setString(5,"REG");
	        stmt.setLong(6, generateTime );
	        stmt.setInt(7,0);
	        stmt.execute( );
	      
	        conn.commit( );
	      
		} catch( Exception e ) {
		    try{
		    	// The rollback undoes the first insert when the history insert fails. A failure
		    	// during rollback is ignored so that the original error is the one reported.
		    	conn.rollback();
		    } catch(SQLException e1){};
		    LoggerUtil.errorlog( "addCardUserBind. ", e );
		    dbPool.closeBadConnection(conn);
		    throw new StoragerException(e.getMessage());
		} finally {
		    try {
		    	if ( stmt != null )
		    		stmt.close( );
		    } catch ( SQLException e ) {
		    }
		    try {
		    	if ( conn != null ) {
		    		// Autocommit is restored before close, because the pooled connection is handed
		    		// out again with whatever mode it was left in.
		    		conn.setAutoCommit( true );
		    		conn.close( );
		    	}
		    } catch ( SQLException e ) {
		    }
		}
    }

	/**
	 * Refreshes GENERATETIME and replaces SHOULDER_SHA for one user in one group. The update runs
	 * in autocommit mode. When no row matches, nothing changes and no error is raised.
	 */
	public void updateCardUserBind( String userID, int groupID, String staticPwd)
			throws StoragerException, DataException, ConnectionException {
		
		long generateTime = DateTimeUtil.getLongTime( );		
		Connection                 conn = null;
		PreparedStatement         stmt = null;
		
		String                     SQL_STRING = "";

		try {
		      conn = dbPool.getConnection();
		} catch( SQLException ex ) {
			throw new ConnectionException(ex.getMessage());
		}
		if( conn == null ) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
		  SQL_STRING = " update USER_CARDBIND set GENERATETIME=? , SHOULDER_SHA=? where USERID=? and APPID=?";
		  stmt = conn.prepareStatement( SQL_STRING );	      
		
		  stmt.setLong( 1, generateTime );
		  stmt.setString(2,staticPwd);
		  stmt.setString(3,userID);
		  stmt.setInt(4,groupID);
	      stmt.execute( );
		} catch( Exception e ) {
		    LoggerUtil.errorlog( "addCardUserBind. ", e );
		    dbPool.closeBadConnection(conn);
		    throw new StoragerException(e.getMessage());
		} finally {
		    try {
		    	if ( stmt != null )
		    		stmt.close( );
		    } catch ( SQLException e ) {
		    }
		    try {
		    	if ( conn != null )
		    		conn.close( );
		    } catch ( SQLException e ) {
		    }
		}
	}


	/**
	 * Unbinds a user from one application and logs an UNREG history entry, all in one transaction.
	 */
	public void deleteCardUserBind( String userID, int appID, String adminName)
    throws StoragerException, DataException, ConnectionException {
	long generateTime = DateTimeUtil.getLongTime( );

	BigDecimal cs=null;
	
    Connection                 conn = null;
    PreparedStatement         stmt = null;
    ResultSet				 rs = null;
    String                     SQL_STRING = "";

    try {
      conn = dbPool.getConnection();
    } catch( SQLException ex ) {
    	throw new ConnectionException(ex.getMessage());
    }
    if( conn == null ) {
    	throw new ConnectionException("can not Connect to DB");
    }
    try {
      conn.setAutoCommit( false );
     
      // CARDSN is fetched before the delete because the history row needs the card serial, and it
      // is gone once the binding row is removed. Only the first matching row's serial is recorded.
      SQL_STRING = " select CARDSN from  USER_CARDBIND where APPID=? AND USERID=? ";
      stmt = conn.prepareStatement( SQL_STRING );
      stmt.setInt( 1, appID );
      stmt.setString(2,userID);
      rs = stmt.executeQuery() ;
      if(rs.next()){
    	  cs= rs.getBigDecimal(1);
      	}
      if(rs!=null) rs.close();
      if(stmt!=null) stmt.close();
    	
      // No binding means no history row and no delete. The thrown exception triggers the rollback,
      // and the caller receives a StoragerException carrying this message.
      if(cs==null){
          throw new Exception(" can't found CARDSN ");
    	}
      
      
      
      // The history insert comes before the delete, but both commit or roll back together, so the
      // order does not change the outcome.
      SQL_STRING = " insert into USER_BINDHISTORY(USERID,APPID,CARDSN,ADMINNAME,OPTYPE,GENERATETIME,STATUS) values(?,?,?,?,?,?,?)";
      stmt = conn.prepareStatement( SQL_STRING );
      stmt.setString(1,userID);
      stmt.setInt(2,appID);
      stmt.setBigDecimal(3, cs);
      stmt.setString(4,adminName);
      stmt.setString(5,"UNREG");
      stmt.setLong(6, generateTime );
      stmt.setInt(7,0);
      stmt.execute( );
      
      if(stmt!=null) stmt.close();

      
      // This removes every row for the user and application pair, not only the one whose CARDSN
      // was logged.
      SQL_STRING = " delete from  USER_CARDBIND where APPID=? AND USERID=? ";
      stmt = conn.prepareStatement( SQL_STRING );
      stmt.setInt( 1, appID );
      stmt.setString(2,userID);
      stmt.execute( );
      



      conn.commit( );
    } catch( Exception e ) {
        try{
        	conn.rollback();
        }catch(SQLException e1){};
        LoggerUtil.errorlog( "deleteCardUserBind. ", e );
        dbPool.closeBadConnection(conn);
	    throw new StoragerException(e.getMessage());
    } finally {
    	try {
    		if(rs!=null) rs.close();
    	}
        catch ( SQLException e ) {
        }
        try {
        	if ( stmt != null )
        		stmt.close( );
        } catch ( SQLException e ) {
        }
        try {
	        if ( conn != null ) {
	        	conn.setAutoCommit( true );
	        	conn.close( );
	        }
	    } catch ( SQLException e ) {
	    }
     }
	}

	/**
	 * Unbinds the card with the given serial. The owner and group are looked up first, and then
	 * the binding and an UNREG history row are written in one transaction.
	 */
	public void deleteCardUserBind( BigInteger cardSN, String adminName)
    	throws StoragerException, DataException, ConnectionException {
	long generateTime = DateTimeUtil.getLongTime( );
	
		// The values "" and -1 mark "not found". If the query returns no row, both keep these
		// values and the check below aborts the transaction.
		String userID="";
		int appID=-1;
		
		
		Connection                 conn = null;
		PreparedStatement         stmt = null;
		ResultSet				 rs = null;
		String                     SQL_STRING = "";
		
		try {
		  conn = dbPool.getConnection();
		} catch( SQLException ex ) {
			throw new ConnectionException(ex.getMessage());
		}
		if( conn == null ) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
		  conn.setAutoCommit( false );
		  
		  SQL_STRING = " select USERID,APPID from  USER_CARDBIND where CARDSN=?";
		  stmt = conn.prepareStatement( SQL_STRING );
		  stmt.setBigDecimal(1,new BigDecimal( cardSN ));
		  rs = stmt.executeQuery() ;
		  if(rs.next()){
			  userID= rs.getString(1);
			  appID = rs.getInt(2);
		  	}
		  if(rs!=null) rs.close();
		  if(stmt!=null) stmt.close();
		  // Nulling both variables keeps the finally block from closing these objects again.
		  rs=null;stmt=null;
		  if("".equals(userID)||appID==-1){
	          throw new Exception(" can't found USERID,APPID ");
		  	}
		  
		  // The delete is keyed on USERID and APPID, not CARDSN, so every binding of that user in
		  // that group is removed, including bindings for other cards.
		  SQL_STRING = " delete from  USER_CARDBIND where USERID=? and APPID=?";
		  stmt = conn.prepareStatement( SQL_STRING );
	      stmt.setString( 1, userID );
	      stmt.setInt(2,appID);
		  stmt.execute( );
		  
		  if(stmt!=null) stmt.close();
		  stmt=null;
		  
		  SQL_STRING = " insert into USER_BINDHISTORY(USERID,APPID,CARDSN,ADMINNAME,OPTYPE,GENERATETIME,STATUS) values(?,?,?,?,?,?,?)";
		  stmt = conn.prepareStatement( SQL_STRING );
		  stmt.setString(1,userID);
		  stmt.setInt(2,appID);
		  stmt.setBigDecimal(3, new BigDecimal( cardSN ));
		  stmt.setString(4,adminName);
		  stmt.setString(5,"UNREG");
		  stmt.setLong(6, generateTime );
		  stmt.setInt(7,0);
		  stmt.execute( );
		  
		  
		  conn.commit( );
		} catch( Exception e ) {
			try{
				conn.rollback();
			}catch(SQLException e1){};
			LoggerUtil.errorlog( "deleteCardUserBind. ", e );
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if(rs!=null) rs.close();
			}
			catch ( SQLException e ) {
			}
			try {
				if ( stmt != null )
					stmt.close( );
			} catch ( SQLException e ) {
			}
			try {
				if ( conn != null ) {
					conn.setAutoCommit( true );
					conn.close( );
				}
			} catch ( SQLException e ) {
			}
		}
	}


	/**
	 * Returns the user's binding in the given application, or null if there is none. The ORDER BY
	 * makes the result deterministic: when several rows match, the one with the lowest CARDSN is
	 * returned. For example, given serials 20 and 7, the row with 7 comes back.
	 */
	public CardUserBind search( String userID, int userType, int appID)
    throws StoragerException, ConnectionException {

    	String SQL_STRING = " select  USERID, APPID, CARDSN, GENERATETIME, SHOULDER_SHA from USER_CARDBIND  where  APPID = ? AND USERID=? ";
    
    	SQL_STRING = new StringBuilder(SQL_STRING).append(" order by CARDSN ").toString();
    
    
	    Connection                 conn = null;
	    PreparedStatement         stmt = null;
	    ResultSet                 rs = null;
	    CardUserBind               cub = null;
	
	    
	    try {
	      conn = dbPool.getConnection();
	    } catch( SQLException ex ) {
	    	throw new ConnectionException(ex.getMessage());
	    }
	    if( conn == null ) {
	    	throw new ConnectionException("can not Connect to DB");
	    }
	    try {
	    
	      stmt = conn.prepareStatement( SQL_STRING );
	      stmt.setInt( 1, appID );
	      stmt.setString(2, userID);
	      rs = stmt.executeQuery( );
	      if( rs.next( ) ) {
			cub = new CardUserBind( );
			cub.setUserID( rs.getString( 1 ) );
			// Unlike getCardUserBind, the search methods fill APPID. Of the shoulder columns, they
			// read only SHOULDER_SHA.
			cub.setAppID( rs.getInt( 2 ) );
			cub.setCardSN( rs.getBigDecimal( 3 ).toBigInteger( ) );
			cub.setGenerateTime( rs.getLong( 4 ) );
			cub.setSHOULDER_SHA( rs.getString( 5 ) );
	      }
	    } catch( Exception ex ) {
	      LoggerUtil.errorlog( "search. ", ex );
	      dbPool.closeBadConnection(conn);
	      throw new StoragerException(ex.getMessage());
	    }finally{
	    	try
	        {
	          if ( rs != null )
	            rs.close( );
	        }
	        catch ( SQLException e )
	        {
	        }
	        try
	        {
	          if ( stmt != null )
	            stmt.close( );
	        }
	        catch ( SQLException e )
	        {
	        }
	
	        try
	        {
	          if ( conn != null )
	            conn.close( );
	        }
	        catch ( SQLException e )
	        {
	        }
	    }
	    
	    return cub;
	}
	
	/**
	 * Returns the first row whose CARDSN matches, or null if none does. A null cardSN surfaces as
	 * a StoragerException.
	 */
	public CardUserBind search( BigInteger cardSN)
    throws StoragerException, ConnectionException {
	
	    String SQL_STRING = " select  USERID, APPID, CARDSN, GENERATETIME, SHOULDER_SHA from USER_CARDBIND where CARDSN = ? ";
    
	    Connection                 conn = null;
	    PreparedStatement         stmt = null;
	    ResultSet                 rs = null;
	    CardUserBind               cub = null;
	
	    try {
	      conn = dbPool.getConnection();
	    } catch( SQLException ex ) {
	    	throw new ConnectionException(ex.getMessage());
	    }
	    if( conn == null ) {
	    	throw new ConnectionException("can not Connect to DB");
	    }
	    try {
	
	      stmt = conn.prepareStatement( SQL_STRING );
	      stmt.setBigDecimal( 1, new BigDecimal( cardSN ) );
	      
	      rs = stmt.executeQuery( );
	      if( rs.next( ) ) {
		    cub = new CardUserBind( );
		
		    cub.setUserID( rs.getString( 1 ) );
		    cub.setAppID( rs.getInt( 2 ) );
		    cub.setCardSN( rs.getBigDecimal( 3 ).toBigInteger( ) );
		    cub.setGenerateTime( rs.getLong( 4 ) );
		    cub.setSHOULDER_SHA( rs.getString( 5 ) );
	      }
	    } catch( Exception ex ) {
	      LoggerUtil.errorlog( "search. ", ex );
	      dbPool.closeBadConnection(conn);
	      throw new StoragerException(ex.getMessage());
	    }finally{
	    	try
	        {
	          if ( rs != null )
	            rs.close( );
	        }
	        catch ( SQLException e )
	        {
	        }
	        try
	        {
	          if ( stmt != null )
	            stmt.close( );
	        }
	        catch ( SQLException e )
	        {
	        }
	
	        try
	        {
	          if ( conn != null )
	            conn.close( );
	        }
	        catch ( SQLException e )
	        {
	        }
	    }
	    
	    return cub;
	}

	
}
