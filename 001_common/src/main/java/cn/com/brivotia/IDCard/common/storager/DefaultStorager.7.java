package cn.com.brivotia.IDCard.common.storager;

import cn.com.brivotia.IDCard.common.exceptions.ConnectionException;
import cn.com.brivotia.IDCard.common.exceptions.DataException;
import cn.com.brivotia.IDCard.common.exceptions.StoragerException;
import cn.com.brivotia.IDCard.common.storager.entity.CardDetailInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardPrinterInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardTask;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;
import cn.com.brivotia.IDCard.common.util.NewDBConnectionPool;
import cn.com.brivotia.IDCard.common.util.page.PageBean;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The Class DefaultStorager.
 */
public class DefaultStorager 
{
	/** The db pool. */
	protected NewDBConnectionPool dbPool = null;
	
	/**
	 * Activates a card from its card type's limits. It sets the status to 1, starts the use window
	 * at the caller's NOTBEFORE and resets the use and failure counters. If no CARD_INFO or
	 * CARD_USEINFO row matches CARDSN, the updates change nothing, but the commit and the object
	 * changes still happen.
	 */
	public void activeCard( CardDetailInfo cardinfo ) throws StoragerException,DataException, ConnectionException 
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		ResultSet rs = null;
		
		/** Get Connection */
		try {
            conn = dbPool.getConnection();
		} catch ( SQLException ex ) {
		    throw new ConnectionException(ex.getMessage());
		}
		if ( conn == null ) {
		    throw new ConnectionException("can not Connect to DB");
		}
		
		/** Check Parameter */
		if( cardinfo == null )
		{
			throw new DataException("cardinfo is null");
		}

		try 
		{
			int maxUseNum=0;
			int validLength=0;

			SQL_STRING = " select MAXUSENUM,VALIDLENGTH from CARD_TYPEINFO WHERE CARDTYPE =?";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setInt(1, cardinfo.getCardType());
			rs = stmt.executeQuery();
			if ( rs.next() ) 
			{
				// The card type must exist; its MAXUSENUM becomes the use limit and its
				// VALIDLENGTH is a count of days.
				maxUseNum = rs.getInt(1);
				validLength = rs.getInt(2);
			}
			else
			{
				// Thrown inside the try, so it is caught below and rethrown with the "can not
				// active card." prefix.
				throw new StoragerException("not found card type");
			}			
			rs.close();
			stmt.close();

			// Both updates below run in one transaction, so the status and the use window change
			// together or not at all.
			conn.setAutoCommit(false);
			
			SQL_STRING = " update CARD_INFO set CARDSTATUS=? where CARDSN=?";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setInt(1, 1);			
			stmt.setBigDecimal(2,new BigDecimal(cardinfo.getCardSN()));
			stmt.execute();
			stmt.close();

			SQL_STRING = "update CARD_USEINFO set NOTBEFORE=?,NOTAFTER=?,USELIMIT=?,USEDCOUNT=?,DAYFAILEDTIMES=?,TOTALFAILEDTIMES=?  where CARDSN=?";
			stmt = conn.prepareStatement(SQL_STRING);

			long cur=cardinfo.getNotBefore();
			stmt.setLong(1, cur);
			// NOTAFTER is NOTBEFORE plus validLength days in milliseconds. The L suffix keeps the
			// product in long arithmetic: 365 days give 31,536,000,000, which would overflow int.
			stmt.setLong(2, cur+validLength*86400000L);
			stmt.setInt(3,maxUseNum);
			stmt.setLong(4,0L);
			stmt.setInt(5,0);
			stmt.setInt(6,0);			
			stmt.setBigDecimal(7,new BigDecimal(cardinfo.getCardSN()));
			stmt.execute();

			conn.commit();

			// The caller's object is changed only after the commit succeeds. On any failure it
			// keeps its previous values.
			cardinfo.setCardStatus(1);
			cardinfo.setNotBefore(cur);
			cardinfo.setNotAfter(cur+validLength*86400000L);
			cardinfo.setUsedCount(0);
			cardinfo.setUseLimit(maxUseNum);


		} catch(Exception e) {
			// A failed rollback is ignored so that the original error is the one reported.
			try {
				conn.rollback();
			} catch (SQLException e1) {
			}
			LoggerUtil.errorlog("can not active card. ", e);
			// A connection that failed during a statement is handed to the pool as bad, not
			// returned for reuse.
			dbPool.closeBadConnection(conn);
			throw new StoragerException("can not active card. " + e.getMessage());
		} finally {
			/** Free Temp Memory Resource */
			try {
				if ( stmt != null ) stmt.close();
			} catch ( SQLException e ) {}
			try {
				if ( conn != null ) 
				{
					// Restore auto-commit before the connection goes back to the pool, so the next
					// borrower does not inherit an open transaction.
					conn.setAutoCommit(true);
					conn.close();
				}
				
			} catch ( SQLException e ) {}	
		}				
		
	}

	/**
	 * Inserts one task row in auto-commit mode. A duplicate or failing insert is rethrown as
	 * StoragerException.
	 */
	public void saveCardTask( CardTask cardtask ) throws StoragerException,DataException, ConnectionException 
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		
		/** Get Connection */
		try {
            conn = dbPool.getConnection();
		} catch ( SQLException ex ) {
		    throw new ConnectionException(ex.getMessage());
		}
		if ( conn == null ) {
		    throw new ConnectionException("can not Connect to DB");
		}
		
		/** Check Parameter */
		if( cardtask == null )
		{
			throw new DataException("cardtask is null");
		}

		try 
		{
			SQL_STRING = " insert into CARD_TASK(TASKID, TASKNAME,TASKDESC,ADMINNAME, CARDTYPE,CARDCOUNT,STARTTIME,FINISHTIME, STARTCARDSN,FINISHCARDSN,TASKSTATUS,PINTERID,ACTFINNUM, CARDFILENAME)  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			stmt = conn.prepareStatement(SQL_STRING);
			
			stmt.setInt(1, cardtask.getTaskId());
			stmt.setString(2, cardtask.getTaskName());
			stmt.setString(3, cardtask.getTaskDesc());
			stmt.setString(4, cardtask.getAdminName());			
			stmt.setInt(5, cardtask.getCardType());
			stmt.setInt(6, cardtask.getCardCount());
			stmt.setLong(7, cardtask.getStartTime());
			stmt.setLong(8,cardtask.getFinishTime());

			// Serial numbers are bound as BigDecimal so values beyond the long range can be
			// stored.
			stmt.setBigDecimal(9, new BigDecimal(cardtask.getStartCardSn()));
			stmt.setBigDecimal(10,new BigDecimal(cardtask.getFinishCardSn()));

			stmt.setInt(11,cardtask.getTaskStatus());
			stmt.setInt(12,cardtask.getPinterId());
			stmt.setLong(13,cardtask.getActFinNum());
			stmt.setString(14,cardtask.getCardFileName());
			stmt.execute();

		} catch(Exception e) {
			LoggerUtil.errorlog("saveCardTask. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			/** Free Temp Memory Resource */
			try {
				if ( stmt != null ) stmt.close();
			} catch ( SQLException e ) {}
			try {
				if ( conn != null ) conn.close();
			} catch ( SQLException e ) {}	
		}				
		
	}

	/**
	 * Deleting an id that has no row is not an error; nothing is removed.
	 */
	public void deleteCardTask( int taskid ) throws StoragerException,DataException, ConnectionException 
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		
		try {
            conn = dbPool.getConnection();
		} catch ( SQLException ex ) {
		    throw new ConnectionException(ex.getMessage());
		}
		if ( conn == null ) {
		    throw new ConnectionException("can not Connect to DB");
		}
				
		try 
		{
			SQL_STRING = " delete from  CARD_TASK where TASKID=?";
			stmt = conn.prepareStatement(SQL_STRING);
			
			stmt.setInt(1, taskid);
			stmt.execute();
		} catch(Exception e) {
			LoggerUtil.errorlog("deleteCardTask. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			/** Free Temp Memory Resource */
			try {
				if ( stmt != null ) stmt.close();
			} catch ( SQLException e ) {}
			try {
				if ( conn != null ) conn.close();
			} catch ( SQLException e ) {}	
		}				
		
	}

	/**
	 * Returns every task ordered by TASKID.
	 */
	public CardTask[] getCardTask() throws StoragerException,ConnectionException 
	{
		String SQL_STRING = " select TASKID,TASKNAME,TASKDESC,ADMINNAME, CARDTYPE,CARDCOUNT,STARTTIME,FINISHTIME, STARTCARDSN, FINISHCARDSN,TASKSTATUS,PINTERID,ACTFINNUM,CARDFILENAME  from CARD_TASK order by TASKID";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Vector vector = new Vector();
		boolean isexist=false;
		
		try {
            conn = dbPool.getConnection();
		} catch ( SQLException ex ) {
		    throw new ConnectionException(ex.getMessage());
		}
		if ( conn == null ) {
		    throw new ConnectionException("can not Connect to DB");
		}
				
		try 
		{
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			while(rs.next()) 
			{
				CardTask cardTask = new CardTask();
				cardTask.setTaskId(rs.getInt(1));
				cardTask.setTaskName(rs.getString(2));
				cardTask.setTaskDesc(rs.getString(3));
				cardTask.setAdminName(rs.getString(4));
				cardTask.setCardType(rs.getInt(5));
				cardTask.setCardCount(rs.getInt(6));
				cardTask.setStartTime(rs.getLong(7));
				cardTask.setFinishTime(rs.getLong(8));
				// A NULL serial number throws here, and the error surfaces as StoragerException.
				cardTask.setStartCardSn(rs.getBigDecimal(9).toBigInteger());
				cardTask.setFinishCardSn(rs.getBigDecimal(10).toBigInteger());
				cardTask.setTaskStatus(rs.getInt(11));
				cardTask.setPinterId(rs.getInt(12));
				cardTask.setActFinNum(rs.getLong(13));
				cardTask.setCardFileName(rs.getString(14));
				vector.addElement(cardTask);	
				isexist=true;
			}
		} catch(Exception ex) {
			LoggerUtil.errorlog("getCardTask. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			/** Free Temp Memory Resource */
			try {
				if ( rs != null ) rs.close();
			} catch ( SQLException e ) {}
			try {
				if ( stmt != null ) stmt.close();
			} catch ( SQLException e ) {}
			try {
				if ( conn != null ) conn.close();
			} catch ( SQLException e ) {}
		}
		// No rows gives an empty array, never null.
		CardTask[] result=null;
		if(isexist)
		{
			int length=vector.size();
			result=new CardTask[length];
			for(int i=0;i<length;i++) 
			{
				result[i]=(CardTask)vector.elementAt(i);
			}	
            return result;
		}
		result=new CardTask[0];
		return result;
	}
	
	/**
	 * Same mapping as getCardTask, limited to tasks of one card type.
	 */
	public CardTask[] getCardTaskByTypeID(int cardTypeId) throws StoragerException,ConnectionException 
	{
		String SQL_STRING = " select TASKID,TASKNAME,TASKDESC,ADMINNAME, CARDTYPE,CARDCOUNT,STARTTIME,FINISHTIME, STARTCARDSN, FINISHCARDSN,TASKSTATUS,PINTERID,ACTFINNUM,CARDFILENAME  from CARD_TASK where CARDTYPE=? order by TASKID";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Vector vector = new Vector();
		boolean isexist=false;
		
		try {
            conn = dbPool.getConnection();
		} catch ( SQLException ex ) {
		    throw new ConnectionException(ex.getMessage());
		}
		if ( conn == null ) {
		    throw new ConnectionException("can not Connect to DB");
		}
				
		try 
		{
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setInt(1,cardTypeId);
			rs = stmt.executeQuery();
			while(rs.next()) 
			{
				CardTask cardTask = new CardTask();
				cardTask.setTaskId(rs.getInt(1));
				cardTask.setTaskName(rs.getString(2));
				cardTask.setTaskDesc(rs.getString(3));
				cardTask.setAdminName(rs.getString(4));
				cardTask.setCardType(rs.getInt(5));
				cardTask.setCardCount(rs.getInt(6));
				cardTask.setStartTime(rs.getLong(7));
				cardTask.setFinishTime(rs.getLong(8));
				cardTask.setStartCardSn(rs.getBigDecimal(9).toBigInteger());
				cardTask.setFinishCardSn(rs.getBigDecimal(10).toBigInteger());
				cardTask.setTaskStatus(rs.getInt(11));
				cardTask.setPinterId(rs.getInt(12));
				cardTask.setActFinNum(rs.getLong(13));
				cardTask.setCardFileName(rs.getString(14));
				vector.addElement(cardTask);	
				isexist=true;
			}
		} catch(Exception ex) {
			LoggerUtil.errorlog("getCardTaskByTypeID. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			/** Free Temp Memory Resource */
			try {
				if ( rs != null ) rs.close();
			} catch ( SQLException e ) {}
			try {
				if ( stmt != null ) stmt.close();
			} catch ( SQLException e ) {}
			try {
				if ( conn != null ) conn.close();
			} catch ( SQLException e ) {}
		}
		CardTask[] result=null;
		if(isexist)
		{
			int length=vector.size();
			result=new CardTask[length];
			for(int i=0;i<length;i++) 
			{
				result[i]=(CardTask)vector.elementAt(i);
			}	
            return result;
		}
		result=new CardTask[0];
		return result;
	}

	/**
	 * Inserts one printer row. Any SQL error, such as a duplicate PINTERID, is rethrown as
	 * StoragerException.
	 */
	public void saveCardPrinterInfo( CardPrinterInfo cardprinterinfo ) throws StoragerException,DataException, ConnectionException 
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		
		/** Get Connection */
		try {
            conn = dbPool.getConnection();
		} catch ( SQLException ex ) {
		    throw new ConnectionException(ex.getMessage());
		}
		if ( conn == null ) {
		    throw new ConnectionException("can not Connect to DB");
		}
		
		/** Check Parameter */
		if( cardprinterinfo == null )
		{
			throw new DataException("cardprinterinfo is null");
		}

		try 
		{
			SQL_STRING = " insert into CARD_PRINTERINFO(PINTERID, PRINTNAME,PRINTDESC,PUBKEY,MAC)  values(?,?,?,?,?)";
			stmt = conn.prepareStatement(SQL_STRING);
			
			stmt.setInt(1, cardprinterinfo.getPinterId());
			stmt.setString(2, cardprinterinfo.getPrintName());
			stmt.setString(3, cardprinterinfo.getPrintDesc());
			stmt.setString(4, cardprinterinfo.getPubKey());
			stmt.setString(5, cardprinterinfo.getMac());

			stmt.execute();

		} catch(Exception e) {
			LoggerUtil.errorlog("saveCardPrinterInfo. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			/** Free Temp Memory Resource */
			try {
				if ( stmt != null ) stmt.close();
			} catch ( SQLException e ) {}
			try {
				if ( conn != null ) conn.close();
			} catch ( SQLException e ) {}	
		}				
		
	}
	
    public void updateCardPrinterInfo( CardPrinterInfo cardprinterinfo,int printerid ) throws StoragerException,DataException, ConnectionException 
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        String SQL_STRING = "";
        
        /** Get Connection */
        try {
            conn = dbPool.getConnection();
        } catch ( SQLException ex ) {
            throw new ConnectionException(ex.getMessage());
        }
        if ( conn == null ) {
            throw new ConnectionException("can not Connect to DB");
        }
        
        /** Check Parameter */
        if( cardprinterinfo == null )
        {
            throw new DataException("cardprinterinfo is null");
        }

        try 
        {
            // An update that matches no row changes nothing and raises no error.
            SQL_STRING = " update CARD_PRINTERINFO set PRINTNAME=?,PRINTDESC=?,PUBKEY=?,MAC=?  where PINTERID=?";
            stmt = conn.prepareStatement(SQL_STRING);
            
           
            stmt.setString(1, cardprinterinfo.getPrintName());
            stmt.setString(2, cardprinterinfo.getPrintDesc());
            stmt.setString(3, cardprinterinfo.getPubKey());
            stmt.setString(4, cardprinterinfo.getMac());
            stmt.setInt(5, cardprinterinfo.getPinterId());
            stmt.execute();

        } catch(Exception e) {
            LoggerUtil.errorlog("updateCardPrinterInfo. ", e);
            dbPool.closeBadConnection(conn);
            throw new StoragerException(e.getMessage());
        } finally {
            /** Free Temp Memory Resource */
            try {
                if ( stmt != null ) stmt.close();
            } catch ( SQLException e ) {}
            try {
                if ( conn != null ) conn.close();
            } catch ( SQLException e ) {}   
        }               
        
    }


	/**
	 * Deleting an id that has no row is not an error.
	 */
	public void deleteCardPrinterInfo( int printerid ) throws StoragerException,DataException, ConnectionException 
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		
		try {
            conn = dbPool.getConnection();
		} catch ( SQLException ex ) {
		    throw new ConnectionException(ex.getMessage());
		}
		if ( conn == null ) {
		    throw new ConnectionException("can not Connect to DB");
		}
		
				
		try 
		{
			SQL_STRING = " delete from  CARD_PRINTERINFO where PINTERID=?";
			stmt = conn.prepareStatement(SQL_STRING);
			
			stmt.setInt(1, printerid);
			stmt.execute();
		} catch(Exception e) {
			LoggerUtil.errorlog("deleteCardPrinterInfo. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			/** Free Temp Memory Resource */
			try {
				if ( stmt != null ) stmt.close();
			} catch ( SQLException e ) {}
			try {
				if ( conn != null ) conn.close();
			} catch ( SQLException e ) {}	
		}				
		
	}

	/**
	 * Returns every printer ordered by PINTERID, or an empty array when there are none.
	 */
	public CardPrinterInfo[] getCardPrinterInfo() throws StoragerException,ConnectionException 
	{
		String SQL_STRING = " select PINTERID,PRINTNAME,PRINTDESC,PUBKEY,MAC from CARD_PRINTERINFO order by PINTERID";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Vector vector = new Vector();
		boolean isexist=false;
		
		try {
            conn = dbPool.getConnection();
		} catch ( SQLException ex ) {
		    throw new ConnectionException(ex.getMessage());
		}
		if ( conn == null ) {
		    throw new ConnectionException("can not Connect to DB");
		}
				
		try 
		{
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			while(rs.next()) 
			{
				CardPrinterInfo cardPrinter = new CardPrinterInfo();
				cardPrinter.setPinterId(rs.getInt(1));
				cardPrinter.setPrintName(rs.getString(2));
				cardPrinter.setPrintDesc(rs.getString(3));
				cardPrinter.setPubKey(rs.getString(4));
				cardPrinter.setMac(rs.getString(5));
				vector.addElement(cardPrinter);	
				isexist=true;
			}
		} catch(Exception ex) {
			LoggerUtil.errorlog("getCardPrinterInfo. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			/** Free Temp Memory Resource */
			try {
				if ( rs != null ) rs.close();
			} catch ( SQLException e ) {}
			try {
				if ( stmt != null ) stmt.close();
			} catch ( SQLException e ) {}
			try {
				if ( conn != null ) conn.close();
			} catch ( SQLException e ) {}
		}
		CardPrinterInfo[] result=null;
		if(isexist)
		{
			int length=vector.size();
			result=new CardPrinterInfo[length];
			for(int i=0;i<length;i++) 
			{
				result[i]=(CardPrinterInfo)vector.elementAt(i);
			}	
            return result;
		}
		result=new CardPrinterInfo[0];
		return result;
	}

	/**
	 * Returns the printers at 1-based positions start to end inclusive, ordered by PINTERID.
	 * Returns an empty array, never null, when that range holds no rows.
	 */
	public CardPrinterInfo[] getCardPrinterInfoByPage( int start,int end ) throws StoragerException,ConnectionException 
	{
		String SQL_STRING = " select PINTERID,PRINTNAME,PRINTDESC,PUBKEY,MAC from CARD_PRINTERINFO order by PINTERID";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Vector vector = new Vector();
		boolean isexist=false;
		
		try {
            conn = dbPool.getConnection();
		} catch ( SQLException ex ) {
		    throw new ConnectionException(ex.getMessage());
		}
		if ( conn == null ) {
		    throw new ConnectionException("can not Connect to DB");
		}
				
		try 
		{
			stmt = conn.prepareStatement(SQL_STRING);
			// Cap the result at end rows, so reading stops after the row numbered end without
			// checking an index. An end of 0 means no limit under JDBC.
			stmt.setMaxRows(end);
			rs = stmt.executeQuery();
			// Skip the first start-1 rows so the loop below starts at row number start. For
			// start=11 and end=20, ten rows are skipped and rows 11 to 20 are read. A start of 1
			// or less skips nothing.
			for (int i=1;i<start && rs.next();i++);

			while(rs.next()) 
			{
				CardPrinterInfo cardPrinter = new CardPrinterInfo();
				cardPrinter.setPinterId(rs.getInt(1));
				cardPrinter.setPrintName(rs.getString(2));
				cardPrinter.setPrintDesc(rs.getString(3));
				cardPrinter.setPubKey(rs.getString(4));
				cardPrinter.setMac(rs.getString(5));
				vector.addElement(cardPrinter);	
				isexist=true;
			}
		} catch(Exception ex) {
			LoggerUtil.errorlog("getCardPrinterInfo. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			/** Free Temp Memory Resource */
			try {
				if ( rs != null ) rs.close();
			} catch ( SQLException e ) {}
			try {
				if ( stmt != null ) stmt.close();
			} catch ( SQLException e ) {}
			try {
				if ( conn != null ) conn.close();
			} catch ( SQLException e ) {}
		}
		CardPrinterInfo[] result=null;
		if(isexist)
		{
			int length=vector.size();
			result=new CardPrinterInfo[length];
			for(int i=0;i<length;i++) 
			{
				result[i]=(CardPrinterInfo)vector.elementAt(i);
			}	
            return result;
		}
		result=new CardPrinterInfo[0];
		return result;
	}
	
	/**
	 * Reads the requested page number and page size from pageBean. It writes back the clamped page
	 * number and the total page count.
	 */
	public CardPrinterInfo[] getCardPrinterInfoByPage( PageBean pageBean ) throws StoragerException,DataException, ConnectionException 
	{
		int currentPageNo = pageBean.getCurrentPageNo();
		int startNo=0,endNo=0;
		int pageSize = pageBean.getPageSize();
		
		//count total record
		long longCount = countCardPrinterInfo();		
		// Round up to whole pages: 25 records with a page size of 10 give (25+9)/10 = 3 pages. The
		// cast applies to the sum before dividing. A page size of 0 throws ArithmeticException.
		int totalPage= (int)(longCount+pageSize-1)/pageSize;
        if (currentPageNo<1)currentPageNo=1;
        // With zero records totalPage is 0, so the page ends at 0 even after the clamp to 1 above.
        // startNo is then 1-pageSize and endNo is 0.
        if (currentPageNo>totalPage)currentPageNo=totalPage;
		
		// Turn the page number into 1-based row positions: page 3 of size 10 gives rows 21 to 30.
		startNo=pageSize*(currentPageNo-1)+1;
		endNo=pageSize*currentPageNo;
		CardPrinterInfo[] cardPrinterInfo = getCardPrinterInfoByPage(startNo,endNo); 		
		
		pageBean.setTotalPage(totalPage);
		pageBean.setCurrentPageNo(currentPageNo);		
		
		return cardPrinterInfo;		
	}
}
