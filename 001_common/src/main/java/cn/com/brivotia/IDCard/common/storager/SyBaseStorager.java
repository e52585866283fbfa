/*
 * Overrides DefaultStorager's menu lookups and card detail loading with SQL written for one
 * database. Each public method takes a connection from the inherited dbPool and runs its queries
 * one after another on that connection. It maps the rows onto Menu or CardDetailInfo objects and
 * closes the statement and connection in a finally block. In the menu lookups each query is built
 * from values read by the one before it: a user's ROLEID selects roles, whose MENU_ID lists select
 * menus. An exception after the connection is obtained is logged, the connection is passed to
 * dbPool.closeBadConnection, and a StoragerException with the same message is thrown.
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

/**
 * 某一个db厂商的特殊实现
 */
public class SyBaseStorager extends DefaultStorager 
{
	/**
	 * 获取同时匹配指定业务和介质的功能点(Menu)
	 * 
	 * @throws ConnectionException 
	 * @throws DataException 
	 * @throws StoragerException 
	 */
	@Override
	public List getMenu(String[] service, String[] media) throws StoragerException, DataException, ConnectionException
	{
		// 定义数据库相关的变量
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL_STRING = "";

		// 临时集合
		List listPid = new ArrayList();
		List listMenu = new ArrayList();
		List tmp1 = new ArrayList();
		List tmp2 = new ArrayList();

		// A SQLException from the pool becomes ConnectionException, and a null connection is
		// treated the same way, so the query block always starts with a non-null connection.
		try
		{
			conn = dbPool.getConnection();
		}
		catch (SQLException ex)
		{
			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null)
		{
			throw new ConnectionException("can not Connect to DB");
		}

		try
		{
			// Only menus whose PID is 0 are read here, ordered by ID, and they form the first
			// level.
			SQL_STRING = "select m.ID,m.PID,m.NAME,m.URL,m.SERVICE,m.MEDIA from MENU_INFO m where m.PID=0 order by m.ID";

			stmt = conn.prepareStatement(SQL_STRING);

			rs = stmt.executeQuery();

			// 功能点
			Menu r = null;

			while (rs.next())
			{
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

			// Each top-level menu is added and immediately followed by its direct children, so
			// listMenu keeps parent-then-children order, e.g. parent 1, its children 5 and 7, then
			// parent 2. Only two levels are loaded and deeper descendants are never fetched.
			for (int i = 0; i < listPid.size(); i++)
			{
				Menu m = (Menu) listPid.get(i);
				listMenu.add(m);

				SQL_STRING = "select m.ID,m.PID,m.NAME,m.URL,m.SERVICE,m.MEDIA from MENU_INFO m where m.PID=" + m.getID()
						+ " order by m.ID";
				stmt = conn.prepareStatement(SQL_STRING);
				rs = stmt.executeQuery();

				while (rs.next())
				{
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

			for (int i = 0; i < listMenu.size(); i++)
			{
				Menu m = (Menu) listMenu.get(i);
				String menuServ = m.getService();
				String menuMedi = m.getMedia();

				// A menu passes the service filter if SERVICE equals ALL in any case or contains
				// any requested service as a substring. For example, with the request {"A","B"}
				// and SERVICE "B,C", it matches on "B". The break adds the menu once even when
				// several services match, and an empty service array matches nothing.
				for (int j = 0; j < service.length; j++)
				{
					String serv = service[j];
					// A null SERVICE column reaches indexOf and throws NullPointerException, which
					// the catch below turns into StoragerException.
					if ("ALL".equalsIgnoreCase(menuServ)|| (menuServ.indexOf(serv) != -1))
					{
						tmp1.add(m);
						break;
					}
				}

				// Media filtering applies the same rule independently and fills tmp2.
				for (int j = 0; j < media.length; j++)
				{
					String medi = media[j];
					if ("ALL".equalsIgnoreCase(menuMedi)||(menuMedi.indexOf(medi) != -1))
					{
						tmp2.add(m);
						break;
					}
				}
			}

			// The result is the menus that passed both filters, in listMenu order.
			return getCrossList(tmp1, tmp2);

		}
		catch (Exception e)
		{
			LoggerUtil.errorlog("getMenu. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		}
		finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch (SQLException SQLExp)
			{
			}

			try
			{
				if (conn != null)
				{
					conn.close();
					conn = null;
				}
			}
			catch (SQLException SQLExp)
			{
			}
		}
	}

	/**
	 * 根据用户ID，获取用户所拥有的所有的功能
	 * 
	 * @throws ConnectionException 
	 * @throws DataException 
	 * @throws StoragerException 
	 */
	@Override
	public List getMenuByUserID(int ID) throws StoragerException, DataException, ConnectionException
	{
		// 定义数据库相关的变量
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL_STRING = "";

		// 临时集合
		String roleID = "null";
		String menuID = "null";
		List list = new ArrayList();

		try
		{
			conn = dbPool.getConnection();
		}
		catch (SQLException ex)
		{
			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null)
		{
			throw new ConnectionException("can not Connect to DB");
		}

		try
		{
			SQL_STRING = " select ROLEID from CARD_SYSADMIN where ID = ? ";

			stmt = conn.prepareStatement(SQL_STRING);

			stmt.setInt(1, ID);
			rs = stmt.executeQuery();

			// If several rows exist, the last ROLEID read wins. A SQL NULL makes roleID null, and
			// string concatenation still renders it as null.
			while (rs.next())
			{
				roleID = rs.getString(1);
			}

			// A blank ROLEID is reset to the placeholder for the same reason.
			if (roleID != null && "".equals(roleID.trim()))
			{
				roleID = "null";
			}

			if (rs != null)
			{
				rs.close();
				rs = null;
			}

			if (stmt != null)
			{
				stmt.close();
				stmt = null;
			}

			// ROLEID is inserted verbatim, so it may hold one ID or a comma-separated list such as
			// 2,5.
			SQL_STRING = " select r.ID,r.MENU_ID,r.NAME,r.CNAME from ROLE_INFO r where r.ID in (" + roleID + ") ";

			stmt = conn.prepareStatement(SQL_STRING);

			rs = stmt.executeQuery();

			// The MENU_ID values of all matching roles are joined with commas, e.g. rows 1,2 and 3
			// give 1,2,3. The first row clears the placeholder before appending. Overlapping IDs
			// repeat in the list, but IN still returns each menu only once.
			while (rs.next())
			{
				if ("null".equals(menuID))
				{
					menuID = "";
				}

				if ("".equals(menuID))
				{
					menuID += (rs.getString(2));
				}
				else
				{
					menuID += ("," + rs.getString(2));
				}

			}

			if (menuID != null && "".equals(menuID.trim()))
			{
				menuID = "null";
			}

			if (rs != null)
			{
				rs.close();
				rs = null;
			}

			if (stmt != null)
			{
				stmt.close();
				stmt = null;
			}

			// Only ID, PID, name and URL are set on these Menu objects; service and media are not
			// read here.
			SQL_STRING = " select m.ID,m.PID,m.NAME,m.URL from MENU_INFO m where m.ID in (" + menuID + ") ";

			stmt = conn.prepareStatement(SQL_STRING);

			rs = stmt.executeQuery();
			Menu m = null;

			while (rs.next())
			{
				m = new Menu();
				m.setID(rs.getInt(1));
				m.setPID(rs.getInt(2));
				m.setName(rs.getString(3));
				m.setUrl(rs.getString(4));

				list.add(m);
			}

			// The finally block still runs after this return and closes the statement and
			// connection.
			return list;

		}
		catch (Exception e)
		{
			LoggerUtil.errorlog("getMenuByUserID. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		}
		finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch (SQLException SQLExp)
			{
			}

			try
			{
				if (conn != null)
				{
					conn.close();
					conn = null;
				}
			}
			catch (SQLException SQLExp)
			{
			}
		}
	}

	/**
	 * 根据角色Id，获取功能点
	 * 
	 * @throws ConnectionException 
	 * @throws DataException 
	 * @throws StoragerException 
	 */
	@Override
	public List getMenuByRoleID(int roleID) throws StoragerException, DataException, ConnectionException
	{
		// 定义数据库相关的变量
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL_STRING = "";

		// 临时集合
		String menuID = "null";
		List list = new ArrayList();

		try
		{
			conn = dbPool.getConnection();
		}
		catch (SQLException ex)
		{
			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null)
		{
			throw new ConnectionException("can not Connect to DB");
		}

		try
		{
			// This follows the same flow as getMenuByUserID without the CARD_SYSADMIN lookup. With
			// no role row, menuID stays null and the menu query matches nothing.
			SQL_STRING = " select r.ID,r.MENU_ID,r.NAME,r.CNAME from ROLE_INFO r where r.ID = " + roleID;

			stmt = conn.prepareStatement(SQL_STRING);

			rs = stmt.executeQuery();

			while (rs.next())
			{
				if ("null".equals(menuID))
				{
					menuID = "";
				}

				if ("".equals(menuID))
				{
					menuID += (rs.getString(2));
				}
				else
				{
					menuID += ("," + rs.getString(2));
				}

			}

			if (menuID != null && "".equals(menuID.trim()))
			{
				menuID = "null";
			}

			if (rs != null)
			{
				rs.close();
				rs = null;
			}

			if (stmt != null)
			{
				stmt.close();
				stmt = null;
			}

			SQL_STRING = " select m.ID,m.PID,m.NAME,m.URL from MENU_INFO m where m.ID in (" + menuID + ") ";

			stmt = conn.prepareStatement(SQL_STRING);

			rs = stmt.executeQuery();
			Menu m = null;

			while (rs.next())
			{
				m = new Menu();

				m.setID(rs.getInt(1));
				m.setPID(rs.getInt(2));
				m.setName(rs.getString(3));
				m.setUrl(rs.getString(4));

				list.add(m);
			}

			return list;

		}
		catch (Exception e)
		{
			LoggerUtil.errorlog("getMenuByUserID. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		}
		finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch (SQLException SQLExp)
			{
			}

			try
			{
				if (conn != null)
				{
					conn.close();
					conn = null;
				}
			}
			catch (SQLException SQLExp)
			{
			}
		}
	}

	/**
	 * Returns the elements of tmp1 that tmp2 contains, in tmp1 order. getMenu puts the same Menu
	 * instances into both lists, so contains finds them, and the cost grows with the product of
	 * the two sizes.
	 */
	private List getCrossList(List tmp1, List tmp2)
	{
		List temp = new ArrayList();
		
		for (int i = 0; i < tmp1.size(); i++)
		{
			Menu m = (Menu) tmp1.get(i);
			if (tmp2.contains(m))
			{
				temp.add(m);
			}
		}
		
		return temp;
	}

	/**
	 * SybaseID号识别卡信息获取
	 */
	@Override
	public CardDetailInfo getCardDetailInfo(String userID, int groupid,boolean isRevokePlan)
			throws StoragerException,ConnectionException
	{
		Connection conn = null; //数据库连接
		
		// 从连接池中获取一个数据库连接
		try
		{
			conn = dbPool.getConnection();
		}
		catch (SQLException ex)
		{
			throw new ConnectionException(ex.getMessage());
		}

		if (conn == null)
		{
			throw new ConnectionException("can not Connect to DB");
		}		

		PreparedStatement stmt = null;
		ResultSet rs = null;
		// c1 stays null and is returned as null when the user has no binding row for this group.
		CardDetailInfo c1 = null;
		String SQL_STRING = "SELECT USERID,APPID,CARDSN,GENERATETIME,SHOULDER_SHA,SHOULDER_SHB,SHOULDER_SZA,SHOULDER_SZB"
											+ " FROM USER_CARDBIND WHERE APPID=? AND USERID=?";	
		
		try
		{
			// With no ORDER BY, which binding is taken when a user has several depends on the
			// database.
			stmt = conn.prepareStatement(SQL_STRING);
			
			stmt.setInt(1, groupid);
			stmt.setString(2, userID);
			
			rs = stmt.executeQuery();
		
			// 硬卡支持多次卡绑定，一个用户多个卡，只需要取一个卡信息就可以
			if (rs.next())
			{
				c1 = new CardDetailInfo();
				
				// CARDSN is read as BigDecimal and truncated to BigInteger, which drops any
				// fractional part.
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
				
				// The first result set and statement are closed before their variables are reused,
				// because the finally block only closes the last ones assigned.
				if (rs != null)
				{
					rs.close();
				}
				if (stmt != null)
				{
					stmt.close();
				}
				
				// Card data comes from CARD_INFO joined with CARD_USEINFO on the serial number. If
				// either table lacks the card, no row returns, the setters below are skipped, and
				// c1 carries only the serial number and binding.
				SQL_STRING = "SELECT PWDROWCOUNT ,PWDCOLCOUNT,ROWTITLE,COLTITLE,GENERATETIME,CARDSTATUS,REVOKEDTIME,CARDTYPE, "
										 + "CARDPWD,KEYID,CHALLENGESTR ,FIRSTUSETIME,LASTUSETIME,  FAILEDTIME,"
										 + "DAYFAILEDTIMES,TOTALFAILEDTIMES,NOTBEFORE,NOTAFTER,USEDCOUNT,"
										 + "USELIMIT,CHALLENGEVALIDITY,CARDREMARK,VERIFYCODE,UNUSEDCODENUM,PERVIOUSCHALLENGE, "
										 +" SEED,BASETIME,"
											+ "OTPPWD,COUNTER,PREVOTPPWD,PREVCOUNTER,PWDVALIDITY,DAY_GETCHALLENGETIMES,"
											+ "TOTAL_GETCHALLENGETIMES,GETCHALLENGETIME,LOCKVALIDITY "
											+ " FROM CARD_INFO C1 INNER JOIN CARD_USEINFO C2 ON C1.CARDSN=C2.CARDSN "
											+ " WHERE C1.CARDSN=?";
				
				stmt = conn.prepareStatement(SQL_STRING);
				
				// The BigInteger serial number is converted back to BigDecimal for binding.
				stmt.setBigDecimal(1, new BigDecimal(cardSN));
				
				rs = stmt.executeQuery();
				
				if (rs.next())
				{
					// Column indexes follow the SELECT list order, so adding or removing a column
					// shifts every later index.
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
				
				// Revocation plans are loaded on the same connection. The first plan whose status
				// is not 4 and whose containCard accepts the card sets the flag, type and time,
				// and later plans are ignored. When isRevokePlan is false, setPlanRevoked is never
				// called.
				if(isRevokePlan)
				{
					//获取计划注销类型
					c1.setPlanRevoked(false);
					CardPlanRevoke[] cprs = getCardPlanRevoke(conn);
					if (cprs != null)
					{
						for (int i = 0; i < cprs.length; i++)
						{
							if (cprs[i].getPlanStatus() != 4 && cprs[i].containCard(c1))
							{
								c1.setPlanRevoked(true);
								c1.setPlanRevokeType(cprs[i].getPlanType());
								c1.setPlanRevokeTime(cprs[i].getPlanTime());
								break;
							}
						}
					}
				}
			}

		}
		catch (Throwable ex)
		{			
			// The catch takes Throwable, so even Errors are logged and rethrown as
			// StoragerException.
			LoggerUtil.errorlog("getCardDetailInfo. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		}
		finally
		{
			// The result set, statement and connection are closed in that order, each in its own
			// try, so a failed close does not skip the others.
			try
			{
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
			}
			catch (SQLException SQLExp)
			{
			}

			try
			{
				if (stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch (SQLException SQLExp)
			{
			}

			try
			{
				if (conn != null)
				{
					conn.close();
					conn = null;
				}
			}
			catch (SQLException SQLExp)
			{
			}
		}

		// This is reached only when no exception was thrown, and it may still return null as
		// described above.
		return c1;
	}
}
