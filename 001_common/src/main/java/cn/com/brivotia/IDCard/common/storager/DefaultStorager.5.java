package cn.com.brivotia.IDCard.common.storager;
import cn.com.brivotia.IDCard.common.exceptions.ConnectionException;
import cn.com.brivotia.IDCard.common.exceptions.DataException;
import cn.com.brivotia.IDCard.common.exceptions.StoragerException;
import cn.com.brivotia.IDCard.common.storager.entity.CardDetailInfo;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;
import cn.com.brivotia.IDCard.common.util.NewDBConnectionPool;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Data access for the card tables. Every public method borrows its own connection from dbPool and
 * hands it back by closing it in finally. Pool failures surface as ConnectionException, and any
 * other failure as StoragerException carrying only the message.
 */
public class DefaultStorager {

	/**
	 * Starts as null and is never assigned here, so it must be set before any method is called or
	 * every call fails with a NullPointerException.
	 */
	protected NewDBConnectionPool dbPool = null;

	/**
	 * 删除
	 */
	public void deleteCardPlanRevoke(int planid) throws StoragerException,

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
			// A planid with no matching row is not an error; nothing is deleted.
			SQL_STRING = " delete from CARD_PLANREVOKE where PLANID=?";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setInt(1, planid);
			stmt.execute();

		} catch (Exception e) {
			LoggerUtil.errorlog("deleteCardPlanRevoke. ", e);
			// The connection is reported to the pool as bad before the error is rethrown.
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
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * 取消（状态置为4）
	 */
	public void cancleCardPlanRevoke(int planid) throws StoragerException,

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
			// Status 4 marks the plan as cancelled. An unknown planid updates no row and returns
			// normally.
			SQL_STRING = " update CARD_PLANREVOKE set PLANSTATUS=? where PLANID=?";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setInt(1, 4);
			stmt.setInt(2, planid);
			stmt.execute();

		} catch (Exception e) {
			LoggerUtil.errorlog("cancleCardPlanRevoke. ", e);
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
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * 根据卡类型获取有效的卡
	 * 
	 * @param cardtypeid
	 * @return
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public CardDetailInfo getNewMobileCard(int cardtypeid)

			throws StoragerException, ConnectionException {

		Connection conn = null;

		PreparedStatement stmt = null;

		ResultSet rs = null;
		CardDetailInfo c1 = null;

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
			// Zero means no card has been claimed yet. The loop ends once the conditional update
			// changes a row, or breaks out when no free card is left.
			int num = 0;

			// retry until a free card is claimed, in case another caller took it first
			while (num == 0) {
				isexist = false;
				String SQL_STRING = " select PWDROWCOUNT,"
						+ "PWDCOLCOUNT,ROWTITLE,COLTITLE,GENERATETIME,CARDSTATUS,"
						+ "REVOKEDTIME, CARDTYPE,CARDPWD,KEYID,CARDSN,SEED "
						+ " from CARD_INFO where CARDSTATUS=0 and CARDTYPE=? ";

				stmt = conn.prepareStatement(SQL_STRING);

				stmt.setInt(1, cardtypeid);

				// Only the first free card of this type is read. Which row comes first is left to
				// the database.
				stmt.setMaxRows(1);

				rs = stmt.executeQuery();

				if (rs.next()) {
					BigInteger cardsn = rs.getBigDecimal(11)
							.toBigInteger();
					c1 = new CardDetailInfo(cardsn);
					c1.setPwdRowCount(rs.getInt(1));
					c1.setPwdColCount(rs.getInt(2));
					c1.setRowTitle(rs.getString(3));
					c1.setColTitle(rs.getString(4));
					c1.setGenerateTime(rs.getLong(5));
					c1.setCardStatus(rs.getInt(6));
					c1.setRevokeTime(rs.getLong(7));
					c1.setCardType(rs.getInt(8));
					c1.setCardPwd(rs.getString(9));
					c1.setKeyid(rs.getInt(10));
					c1.setSeed(rs.getString(12));
					isexist = true;
				}
				rs.close();
				rs = null;

				// With no free card left the loop stops and the method returns null instead of
				// throwing.
				if (!isexist)
					break;
				stmt.close();
				// The extra CARDSTATUS=0 condition makes the claim conditional. If another caller
				// already took this card, no row changes and num stays 0, so a fresh free card is
				// selected.
				SQL_STRING = "update CARD_INFO set CARDSTATUS=1 where CARDSN=? and CARDSTATUS=0";
				stmt = conn.prepareStatement(SQL_STRING);
				stmt.setBigDecimal(1, new BigDecimal(c1.getCardSN()));
				// Affected row count. 1 means this caller now owns the card, and 0 means it lost
				// the race.
				num = stmt.executeUpdate();
				stmt.close();
				stmt = null;

				// Keeps the returned object in step with the row just updated to 1.
				c1.setCardStatus(1);
			}
		} catch (Exception ex) {
			LoggerUtil.errorlog("getNewMobileCard. ", ex);
			dbPool.closeBadConnection(conn);
			// Cleared so the finally block does not also close a connection already handed to
			// closeBadConnection.
			conn = null;
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
			}

			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
			}
		}

		// Only true when a row was read and claimed. An empty pool of free cards yields null.
		if (isexist)

			return c1;

		return null;

	}

	/**
	 * 获取最大卡号
	 * 
	 * @param cardtype
	 * @return
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public BigInteger getMaxCardSnFromCardInfo(int cardtype) throws StoragerException, ConnectionException {
		// max() returns one row holding NULL when the type has no cards, so the result stays 0 in
		// that case.
		BigInteger maxSn = BigInteger.valueOf(0);
		String SQL_STRING = "select max(CARDSN) from CARD_INFO where CARDTYPE=?";
		Connection conn = null;

		PreparedStatement stmt = null;

		ResultSet rs = null;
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
			stmt.setInt(1, cardtype);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// For example, card numbers 5, 9 and 12 of this type give 12, and no cards give 0.
				maxSn = ((rs.getBigDecimal(1) == null) ? maxSn : rs.getBigDecimal(1).toBigInteger());
			}
			;
			rs.close();
			stmt.close();

		} catch (Exception ex) {
			LoggerUtil.errorlog("getMaxCardSnFromCardInfo. ", ex);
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
		return maxSn;
	}

	/**
	 * 卡数量
	 * 
	 * @return
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public long getSumCard() throws StoragerException,
			ConnectionException {
		Connection conn = null;

		Statement stmt = null;

		ResultSet rs = null;
		String SQL_STRING = "select count(*) from CARD_INFO";

		long sum = 0;

		try {
			conn = dbPool.getConnection();

		} catch (SQLException ex) {

			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {

			stmt = conn.createStatement();

			rs = stmt.executeQuery(SQL_STRING);
			// count(*) always yields exactly one row, so sum ends up as that count and is 0 for an
			// empty table.
			while (rs.next()) {
				sum = rs.getLong(1);
			}

			rs.close();

			stmt.close();

			return sum;

		} catch (Exception ex) {
			LoggerUtil.errorlog("getSumCard. ", ex);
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
	}

	/**
	 * 卡号范围内的卡数量
	 * 
	 * @return
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public long getSumCard(BigInteger beginsn, BigInteger endsn)
			throws StoragerException, ConnectionException {
		Connection conn = null;

		PreparedStatement stmt = null;

		ResultSet rs = null;
		// Both ends are inclusive. For example, 100 to 100 counts at most one card, and a begin
		// above the end counts 0.
		String SQL_STRING = "select count(*) from CARD_INFO where "
				+ "CARDSN >= ? and CARDSN <= ? ";

		long sum = 0;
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
			stmt.setBigDecimal(1, new BigDecimal(beginsn));
			stmt.setBigDecimal(2, new BigDecimal(endsn));
			rs = stmt.executeQuery();
			while (rs.next()) {
				sum = rs.getLong(1);
			}

			rs.close();

			stmt.close();

			return sum;

		} catch (Exception ex) {
			LoggerUtil.errorlog("getSumCard. ", ex);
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
	}

	/**
	 * 列出所有卡类型
	 * 
	 * @return
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public Hashtable listCardType() throws StoragerException,

	ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL_STRING = " select CARDTYPE, CARDTYPENAME from CARD_TYPEINFO  ";

		String key;
		String value = "";
		// Hashtable rejects null keys and values. A row with a null type or name throws, and the
		// call ends as StoragerException. A repeated type keeps the last name read.
		Hashtable ha = new Hashtable();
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
				key = rs.getString(1);
				value = rs.getString(2);
				ha.put(key, value);
			}
			rs.close();
			stmt.close();

			return ha;

		} catch (Exception ex) {
			LoggerUtil.errorlog("listCardType. ", ex);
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

	}

	/**
	 * 根据状态统计卡数量
	 * @param typeid 卡类型
	 * @return
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public Properties sumCardByStatus(int typeid) throws StoragerException,

	ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// One entry per status that actually has cards of this type. A status with no cards has no
		// key, so readers should treat a missing key as 0.
		String SQL_STRING = "select CARDSTATUS, count(*) n from CARD_INFO where CARDTYPE=? group by CARDSTATUS";
		long sum = 0;

		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {

			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		Properties data = new Properties();
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setInt(1, typeid);
			rs = stmt.executeQuery();
			while (rs.next()) {
				String status = rs.getString("CARDSTATUS");
				String number = rs.getString("n");
				data.put(status, number);
			}

			rs.close();
			stmt.close();
			return data;
		} catch (Exception ex) {
			LoggerUtil.errorlog("sumCardByStatus. ", ex);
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
	}

	/**
	 *  统计卡状态
	 * @return
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public Properties sumCardByStatus() throws StoragerException,

	ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL_STRING = "select count(*) n from CARD_USEINFO t ";
		long totalCount = 0;
		long usedCount = 0;
		long notUsedCount = 0;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {

			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		Properties data = new Properties();
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			if (rs.next()) {
				totalCount = rs.getLong(1);
			};
			if (stmt != null) {
				stmt.close();
			}
			// Rows with NOTBEFORE of 0 are counted as not used.
			SQL_STRING = "select count(*) n from CARD_USEINFO t where t.NOTBEFORE = 0 ";
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			if (rs.next()) {
				notUsedCount = rs.getLong(1);
			};
			// Derived rather than queried. For example, 10 rows in total with 3 at NOTBEFORE 0
			// give 7 used.
			usedCount = totalCount - notUsedCount;
			data.setProperty("USEDCOUNT", String.valueOf(usedCount));
			data.setProperty("NOTUSEDCOUNT", String.valueOf(notUsedCount));
			data.setProperty("TOTALCOUNT", String.valueOf(totalCount));
		} catch (Exception ex) {
			LoggerUtil.errorlog("sumCardByStatus. ", ex);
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
		return data;
	}

	/**
	 * 统计使用记录
	 * @param notBefore
	 * @param notAfter
	 * @return
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public Properties sumCardUseLog(long notBefore, long notAfter)
			throws StoragerException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Vector acp = null;
		String SQL_STRING = "";

		boolean isexist = false;

		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		acp = new Vector();

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		Properties data = new Properties();
		try {
			// Unlike the count methods, both bounds here are inclusive. Keys are OPTYPE values as
			// strings and values are counts as strings. An operation type with no log entries in
			// the window is absent, not 0.
			SQL_STRING = " select OPTYPE, count(*) n from CARD_USELOG where OPTIME>=? and OPTIME<=? group by OPTYPE";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setLong(1, notBefore);
			stmt.setLong(2, notAfter);
			rs = stmt.executeQuery();
			while (rs.next()) {
				String optype = rs.getString("OPTYPE");
				String number = rs.getString("n");
				data.put(optype, number);
			}

			return data;
		} catch (Exception e) {
			LoggerUtil.errorlog("sumCardUseLog. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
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
	}

	/**
	 * 已用卡数量
	 * 
	 * @return
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public long getSumUsedCard() throws StoragerException,
			ConnectionException {
		Connection conn = null;
		Statement stmt = null;

		ResultSet rs = null;
		String SQL_STRING = "select count(*) from CARD_USEINFO where FIRSTUSETIME > 0";
		long sum = 0;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(SQL_STRING);
			while (rs.next()) {
				sum = rs.getLong(1);
			}
			rs.close();

			stmt.close();
			return sum;
		} catch (Exception ex) {
			LoggerUtil.errorlog("getSumUsedCard. ", ex);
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
	}

	/**
	 * 开始时间和结束时间之间新生成卡的数量
	 * 
	 * @return
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public long getNewSumCard(long startdate, long enddate)

			throws StoragerException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;

		ResultSet rs = null;
		// Start is exclusive and end inclusive. Consecutive windows such as (a,b] and (b,c]
		// therefore never count the same card twice.
		String SQL_STRING = "select count(*) from CARD_INFO where GENERATETIME>? and GENERATETIME<=?";
		long sum = 0;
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
			stmt.setLong(1, startdate);
			stmt.setLong(2, enddate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				sum = rs.getLong(1);
			}
			rs.close();
			stmt.close();
			return sum;
		} catch (Exception ex) {
			LoggerUtil.errorlog("getNewSumCard. ", ex);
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
	}

	/**
	 * 统计开始时间和结束时间之间首次使用的卡数量
	 * 
	 * @return
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public long getUsedSumCard(long startdate, long enddate)
			throws StoragerException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;

		ResultSet rs = null;

		// Same half-open window as getNewSumCard, applied to the first-use time.
		String SQL_STRING = "select count(*) from CARD_USEINFO where FIRSTUSETIME>? and FIRSTUSETIME<=?";
		long sum = 0;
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
			stmt.setLong(1, startdate);
			stmt.setLong(2, enddate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				sum = rs.getLong(1);
			}
			rs.close();
			stmt.close();
			return sum;
		} catch (Exception ex) {
			LoggerUtil.errorlog("getUsedSumCard. ", ex);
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
	}

	/**
	 * 删除
	 */

	public void deleteCard(String startcardsn, String endcardsn)

	throws StoragerException, DataException, ConnectionException {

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
			// Both deletes run in one transaction so card info and use info for the range are
			// removed together or not at all.
			conn.setAutoCommit(false);
			// Use info rows go first, then the card rows, over the same inclusive number range.
			String SQL_STRING = " delete from CARD_USEINFO where CARDSN>=? and CARDSN<=?";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setBigDecimal(1, new BigDecimal(startcardsn));

			stmt.setBigDecimal(2, new BigDecimal(endcardsn));

			stmt.execute();
			stmt.close();
			// Same bounds as above. A range with no cards deletes nothing and still commits.
			SQL_STRING = " delete from CARD_INFO where CARDSN>=? and CARDSN<=?";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setBigDecimal(1, new BigDecimal(startcardsn));

			stmt.setBigDecimal(2, new BigDecimal(endcardsn));
			stmt.execute();
			stmt.close();
			conn.commit();

		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
			}

			LoggerUtil.errorlog("deleteCard. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
			try {
				if (conn != null) {
					// Restores auto-commit before the connection goes back to the pool, so the
					// next borrower does not inherit manual commit mode.
					conn.setAutoCommit(true);
					conn.close();
				}
			} catch (SQLException e) {
			}

		}
	}

	/**
	 * Gives callers a non-null pooled connection or throws. The caller then owns it and must close
	 * it.
	 */
	protected Connection getPoolConnection() throws ConnectionException {
		Connection conn = null;

		try {

			conn = dbPool.getConnection();

		} catch (SQLException ex) {

			throw new ConnectionException(ex.getMessage());
		}

		// A null from the pool is turned into an exception, so callers never have to test the
		// result.
		if (conn == null) {

			throw new ConnectionException("can not Connect to DB");
		}

		return conn;

	}

}
