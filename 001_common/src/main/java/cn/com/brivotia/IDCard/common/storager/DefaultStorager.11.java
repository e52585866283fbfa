package cn.com.brivotia.IDCard.common.storager;

import cn.com.brivotia.IDCard.common.base.BlockInfo;
import cn.com.brivotia.IDCard.common.exceptions.ConnectionException;
import cn.com.brivotia.IDCard.common.exceptions.DataException;
import cn.com.brivotia.IDCard.common.exceptions.StoragerException;
import cn.com.brivotia.IDCard.common.storager.entity.CardPlanRevoke;
import cn.com.brivotia.IDCard.common.storager.entity.CardSysManage;
import cn.com.brivotia.IDCard.common.storager.entity.CardSysManageLog;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;
import cn.com.brivotia.IDCard.common.util.NewDBConnectionPool;
import cn.com.brivotia.IDCard.common.util.page.PageBean;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Each method borrows one connection from dbPool and closes it in its finally block. A failed
 * borrow or a null connection raises ConnectionException. Any failure after that is logged, the
 * connection goes to closeBadConnection, and a StoragerException carrying the message is thrown.
 */
public class DefaultStorager {
	protected NewDBConnectionPool dbPool =null;
   /**
	 * 搜索计划撤消
	 * @param adminname 用户名
	 * @param status 状态
	 * @return [[CardPlanRevoke]]
	 * @throws StoragerException
	 */
	public CardPlanRevoke[] searchCardPlanRevoke(String adminname, int status,long startoptime,long endoptime) throws StoragerException,ConnectionException {
		// The OPTIME range includes both ends, and results are ordered by PLANTIME.
		final String SQL_STRING = 
        " select PLANID,STARTCONDITION,ENDCONDITION,PLANTYPE, "
				+ "PLANTIME,PLANSTATUS,CARDTYPE,ADMINNAME,OPTIME,MESSAGE from CARD_PLANREVOKE"+
        " where ADMINNAME=? and PLANSTATUS=? "+" and OPTIME>=? and OPTIME<=? order by PLANTIME"; 
		
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
    Vector vector=new Vector();
    boolean isexist=false;
		try {
			conn = dbPool.getConnection();
		} catch(SQLException ex) {
      throw new ConnectionException(ex.getMessage());
    }
		if(conn==null) throw new ConnectionException("can not Connect to DB");
        
      try { 
  			stmt = conn.prepareStatement(SQL_STRING);
			  stmt.setString(1,adminname);
  			stmt.setInt(2,status);
        stmt.setLong(3,startoptime);
        stmt.setLong(4,endoptime);   				
  		  rs = stmt.executeQuery();		
        while(rs.next()){
          CardPlanRevoke planRevoke=new CardPlanRevoke();
          planRevoke.setPlanId(rs.getInt(1));
          // A null STARTCONDITION or ENDCONDITION throws a NullPointerException here, which is
          // reported as a StoragerException. Any fractional part is dropped by toBigInteger.
          planRevoke.setStartCondition(rs.getBigDecimal(2).toBigInteger());
          planRevoke.setEndCondition(rs.getBigDecimal(3).toBigInteger());
          planRevoke.setPlanType(rs.getInt(4));
          planRevoke.setPlanTime(rs.getLong(5));
          planRevoke.setPlanStatus(rs.getInt(6));
          planRevoke.setCardType(rs.getInt(7));
          planRevoke.setAdminName(rs.getString(8));
          planRevoke.setOpTime(rs.getLong(9));
          planRevoke.setMessage(rs.getString(10));
          vector.addElement(planRevoke);
          isexist=true;        
        }
      } catch(Exception ex) {
				LoggerUtil.errorlog("searchCardPlanRevoke. ", ex);
				dbPool.closeBadConnection(conn);
				throw new StoragerException(ex.getMessage());
      } finally {
				try{if(rs!=null) rs.close();} catch(SQLException e){;}
				try{if(stmt!=null) stmt.close();}catch(SQLException e){;}
				try{if(conn!=null) conn.close();}catch(SQLException e){;}
			}
      // The method never returns null. When no row matches, it returns an empty array.
      CardPlanRevoke[] result=null;
      if (isexist)
      {
        int length = vector.size();
        result= new CardPlanRevoke[length];
      	for (int i = 0; i < length; i++) {
      		result[i] = (CardPlanRevoke) vector.elementAt(i);
      	}
        return result;
      }
      else 
      {
        result= new CardPlanRevoke[0];
        return result;
      }      
	 }
   
	 public void saveCardSysManagelog(CardSysManageLog cardsysmanagelog) throws StoragerException,DataException,ConnectionException {
     Connection conn = null;
   	 PreparedStatement stmt = null;
   	 String SQL_STRING = "";
   	 try {
   			conn = dbPool.getConnection();
   	 } catch(SQLException ex) {
       throw new ConnectionException(ex.getMessage());
     }
   	 if(conn==null) throw new ConnectionException("can not Connect to DB");
   	 // A null log object is rejected with DataException after a connection has already been taken.
   	 if(cardsysmanagelog==null) throw new DataException("cardsysmanagelog is null");
   	 try {
  		 SQL_STRING = " insert into CARD_SYSMANAGELOG(ADMINNAME,CLIENTHOST, "+ 
         "OPTYPE,CARDSN,OPTIME,PARAMETER,RETURNCODE, MACVALUE)"+
                     	" values(?,?,?,?,?,?,?,?)";
		   stmt=conn.prepareStatement(SQL_STRING);
         stmt.setString(1,cardsysmanagelog.getAdminName());
         stmt.setString(2,cardsysmanagelog.getClientHost());
         stmt.setString(3,cardsysmanagelog.getOpType());
         // The card serial number is stored as a decimal column. A null serial fails here and is
         // reported as a StoragerException.
         stmt.setBigDecimal(4,new BigDecimal(cardsysmanagelog.getCardSN()));
         stmt.setLong(5,cardsysmanagelog.getOpTime());
         stmt.setString(6,cardsysmanagelog.getParameter());
         stmt.setString(7,cardsysmanagelog.getReturnCode());
         stmt.setString(8,cardsysmanagelog.getMacValue());
         stmt.execute();
		} catch(Exception e) {
       LoggerUtil.errorlog("saveCardSysManagelog. ", e);
		 	 dbPool.closeBadConnection(conn);
     	 throw new StoragerException(e.getMessage());
		} finally {
			try{if(stmt!=null) stmt.close();}catch(SQLException e){;}
			try{if(conn!=null) conn.close();}catch(SQLException e){;}
		}
   } 
   
  public BlockInfo searchSysManageLog(String adminname,BigInteger cardsn,long notBefore,long notAfter,int currentBlock,
			                                  int bocksize) throws StoragerException,ConnectionException{
		BlockInfo blockinfo=new BlockInfo();
		// Rows are numbered from 1. For block size 10 and block 2, the query stops after row 20
		// (maxnum) and returns rows 11 to 20 (iPoint is 11).
		int maxnum=currentBlock*bocksize;
		// This count matches ADMINNAME exactly, while getCardSysManageLog compares it upper-cased.
		// The block count and the listed rows can therefore follow different name rules.
		long longCount=getSysManageLogCount(adminname,cardsn,notBefore,notAfter);
		// Rounds the page count up. For example, 23 rows with block size 10 gives (23+9)/10 = 3
		// blocks. A block size of 0 throws ArithmeticException.
		int blockCount=(int)(longCount+bocksize-1)/bocksize;
    int iPoint=(currentBlock-1)*bocksize+1;
    blockinfo.setBolckCount(blockCount);
		//被选中的记录
		Vector vResult=getCardSysManageLog(adminname,cardsn,notBefore,notAfter,maxnum,iPoint);
		blockinfo.setResult(vResult);		
		return blockinfo;
	}
  
  //取得审计日志的总数
  public long getSysManageLogCount(String adminname,BigInteger cardsn,long notBefore,long notAfter)throws StoragerException,ConnectionException{
    Connection conn=null;
	  PreparedStatement stmt=null;
	  ResultSet rs=null;
    long ret=0;
    try {
      conn = dbPool.getConnection();
	  } catch(SQLException ex) {
      throw new ConnectionException(ex.getMessage());
    }
    if(conn==null) throw new ConnectionException("can not Connect to DB");
     try { 
       // A null card number or a null admin name drops that condition, which gives four query
       // shapes. The OPTIME range is always applied and includes both ends.
       if (cardsn!=null){
         if (adminname!=null){
           final String SQL_STRING = 
           " select count(SYSMANAGELOGSN) from  CARD_SYSMANAGELOG  " +
           " where ADMINNAME=? and CARDSN=? and OPTIME>=? and OPTIME<=?";    
               stmt = conn.prepareStatement(SQL_STRING);
               stmt.setString(1,adminname);
               stmt.setBigDecimal(2,new BigDecimal(cardsn));
		           stmt.setLong(3,notBefore);
		           stmt.setLong(4,notAfter);
         } else {
           final String SQL_STRING = 
           " select count(SYSMANAGELOGSN) from  CARD_SYSMANAGELOG  " +
           " where CARDSN=? and OPTIME>=? and OPTIME<=?";    
               stmt = conn.prepareStatement(SQL_STRING);
               stmt.setBigDecimal(1,new BigDecimal(cardsn));
		           stmt.setLong(2,notBefore);
		           stmt.setLong(3,notAfter);
         }
       } else {
         if (adminname!=null){
           final String SQL_STRING =
           " select count(SYSMANAGELOGSN) from  CARD_SYSMANAGELOG  " +
           " where ADMINNAME=? and OPTIME>=? and OPTIME<=?";    
               stmt = conn.prepareStatement(SQL_STRING);
               stmt.setString(1,adminname);
		           stmt.setLong(2,notBefore);
		           stmt.setLong(3,notAfter);
         } else {
           final String SQL_STRING =
           " select count(SYSMANAGELOGSN) from  CARD_SYSMANAGELOG  " +
           " where OPTIME>=? and OPTIME<=?";    
               stmt = conn.prepareStatement(SQL_STRING);
		           stmt.setLong(1,notBefore);
		           stmt.setLong(2,notAfter);
         }
       }
        rs = stmt.executeQuery();
      // A count query returns one row, so ret stays 0 only if no row comes back.
      if(rs.next()){
        ret=rs.getLong(1);
      }
    } catch(Exception e) {
       LoggerUtil.errorlog("getSysManageLogCount. ", e);
       dbPool.closeBadConnection(conn);
       throw new StoragerException(e.getMessage());
    } finally {
	    try{if(rs!=null) rs.close();} catch(SQLException e){;}
	    try{if(stmt!=null) stmt.close();}catch(SQLException e){;}
	    try{if(conn!=null) conn.close();}catch(SQLException e){;}
    }
    return ret;
  }
  
  protected Vector getCardSysManageLog(String adminname,BigInteger cardsn,long notBefore,long notAfter,int maxnum,int startnum)
                                          throws StoragerException,ConnectionException{
	  Connection conn=null;
	  PreparedStatement stmt=null;
	  ResultSet rs=null;
    boolean isexist=false;
    try {
     conn = dbPool.getConnection();
	  } catch(SQLException ex) {
      throw new ConnectionException(ex.getMessage());
    }
    Vector list=new Vector();
    if(conn==null) throw new ConnectionException("can not Connect to DB");
    try { //可以精确查找
      if (cardsn!=null){
        if (adminname!=null){
            final String SQL_STRING =
	 		   "select   SYSMANAGELOGSN,ADMINNAME,CLIENTHOST,OPTYPE,CARDSN "+
         ",OPTIME,PARAMETER,RETURNCODE from CARD_SYSMANAGELOG" +
          " where upper(ADMINNAME)=? and CARDSN=? and OPTIME>=? and OPTIME<=? "+  
          "  ORDER BY SYSMANAGELOGSN DESC";
            stmt = conn.prepareStatement(SQL_STRING);
	  		    stmt.setString(1,adminname.toUpperCase());
            stmt.setBigDecimal(2,new BigDecimal(cardsn));
            stmt.setLong(3,notBefore);
            stmt.setLong(4,notAfter);
        } else {
           final String SQL_STRING =
	 		   "select   SYSMANAGELOGSN,ADMINNAME,CLIENTHOST,OPTYPE,CARDSN "+
         ",OPTIME,PARAMETER,RETURNCODE from CARD_SYSMANAGELOG" +
          " where CARDSN=? and OPTIME>=? and OPTIME<=? "+   
          "  ORDER BY SYSMANAGELOGSN DESC";
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setBigDecimal(1,new BigDecimal(cardsn));
            stmt.setLong(2,notBefore);
            stmt.setLong(3,notAfter);          
        }
      } else {
        if (adminname!=null){
            final String SQL_STRING =
	 		   "select   SYSMANAGELOGSN,ADMINNAME,CLIENTHOST,OPTYPE,CARDSN "+
         ",OPTIME,PARAMETER,RETURNCODE from CARD_SYSMANAGELOG" +
          " where upper(ADMINNAME)=? and OPTIME>=? and OPTIME<=? "+  
          "  ORDER BY SYSMANAGELOGSN DESC";
            stmt = conn.prepareStatement(SQL_STRING);
	  		    stmt.setString(1,adminname.toUpperCase());
            stmt.setLong(2,notBefore);
            stmt.setLong(3,notAfter);
        } else {
         final String SQL_STRING =
	 		   "select   SYSMANAGELOGSN,ADMINNAME,CLIENTHOST,OPTYPE,CARDSN "+
         ",OPTIME,PARAMETER,RETURNCODE from CARD_SYSMANAGELOG" +
          " where OPTIME>=? and OPTIME<=? "+   
         "  ORDER BY SYSMANAGELOGSN DESC";
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setLong(1,notBefore);
            stmt.setLong(2,notAfter);          
        }
      }
      // Caps the result at the last row of the block. JDBC treats a limit of 0 as no limit, so a
      // block number of 0 or less fetches the whole filtered range.
      stmt.setMaxRows(maxnum);
	  	rs = stmt.executeQuery();
      // Skips the startnum-1 rows before the block. This paging depends on the fixed ORDER BY
      // SYSMANAGELOGSN DESC, so the newest entries come first.
      for(int i=1;i<startnum;i++) {
          if (rs.next()==false) break;
      }
 	 	  while(rs.next()){
		   CardSysManageLog log=new CardSysManageLog();
		   log.setSysManageLogSn(rs.getLong(1));
       log.setAdminName(rs.getString(2));
       log.setClientHost(rs.getString(3));
       log.setOpType(rs.getString(4));
       // The card number is taken from the cardsn argument, not from column 5. It is null on every
       // entry when no card filter was given.
       log.setCardSN(cardsn);
       log.setOpTime(rs.getLong(6));
       log.setParameter(rs.getString(7));
       log.setReturnCode(rs.getString(8));		
       list.addElement(log);
       isexist=true;
      }
    return list;
  } catch(Exception e) {
       LoggerUtil.errorlog("getCardSysManageLog. ", e);
       dbPool.closeBadConnection(conn);
       throw new StoragerException(e.getMessage());
    } finally {
	  try{if(rs!=null) rs.close();} catch(SQLException e){;}
	  try{if(stmt!=null) stmt.close();}catch(SQLException e){;}
	  try{if(conn!=null) conn.close();}catch(SQLException e){;}
    }
 }
	
public Vector getCardSysManageLogByPage(int start, int end) throws StoragerException,ConnectionException {
	Connection conn = null;
	PreparedStatement stmt = null;
	ResultSet rs = null;
	boolean isexist = false;
	CardSysManageLog log;
	try {
		conn = dbPool.getConnection();
	} catch (SQLException ex) {
		throw new ConnectionException(ex.getMessage());
	}
	Vector list = new Vector();
	if (conn == null)
		throw new ConnectionException("can not Connect to DB");
	try {
		final String SQL_STRING =
			"select SYSMANAGELOGSN,ADMINNAME,CLIENTHOST,OPTYPE,CARDSN,OPTIME,PARAMETER,RETURNCODE from CARD_SYSMANAGELOG ORDER BY SYSMANAGELOGSN DESC";
		stmt = conn.prepareStatement(SQL_STRING);
		// start and end are 1-based and both inclusive. The row limit stops reading at end, and
		// the loop below skips the rows before start.
		stmt.setMaxRows(end);
		rs = stmt.executeQuery();
		for (int i = 1; i < start; i++) {
			if (rs.next() == false)
				break;
		}
		while (rs.next()) {
			log = new CardSysManageLog();
			log.setSysManageLogSn(rs.getLong(1));
			log.setAdminName(rs.getString(2));
			log.setClientHost(rs.getString(3));
			log.setOpType(rs.getString(4));
			// A null CARDSN column throws a NullPointerException here, which is reported as a
			// StoragerException.
			log.setCardSN(rs.getBigDecimal(5).toBigInteger());
			log.setOpTime(rs.getLong(6));
			log.setParameter(rs.getString(7));
			log.setReturnCode(rs.getString(8));
			list.addElement(log);
			isexist = true;
		}
		return list;
	} catch (Exception e) {
		LoggerUtil.errorlog("getCardSysManageLog. ", e);
		dbPool.closeBadConnection(conn);
		throw new StoragerException(e.getMessage());
	} finally {
		try { if (rs != null) rs.close();
		} catch (SQLException e) {;}
		try { if (stmt != null) stmt.close();
		} catch (SQLException e) {;}
		try { if (conn != null) conn.close();
		} catch (SQLException e) {;}
	}
}
	/**
	 *        分页显示
	 * @param pageBean
	 * @return
	 */
	public Vector getCardSysManageLogByPage(PageBean pageBean) throws StoragerException,ConnectionException {
		int currentPageNo = pageBean.getCurrentPageNo();
		int startNo = 0;
		int endNo = 0;
		int pageSize = pageBean.getPageSize();
		Vector vector = new Vector();
		long longCount = countCardSysManageLog();
		// Rounds up. For example, 25 rows with page size 10 gives 3 pages, and page 3 then covers
		// rows 21 to 30. A page size of 0 throws ArithmeticException.
		int totalPage = (int) (longCount + pageSize - 1) / pageSize;
		// The page number is clamped to at least 1 first and then to at most totalPage. With no
		// rows, totalPage is 0, so the page ends up as 0.
		if (currentPageNo < 1) {
			currentPageNo = 1;
		}
		if (currentPageNo > totalPage) {
			currentPageNo = totalPage;
		}
		startNo = (pageSize * (currentPageNo - 1)) + 1;
	    endNo = pageSize * currentPageNo;
	    vector = getCardSysManageLogByPage(startNo, endNo);
		// The clamped page number and the total are written back into pageBean, so the caller sees
		// the page that was actually read.
		pageBean.setTotalPage(totalPage);
		pageBean.setCurrentPageNo(currentPageNo);
		return vector;
	}

	public long countCardSysManageLog() throws StoragerException,ConnectionException {
		final String SQL_STRING = "select count(*) from CARD_SYSMANAGELOG";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long cardcount = 0;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null)
			throw new ConnectionException("can not Connect to DB");
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			// count(*) yields a single row, so this loop reads one value.
			while (rs.next()) {
				cardcount = rs.getLong(1);
			}
			rs.close();
			stmt.close();
		}catch (Exception ex) {
			LoggerUtil.errorlog("countCardSysManageLog. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {;}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {;}
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {;}
		}
		return cardcount;
	}
   /**
    * 保存系统管理员
    *
    * @param cardsysmanage 系统管理员
    * @exception DataException
    */
   public void saveCardSysManage(CardSysManage cardsysmanage) throws StoragerException,DataException,ConnectionException {
     Connection conn = null;
     PreparedStatement stmt = null;
     String SQL_STRING = "";
     try {
       conn = dbPool.getConnection();
     } catch(SQLException ex) {
       throw new ConnectionException(ex.getMessage());
   	 }
   	 if(conn==null) throw new ConnectionException("can not Connect to DB");
   	 // A null admin object is rejected with DataException after a connection has already been
   	 // taken.
   	 if(cardsysmanage==null) throw new DataException("cardsysmanage is null");
   	 try {
 		  SQL_STRING = " insert into CARD_SYSMANAGE(ADMINNAME, "+
         "ADMINCNNAME,PASSWORD,ADMINCERTSUBJECT,ADMINTYPE,STATUS) "+
   				" values(?,?,?,?,?,?)";
 		 stmt=conn.prepareStatement(SQL_STRING);
         stmt.setString(1,cardsysmanage.getAdminName());
         stmt.setString(2,cardsysmanage.getAdminCName());
         stmt.setString(3,cardsysmanage.getPassWord());
         stmt.setString(4,cardsysmanage.getAdminCertSubject());
         stmt.setString(5,cardsysmanage.getAdminType());
         stmt.setInt(6,cardsysmanage.getStatus());
         stmt.execute();
 		} catch(Exception e) {
        LoggerUtil.errorlog("saveCardSysManage. ", e);
 		 	 dbPool.closeBadConnection(conn);
       	 throw new StoragerException(e.getMessage());
 		} finally {
       	 try{if(stmt!=null) stmt.close();}catch(SQLException e){;}
 		 	 try{if(conn!=null) conn.close();}catch(SQLException e){;}
 		}
   } 
   
   public void deleteCardSysManage(String adminname) throws StoragerException,DataException,ConnectionException {
     Connection conn = null;
     PreparedStatement stmt = null;
     String SQL_STRING = "";
     try {
       conn = dbPool.getConnection();
     } catch(SQLException ex) {
       throw new ConnectionException(ex.getMessage());
   	 }
	 if(conn==null) throw new ConnectionException("can not Connect to DB");   
     try {
       // Both deletes run in one transaction, so the privileges and the admin row are removed
       // together or not at all.
       conn.setAutoCommit(false);
       // Privilege rows are deleted before the admin row, so no privilege is left behind for a
       // removed admin name.
       SQL_STRING = " delete from  CARD_SYSMANAGEPRIV where ADMINNAME=? ";
       stmt=conn.prepareStatement(SQL_STRING);
       stmt.setString(1,adminname);
       stmt.execute();
       if (stmt!=null) stmt.close();
       stmt=null;
       SQL_STRING = " delete from  CARD_SYSMANAGE where ADMINNAME=? ";
       stmt=conn.prepareStatement(SQL_STRING);
       stmt.setString(1,adminname);
       stmt.execute();   	     
       conn.commit();
     } catch(Exception e) {
       // Rolls back the privilege delete if the admin delete fails. A rollback error is ignored so
       // that the original cause is the one reported.
       try {conn.rollback();}catch(SQLException e1){;}
       LoggerUtil.errorlog("deleteCardSysManage. ", e);
       dbPool.closeBadConnection(conn);
       throw new StoragerException(e.getMessage());
     } finally {
       try{if(stmt!=null) stmt.close();}catch(SQLException e){;}
       try{
           if(conn!=null){
          	 // Auto-commit is turned back on before the connection returns to the pool, so the
          	 // next user gets the default mode.
          	 conn.setAutoCommit(true);
    	         conn.close();
           }
   	    }catch(SQLException e){;}
     }
  }  
}
