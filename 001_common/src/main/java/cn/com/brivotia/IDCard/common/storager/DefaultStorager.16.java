package cn.com.brivotia.IDCard.common.storager;

import cn.com.brivotia.IDCard.common.exceptions.ConnectionException;
import cn.com.brivotia.IDCard.common.exceptions.DataException;
import cn.com.brivotia.IDCard.common.exceptions.StoragerException;
import cn.com.brivotia.IDCard.common.storager.entity.CardMedia;
import cn.com.brivotia.IDCard.common.storager.entity.CardTask;
import cn.com.brivotia.IDCard.common.storager.entity.CardUserGroup;
import cn.com.brivotia.IDCard.common.user.AdminUser;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;
import cn.com.brivotia.IDCard.common.util.NewDBConnectionPool;
import cn.com.brivotia.IDCard.common.util.page.PageBean;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Storage layer over JDBC. Each method takes its own connection from dbPool, turns any failure
 * after connecting into StoragerException carrying only the message, and closes statement and
 * connection in finally.
 */
public class DefaultStorager {

	/**
	 * Null until assigned. Every method uses it first, so it must be set before any call.
	 */
	protected NewDBConnectionPool dbPool = null;

	/**
	 * 通过页面传递的pagebean获取结果集
	 * @param pageBean
	 * @return
	 * @throws StoragerException
	 * @throws DataException
	 * @throws ConnectionException
	 */
	public AdminUser[] getSysAdminByPage(PageBean pageBean)
			throws StoragerException, DataException, ConnectionException {
		int currentPageNo = pageBean.getCurrentPageNo();
		int startNo = 0;
		int endNo = 0;
		int pageSize = pageBean.getPageSize();
		long longCount = this.countSysAdmin();
		// Ceiling division, so pageSize must be positive or this throws ArithmeticException. For
		// 23 admins and a page size of 10, (23 + 9) / 10 = 3 pages.
		int totalPage = (int) (longCount + pageSize - 1) / pageSize;
		if (currentPageNo < 1) {
			currentPageNo = 1;
		}
		// This clamp runs after the lower one, so with no rows totalPage is 0 and the page number
		// ends at 0, not 1.
		if (currentPageNo > totalPage) {
			currentPageNo = totalPage;
		}
		// The range is 1-based and inclusive: page 3 with a page size of 10 gives rows 21 to 30.
		startNo = pageSize * (currentPageNo - 1) + 1;
		endNo = pageSize * (currentPageNo);
		AdminUser[] adminUser = getSysAdminByPage(startNo, endNo);
		// The bean is written back only after the fetch returns, so a failed fetch leaves its page
		// fields unchanged.
		pageBean.setTotalPage(totalPage);
		pageBean.setCurrentPageNo(currentPageNo);
		return adminUser;
	}

	/**
	 * 修改管理员密码
	 * 
	 * @param user
	 *            AdminUser
	 * @throws StoragerException
	 * @throws DataException
	 * @throws ConnectionException
	 */
	public void updateSysAdminPasswd(AdminUser user) throws StoragerException, DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		// A thrown SQLException and a null connection both end as ConnectionException.
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		if (user == null) {
			throw new DataException("user is null");
		}
		try {
			SQL_STRING = " update CARD_SYSADMIN set PASSWD=? where ID=? ";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setString(1, user.getPasswd());
			stmt.setInt(2, user.getID());
			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("updateSysAdminPasswd. ", e);
			// The failed connection is passed to closeBadConnection, and the finally block below
			// still calls close on it.
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException sqle) {
			}
		}
	}

	/**
	 * 得到制卡任务总数
	 * @param 无
	 * @return 制卡任务总数
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public long countTask() throws StoragerException, ConnectionException {
		String SQL_STRING = "select count(*) from CARD_TASK";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long cardcount = 0;

		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}

		try {
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			// count(*) yields a single row, and the loop keeps its value. If no row comes back,
			// the count stays 0.
			while (rs.next()) {
				cardcount = rs.getLong(1);
			}
			// Closing here and again in finally is harmless, because JDBC close on an already
			// closed object has no effect.
			rs.close();
			stmt.close();
		} catch (Exception ex) {
			LoggerUtil.errorlog("countTask. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
		return cardcount;
	}
	
	/**
	 * 通过页面传递的pagebean得到制卡任务
	 * @param 页面参数
	 * @return 制卡任务信息数组
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public CardTask[] getTaskByPage(PageBean pageBean)
			throws StoragerException, ConnectionException {
		int currentPageNo = pageBean.getCurrentPageNo();
		int startNo = 0;
		int endNo = 0;
		int pageSize = pageBean.getPageSize();
		long longCount = this.countTask();
		// Same ceiling division and clamping as getSysAdminByPage, counted from CARD_TASK. For 45
		// tasks and a page size of 20 there are 3 pages.
		int totalPage = (int) (longCount + pageSize - 1) / pageSize;
		if (currentPageNo < 1) {
			currentPageNo = 1;
		}
		if (currentPageNo > totalPage) {
			currentPageNo = totalPage;
		}
		startNo = pageSize * (currentPageNo - 1) + 1;
		endNo = pageSize * (currentPageNo);
		CardTask[] cardTask = getCardTask(startNo, endNo);
		pageBean.setTotalPage(totalPage);
		pageBean.setCurrentPageNo(currentPageNo);
		return cardTask;
	}
	
	/**
	 * 获取制卡任务信息 <br>
	 * <br>
	 * @param start
	 *            int
	 * @param end
	 *            int
	 * @return CardTask[]
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public CardTask[] getCardTask(int start, int end) throws StoragerException, ConnectionException {

		// Ordering by TASKID keeps page boundaries the same from one call to the next.
		String SQL_STRING = " select TASKID,TASKNAME,TASKDESC,ADMINNAME, CARDTYPE,CARDCOUNT,STARTTIME,FINISHTIME, STARTCARDSN, FINISHCARDSN,TASKSTATUS,PINTERID,ACTFINNUM,CARDFILENAME  from CARD_TASK order by TASKID ";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Vector vector = new Vector();
		boolean isexist = false;

		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}

		try {

			stmt = conn.prepareStatement(SQL_STRING);
			// The driver returns at most end rows, so the skip loop and the read loop below
			// together cover rows start to end. For start 11 and end 20, ten rows are skipped and
			// rows 11 to 20 are read.
			stmt.setMaxRows(end);
			rs = stmt.executeQuery();
			int i = 0;
			// Skips start − 1 rows. If the result runs out first, the read loop finds nothing and
			// an empty array is returned.
			for (i = 1; i < start; i++) {
				if (!rs.next()) {
					break;
				}
			}
			while (rs.next()) {
				CardTask c1 = new CardTask();
				c1.setTaskId(rs.getInt(1));
				c1.setTaskName(rs.getString(2));
				c1.setTaskDesc(rs.getString(3));
				c1.setAdminName(rs.getString(4));
				c1.setCardType(rs.getInt(5));
				c1.setCardCount(rs.getInt(6));
				c1.setStartTime(rs.getLong(7));
				c1.setFinishTime(rs.getLong(8));
				// A null serial number column gives a NullPointerException here, which the catch
				// turns into StoragerException.
				c1.setStartCardSn((rs.getBigDecimal(9)).toBigInteger());
				c1.setFinishCardSn((rs.getBigDecimal(10)).toBigInteger());
				c1.setTaskStatus(rs.getInt(11));
				c1.setPinterId(rs.getInt(12));
				c1.setActFinNum(rs.getLong(13));
				c1.setCardFileName(rs.getString(14));
				vector.addElement(c1);
				isexist = true;
			}

		} catch (Exception ex) {
			LoggerUtil.errorlog("getCardTask. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());

		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException sqle) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException sqle) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException sqle) {
			}
		}
		CardTask result[] = (CardTask[]) null;
		if (isexist) {
			int length = vector.size();
			result = new CardTask[length];
			for (int i = 0; i < length; i++) {
				result[i] = (CardTask) vector.elementAt(i);
			}

			return result;
		}
		// When no rows are read the result is a zero-length array, never null.
		result = new CardTask[0];
		return result;
	}
	
	/**
	 * 增加卡介质 <br>
	 * 
	 * 方法的参数说明如下：<br>
	 * <li>name：介质名称 <br>
	 * <li>cname：中文名称 <br>
	 * <li>classname:class名称
	 * <li>mark:描述
	 * <br>
	 * 
	 * @param name
	 *            String
	 * @param cname
	 *            String
	 * @param classname
	 *            String
	 * @param mark
	 *            String
	 * @throws StoragerException
	 * @throws DataException
	 * @throws ConnectionException
	 */
	public void addCardMedia(String name, String cname, String classname,
			String mark) throws StoragerException,
			DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			SQL_STRING = " insert into CARD_MEDIA( ";
			SQL_STRING += " NAME, ";
			SQL_STRING += " CHINESENAME, ";
			SQL_STRING += " CLASSNAME, ";
			SQL_STRING += " DESCRIPTION ";
			SQL_STRING += " ) values(?,?,?,?) ";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setString(1, name);
			stmt.setString(2, cname);
			stmt.setString(3, classname);
			stmt.setString(4, mark);
			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("addCardMedia. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException sqle) {
			}
		}
	}

	/**
	 * 删除卡介质 <br>
	 * 
	 * 方法的参数说明如下：<br>
	 * <li>name：介质名称 <br>
	 * <br>
	 * 
	 * @param name
	 *            String
	 * @throws StoragerException
	 * @throws DataException
	 * @throws ConnectionException
	 */
	public void deleteCardMedia(String name) throws StoragerException,
			DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			// Deleting a name that does not exist removes no row and raises no error.
			String SQL_STRING = " delete from CARD_MEDIA where NAME = ? ";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setString(1, name);
			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("deleteCardMedia. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException sqle) {
			}
		}
	}

	/**
	 * 修改卡介质<br>
	 * 
	 * 方法的参数说明如下：<br>
	 * <li>cm：卡介质 <br>
	 * <br>
	 * 
	 * @param cm
	 *            CardMedia
	 * @throws StoragerException
	 * @throws DataException
	 * @throws ConnectionException
	 */
	public void updateCardMedia(CardMedia cm) throws StoragerException,
			DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		if (cm == null) {
			throw new DataException("cardmedia is null");
		}
		try {
			// NAME is both set and used as the key, so the row is found by the current name and
			// the name itself cannot change here. An unknown name updates no row and raises no
			// error.
			SQL_STRING = " update CARD_MEDIA set NAME=?,CHINESENAME=?,CLASSNAME=?,DESCRIPTION=? " +
					" where NAME=?";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setString(1,cm.getName());
			stmt.setString(2,cm.getChineseName());
			stmt.setString(3,cm.getClassName());
			stmt.setString(4,cm.getDescription());
			stmt.setString(5,cm.getName());
			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("updateCardMedia. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException sqle) {
			}
		}
	}
	
	/**
	 * 获取卡介质 <br>
	 * <br>
	 * 
	 * @return ArrayList
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public ArrayList getCardMedia() throws StoragerException,
			ConnectionException {
		ArrayList list = new ArrayList();
		// There is no ORDER BY, so the list comes in whatever order the database returns. An empty
		// table gives an empty list.
		String SQL_STRING = " select NAME,CHINESENAME,CLASSNAME,DESCRIPTION from CARD_MEDIA";

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean isexist = false;

		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}

		try {

			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			while (rs.next()) {
				CardMedia cm = new CardMedia();
				cm.setName(rs.getString(1));
				cm.setChineseName(rs.getString(2));
				cm.setClassName(rs.getString(3));
				cm.setDescription(rs.getString(4));
				list.add(cm);
			}

		} catch (Exception ex) {
			LoggerUtil.errorlog("getCardMedia. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());

		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException sqle) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException sqle) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException sqle) {
			}
		}
		return list;
	}

	/**
	 * 增加用户组 <br>
	 * 
	 * 方法的参数说明如下：<br>
	 * <li>GID：组id <br>
	 * <li>NAME：组名称 <br>
	 * <li>POLICYID:策略id
	 * <li>DATASOURCE:数据源
	 * <br>
	 * 
	 * @param GID
	 *            BigInteger
	 * @param NAME
	 *            String
	 * @param POLICYID
	 *            BigInteger
	 * @param DATASOURCE
	 *            String
	 *            
	 * @throws StoragerException
	 * @throws DataException
	 * @throws ConnectionException
	 */
	public void addCardUserGroup(BigInteger GID, String NAME, BigInteger POLICYID,
			String DATASOURCE) throws StoragerException,
			DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			SQL_STRING = " insert into CARD_USERGROUP( ";
			SQL_STRING += " GID, ";
			SQL_STRING += " NAME, ";
			SQL_STRING += " POLICYID, ";
			SQL_STRING += " DATASOURCE ";
			SQL_STRING += " ) values(?,?,?,?) ";
			stmt = conn.prepareStatement(SQL_STRING);
			// A null GID or POLICYID fails in the BigDecimal constructor and ends as
			// StoragerException.
			stmt.setBigDecimal(1, new BigDecimal(GID));
			stmt.setString(2, NAME);
			stmt.setBigDecimal(3, new BigDecimal(POLICYID));
			stmt.setString(4, DATASOURCE);
			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("addCardUserGroup. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException sqle) {
			}
		}
	}

	/**
	 * 删除用户组 <br>
	 * <br>
	 * 
	 * 方法的参数说明如下：<br>
	 * <li>GID：组id <br>
	 * <br>
	 * 
	 * @param GID
	 *            BigInteger
	 * @throws StoragerException
	 * @throws DataException
	 * @throws ConnectionException
	 */
	public void deleteCardUserGroup(BigInteger GID) throws StoragerException,
			DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			// Deleting a GID that does not exist removes no row and raises no error.
			String SQL_STRING = " delete from CARD_USERGROUP where GID = ? ";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setBigDecimal(1, new BigDecimal(GID));
			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("deleteCardUserGroup. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException sqle) {
			}
		}
	}


	/**
	 * 修改用户组<br>
	 * 
	 * 方法的参数说明如下：<br>
	 * <li>cug：用户组 <br>
	 * <br>
	 * 
	 * @param cug
	 *            CardUserGroup
	 * @throws StoragerException
	 * @throws DataException
	 * @throws ConnectionException
	 */
	public void updateCardUserGroup(CardUserGroup cug)
	throws StoragerException,
			DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		if (cug == null) {
			throw new DataException("CardUserGroup is null");
		}
		try {
			// GID is both set and used as the key, so the row is found by the current GID and the
			// GID itself cannot change here. An unknown GID updates no row and raises no error.
			SQL_STRING = " update CARD_USERGROUP set GID=?,NAME=?,POLICYID=?,DATASOURCE=? " +
					" where GID=?";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setBigDecimal(1,new BigDecimal(cug.getGID()));
			stmt.setString(2,cug.getName());
			stmt.setBigDecimal(3,new BigDecimal(cug.getPolicyID()));
			stmt.setString(4,cug.getDatasource());
			stmt.setBigDecimal(5,new BigDecimal(cug.getGID()));
			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("updateCardUserGroup. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException sqle) {
			}
		}
	}
	
	/**
	 * 获取用户组 <br>
	 * <br>
	 * 
	 * @return ArrayList
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public ArrayList getCardUserGroup() throws StoragerException,
			ConnectionException {
		ArrayList list = new ArrayList();
		String SQL_STRING = " select GID,NAME,POLICYID,DATASOURCE from CARD_USERGROUP order by GID";

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean isexist = false;

		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}

		try {

			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			while (rs.next()) {
				CardUserGroup cug = new CardUserGroup();
				cug.setGID(rs.getInt(1));
				cug.setName(rs.getString(2));
				cug.setPolicyID(rs.getInt(3));
				cug.setDatasource(rs.getString(4));
				list.add(cug);
			}

		} catch (Exception ex) {
			LoggerUtil.errorlog("getCardUserGroup. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());

		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException sqle) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException sqle) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException sqle) {
			}
		}
		return list;
	}
	
	/**
	 * 获取用户组 <br>
	 * <br>
	 * 
	 * @return ArrayList
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public ArrayList getCardUserGroupByPage(int start, int end) throws StoragerException,
			ConnectionException {
		ArrayList list = new ArrayList();
		String SQL_STRING = " select GID,NAME,POLICYID,DATASOURCE from CARD_USERGROUP order by GID";

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean isexist = false;

		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}

		try {

			stmt = conn.prepareStatement(SQL_STRING);
			// Same windowing as getCardTask: at most end rows are fetched and the first start − 1
			// are skipped, ordered by GID.
			stmt.setMaxRows(end);
			rs = stmt.executeQuery();
			int i = 0;
			for (i = 1; i < start; i++) {
				if (!rs.next()) {
					break;
				}
			}
			while (rs.next()) {
				CardUserGroup cug = new CardUserGroup();
				cug.setGID(rs.getInt(1));
				cug.setName(rs.getString(2));
				cug.setPolicyID(rs.getInt(3));
				cug.setDatasource(rs.getString(4));
				list.add(cug);
			}

		} catch (Exception ex) {
			LoggerUtil.errorlog("getCardUserGroup. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());

		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException sqle) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException sqle) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException sqle) {
			}
		}
		return list;
	}
	
	/**
	 * 返回用户组NOTE:得到PageBean中的当前页，然后查找本页的用户组信息
	 * 
	 * @param pageBean
	 *            页面bean
	 * @return ArrayList集合
	 * @throws StoragerException
	 * @throws DataException
	 * @throws ConnectionException
	 */
	public ArrayList getCardUserGroupByPage(PageBean pageBean)
			throws StoragerException, DataException, ConnectionException {
		int currentPageNo = pageBean.getCurrentPageNo();
		int startNo = 0;
		int endNo = 0;
		int pageSize = pageBean.getPageSize();
		ArrayList list = new ArrayList();
		long longCount = this.countCardUserGroup();
		// Same ceiling division and clamping as getSysAdminByPage, counted by countCardUserGroup.
		int totalPage = (int) (longCount + pageSize - 1) / pageSize;
		if (currentPageNo < 1) {
			currentPageNo = 1;
		}
		if (currentPageNo > totalPage) {
			currentPageNo = totalPage;
		}
		startNo = pageSize * (currentPageNo - 1) + 1;
		endNo = pageSize * (currentPageNo);
		list = getCardUserGroupByPage(startNo, endNo);
		pageBean.setTotalPage(totalPage);
		pageBean.setCurrentPageNo(currentPageNo);
		return list;
	}

}
