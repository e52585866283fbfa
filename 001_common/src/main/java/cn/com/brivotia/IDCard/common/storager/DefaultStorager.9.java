package cn.com.brivotia.IDCard.common.storager;

import cn.com.brivotia.IDCard.common.exceptions.ConnectionException;
import cn.com.brivotia.IDCard.common.exceptions.DataException;
import cn.com.brivotia.IDCard.common.exceptions.StoragerException;
import cn.com.brivotia.IDCard.common.storager.entity.CardAppAdmin;
import cn.com.brivotia.IDCard.common.storager.entity.CardServer;
import cn.com.brivotia.IDCard.common.storager.entity.CardServerKey;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;
import cn.com.brivotia.IDCard.common.util.NewDBConnectionPool;
import cn.com.brivotia.IDCard.common.util.page.PageBean;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

// Storage class that persists card servers, their keys and application administrators
// through a pooled database connection.
public class DefaultStorager {

	/**
	 * Every method calls getConnection on this pool first, so it must be assigned before use.
	 * While it is still null, the NullPointerException escapes, because only SQLException is
	 * caught around that call.
	 */
	protected NewDBConnectionPool dbPool = null;

	/**
	 *
	 *
	 * 保存卡服务器及卡服务器密钥对 cardserver 为null时只保存cardservekeys
	 */
	public void saveCardServerAndCardServerKeys(CardServer cardserver, CardServerKey[] cardservekeys)
			throws StoragerException, DataException, ConnectionException {
		// Inserts the server row, if one is given, and all key rows in one transaction, so either
		// all rows are stored or none are. A null or short key array, or a null key element, fails
		// inside the try. The server insert is then rolled back too, and the error is rethrown as
		// StoragerException.
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";

		try {
			conn = dbPool.getConnection();
		} catch (java.sql.SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}

		try {

			// Auto-commit is switched off so the server insert and the key batch commit or roll
			// back as one unit. The finally block switches it back on before the connection is
			// closed.
			conn.setAutoCommit(false);

			if (cardserver != null) {
				SQL_STRING = " insert into CARD_SERVER(SERVERID,PUBKEY,KEYALG, KEYLEN,MAC,STATUS,REMARK)  values(?,?,?,?,?,?,?)";

				stmt = conn.prepareStatement(SQL_STRING);

				stmt.setString(1, cardserver.getServerId());
				stmt.setString(2, cardserver.getPubKey());
				stmt.setString(3, cardserver.getKeyAlg());
				stmt.setInt(4, cardserver.getKeyLen());
				stmt.setString(5, cardserver.getMac());
				stmt.setInt(6, cardserver.getStatus());
				stmt.setString(7, cardserver.getRemark());

				stmt.execute();

				// The server statement is closed here because the key insert below reuses the
				// variable, and the finally block closes only the last statement assigned to it.
				if (stmt != null) {
					stmt.close();
				}
			}

			// 保存访问服务器密钥对;
			SQL_STRING = " insert  into CARD_SERVERKEY (SERVERID,KEYID,KEYCRYPT,KEYALG, KEYLEN,MAC,REMARK)  values(?,?,?,?,?,?,?)";

			stmt = conn.prepareStatement(SQL_STRING);

			for (int i = 0; i < cardservekeys.length; i++) {

				stmt.setString(1, cardservekeys[i].getServerId());
				stmt.setInt(2, cardservekeys[i].getKeyId());
				stmt.setString(3, cardservekeys[i].getKeyCrypt());
				stmt.setString(4, cardservekeys[i].getKeyAlg());
				stmt.setInt(5, cardservekeys[i].getKeyLen());
				stmt.setString(6, cardservekeys[i].getMac());
				stmt.setString(7, cardservekeys[i].getRemark());
				stmt.addBatch();
			}

			stmt.executeBatch();
			conn.commit();

		} catch (Exception e) {

			try {
				// The rollback runs before the connection goes to closeBadConnection. Any error
				// from the rollback itself is dropped, so the first exception's message is the one
				// rethrown.
				conn.rollback();
			} catch (Exception ex) {
			}
			LoggerUtil.errorlog("saveCardServerAndCardServerKeys. ", e);

			dbPool.closeBadConnection(conn);

			throw new StoragerException(e.getMessage());

		} finally {
			/* 关闭与数据库的连接 */
			try {
				if (stmt != null)
					stmt.close();
			} catch (java.sql.SQLException e) {
			}
			try {
				if (conn != null) {
					// Auto-commit is switched back on before close, so the connection is not left
					// in manual-commit mode.
					conn.setAutoCommit(true);
					conn.close();
				}
			} catch (java.sql.SQLException e) {
			}
		}
	}



	/**
	 * This is the array form of the single-server save. Null entries in either array are skipped
	 * rather than failing. A null server array skips the server insert, but a null key array still
	 * fails and rolls everything back.
	 */
	public void saveCardServersAndCardServerKeys(CardServer[] cardservers, CardServerKey[] cardservekeys)
			throws StoragerException, DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";

		try {
			conn = dbPool.getConnection();
		} catch (java.sql.SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}

		try {

			// 关闭自动提交
			conn.setAutoCommit(false);

			if (cardservers != null) {
				SQL_STRING = " insert into CARD_SERVER(SERVERID,PUBKEY,KEYALG, KEYLEN,MAC,STATUS,REMARK)  values(?,?,?,?,?,?,?)";

				stmt = conn.prepareStatement(SQL_STRING);
				for (int i = 0; i < cardservers.length; i++) {

					CardServer cardserver = cardservers[i];

					if (cardserver != null) {
						stmt.setString(1, cardserver.getServerId());
						stmt.setString(2, cardserver.getPubKey());
						stmt.setString(3, cardserver.getKeyAlg());
						stmt.setInt(4, cardserver.getKeyLen());
						stmt.setString(5, cardserver.getMac());
						stmt.setInt(6, cardserver.getStatus());
						stmt.setString(7, cardserver.getRemark());
						stmt.addBatch();
					}
				}
				stmt.executeBatch();

				if (stmt != null) {
					stmt.close();
				}
			}

			// 保存访问服务器密钥对;
			SQL_STRING = " insert  into CARD_SERVERKEY (SERVERID,KEYID,KEYCRYPT,KEYALG, KEYLEN,MAC,REMARK)  values(?,?,?,?,?,?,?)";

			stmt = conn.prepareStatement(SQL_STRING);

			for (int i = 0; i < cardservekeys.length; i++) {
				CardServerKey cardServerKey = cardservekeys[i];

				if (cardServerKey != null) {
					stmt.setString(1, cardServerKey.getServerId());
					stmt.setInt(2, cardServerKey.getKeyId());

					stmt.setString(3, cardServerKey.getKeyCrypt());
					stmt.setString(4, cardServerKey.getKeyAlg());
					stmt.setInt(5, cardServerKey.getKeyLen());
					stmt.setString(6, cardServerKey.getMac());
					stmt.setString(7, cardServerKey.getRemark());
					stmt.addBatch();
				}
			}

			stmt.executeBatch();
			conn.commit();

		} catch (Exception e) {

			try {
				conn.rollback();
			} catch (Exception ex) {
			}
			LoggerUtil.errorlog("saveCardServersAndCardServerKeys. ", e);

			dbPool.closeBadConnection(conn);

			throw new StoragerException(e.getMessage());

		} finally {
			/* 关闭与数据库的连接 */
			try {
				if (stmt != null)
					stmt.close();
			} catch (java.sql.SQLException e) {
			}
			try {
				if (conn != null) {
					conn.setAutoCommit(true);
					conn.close();
				}
			} catch (java.sql.SQLException e) {
			}
		}
	}


	/**
	 * Saves key rows only, with no CARD_SERVER insert, in the same single transaction.
	 */
	public void saveCardServerAndCardServerKeys(CardServerKey[] cardservekeys)
			throws StoragerException, DataException, ConnectionException {

		saveCardServerAndCardServerKeys(null, cardservekeys);
	}


	/**
	 * Updates one server and its keys in one transaction. A null server is rejected with
	 * DataException before any SQL runs.
	 */
	public void updateCardServerAndCardServerKeys(CardServer cardserver, CardServerKey[] cardservekeys)
			throws StoragerException, DataException, ConnectionException {

		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (java.sql.SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}


		if (cardserver == null) {
			throw new DataException("cardserver is null");
		}

		try {
			conn.setAutoCommit(false);

			// 修改CARD_SERVER
			if (cardserver != null) {

				// SERVERID is bound last because it is the WHERE key, not a column being changed.
				// The setString indexes follow this order, not the insert order.
				SQL_STRING = "update CARD_SERVER set PUBKEY=?,KEYALG=?,KEYLEN=?,MAC=?,STATUS=?,REMARK=?  where SERVERID=?";

				stmt = conn.prepareStatement(SQL_STRING);

				stmt.setString(1, cardserver.getPubKey());
				stmt.setString(2, cardserver.getKeyAlg());
				stmt.setInt(3, cardserver.getKeyLen());
				stmt.setString(4, cardserver.getMac());
				stmt.setInt(5, cardserver.getStatus());
				stmt.setString(6, cardserver.getRemark());
				stmt.setString(7, cardserver.getServerId());

				stmt.execute();

				stmt.close();
			}

			// 更新服务器密钥对;

			SQL_STRING = "update CARD_SERVERKEY set KEYCRYPT=?,KEYALG=?,KEYLEN=?,MAC=?,REMARK=? where SERVERID=? and KEYID=?";

			stmt = conn.prepareStatement(SQL_STRING);

			for (int i = 0; i < cardservekeys.length; i++) {

				stmt.setString(1, cardservekeys[i].getKeyCrypt());
				stmt.setString(2, cardservekeys[i].getKeyAlg());
				stmt.setInt(3, cardservekeys[i].getKeyLen());
				stmt.setString(4, cardservekeys[i].getMac());
				stmt.setString(5, cardservekeys[i].getRemark());
				stmt.setString(6, cardservekeys[i].getServerId());
				stmt.setInt(7, cardservekeys[i].getKeyId());
				stmt.addBatch();
			}

			// The row counts from executeBatch are not checked. A key whose SERVERID and KEYID
			// match no row is passed over without error.
			stmt.executeBatch();
			conn.commit();

		} catch (Exception e) {

			try {
				conn.rollback();
			} catch (Exception ex) {
			}
			LoggerUtil.errorlog("updateCardServerAndCardServerKeys. ", e);

			dbPool.closeBadConnection(conn);

			throw new StoragerException(e.getMessage());

		} finally {
			/* 关闭与数据库的连接 */
			try {
				if (stmt != null)
					stmt.close();
			} catch (java.sql.SQLException e) {
			}
			try {
				if (conn != null) {
					conn.setAutoCommit(true);
					conn.close();
				}
			} catch (java.sql.SQLException e) {
			}
		}
	}


	/**
	 * This is the array form of the update. Null servers and null keys are skipped, but the key
	 * array itself must not be null.
	 */
	public void updateCardServersAndCardServerKeys(CardServer[] cardservers, CardServerKey[] cardservekeys)
			throws StoragerException, DataException, ConnectionException {

		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (java.sql.SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}

		if (cardservers == null) {
			throw new DataException("cardserver is null");
		}

		try {
			conn.setAutoCommit(false);
			// 修改CARD_SERVER
			if (cardservers != null) {

				SQL_STRING = "update CARD_SERVER set PUBKEY=?,KEYALG=?,KEYLEN=?,MAC=?,STATUS=?,REMARK=?  where SERVERID=?";

				stmt = conn.prepareStatement(SQL_STRING);

				for (int i = 0; i < cardservers.length; i++) {

					CardServer cardserver = cardservers[i];

					if (cardserver != null) {
						stmt.setString(1, cardserver.getPubKey());
						stmt.setString(2, cardserver.getKeyAlg());
						stmt.setInt(3, cardserver.getKeyLen());
						stmt.setString(4, cardserver.getMac());
						stmt.setInt(5, cardserver.getStatus());
						stmt.setString(6, cardserver.getRemark());
						stmt.setString(7, cardserver.getServerId());
						stmt.addBatch();
					}
				}

				stmt.executeBatch();
				stmt.close();
			}

			// 更新服务器密钥对;
			SQL_STRING = "update CARD_SERVERKEY set KEYCRYPT=?,KEYALG=?,KEYLEN=?,MAC=?,REMARK=? where SERVERID=? and KEYID=?";

			stmt = conn.prepareStatement(SQL_STRING);

			for (int i = 0; i < cardservekeys.length; i++) {
				CardServerKey cardservekey = cardservekeys[i];

				if (cardservekey != null) {
					stmt.setString(1, cardservekey.getKeyCrypt());
					stmt.setString(2, cardservekey.getKeyAlg());
					stmt.setInt(3, cardservekey.getKeyLen());
					stmt.setString(4, cardservekey.getMac());
					stmt.setString(5, cardservekey.getRemark());
					stmt.setString(6, cardservekey.getServerId());
					stmt.setInt(7, cardservekey.getKeyId());
					stmt.addBatch();
				}
			}

			stmt.executeBatch();
			conn.commit();

		} catch (Exception e) {

			try {
				conn.rollback();
			} catch (Exception ex) {
			}
			LoggerUtil.errorlog("updateCardServersAndCardServerKeys. ", e);

			dbPool.closeBadConnection(conn);

			// Unlike the other methods, this one passes e.toString(), so the message also carries
			// the exception class name.
			throw new StoragerException(e.toString());

		} finally {
			/* 关闭与数据库的连接 */
			try {
				if (stmt != null)
					stmt.close();
			} catch (java.sql.SQLException e) {
			}
			try {
				if (conn != null) {
					conn.setAutoCommit(true);
					conn.close();
				}
			} catch (java.sql.SQLException e) {
			}
		}
	}


	/**
	 * This is a single insert with no commit or rollback of its own. It relies on whatever commit
	 * mode the pooled connection is in.
	 */
	public void saveCardAppAdmin(CardAppAdmin cardappadmin) throws StoragerException, DataException, ConnectionException {

		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";

		try {
			conn = dbPool.getConnection();
		} catch (java.sql.SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		if (cardappadmin == null) {
			throw new DataException("cardappadmin is null");

		}
		try {
			SQL_STRING = " insert into CARD_APPADMIN(ADMINNAME, ADMINCNNAME,ADMINCERTSUBJECT,PASSWORD,CARDTYPELIST)  values(?,?,?,?,?)";

			stmt = conn.prepareStatement(SQL_STRING);

			stmt.setString(1, cardappadmin.getAdminName());
			stmt.setString(2, cardappadmin.getAdminCName());
			stmt.setString(3, cardappadmin.getAdminCertSubject());
			stmt.setString(4, cardappadmin.getPassWord());
			stmt.setString(5, cardappadmin.getCardTypeList());
			stmt.execute();

		} catch (Exception e) {

			LoggerUtil.errorlog("saveCardAppAdmin. ", e);

			dbPool.closeBadConnection(conn);

			throw new StoragerException(e.getMessage());

		} finally {
			/* 关闭与数据库的连接 */
			try {
				if (stmt != null)
					stmt.close();
			} catch (java.sql.SQLException e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (java.sql.SQLException e) {
			}
		}
	}


	public void deleteCardAppAdmin(String adminname) throws StoragerException, DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (java.sql.SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			SQL_STRING = " delete from  CARD_APPADMIN where ADMINNAME=? ";

			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setString(1, adminname);
			stmt.execute();

		} catch (Exception e) {

			LoggerUtil.errorlog("deleteCardAppAdmin. ", e);

			dbPool.closeBadConnection(conn);

			throw new StoragerException(e.getMessage());

		} finally {
			/* 关闭与数据库的连接 */
			try {
				if (stmt != null)
					stmt.close();
			} catch (java.sql.SQLException e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (java.sql.SQLException e) {
			}
		}
	}


	/**
	 * Returns all administrators ordered by ADMINNAME. When the table is empty it returns an empty
	 * array, never null.
	 */
	public CardAppAdmin[] getCardAppAdmin() throws StoragerException, ConnectionException {

		String SQL_STRING = " select ADMINNAME,ADMINCNNAME,ADMINCERTSUBJECT,PASSWORD,CARDTYPELIST from CARD_APPADMIN order by ADMINNAME";

		Connection conn = null;
		PreparedStatement stmt = null;

		ResultSet rs = null;
		Vector<CardAppAdmin> vector = new Vector<CardAppAdmin>();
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

				CardAppAdmin admin = new CardAppAdmin();

				admin.setAdminName(rs.getString(1));
				admin.setAdminCName(rs.getString(2));
				admin.setAdminCertSubject(rs.getString(3));
				admin.setPassWord(rs.getString(4));
				admin.setCardTypeList(rs.getString(5));
				vector.addElement(admin);
				isexist = true;
			}

		} catch (Exception ex) {
			LoggerUtil.errorlog("getCardAppAdmin. ", ex);
			dbPool.closeBadConnection(conn);

			throw new StoragerException(ex.getMessage());

		} finally {

			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
			}
		}

		CardAppAdmin[] result = null;

		if (isexist) {

			int length = vector.size();

			result = new CardAppAdmin[length];

			for (int i = 0; i < length; i++) {
				result[i] = vector.elementAt(i);
			}
			return result;
		} else {

			result = new CardAppAdmin[0];
			return result;
		}
	}


	/**
	 * Returns rows start through end, both 1-based and inclusive, from the ADMINNAME ordering. For
	 * example, start=11 and end=20 yields up to 10 rows.
	 */
	public CardAppAdmin[] getCardAppAdminByPage(int start, int end) throws StoragerException, ConnectionException {

		String SQL_STRING = " select ADMINNAME,ADMINCNNAME,ADMINCERTSUBJECT,PASSWORD,CARDTYPELIST from CARD_APPADMIN order by ADMINNAME";
		Connection conn = null;
		PreparedStatement stmt = null;

		ResultSet rs = null;
		Vector<CardAppAdmin> vector = new Vector<CardAppAdmin>();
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
			// This caps the result at end rows, so the loop below stops after row end without
			// checking any bound itself.
			stmt.setMaxRows(end);
			rs = stmt.executeQuery();

			// 跳过起始行之前的记录
			for (int i = 1; i < start && rs.next(); i++)
				;

			// After the skip loop, reading continues from row start up to the cap set by
			// setMaxRows.
			while (rs.next()) {

				CardAppAdmin admin = new CardAppAdmin();

				admin.setAdminName(rs.getString(1));
				admin.setAdminCName(rs.getString(2));
				admin.setAdminCertSubject(rs.getString(3));
				admin.setPassWord(rs.getString(4));
				admin.setCardTypeList(rs.getString(5));
				vector.addElement(admin);
				isexist = true;
			}

		} catch (Exception ex) {

			LoggerUtil.errorlog("getCardAppAdmin. ", ex);

			dbPool.closeBadConnection(conn);

			throw new StoragerException(ex.getMessage());

		} finally {

			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
			}
		}

		CardAppAdmin[] result = null;

		if (isexist) {

			int length = vector.size();

			result = new CardAppAdmin[length];

			for (int i = 0; i < length; i++) {
				result[i] = vector.elementAt(i);
			}

			return result;
		} else {
			result = new CardAppAdmin[0];
			return result;
		}
	}


	/**
	 * Counts all CARD_APPADMIN rows, and the paging method uses the result to size its pages.
	 */
	public long countAppAdmin() throws StoragerException, ConnectionException {

		String SQL_STRING = "select count(*) from CARD_APPADMIN";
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

			while (rs.next()) {
				cardcount = rs.getLong(1);
			}

			// These resources are closed before returning, and the finally block closes them
			// again. Closing an already closed JDBC object has no effect.
			rs.close();
			stmt.close();

			return cardcount;

		} catch (Exception ex) {

			LoggerUtil.errorlog("countAppAdmin. ", ex);

			dbPool.closeBadConnection(conn);

			throw new StoragerException(ex.getMessage());

		} finally {
			/* 关闭与数据库的连接 */

			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}

			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
	}


	/**
	 * Turns the page number in pageBean into a 1-based row range, then writes the total page count
	 * and the clamped page number back into pageBean. pageSize must be above zero, or the division
	 * below throws ArithmeticException.
	 */
	public CardAppAdmin[] getCardAppAdminByPage(PageBean pageBean) throws StoragerException, DataException,
			ConnectionException {

		// 当前页码
		int currentPageNo = pageBean.getCurrentPageNo();
		// 起始数据
		int startNo = 0;
		int endNo = 0;
		// 每页记录数;
		int pageSize = pageBean.getPageSize();
		// 记录总数;
		long longCount = countAppAdmin();
		// This is ceiling division. For example, 25 records with pageSize 10 give (25 + 10 - 1) /
		// 10 = 3 pages. The cast applies to the sum before the division.
		int totalPage = (int) (longCount + pageSize - 1) / pageSize;

		// 判断当前页是否超出最大页;
		if (currentPageNo < 1) {
			currentPageNo = 1;
		}

		// This check runs after the lower clamp, so when both apply, totalPage wins.
		if (currentPageNo > totalPage) {
			currentPageNo = totalPage;
		}

		// For example, page 3 with pageSize 10 gives startNo 21 and endNo 30. The last page may
		// hold fewer rows than pageSize.
		startNo = pageSize * (currentPageNo - 1) + 1;
		endNo = pageSize * (currentPageNo);

		CardAppAdmin[] appUser = getCardAppAdminByPage(startNo, endNo);

		pageBean.setTotalPage(totalPage);
		pageBean.setCurrentPageNo(currentPageNo);

		return appUser;
	}

}
