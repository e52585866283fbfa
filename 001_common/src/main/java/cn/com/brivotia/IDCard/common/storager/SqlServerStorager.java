/*
 * Reads menus and ID card records from a SQL Server database over JDBC. Each public method takes a
 * connection from dbPool, runs one or more queries in sequence on it, and maps the rows into Menu
 * or CardDetailInfo objects. On any failure the method logs it, passes the connection to
 * dbPool.closeBadConnection, and rethrows it as StoragerException; the finally block then closes
 * the statement and the connection. getMenu filters a two-level menu list through getCrossList,
 * and getCardDetailInfo can also check the card against revoke plans from getCardPlanRevoke.
 */
package cn.com.brivotia.IDCard.common.storager;

import cn.com.brivotia.IDCard.common.exceptions.ConnectionException;
import cn.com.brivotia.IDCard.common.exceptions.DataException;
import cn.com.brivotia.IDCard.common.exceptions.StoragerException;
import cn.com.brivotia.IDCard.common.menu.Menu;
import cn.com.brivotia.IDCard.common.storager.entity.CardDetailInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardPlanRevoke;
import cn.com.brivotia.IDCard.common.storager.entity.CardUserBind;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SqlServerStorager extends DefaultStorager {

	/**
	 * 根据权限范围和使用终端获取系统菜单
	 */
	@Override
	public List getMenu(String[] service, String[] media) throws StoragerException, DataException,
			ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL_STRING = "";
		// listPid holds the top-level menus (PID=0); listMenu holds each of them followed by its
		// children; tmp1 and tmp2 hold the menus that pass the service filter and the media
		// filter.
		List listPid = new ArrayList();
		List listMenu = new ArrayList();
		List tmp1 = new ArrayList();
		List tmp2 = new ArrayList();
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		// getConnection can return null without throwing, so a null is treated as a connection
		// failure too.
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			SQL_STRING = "select m.ID,m.PID,m.NAME,m.URL,m.SERVICE,m.MEDIA from MENU_INFO m where m.PID=0 order by m.ID";

			stmt = conn.prepareStatement(SQL_STRING);

			rs = stmt.executeQuery();
			Menu r = null;
			while (rs.next()) {
				r = new Menu();
				r.setID(rs.getInt(1));
				r.setPID(rs.getInt(2));
				r.setName(rs.getString(3));
				r.setUrl(rs.getString(4));
				r.setService(rs.getString(5));
				r.setMedia(rs.getString(6));
				listPid.add(r);
			}
			rs.close();
			stmt.close();
			// Each top-level menu is appended, then its direct children, so the order is parent 1,
			// children of 1, parent 2, and so on. Only two levels are read; grandchildren are
			// never fetched.
			for (int i = 0; i < listPid.size(); i++) {
				Menu m = (Menu) listPid.get(i);
				listMenu.add(m);
				SQL_STRING = "select m.ID,m.PID,m.NAME,m.URL,m.SERVICE,m.MEDIA from MENU_INFO m where m.PID="
						+ m.getID() + " order by m.ID";
				stmt = conn.prepareStatement(SQL_STRING);
				rs = stmt.executeQuery();
				while (rs.next()) {
					r = new Menu();
					r.setID(rs.getInt(1));
					r.setPID(rs.getInt(2));
					r.setName(rs.getString(3));
					r.setUrl(rs.getString(4));
					r.setService(rs.getString(5));
					r.setMedia(rs.getString(6));
					listMenu.add(r);
				}
				rs.close();
				stmt.close();
			}
			for (int i = 0; i < listMenu.size(); i++) {
				Menu m = (Menu) listMenu.get(i);
				String menuServ = m.getService();
				String menuMedi = m.getMedia();
				for (int j = 0; j < service.length; j++) {
					String serv = service[j];
					// A menu matches if its SERVICE is "ALL" in any case, or if it contains any
					// requested code as a substring; for example "A,B" matches request "B". An
					// empty service array lets no menu through. A null SERVICE throws, and the
					// catch below turns that into StoragerException.
					if ("ALL".equalsIgnoreCase(menuServ) || menuServ.indexOf(serv) != -1) {
						tmp1.add(m);
						break;
					}
				}
				for (int j = 0; j < media.length; j++) {
					String medi = media[j];
					if ("ALL".equalsIgnoreCase(menuMedi) || menuMedi.indexOf(medi) != -1) {
						tmp2.add(m);
						break;
					}
				}
			}
			// A menu is returned only if it passed both the service filter and the media filter,
			// in listMenu order.
			return getCrossList(tmp1, tmp2);

		} catch (Exception e) {
			LoggerUtil.errorlog("getMenu. ", e);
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
	 * 获取用户的菜单
	 */
	@Override
	public List getMenuByUserID(int ID) throws StoragerException, DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL_STRING = "";
		// The literal "null" is the fallback, so a missing admin row produces "in (null)", which
		// matches no roles.
		String roleID = "null";
		String menuID = "null";
		List list = new ArrayList();
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			SQL_STRING = " select ROLEID from CARD_SYSADMIN where ID = ? ";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setInt(1, ID);
			rs = stmt.executeQuery();
			// If several rows come back, the last one wins. ROLEID is read as text and spliced
			// into the IN list, so it can hold several ids such as "1,3".
			while (rs.next()) {
				roleID = rs.getString(1);
			}
			// A blank ROLEID would make "in ()" invalid SQL, so it is replaced with "null". A SQL
			// NULL already concatenates as "null".
			if (roleID != null && "".equals(roleID.trim())) roleID = "null";
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			rs = null;
			stmt = null;
			SQL_STRING = " select r.ID,r.MENU_ID,r.NAME,r.CNAME from ROLE_INFO r where r.ID in (" + roleID + ") ";
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			// MENU_ID values from all roles are joined with commas; roles holding "1,2" and "5"
			// give "1,2,5". Duplicates are kept, which IN tolerates.
			while (rs.next()) {
				if ("null".equals(menuID)) menuID = "";
				if ("".equals(menuID)) {
					menuID += rs.getString(2);
				} else {
					menuID += "," + rs.getString(2);
				}
			}

			// If no role row supplied a menu id, this falls back to "in (null)" again, giving an
			// empty list.
			if (menuID != null && "".equals(menuID.trim())) menuID = "null";
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			rs = null;
			stmt = null;
			// Only ID, PID, NAME and URL are loaded here, so service and media stay unset on these
			// Menu objects.
			SQL_STRING = " select m.ID,m.PID,m.NAME,m.URL from MENU_INFO m where m.ID in (" + menuID + ") ";
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			Menu m = null;
			while (rs.next()) {
				m = new Menu();
				m.setID(rs.getInt(1));
				m.setPID(rs.getInt(2));
				m.setName(rs.getString(3));
				m.setUrl(rs.getString(4));
				list.add(m);
			}
			return list;
		} catch (Exception e) {
			LoggerUtil.errorlog("getMenuByUserID. ", e);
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
	 * 获取角色的菜单
	 */
	@Override
	public List getMenuByRoleID(int roleID) throws StoragerException, DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL_STRING = "";
		String menuID = "null";
		List list = new ArrayList();
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			// roleID is an int, so the concatenation yields a plain numeric literal.
			SQL_STRING = " select r.ID,r.MENU_ID,r.NAME,r.CNAME from ROLE_INFO r where r.ID = " + roleID;
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Same accumulation as in getMenuByUserID, but limited to the single requested
				// role.
				if ("null".equals(menuID)) menuID = "";
				if ("".equals(menuID)) {
					menuID += rs.getString(2);
				} else {
					menuID += "," + rs.getString(2);
				}
			}

			if (menuID != null && "".equals(menuID.trim())) menuID = "null";
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			rs = null;
			stmt = null;
			SQL_STRING = " select m.ID,m.PID,m.NAME,m.URL from MENU_INFO m where m.ID in (" + menuID + ") ";
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			Menu m = null;
			while (rs.next()) {
				m = new Menu();
				m.setID(rs.getInt(1));
				m.setPID(rs.getInt(2));
				m.setName(rs.getString(3));
				m.setUrl(rs.getString(4));
				list.add(m);
			}
			return list;
		} catch (Exception e) {
			LoggerUtil.errorlog("getMenuByUserID. ", e);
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
	 * 取两个列表的交集
	 */
	private List getCrossList(List tmp1, List tmp2) {
		// The result keeps tmp1's order. Both lists hold the same Menu instances from listMenu, so
		// contains finds them through the reflexive equals. Cost is proportional to size(tmp1)
		// times size(tmp2).
		List temp = new ArrayList();
		for (int i = 0; i < tmp1.size(); i++) {
			Menu m = (Menu) tmp1.get(i);
			if (tmp2.contains(m)) {
				temp.add(m);
			}
		}
		return temp;
	}

	/**
	 * 根据用户ID和组别ID获取用户卡片的详细信息
	 */
	@Override
	public CardDetailInfo getCardDetailInfo(String userID, int groupid, boolean isRevokePlan)
			throws StoragerException, ConnectionException {
		Connection conn = null;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		CardDetailInfo c1 = null;
		// The binding is looked up by APPID (the groupid argument) and USERID. Only the first row
		// is used.
		String SQL_STRING = "SELECT USERID,APPID,CARDSN,GENERATETIME,SHOULDER_SHA,SHOULDER_SHB,SHOULDER_SZA,SHOULDER_SZB FROM USER_CARDBIND WHERE APPID=? AND USERID=?";
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setInt(1, groupid);
			stmt.setString(2, userID);
			rs = stmt.executeQuery();
			// With no binding row, control leaves the try block and the method returns null at the
			// end.
			if (rs.next()) {
				c1 = new CardDetailInfo();

				// CARDSN is read as a decimal and narrowed to BigInteger. It is used as the key
				// for the card query below and stored on both objects.
				BigInteger cardSN = rs.getBigDecimal(3).toBigInteger();
				c1.setCardSN(cardSN);
				CardUserBind cub = new CardUserBind();
				cub.setGenerateTime(rs.getLong(4));
				cub.setCardSN(cardSN);
				cub.setUserID(rs.getString(1));
				cub.setAppID(rs.getInt(2));
				cub.setSHOULDER_SHA(rs.getString(5));
				cub.setSHOULDER_SHB(rs.getString(6));
				cub.setSHOULDER_SZA(rs.getString(7));
				cub.setSHOULDER_SZB(rs.getString(8));
				c1.setCardUserBind(cub);

				// The first result set and statement are closed before the variables are reused;
				// finally only closes the last ones.
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}

				SQL_STRING = "SELECT PWDROWCOUNT ,PWDCOLCOUNT,ROWTITLE,COLTITLE,GENERATETIME,CARDSTATUS,REVOKEDTIME,CARDTYPE, "
						+ "CARDPWD,KEYID,CHALLENGESTR ,FIRSTUSETIME,LASTUSETIME, "
						+ " FAILEDTIME,DAYFAILEDTIMES,TOTALFAILEDTIMES,NOTBEFORE,NOTAFTER,USEDCOUNT,USELIMIT,CHALLENGEVALIDITY,"
						+ "CARDREMARK,VERIFYCODE,UNUSEDCODENUM,PERVIOUSCHALLENGE, SEED,BASETIME,OTPPWD,COUNTER,PREVOTPPWD,PREVCOUNTER,PWDVALIDITY,"
						+ "DAY_GETCHALLENGETIMES,TOTAL_GETCHALLENGETIMES,GETCHALLENGETIME,LOCKVALIDITY  "
						+ "FROM CARD_INFO C1 INNER JOIN CARD_USEINFO C2 ON C1.CARDSN=C2.CARDSN  WHERE C1.CARDSN=?";

				stmt = conn.prepareStatement(SQL_STRING);
				// The BigInteger serial is converted back to BigDecimal to bind the decimal
				// parameter.
				stmt.setBigDecimal(1, new BigDecimal(cardSN));
				rs = stmt.executeQuery();
				// This is an inner join, so if either CARD_INFO or CARD_USEINFO lacks the serial,
				// c1 keeps only the serial and the binding data.
				if (rs.next()) {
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
					c1.setChallengStr(rs.getString(11));
					c1.setFirstUseTime(rs.getLong(12));
					c1.setLastUseTime(rs.getLong(13));
					c1.setFaildTime(rs.getLong(14));
					c1.setDayFailedTimes(rs.getInt(15));
					c1.setTotalFailedTimes(rs.getInt(16));
					c1.setNotBefore(rs.getLong(17));
					c1.setNotAfter(rs.getLong(18));
					c1.setUsedCount(rs.getInt(19));
					c1.setUseLimit(rs.getInt(20));
					c1.setChallengeValidity(rs.getLong(21));
					c1.setCardRemark(rs.getString(22));
					c1.setVerifyCode(rs.getString(23));
					c1.setUnUsedCodeNum(rs.getString(24));
					c1.setPerviousChalleng(rs.getString(25));

					c1.setSeed(rs.getString(26));
					c1.setBaseTime(rs.getLong(27));
					c1.setOtpPwd(rs.getString(28));
					c1.setCounter(rs.getInt(29));
					c1.setPrevOtpPwd(rs.getString(30));
					c1.setPrevCounter(rs.getInt(31));
					c1.setPwdValidity(rs.getLong(32));

					c1.setDayGetChallengeTimes(rs.getInt(33));
					c1.setTotalGetChallengeTimes(rs.getInt(34));
					c1.setGetChallengeTime(rs.getLong(35));
					c1.setLockValidity(rs.getLong(36));
				}

				// planRevoked is reset to false. The first plan with a status other than 4 that
				// contains the card supplies the revoke type and time, and later plans are
				// ignored. getCardPlanRevoke runs on this same open connection.
				if (isRevokePlan == true) {
					c1.setPlanRevoked(false);
					CardPlanRevoke[] cprs = getCardPlanRevoke(conn);

					for (int i = 0; cprs != null && i < cprs.length; i++) {
						if (cprs[i].getPlanStatus() != 4 && cprs[i].containCard(c1) == true) {
							c1.setPlanRevoked(true);
							c1.setPlanRevokeType(cprs[i].getPlanType());
							c1.setPlanRevokeTime(cprs[i].getPlanTime());
							return c1;
						}
					}
				}
				return c1;
			}

		} catch (Throwable ex) {
			LoggerUtil.errorlog("getCardDetailInfo. ", ex);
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
		// Reached only when no USER_CARDBIND row matched the user and group.
		return null;
	}
}
