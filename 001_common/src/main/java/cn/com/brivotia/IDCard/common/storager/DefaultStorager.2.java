package cn.com.brivotia.IDCard.common.storager;
import cn.com.brivotia.IDCard.common.exceptions.ConnectionException;
import cn.com.brivotia.IDCard.common.exceptions.DataException;
import cn.com.brivotia.IDCard.common.exceptions.StoragerException;
import cn.com.brivotia.IDCard.common.storager.entity.CardTypeInfo;
import cn.com.brivotia.IDCard.common.storager.entity.PolicyInfo;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;
import cn.com.brivotia.IDCard.common.util.NewDBConnectionPool;
import cn.com.brivotia.IDCard.common.util.page.PageBean;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Reads card type and policy settings from CARD_TYPEINFO and CARD_POLICY. Each method takes its
 * own connection from dbPool and closes it before returning, so dbPool must be set before any
 * call.
 */
public class DefaultStorager {
	protected NewDBConnectionPool dbPool;

	public CardTypeInfo[] getCardTypeInfoByPage(int firstno, int maxno) throws StoragerException, ConnectionException {
        // Ordering by CARDTYPE keeps row numbers the same between calls, which the row skipping
        // needs for consistent pages.
        String SQL_STRING = " select CARDTYPE,CARDTYPENAME,DAY_VERIFYFAILEDTIME, VERIFYFAILED_MAXNUM,CHALLENGENUM,VALIDLENGTH,MAXUSENUM, USECHALLENGEVALIDITY,CHALLENGVALIDITY,PWDROWCOUNT,PWDCOLCOUNT, ROWSORT,COLSORT,PWDSIZE,ROWSCOPE,COLSCOPE, PWDSCOPE,TYPEMODE,AUTOWINLEN,VERCODELEN,CARDSNPREFIX, MANUALWINLEN,SYNCTYPE,TIMEWINLEN,PWDVALIDITY, DAY_GETCHALLENGEMAXNUM,TOTAL_GETCHALLENGEMAXNUM,USEGETNEWCHALLENGE from CARD_TYPEINFO order by CARDTYPE";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Vector relationList = new Vector();
        boolean isexist = false;

        try {
            conn = dbPool.getConnection();
        } catch (SQLException e) {
            throw new ConnectionException(e.getMessage());
        }

        // A null from the pool is reported the same way as a pool exception, and nothing is
        // queried.
        if (conn == null) throw new ConnectionException("can not Connect to DB");

        try {
            stmt = conn.prepareStatement(SQL_STRING);
            // maxno caps the whole result, skipped rows included, so it is the last row number
            // wanted, not a page size. With firstno 11 and maxno 20 the loop below skips rows 1 to
            // 10 and returns rows 11 to 20. Under JDBC a maxno of 0 means no cap.
            stmt.setMaxRows(maxno);
            rs = stmt.executeQuery();
            // skip the rows before the first requested one
            for (int i = 1; i < firstno; i++) {
                if (!rs.next())
                    break;
            }

            // firstno is 1-based, so 1 or less skips nothing. If skipping ran past the end, next()
            // here returns false and the result is an empty array.
            while (rs.next()) {
                // The getter indexes must follow the select list order; a column inserted into
                // SQL_STRING shifts every index after it.
                CardTypeInfo info = new CardTypeInfo(rs.getInt(1), rs.getString(2));
                info.setDayVerifyFaildLimit(rs.getInt(3));
                info.setVerifyFailedMaxNum(rs.getInt(4));
                info.setChallengeNum(rs.getInt(5));
                info.setValidLength(rs.getInt(6));
                info.setMaxUseNum(rs.getInt(7));
                // Only a stored 1 means true; 0, any other number and SQL NULL (read as 0 by
                // getInt) all give false. The other flag columns follow the same rule.
                if (rs.getInt(8) == 1)
                    info.setUseChallengeValidity(true);
                 else
                    info.setUseChallengeValidity(false);
                info.setChallengeValidity(rs.getInt(9));
                info.setPwdRowCount(rs.getInt(10));
                info.setPwdColCount(rs.getInt(11));
                info.setRowSort(rs.getInt(12) == 1 ? true : false);
                info.setColSort(rs.getInt(13) == 1 ? true : false);
                info.setPwdSize(rs.getInt(14));
                info.setRowScope(rs.getString(15));
                info.setColScope(rs.getString(16));
                info.setPwdScope(rs.getString(17));
                info.setTypeMode(rs.getString(18));
                info.setAutoWinLen(rs.getInt(19));
                info.setVerCodeLen(rs.getInt(20));
                info.setCardSnPrefix(rs.getString(21));
                info.setManualWinLen(rs.getInt(22));
                info.setSyncType(rs.getInt(23));
                info.setTimeWinLen(rs.getInt(24));
                info.setPwdValidity(rs.getInt(25));
                info.setDayGetChallengeMaxNum(rs.getInt(26));
                info.setTotalGetChallengeMaxNum(rs.getInt(27));
                info.setGetNewChallenge(rs.getInt(28) == 1);
                relationList.addElement(info);
                isexist = true;
            }
        } catch (Exception e) {
            // Any failure, including a bad column read, is logged, the connection goes to
            // closeBadConnection, and only the message is kept in the StoragerException.
            LoggerUtil.errorlog("getCardTypeInfo. ", e);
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

        // Never returns null: no rows gives a zero-length array.
        CardTypeInfo[] relationInfo = (CardTypeInfo[]) null;
        if (isexist) {
            int size = relationList.size();
            relationInfo = new CardTypeInfo[size];
            for (int i = 0; i < size; i++) {
                relationInfo[i] = (CardTypeInfo) relationList.elementAt(i);
            }
            return relationInfo;
       } else {
            relationInfo = new CardTypeInfo[0];
            return relationInfo;
       }
   }

	public CardTypeInfo[] getCardTypeInfoByPage(PageBean pageBean)
			throws StoragerException, DataException, ConnectionException {
		int currentPageNo = pageBean.getCurrentPageNo();
		int start = 0;

		int end = 0;
		int pageSize = pageBean.getPageSize();
		long totalCount = countCardTypeInfo();
		// The cast binds before the division, so this is integer ceiling division: 25 rows with
		// pageSize 10 give (25 + 9) / 10 = 3 pages. pageSize must be above zero, or this throws
		// ArithmeticException.
		int pageCount = (int) (totalCount + pageSize - 1) / pageSize;
		if (currentPageNo < 1)
			currentPageNo = 1;
		// The upper clamp runs last, so an empty table (pageCount 0) leaves currentPageNo at 0,
		// and that value is written back to pageBean.
		if (currentPageNo > pageCount)
			currentPageNo = pageCount;
		// Row numbers are 1-based: page 3 of size 10 asks for rows 21 to 30, and the last page
		// just returns fewer rows.
		start = pageSize * (currentPageNo - 1) + 1;
		end = pageSize * currentPageNo;
		CardTypeInfo[] cardTypeInfo = getCardTypeInfoByPage(start, end);
		// pageBean is updated only after the fetch succeeds; an exception leaves it as it was.
		pageBean.setTotalPage(pageCount);
		pageBean.setCurrentPageNo(currentPageNo);
		return cardTypeInfo;
	}

	/**
	 * Counts all card types; the paged lookup uses it to work out the page count.
	 */
	public long countCardTypeInfo() throws StoragerException, ConnectionException {
		String SQL_STRING = "select count(*) from CARD_TYPEINFO";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long cardcount = 0L;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException e) {
			throw new ConnectionException(e.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			// count(*) yields one row; the loop keeps the last value read, and 0 stays if no row
			// came back.
			while (rs.next())
				cardcount = rs.getLong(1);
			// The finally block closes these again; a second close on a closed JDBC object does
			// nothing.
			rs.close();
			stmt.close();
			return cardcount;
		} catch (Exception e) {
			LoggerUtil.errorlog("countCardTypeInfo. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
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
	 * Returns every policy ordered by POLICYID without paging, as a zero-length array when the
	 * table is empty.
	 */
	public PolicyInfo[] getPolicyInfo() throws StoragerException, ConnectionException {
		String SQL_STRING = " select POLICYID,POLICYNAME,DAY_VERIFYFAILEDTIME, VERIFYFAILED_MAXNUM,CHALLENGENUM,VALIDLENGTH,MAXUSENUM, USECHALLENGEVALIDITY,CHALLENGVALIDITY,PWDROWCOUNT,PWDCOLCOUNT, ROWSORT,COLSORT,PWDSIZE,ROWSCOPE,COLSCOPE, PWDSCOPE,TYPEMODE,AUTOWINLEN,VERCODELEN,CARDSNPREFIX, MANUALWINLEN,SYNCTYPE,TIMEWINLEN,PWDVALIDITY, DAY_GETCHALLENGEMAXNUM,TOTAL_GETCHALLENGEMAXNUM,USEGETNEWCHALLENGE from CARD_POLICY order by POLICYID";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Vector relationList = new Vector();
		boolean isexist = false;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException e) {
			throw new ConnectionException(e.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			while (rs.next()) {
				PolicyInfo info = new PolicyInfo(rs.getInt(1), rs.getString(2));
				info.setDayVerifyFaildLimit(rs.getInt(3));
				info.setVerifyFailedMaxNum(rs.getInt(4));
				info.setChallengeNum(rs.getInt(5));
				info.setValidLength(rs.getInt(6));
				info.setMaxUseNum(rs.getInt(7));
				if (rs.getInt(8) == 1)
					info.setUseChallengeValidity(true);
				else
					info.setUseChallengeValidity(false);
				info.setChallengeValidity(rs.getInt(9));
				info.setPwdRowCount(rs.getInt(10));
				info.setPwdColCount(rs.getInt(11));
				info.setRowSort(rs.getInt(12) == 1 ? true : false);
				info.setColSort(rs.getInt(13) == 1 ? true : false);
				info.setPwdSize(rs.getInt(14));
				info.setRowScope(rs.getString(15));
				info.setColScope(rs.getString(16));
				info.setPwdScope(rs.getString(17));
				info.setTypeMode(rs.getString(18));
				info.setAutoWinLen(rs.getInt(19));
				info.setVerCodeLen(rs.getInt(20));
				info.setCardSnPrefix(rs.getString(21));
				info.setManualWinLen(rs.getInt(22));
				info.setSyncType(rs.getInt(23));
				info.setTimeWinLen(rs.getInt(24));
				info.setPwdValidity(rs.getInt(25));

				info.setDayGetChallengeMaxNum(rs.getInt(26));
				info.setTotalGetChallengeMaxNum(rs.getInt(27));
				info.setGetNewChallenge(rs.getInt(28) == 1);

				relationList.addElement(info);
				isexist = true;
			}
		} catch (Exception e) {
			LoggerUtil.errorlog("getPolicyInfo. ", e);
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
		PolicyInfo[] relationInfo = (PolicyInfo[]) null;
		if (isexist) {
			int size = relationList.size();
			relationInfo = new PolicyInfo[size];
			for (int i = 0; i < size; i++) {
				relationInfo[i] = ((PolicyInfo) relationList.elementAt(i));
			}
			return relationInfo;
		}
		relationInfo = new PolicyInfo[0];
		return relationInfo;
	}

	/**
	 * Same row paging as the card type version: firstno is the 1-based first row and maxno the
	 * last row, not a count.
	 */
	public PolicyInfo[] getPolicyInfoByPage(int firstno, int maxno)
			throws StoragerException, ConnectionException {
		String SQL_STRING = " select POLICYID,POLICYNAME,DAY_VERIFYFAILEDTIME, VERIFYFAILED_MAXNUM,CHALLENGENUM,VALIDLENGTH,MAXUSENUM, USECHALLENGEVALIDITY,CHALLENGVALIDITY,PWDROWCOUNT,PWDCOLCOUNT, ROWSORT,COLSORT,PWDSIZE,ROWSCOPE,COLSCOPE, PWDSCOPE,TYPEMODE,AUTOWINLEN,VERCODELEN,CARDSNPREFIX, MANUALWINLEN,SYNCTYPE,TIMEWINLEN,PWDVALIDITY, DAY_GETCHALLENGEMAXNUM,TOTAL_GETCHALLENGEMAXNUM,USEGETNEWCHALLENGE from CARD_POLICY order by POLICYID";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Vector relationList = new Vector();
		boolean isexist = false;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException e) {
			throw new ConnectionException(e.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setMaxRows(maxno);
			rs = stmt.executeQuery();
			// skip the rows before the first requested one
			for (int i = 1; i < firstno; i++) {
				if (!rs.next())
					break;
			}
			while (rs.next()) {
				PolicyInfo info = new PolicyInfo(rs.getInt(1), rs.getString(2));
				info.setDayVerifyFaildLimit(rs.getInt(3));
				info.setVerifyFailedMaxNum(rs.getInt(4));
				info.setChallengeNum(rs.getInt(5));
				info.setValidLength(rs.getInt(6));
				info.setMaxUseNum(rs.getInt(7));
				if (rs.getInt(8) == 1)
					info.setUseChallengeValidity(true);
				else
					info.setUseChallengeValidity(false);
				info.setChallengeValidity(rs.getInt(9));
				info.setPwdRowCount(rs.getInt(10));
				info.setPwdColCount(rs.getInt(11));
				info.setRowSort(rs.getInt(12) == 1 ? true : false);
				info.setColSort(rs.getInt(13) == 1 ? true : false);
				info.setPwdSize(rs.getInt(14));
				info.setRowScope(rs.getString(15));
				info.setColScope(rs.getString(16));
				info.setPwdScope(rs.getString(17));
				info.setTypeMode(rs.getString(18));
				info.setAutoWinLen(rs.getInt(19));
				info.setVerCodeLen(rs.getInt(20));
				info.setCardSnPrefix(rs.getString(21));
				info.setManualWinLen(rs.getInt(22));
				info.setSyncType(rs.getInt(23));
				info.setTimeWinLen(rs.getInt(24));
				info.setPwdValidity(rs.getInt(25));

				info.setDayGetChallengeMaxNum(rs.getInt(26));
				info.setTotalGetChallengeMaxNum(rs.getInt(27));
				info.setGetNewChallenge(rs.getInt(28) == 1);

				relationList.addElement(info);
				isexist = true;
			}
		} catch (Exception e) {
			LoggerUtil.errorlog("getPolicyInfo. ", e);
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
		PolicyInfo[] relationInfo = (PolicyInfo[]) null;
		if (isexist) {
			int size = relationList.size();
			relationInfo = new PolicyInfo[size];
			for (int i = 0; i < size; i++) {
				relationInfo[i] = ((PolicyInfo) relationList.elementAt(i));
			}
			return relationInfo;
		}
		relationInfo = new PolicyInfo[0];
		return relationInfo;
	}

	public PolicyInfo[] getPolicyInfoByPage(PageBean pageBean)
			throws StoragerException, DataException, ConnectionException {
		int currentPageNo = pageBean.getCurrentPageNo();
		int start = 0;

		int end = 0;
		int pageSize = pageBean.getPageSize();
		long totalCount = countPolicyInfo();
		// Same ceiling division as for card types: 7 policies with pageSize 5 give 2 pages, the
		// second holding rows 6 and 7.
		int pageCount = (int) (totalCount + pageSize - 1) / pageSize;
		if (currentPageNo < 1)
			currentPageNo = 1;
		if (currentPageNo > pageCount)
			currentPageNo = pageCount;
		start = pageSize * (currentPageNo - 1) + 1;
		end = pageSize * currentPageNo;
		PolicyInfo[] policyInfo = getPolicyInfoByPage(start, end);
		pageBean.setTotalPage(pageCount);
		pageBean.setCurrentPageNo(currentPageNo);
		return policyInfo;
	}

	public long countPolicyInfo() throws StoragerException, ConnectionException {
		String SQL_STRING = "select count(*) from CARD_POLICY";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long cardcount = 0L;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException e) {
			throw new ConnectionException(e.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			while (rs.next())
				cardcount = rs.getLong(1);
			rs.close();
			stmt.close();
			return cardcount;
		} catch (Exception e) {
			LoggerUtil.errorlog("countPolicyInfo. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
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
	 * Unlike the list queries, this one also reads ALGID, so only objects returned here have
	 * setAlgID applied.
	 */
	public CardTypeInfo getCardTypeInfo(int type) throws StoragerException, ConnectionException {
        String SQL_STRING = " select CARDTYPE,CARDTYPENAME,DAY_VERIFYFAILEDTIME, VERIFYFAILED_MAXNUM,CHALLENGENUM,VALIDLENGTH,MAXUSENUM, USECHALLENGEVALIDITY,CHALLENGVALIDITY,PWDROWCOUNT,PWDCOLCOUNT, ROWSORT,COLSORT,PWDSIZE,ROWSCOPE,COLSCOPE, PWDSCOPE ,TYPEMODE,AUTOWINLEN,VERCODELEN,CARDSNPREFIX, MANUALWINLEN,SYNCTYPE,TIMEWINLEN,PWDVALIDITY, DAY_GETCHALLENGEMAXNUM,TOTAL_GETCHALLENGEMAXNUM,USEGETNEWCHALLENGE,ALGID from CARD_TYPEINFO where CARDTYPE=?";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean isexist = false;

        try {
            conn = dbPool.getConnection();
        } catch (SQLException e) {
            throw new ConnectionException(e.getMessage());
       }

        if (conn == null) throw new ConnectionException("can not Connect to DB");

       CardTypeInfo relationInfo = null;
        try {
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setInt(1, type);
            rs = stmt.executeQuery();
            // If several rows shared the same CARDTYPE, the last one read would be returned.
            while (rs.next()) {
                relationInfo = new CardTypeInfo(rs.getInt(1), rs.getString(2));
                relationInfo.setDayVerifyFaildLimit(rs.getInt(3));
                relationInfo.setVerifyFailedMaxNum(rs.getInt(4));
                relationInfo.setChallengeNum(rs.getInt(5));
                relationInfo.setValidLength(rs.getInt(6));
                relationInfo.setMaxUseNum(rs.getInt(7));
                relationInfo.setUseChallengeValidity(rs.getInt(8) == 1);
                relationInfo.setChallengeValidity(rs.getInt(9));

                relationInfo.setPwdRowCount(rs.getInt(10));
                relationInfo.setPwdColCount(rs.getInt(11));
                relationInfo.setRowSort(rs.getInt(12) == 1 ? true : false);
                relationInfo.setColSort(rs.getInt(13) == 1 ? true : false);
                relationInfo.setPwdSize(rs.getInt(14));
                relationInfo.setRowScope(rs.getString(15));
                relationInfo.setColScope(rs.getString(16));
                relationInfo.setPwdScope(rs.getString(17));
                relationInfo.setTypeMode(rs.getString(18));
                relationInfo.setAutoWinLen(rs.getInt(19));
                relationInfo.setVerCodeLen(rs.getInt(20));
                relationInfo.setCardSnPrefix(rs.getString(21));
                relationInfo.setManualWinLen(rs.getInt(22));
                relationInfo.setSyncType(rs.getInt(23));
                relationInfo.setTimeWinLen(rs.getInt(24));
                relationInfo.setPwdValidity(rs.getInt(25));

                relationInfo.setDayGetChallengeMaxNum(rs.getInt(26));
                relationInfo.setTotalGetChallengeMaxNum(rs.getInt(27));
                relationInfo.setGetNewChallenge(rs.getInt(28) == 1);
                relationInfo.setAlgID(rs.getInt(29));
                isexist = true;
            }
        } catch (Exception e) {
            LoggerUtil.errorlog("getCardTypeInfo. ", e);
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
        // A type with no row gives null rather than an exception, so callers must check for it.
        if (isexist) {
            return relationInfo;
       }
        return null;
   }
}
