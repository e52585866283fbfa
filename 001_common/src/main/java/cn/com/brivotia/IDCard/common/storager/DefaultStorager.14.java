package cn.com.brivotia.IDCard.common.storager;
import cn.com.brivotia.IDCard.common.exceptions.ConnectionException;
import cn.com.brivotia.IDCard.common.exceptions.DataException;
import cn.com.brivotia.IDCard.common.exceptions.StoragerException;
import cn.com.brivotia.IDCard.common.role.Role;
import cn.com.brivotia.IDCard.common.storager.entity.CardDetailInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardPlanRevoke;
import cn.com.brivotia.IDCard.common.storager.entity.CardUseLog;
import cn.com.brivotia.IDCard.common.storager.entity.CardUserBind;
import cn.com.brivotia.IDCard.common.storager.entity.UserInfo;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;
import cn.com.brivotia.IDCard.common.util.NewDBConnectionPool;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 描述:
 * 存储器类，此存储默认操作的是数据库。当数据库结构不同时，重新继承此类实现数据持久化
 *
 */

public class DefaultStorager {
	/**
	 * Must be set, by a subclass or otherwise, before any method is called. If it is null,
	 * getConnection throws NullPointerException, which is not caught as SQLException and is not
	 * wrapped.
	 */
	protected NewDBConnectionPool dbPool = null;

	/**
	 *
	 * 描述 : 通过APPID，USERID查询卡片详细信息
	 *
	 * @param userID 用户ID号
	 * @param groupid 用户的appid
	 * @param isRevokePlan 是否是判断卡片是否在撤销计划中
	 * @return <CardDetailInfo>
	 * @see <CardDetailInfo>
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public CardDetailInfo getCardDetailInfo(String userID, int groupid, boolean isRevokePlan) throws StoragerException, ConnectionException {
		// Values are read back by column position, so adding, removing or reordering a column here
		// means shifting every index below. Position 5 is C2.GENERATETIME and position 37 is
		// C1.GENERATETIME.
		String SQL_STRING =
			"SELECT PWDROWCOUNT ,PWDCOLCOUNT,ROWTITLE,COLTITLE,C2.GENERATETIME, CARDSTATUS,REVOKEDTIME,CARDTYPE, CARDPWD,KEYID, CHALLENGESTR ,FIRSTUSETIME,LASTUSETIME,FAILEDTIME," +
			"DAYFAILEDTIMES, TOTALFAILEDTIMES,NOTBEFORE,NOTAFTER,USEDCOUNT,USELIMIT, CHALLENGEVALIDITY,CARDREMARK,VERIFYCODE,UNUSEDCODENUM,PERVIOUSCHALLENGE, " +
			"SEED,BASETIME,OTPPWD,COUNTER,PREVOTPPWD, PREVCOUNTER,PWDVALIDITY,DAY_GETCHALLENGETIMES,TOTAL_GETCHALLENGETIMES, GETCHALLENGETIME, C1.CARDSN, C1.GENERATETIME, C2.LOCKVALIDITY, " +
			"C1.SHOULDER_SHA, C1.SHOULDER_SHB, C1.SHOULDER_SZA, C1.SHOULDER_SZB  FROM  USER_CARDBIND C1 INNER JOIN CARD_INFO C2 ON C1.CARDSN=C2.CARDSN  INNER JOIN CARD_USEINFO C3 ON C2.CARDSN=C3.CARDSN " +
			"WHERE  C1.APPID=? AND C1.USERID=?";

		Connection conn = null;
		//获取数据库连接
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex1) {
			throw new ConnectionException(ex1.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		CardDetailInfo c1 = null;
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			// APPID is bound first and USERID second, matching the order of the WHERE clause. Only
			// the first joined row is used.
			stmt.setInt(1, groupid);
			stmt.setString(2, userID);
			rs = stmt.executeQuery();
			if (rs.next()){
				c1 = new CardDetailInfo();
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

				// CARDSN is read as a decimal and narrowed to BigInteger, which drops any
				// fraction. A null CARDSN throws NullPointerException, which the Throwable catch
				// turns into StoragerException.
				BigInteger cardSN = rs.getBigDecimal(36).toBigInteger();
				c1.setCardSN(cardSN);
				CardUserBind cub = new CardUserBind();
				cub.setGenerateTime(rs.getLong(37));
				cub.setCardSN(cardSN);
				cub.setUserID(userID);
				cub.setAppID(groupid);

				cub.setSHOULDER_SHA(rs.getString(39));
				cub.setSHOULDER_SHB(rs.getString(40));

				cub.setSHOULDER_SZA(rs.getString(41));
				cub.setSHOULDER_SZB(rs.getString(42));

				c1.setCardUserBind(cub);
				// LOCKVALIDITY is position 38, between the bind time and the shoulder columns.
				c1.setLockValidity(rs.getLong(38));
				// When the check is off, the plan fields keep whatever CardDetailInfo starts with.
				// When it is on, the first plan whose status is not 4 and that contains the card
				// sets the type and time, and the loop stops there.
				if(isRevokePlan){
					c1.setPlanRevoked(false);
					// Runs on the same connection before it is closed, so it must not close or
					// commit that connection. A null result leaves the card marked as not planned.
					CardPlanRevoke[] cprs  = getCardPlanRevoke(conn);
					for(int i = 0 ;cprs !=null && i<cprs.length ; i++){
						if(cprs[i].getPlanStatus() !=4 && cprs[i].containCard(c1)){
							c1.setPlanRevoked(true);
							c1.setPlanRevokeType(cprs[i].getPlanType());
							c1.setPlanRevokeTime(cprs[i].getPlanTime());
							break;
						}
					}
				}
			}
		} catch (Throwable ex) {
			// Throwable is caught so that runtime errors from the mapping are also logged, and the
			// connection is passed to closeBadConnection. The finally block still calls close on
			// it.
			LoggerUtil.errorlog("getCardDetailInfo. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException ex2) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException ex3) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException ex4) {
			}
		}
		return c1;
	}

	/**
	 *
	 * 描述 : 添加用户信息
	 *
	 * @param ui 用户信息
	 * @return 传入的用户信息
	 */
	public UserInfo addUserInfo(UserInfo ui)throws StoragerException, ConnectionException {

		String SQL_STRING = " insert into USER_INFO(USERID, APPID, " +
				"USERNAME, USERTYPE, SEX, IDNUMBER, PHONE, MOBILE, " +
				"DEPARTMENT, ADDRESS, DESCRIPTION, STATUS) values(?,?,?,?,?,?,?,?,?,?,?,?)";
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex1) {
			throw new ConnectionException(ex1.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setString(1, ui.getUserID());
			stmt.setInt(2, ui.getAppID());
			stmt.setString(3, ui.getUserName());
			stmt.setString(4, ui.getUserType());
			stmt.setString(5, ui.getSex());
			stmt.setString(6, ui.getIdNumber());
			stmt.setString(7, ui.getPhone());
			stmt.setString(8, ui.getMobile());
			stmt.setString(9, ui.getDepartment());
			stmt.setString(10, ui.getAddress());
			stmt.setString(11, ui.getDescription());
			stmt.setInt(12, ui.getStatus());
			stmt.execute();
		} catch (Exception ex) {
			LoggerUtil.errorlog("addUserInfo. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException ex2) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException ex2) {
			}
		}
		// Returns the same object that was passed in, without reading back anything generated by
		// the database.
		return ui;
	}

	/**
	 * 描述 : 删除用户信息
	 *
	 * @param userID 用户ID号
	 * @param appID 用户的appid
	 */
	public void deleteUserInfo(String userID, int appID)throws StoragerException, ConnectionException {
		// Deleting a user that does not exist raises no error.
		String SQL_STRING = " delete from USER_INFO where USERID=? and APPID=?";
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex1) {
			throw new ConnectionException(ex1.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {

			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setString(1, userID);
			stmt.setInt(2, appID);

			stmt.execute();
		} catch (Exception ex) {
			LoggerUtil.errorlog("deleteUserInfo. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException ex2) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException ex2) {
			}
		}
	}

	/**
	 * 描述 : 修改用户信息
	 *
	 * @param ui 用户信息
	 */
	public void updateUserInfo(UserInfo ui)throws StoragerException, ConnectionException {

		String SQL_STRING = " update USER_INFO set USERID=?, APPID=?, USERNAME=?, USERTYPE=?, SEX=?, IDNUMBER=?," +
				" PHONE=?, MOBILE=?, DEPARTMENT=?, ADDRESS=?, DESCRIPTION=?, STATUS=? where USERID=? and APPID=?";
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex1) {
			throw new ConnectionException(ex1.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {

			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setString(1, ui.getUserID());
			stmt.setInt(2, ui.getAppID());
			stmt.setString(3, ui.getUserName());
			stmt.setString(4, ui.getUserType());
			stmt.setString(5, ui.getSex());
			stmt.setString(6, ui.getIdNumber());
			stmt.setString(7, ui.getPhone());
			stmt.setString(8, ui.getMobile());
			stmt.setString(9, ui.getDepartment());
			stmt.setString(10, ui.getAddress());
			stmt.setString(11, ui.getDescription());
			stmt.setInt(12, ui.getStatus());

			// The WHERE key comes from the same object as the SET values, so this method cannot
			// move a user to another USERID or APPID. No matching row updates nothing and raises
			// no error.
			stmt.setString(13, ui.getUserID());
			stmt.setInt(14, ui.getAppID());

			stmt.execute();
		} catch (Exception ex) {
			LoggerUtil.errorlog("updateUserInfo. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException ex2) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException ex2) {
			}
		}
	}

	/**
	 * 描述 : 根据USERID 和APPID查询用户信息
	 *
	 * @param userID 用户ID号
	 * @param appID 用户的appid
	 * @return 用户信息，不存在时为null
	 */
	public UserInfo getUserInfo(String userID, int appID)throws StoragerException, ConnectionException {
		String SQL_STRING = " select  USERID, APPID, USERNAME, USERTYPE, SEX, IDNUMBER, PHONE, MOBILE, DEPARTMENT," +
				" ADDRESS, DESCRIPTION, STATUS from USER_INFO  where USERID = ? "
				+ " AND APPID = ? ";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		UserInfo ui = null;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex1) {
			throw new ConnectionException(ex1.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setString(1, userID);
			stmt.setInt(2, appID);
			rs = stmt.executeQuery();
			// Only the first row for the key is mapped. If no row matches, null is returned.
			if (rs.next()) {
				ui = new UserInfo();
				ui.setUserID(rs.getString(1));
				ui.setAppID(rs.getInt(2));
				ui.setUserName(rs.getString(3));
				ui.setUserType(rs.getString(4));
				ui.setSex(rs.getString(5));
				ui.setIdNumber(rs.getString(6));
				ui.setPhone(rs.getString(7));
				ui.setMobile(rs.getString(8));
				ui.setDepartment(rs.getString(9));
				ui.setAddress(rs.getString(10));
				ui.setDescription(rs.getString(11));
				ui.setStatus(rs.getInt(12));
			}
		} catch (Exception ex) {
			LoggerUtil.errorlog("getUserInfo. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException ex2) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException ex2) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException ex2) {
			}
		}
		return ui;
	}

	public void saveCardLogs(CardUseLog[] culs) throws
			StoragerException, DataException, ConnectionException {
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
		if (culs == null)
			throw new DataException("cardUseLogs is null");

		try {
			SQL_STRING =
					" insert into CARD_USELOG(CLIENTHOST, OPTYPE,"
					+
					"CARDSN,OPTIME,PARAMETER,RETURNCODE, MACVALUE, USERIP, USERMAC, USERID, APPID) values(?,?,?,?,?,?,?,?,?,?,?)";
			// Auto-commit is turned off so that all rows are committed or rolled back together. An
			// empty array runs an empty batch and commits nothing.
			conn.setAutoCommit(false);
			stmt = conn.prepareStatement(SQL_STRING);
			for (int i = 0; i < culs.length; i++) {
				CardUseLog carduselog = culs[i];
				stmt.setString(1, carduselog.getClientHost());
				stmt.setString(2, carduselog.getOpType());
				// The BigInteger card number is bound as a decimal to match how getCardDetailInfo
				// reads CARDSN back.
				stmt.setBigDecimal(3, new BigDecimal(carduselog.getCardSN()));
				stmt.setLong(4, carduselog.getOpTime());
				stmt.setString(5, carduselog.getParameter());
				stmt.setString(6, carduselog.getReturnCode());
				stmt.setString(7, carduselog.getMacValue());
				stmt.setString(8, carduselog.getUserIP());
				stmt.setString(9, carduselog.getUserMAC());
				stmt.setString(10, carduselog.getUserID());
				stmt.setInt(11,carduselog.getAppID());
				stmt.addBatch();
			}
			stmt.executeBatch();
			conn.commit();
		} catch (Exception e) {
			try {
				// Rollback errors are swallowed so that the original exception is the one
				// rethrown.
				conn.rollback();
			} catch (SQLException ex3) {
			}
			LoggerUtil.errorlog("saveCardLogs. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException ex2) {
			}
			try {
				if (conn != null) {
					// Auto-commit is restored before close so that the next user of the pooled
					// connection does not inherit manual-commit mode.
					conn.setAutoCommit(true);
					conn.close();
				}
			} catch (SQLException ex2) {
			}
		}
	}

	public  List getRoleByUserID(int ID) throws StoragerException, DataException,ConnectionException{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL_STRING = "";
		String roleID="null";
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
			while(rs.next()){
				roleID= rs.getString(1);
			}
			// The loop keeps only the last ROLEID row. The "null" default stays when nothing
			// matches, so the query becomes "in (null)", matches no row and returns an empty list.
			// A null column value also gives "null", because StringBuilder appends a null String
			// as "null".
			if(roleID!=null&&"".equals(roleID.trim())){
				roleID ="null";
			}
			// 只允许数字ID列表拼接进SQL
			if(roleID!=null&&!roleID.matches("[\\d\\s,]+")){
				roleID ="null";
			}
			// The first result set and statement are closed and set to null here so that the
			// finally block only closes the second statement. Closing that statement also closes
			// its result set.
			if(rs!=null){
				rs.close();
			}
			if(stmt!=null){
				stmt.close();
			}
			rs = null;
			stmt = null;
			SQL_STRING = new StringBuilder()
			.append(" select r.ID,r.MENU_ID,r.NAME,r.CNAME from ROLE_INFO r where r.ID in (")
			.append(roleID).append(") ").toString();
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			Role r = null;
			while(rs.next()){
				r = new Role();
				r.setID(rs.getInt(1));
				r.setMenuID(rs.getString(2));
				r.setName(rs.getString(3));
				r.setCName(rs.getString(4));
				list.add(r);
			}
			return list;
		} catch (Exception e) {
			LoggerUtil.errorlog("getRoleByUserID. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException ex2) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException ex2) {
			}
		}
	}
	public  List getRole() throws StoragerException, DataException,ConnectionException{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL_STRING = "";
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
			SQL_STRING = " select r.ID,r.MENU_ID,r.NAME,r.CNAME from ROLE_INFO r ";
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			Role r = null;
			while(rs.next()){
				r = new Role();
				r.setID(rs.getInt(1));
				r.setMenuID(rs.getString(2));
				r.setName(rs.getString(3));
				r.setCName(rs.getString(4));
				list.add(r);
			}
			return list;
		} catch (Exception e) {
			LoggerUtil.errorlog("getRole. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException ex2) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException ex2) {
			}
		}

	}


	public Role getRole(int id) throws StoragerException, DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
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
			SQL_STRING = " select r.ID,r.MENU_ID,r.NAME,r.CNAME from ROLE_INFO r where ID = ? ";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setInt(1, id);
			rs = stmt.executeQuery();
			Role r = null;
			// Returns null when no role has this ID.
			if(rs.next()){
				r = new Role();
				r.setID(rs.getInt(1));
				r.setMenuID(rs.getString(2));
				r.setName(rs.getString(3));
				r.setCName(rs.getString(4));
			}
			return r;
		} catch (Exception e) {
			LoggerUtil.errorlog("getRole. ", e);

			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException ex2) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException ex2) {
			}
		}
	}
	//修改角色权限
	public void updateRole(Role role) throws StoragerException, DataException, ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		if (role == null)
			throw new DataException("role is null");

		try {
			// Only MENU_ID changes. Name fields in the passed role are ignored.
			SQL_STRING = " update ROLE_INFO set MENU_ID = ? where ID = ? ";

			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setString(1, role.getMenuID());
			stmt.setInt(2, role.getID());
			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("updateRole. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException ex2) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException ex2) {
			}
		}
	}

}
