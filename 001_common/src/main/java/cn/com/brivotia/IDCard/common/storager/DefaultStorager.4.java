package cn.com.brivotia.IDCard.common.storager;

import cn.com.brivotia.IDCard.common.exceptions.ConnectionException;
import cn.com.brivotia.IDCard.common.exceptions.DataException;
import cn.com.brivotia.IDCard.common.exceptions.StoragerException;
import cn.com.brivotia.IDCard.common.storager.entity.CardPlanRevoke;
import cn.com.brivotia.IDCard.common.storager.entity.CardTypeInfo;
import cn.com.brivotia.IDCard.common.storager.entity.PolicyInfo;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;
import cn.com.brivotia.IDCard.common.util.NewDBConnectionPool;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * This class reads and writes card type, policy and revoke-plan rows. Each public method takes its
 * own connection from dbPool and closes it before returning. Failures are logged and rethrown as
 * StoragerException. A connection that cannot be obtained, or that comes back null, is reported as
 * a ConnectionException.
 */
public class DefaultStorager {

	/**
	 * The field starts as null, and every method calls it first, so it must be assigned before any
	 * method is used.
	 */
	protected NewDBConnectionPool dbPool = null;

	// Card TypeInfo

	public void saveCardTypeInfo(CardTypeInfo cardTypeInfo)
			throws StoragerException, DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}

		// The pool may return null instead of throwing, so both cases are turned into a
		// ConnectionException.
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}

		if (cardTypeInfo == null) {
			throw new DataException("cardconfigureinfo is null");
		}

		try {
			// There are 29 placeholders, and the setter indexes below must follow this column
			// order exactly. Inserting a column means renumbering every later setter.
			SQL_STRING = " insert into CARD_TYPEINFO( CARDTYPE, CARDTYPENAME, DAY_VERIFYFAILEDTIME, "
					+ "VERIFYFAILED_MAXNUM, CHALLENGENUM, VALIDLENGTH, MAXUSENUM, "
					+ "USECHALLENGEVALIDITY, CHALLENGVALIDITY, "
					+ "PWDROWCOUNT, PWDCOLCOUNT, ROWSORT, COLSORT, PWDSIZE, "
					+ "ROWSCOPE, COLSCOPE, PWDSCOPE,"
					+ "TYPEMODE,AUTOWINLEN,VERCODELEN,CARDSNPREFIX, MANUALWINLEN,SYNCTYPE,TIMEWINLEN,PWDVALIDITY, "
					+ "DAY_GETCHALLENGEMAXNUM,TOTAL_GETCHALLENGEMAXNUM,USEGETNEWCHALLENGE,ALGID) "
					+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setInt(1, cardTypeInfo.getCardType());
			stmt.setString(2, cardTypeInfo.getCardTypeName());
			stmt.setInt(3, cardTypeInfo.getDayVerifyFaildLimit());
			stmt.setInt(4, cardTypeInfo.getVerifyFailedMaxNum());
			stmt.setInt(5, cardTypeInfo.getChallengeNum());
			stmt.setInt(6, cardTypeInfo.getValidLength());
			stmt.setInt(7, cardTypeInfo.getMaxUseNum());
			// Boolean flags are stored as 1 for true and 0 for false, here and in the other flag
			// columns.
			stmt.setInt(8, cardTypeInfo.isUseChallengeValidity() ? 1 : 0);
			stmt.setInt(9, cardTypeInfo.getChallengeValidity());
			stmt.setInt(10, cardTypeInfo.getPwdRowCount());
			stmt.setInt(11, cardTypeInfo.getPwdColCount());
			stmt.setInt(12, cardTypeInfo.isRowSort() ? 1 : 0);
			stmt.setInt(13, cardTypeInfo.isColSort() ? 1 : 0);
			stmt.setInt(14, cardTypeInfo.getPwdSize());
			stmt.setString(15, cardTypeInfo.getRowScope());
			stmt.setString(16, cardTypeInfo.getColScope());
			stmt.setString(17, cardTypeInfo.getPwdScope());

			stmt.setString(18, cardTypeInfo.getTypeMode());
			stmt.setInt(19, cardTypeInfo.getAutoWinLen());
			stmt.setInt(20, cardTypeInfo.getVerCodeLen());
			stmt.setString(21, cardTypeInfo.getCardSnPrefix());
			stmt.setInt(22, cardTypeInfo.getManualWinLen());
			stmt.setInt(23, cardTypeInfo.getSyncType());
			stmt.setInt(24, cardTypeInfo.getTimeWinLen());
			stmt.setInt(25, cardTypeInfo.getPwdValidity());

			stmt.setInt(26, cardTypeInfo.getDayGetChallengeMaxNum());
			stmt.setInt(27, cardTypeInfo.getTotalGetChallengeMaxNum());
			stmt.setInt(28, cardTypeInfo.isGetNewChallenge() ? 1 : 0);
			stmt.setInt(29, cardTypeInfo.getAlgID());

			stmt.execute();
		} catch (Exception e) {
			// Any failure, including a null getter result passed where an int is expected, is
			// logged and rethrown as a StoragerException carrying only the message text.
			LoggerUtil.errorlog("saveCardTypeInfo. ", e);
			// The connection is handed back as bad before the finally block also calls close on
			// it.
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			// Close failures are swallowed so they cannot replace the result or the exception
			// already produced.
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
	}

	public void savePolicyInfo(PolicyInfo policyInfo)
			throws StoragerException, DataException, ConnectionException {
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

		if (policyInfo == null) {
			throw new DataException("policyconfigureinfo is null");
		}

		try {
			// This statement has 28 placeholders, one fewer than CARD_TYPEINFO, because there is
			// no ALGID column. The setter indexes must follow the column order exactly.
			SQL_STRING = " insert into CARD_POLICY( POLICYID, POLICYNAME, DAY_VERIFYFAILEDTIME, "
					+ "VERIFYFAILED_MAXNUM, CHALLENGENUM, VALIDLENGTH, MAXUSENUM, "
					+ "USECHALLENGEVALIDITY, CHALLENGVALIDITY, "
					+ "PWDROWCOUNT, PWDCOLCOUNT, ROWSORT, COLSORT, PWDSIZE, "
					+ "ROWSCOPE, COLSCOPE, PWDSCOPE,"
					+ "TYPEMODE,AUTOWINLEN,VERCODELEN,CARDSNPREFIX, MANUALWINLEN,SYNCTYPE,TIMEWINLEN,PWDVALIDITY, "
					+ "DAY_GETCHALLENGEMAXNUM,TOTAL_GETCHALLENGEMAXNUM,USEGETNEWCHALLENGE) "
					+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			stmt = conn.prepareStatement(SQL_STRING);
			// POLICYID is filled from getCardType and POLICYNAME from getCardTypeName, so a
			// PolicyInfo carries its policy id in the card type field.
			stmt.setInt(1, policyInfo.getCardType());
			stmt.setString(2, policyInfo.getCardTypeName());
			stmt.setInt(3, policyInfo.getDayVerifyFaildLimit());
			stmt.setInt(4, policyInfo.getVerifyFailedMaxNum());
			stmt.setInt(5, policyInfo.getChallengeNum());
			stmt.setInt(6, policyInfo.getValidLength());
			stmt.setInt(7, policyInfo.getMaxUseNum());
			stmt.setInt(8, policyInfo.isUseChallengeValidity() ? 1 : 0);
			stmt.setInt(9, policyInfo.getChallengeValidity());
			stmt.setInt(10, policyInfo.getPwdRowCount());
			stmt.setInt(11, policyInfo.getPwdColCount());
			stmt.setInt(12, policyInfo.isRowSort() ? 1 : 0);
			stmt.setInt(13, policyInfo.isColSort() ? 1 : 0);
			stmt.setInt(14, policyInfo.getPwdSize());
			stmt.setString(15, policyInfo.getRowScope());
			stmt.setString(16, policyInfo.getColScope());
			stmt.setString(17, policyInfo.getPwdScope());

			stmt.setString(18, policyInfo.getTypeMode());
			stmt.setInt(19, policyInfo.getAutoWinLen());
			stmt.setInt(20, policyInfo.getVerCodeLen());
			stmt.setString(21, policyInfo.getCardSnPrefix());
			stmt.setInt(22, policyInfo.getManualWinLen());
			stmt.setInt(23, policyInfo.getSyncType());
			stmt.setInt(24, policyInfo.getTimeWinLen());
			stmt.setInt(25, policyInfo.getPwdValidity());

			stmt.setInt(26, policyInfo.getDayGetChallengeMaxNum());
			stmt.setInt(27, policyInfo.getTotalGetChallengeMaxNum());
			stmt.setInt(28, policyInfo.isGetNewChallenge() ? 1 : 0);

			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("savePolicyInfo. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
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
	}

	public void deleteCardTypeInfo(int cardType) throws StoragerException,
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
			// Deleting a card type that does not exist affects no rows and reports no error.
			SQL_STRING = " delete from  CARD_TYPEINFO where CARDTYPE=?";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setInt(1, cardType);
			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("deleteCardTypeInfo. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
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
	}

	public void deletePolicyInfo(int policyID) throws StoragerException,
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
			// A missing policy id deletes nothing and reports no error.
			SQL_STRING = " delete from  CARD_POLICY where POLICYID=?";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setInt(1, policyID);
			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("deletePolicyInfo. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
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
	}

	// plan

	public CardPlanRevoke[] getCardPlanRevoke() throws StoragerException,
			ConnectionException {
		Connection conn = null;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		// The empty-array default is only returned if the read succeeds. On failure the method
		// throws.
		CardPlanRevoke[] cprs = new CardPlanRevoke[0];
		try {
			cprs = getCardPlanRevoke(conn);
		} catch (Exception ex) {
			LoggerUtil.errorlog("getCardPlanRevoke. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
			}
		}
		return cprs;

	}

	/**
	 * This method uses the caller's connection and never closes it, so the caller owns it. Rows
	 * come back sorted by PLANTIME, then PLANID, and an empty table gives a zero-length array, not
	 * null.
	 */
	protected CardPlanRevoke[] getCardPlanRevoke(Connection conn)
			throws Exception {
		String SQL_STRING = " select PLANID,STARTCONDITION,ENDCONDITION,PLANTYPE, "
				+ "PLANTIME,PLANSTATUS,CARDTYPE,ADMINNAME,OPTIME,MESSAGE "
				+ "from CARD_PLANREVOKE " 
				+ "order by PLANTIME, PLANID";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Vector vector = new Vector();
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			while (rs.next()) {
				CardPlanRevoke c1 = new CardPlanRevoke();
				c1.setPlanId(rs.getInt(1));
				// The same NULL and fraction rules apply as in the single-row lookup. One bad row
				// fails the whole list instead of being skipped.
				c1.setStartCondition(rs.getBigDecimal(2).toBigInteger());
				c1.setEndCondition(rs.getBigDecimal(3).toBigInteger());
				c1.setPlanType(rs.getInt(4));
				c1.setPlanTime(rs.getLong(5));
				c1.setPlanStatus(rs.getInt(6));
				c1.setCardType(rs.getInt(7));
				c1.setAdminName(rs.getString(8));
				c1.setOpTime(rs.getLong(9));
				c1.setMessage(rs.getString(10));
				vector.addElement(c1);
			}
		} catch (Exception e) {
			LoggerUtil.errorlog("getCardPlanRevoke. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
				}
			}
		}
		CardPlanRevoke[] cprs = new CardPlanRevoke[vector.size()];
		for (int i = 0; i < cprs.length; i++) {
			cprs[i] = (CardPlanRevoke) vector.elementAt(i);
		}
		return cprs;
	}

	/**
	 * This method returns a single plan by id. It takes and closes its own connection.
	 */
	public CardPlanRevoke getCardPlanRevoke(int planrevokeid)
			throws StoragerException, ConnectionException {
		String SQL_STRING = " select PLANID,STARTCONDITION,ENDCONDITION,PLANTYPE, "
				+ "PLANTIME,PLANSTATUS,CARDTYPE,ADMINNAME,OPTIME,MESSAGE "
				+ "from CARD_PLANREVOKE WHERE PLANID=?";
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
		CardPlanRevoke c1 = null;
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setInt(1, planrevokeid);
			rs = stmt.executeQuery();
			// If several rows share the PLANID, the loop keeps only the last one read. If none
			// match, c1 stays null and null is returned rather than an exception.
			while (rs.next()) {
				c1 = new CardPlanRevoke();
				c1.setPlanId(rs.getInt(1));
				// getBigDecimal returns null for a SQL NULL, so a NULL in STARTCONDITION or
				// ENDCONDITION raises an exception here and the lookup fails. toBigInteger drops
				// any fraction, for example 12.9 becomes 12.
				c1.setStartCondition(rs.getBigDecimal(2).toBigInteger());
				c1.setEndCondition(rs.getBigDecimal(3).toBigInteger());
				c1.setPlanType(rs.getInt(4));
				c1.setPlanTime(rs.getLong(5));
				c1.setPlanStatus(rs.getInt(6));
				c1.setCardType(rs.getInt(7));
				c1.setAdminName(rs.getString(8));
				c1.setOpTime(rs.getLong(9));
				c1.setMessage(rs.getString(10));
			}
			return c1;
		} catch (Exception ex) {
			LoggerUtil.errorlog("getCardPlanRevoke. ", ex);
			dbPool.closeBadConnection(conn);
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
	}

	/**
	 * Every column except PLANID is overwritten, so null fields in the object replace the stored
	 * values.
	 */
	public void updateCardPlanRevoke(CardPlanRevoke cardplanrevoke, int planid)
			throws StoragerException, DataException, ConnectionException {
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

		if (cardplanrevoke == null) {
			throw new DataException("cardplanrevoke is null");
		}

		try {
			SQL_STRING = " update CARD_PLANREVOKE set STARTCONDITION=?,ENDCONDITION=?, "
					+ "PLANTYPE=?,PLANTIME=?,PLANSTATUS=?,CARDTYPE=?,ADMINNAME=?, "
					+ "OPTIME=?,MESSAGE=? where PLANID=?";
			stmt = conn.prepareStatement(SQL_STRING);

			// new BigDecimal(BigInteger) throws on a null condition, which surfaces as a
			// StoragerException.
			stmt.setBigDecimal(1, new BigDecimal(cardplanrevoke
					.getStartCondition()));
			stmt.setBigDecimal(2, new BigDecimal(cardplanrevoke
					.getEndCondition()));
			stmt.setInt(3, cardplanrevoke.getPlanType());
			stmt.setLong(4, cardplanrevoke.getPlanTime());
			stmt.setInt(5, cardplanrevoke.getPlanStatus());
			stmt.setInt(6, cardplanrevoke.getCardType());
			stmt.setString(7, cardplanrevoke.getAdminName());
			stmt.setLong(8, cardplanrevoke.getOpTime());
			stmt.setString(9, cardplanrevoke.getMessage());
			// The row to change is chosen by the planid argument, not by the object's own plan id.
			// An id that matches no row updates nothing and raises no error.
			stmt.setInt(10, planid);
			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("updateCardPlanRevoke. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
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
	}

	public void saveCardPlanRevoke(CardPlanRevoke cardplanrevoke)
			throws StoragerException, DataException, ConnectionException {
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

		if (cardplanrevoke == null) {
			throw new DataException("cardplanrevoke is null");
		}

		try {
			// PLANID is not in the column list, so this insert never sets it from the object.
			SQL_STRING = " insert into CARD_PLANREVOKE(STARTCONDITION, ENDCONDITION,PLANTYPE,PLANTIME,"
					+ "PLANSTATUS,CARDTYPE, ADMINNAME,OPTIME,MESSAGE) values(?,?,?,?,?,?,?,?,?)";
			stmt = conn.prepareStatement(SQL_STRING);

			stmt.setBigDecimal(1, new BigDecimal(cardplanrevoke
					.getStartCondition()));
			stmt.setBigDecimal(2, new BigDecimal(cardplanrevoke
					.getEndCondition()));
			stmt.setInt(3, cardplanrevoke.getPlanType());
			stmt.setLong(4, cardplanrevoke.getPlanTime());
			stmt.setInt(5, cardplanrevoke.getPlanStatus());
			stmt.setInt(6, cardplanrevoke.getCardType());
			stmt.setString(7, cardplanrevoke.getAdminName());
			stmt.setLong(8, cardplanrevoke.getOpTime());
			stmt.setString(9, cardplanrevoke.getMessage());
			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("saveCardPlanRevoke. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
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
	}

	/**
	 * All rows are inserted with a single statement and a single commit, in array order.
	 */
	public void saveCardPlanRevoke(CardPlanRevoke[] cardplanrevokes)
			throws StoragerException, DataException, ConnectionException {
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

		// An empty array is rejected the same way as null, with the same message, so a caller
		// cannot tell the two apart from the exception text.
		if ((cardplanrevokes == null) || (cardplanrevokes.length == 0)) {
			throw new DataException("cardplanrevoke is null");
		}

		try {
			SQL_STRING = " insert into CARD_PLANREVOKE(STARTCONDITION, ENDCONDITION,PLANTYPE,PLANTIME,"
					+ "PLANSTATUS,CARDTYPE, ADMINNAME,OPTIME,MESSAGE) values(?,?,?,?,?,?,?,?,?)";
			// Autocommit is turned off so that every row in the batch is committed together or, on
			// any failure, rolled back together. A null element or a null start or end condition
			// fails the whole batch rather than skipping that row.
			conn.setAutoCommit(false);
			stmt = conn.prepareStatement(SQL_STRING);
			for (int i = 0; i < cardplanrevokes.length; i++) {
				CardPlanRevoke cardplanrevoke = cardplanrevokes[i];
				stmt.setBigDecimal(1, new BigDecimal(cardplanrevoke
						.getStartCondition()));
				stmt.setBigDecimal(2, new BigDecimal(cardplanrevoke
						.getEndCondition()));
				stmt.setInt(3, cardplanrevoke.getPlanType());
				stmt.setLong(4, cardplanrevoke.getPlanTime());
				stmt.setInt(5, cardplanrevoke.getPlanStatus());
				stmt.setInt(6, cardplanrevoke.getCardType());
				stmt.setString(7, cardplanrevoke.getAdminName());
				stmt.setLong(8, cardplanrevoke.getOpTime());
				stmt.setString(9, cardplanrevoke.getMessage());
				stmt.addBatch();
			}
			stmt.executeBatch();
			conn.commit();
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (Exception ex) {
			}
			LoggerUtil.errorlog("saveCardPlanRevoke. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
			}
			try {
				if (conn != null) {
					// Autocommit is switched back on before close, so the connection does not
					// leave this method still in manual-commit mode.
					conn.setAutoCommit(true);
					conn.close();
				}
			} catch (SQLException e) {
			}
		}
	}

}
