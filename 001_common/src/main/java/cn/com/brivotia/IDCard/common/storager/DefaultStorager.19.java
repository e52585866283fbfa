package cn.com.brivotia.IDCard.common.storager;

import cn.com.brivotia.IDCard.common.exceptions.ConnectionException;
import cn.com.brivotia.IDCard.common.exceptions.DataException;
import cn.com.brivotia.IDCard.common.exceptions.StoragerException;
import cn.com.brivotia.IDCard.common.storager.entity.CARDSTAT;
import cn.com.brivotia.IDCard.common.storager.entity.CardAlgorithm;
import cn.com.brivotia.IDCard.common.storager.entity.CardTypeInfo;
import cn.com.brivotia.IDCard.common.storager.entity.Template;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;
import cn.com.brivotia.IDCard.common.util.NewDBConnectionPool;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Each method borrows one connection from dbPool and closes it in finally. Failing to get one
 * raises ConnectionException, and any later error raises StoragerException carrying only the
 * cause's message. dbPool starts null and must be assigned before any call.
 */
public class DefaultStorager {
	private String storagerName = null;
	protected NewDBConnectionPool dbPool = null;

	/**
	  * 用于存储卡的统计数据
	  * @param stats 统计信息的数组
	  * @throws StoragerException 存储器异常
	  */
	public void saveCardStat(CARDSTAT[] stats) throws StoragerException, DataException, ConnectionException{
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		try {
			// The connection is fetched outside the main try, so a failed connect never reaches
			// closeBadConnection with a null connection.
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) throw new ConnectionException("can not Connect to DB");
		try {
			// The whole array goes in as one transaction: one bad element, such as a null record
			// time, rolls back every row. An empty array commits nothing.
			conn.setAutoCommit(false);
			SQL_STRING = " insert into CARD_STAT ( NYEAR, NMONTH, NDAY, OPTYPE, DATATYPE, " +
			"NCOUNT, SOURCEIP, RECORDTIME )  values(?,?,?,?, ?,?,?,?)";
			stmt = conn.prepareStatement(SQL_STRING);
			for (int i = 0; i < stats.length; i++) {
				CARDSTAT info = stats[i];
				stmt.setInt(1, info.getNYear());
				stmt.setInt(2, info.getNMonth());
				stmt.setInt(3, info.getNDay());
				stmt.setString(4, info.getOPTYPE());
				stmt.setInt(5, info.getDATATYPE());
				stmt.setInt(6, info.getNCount());
				stmt.setString(7, info.getSourceIP());
				stmt.setTimestamp(8, new Timestamp(info.getRecordTime().getTime()));
				stmt.addBatch();
			}
			// The batch runs once, after every element is bound, so the rows only reach the
			// database together at commit.
			stmt.executeBatch();
			conn.commit();
		} catch (Exception e) {
			try {conn.rollback();} catch (Exception e1) {}
			LoggerUtil.errorlog("saveCardStat. ", e);
			// Any failure marks the connection bad in the pool instead of reusing it as is.
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {}
			try {
				if (conn != null) {
					// Auto-commit is switched back on before the connection goes back to the pool,
					// so the next borrower gets the default mode.
					conn.setAutoCommit(true);
					conn.close();
				}
			} catch (SQLException e) {}
		}
	}

	/**
	 * 执行查询，返回前两列（名称与值）组成的数组
	 * @param sql 查询语句
	 * @throws StoragerException 存储器异常
	 */
	public String[][] queryData(String sql) throws StoragerException, ConnectionException{
		// The caller supplies the complete statement text. Nothing is bound to it.
		String SQL_STRING = sql;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<String> alName = new ArrayList<String>();
		ArrayList<String> alValue = new ArrayList<String>();
		boolean isexist = false;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) throw new ConnectionException("can not Connect to DB");
		try{
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			while (rs.next()){
				// The statement must return at least two columns. Fewer makes getString(2) throw,
				// which surfaces as StoragerException.
				String name = rs.getString(1);
				String value = rs.getString(2);
				alName.add(name);
				alValue.add(value);
				}
		}catch(Exception ex){
			LoggerUtil.errorlog("queryData. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException e) {}
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {}
			try {
				if (conn != null) conn.close();
			} catch (SQLException e) {}
		}
		// Both lists grow once per row, so they stay the same length. No rows gives a zero-length
		// array, never null.
		String[][] arrNameAndValue=new String[alName.size()][2];
		for (int i=0;i<alName.size();i++){
			arrNameAndValue[i][0] = (String)alName.get(i);
			arrNameAndValue[i][1] = (String)alValue.get(i);
		}
		return arrNameAndValue;
	}

	public void addTemplate(BigInteger sn, String name, String title, String desc, String content) throws StoragerException, DataException, ConnectionException{
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) throw new ConnectionException("can not Connect to DB");
		Date createDate = new Date((new java.util.Date()).getTime());
		try {
			SQL_STRING = " insert into STAT_TEMPLATE( ";
			// The description column is spelled DESCIRPTION here and in the update and select
			// statements. All of them must stay in step.
			SQL_STRING += " TEMPLATE_SN,NAME,TITLE,DESCIRPTION,CONTENT,CREATEDATE" +
					") values(?,?,?,?,?,?) ";
			stmt = conn.prepareStatement(SQL_STRING);
			// A null serial number fails here, inside the try, and surfaces as StoragerException.
			stmt.setBigDecimal(1, new BigDecimal(sn));
			stmt.setString(2, name);
			stmt.setString(3, title);
			stmt.setString(4, desc);
			// The text is encoded and decoded with the same platform default charset. The length
			// passed is the character count, matching what the reader yields.
			stmt.setCharacterStream(5, new InputStreamReader(new ByteArrayInputStream(content.getBytes())), content.length());
			stmt.setDate(6, createDate);
			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("addTemplate. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {}
			try {
				if (conn != null) conn.close();
			} catch (SQLException e) {}
		}
	}
	public void delTemplate(BigInteger sn) throws StoragerException, DataException, ConnectionException{
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) throw new ConnectionException("can not Connect to DB");
		try {
			SQL_STRING = " delete from STAT_TEMPLATE where TEMPLATE_SN=? ";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setBigDecimal(1, new BigDecimal(sn));
			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("delTemplate. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {}
			try {
				if (conn != null) conn.close();
			} catch (SQLException e) {}
		}
	}
	public void updateTemplate(BigInteger sn, String name, String title, String desc, String content) throws StoragerException, DataException, ConnectionException{
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = "";
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) throw new ConnectionException("can not Connect to DB");
		try {
			SQL_STRING = " update STAT_TEMPLATE set ";
			SQL_STRING += "NAME=?,TITLE=?,DESCIRPTION=?,CONTENT=?" +
					" where TEMPLATE_SN=?";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setString(1, name);
			stmt.setString(2, title);
			stmt.setString(3, desc);
			// Content is bound as a character stream, the same way as in addTemplate.
			stmt.setCharacterStream(4, new InputStreamReader(new ByteArrayInputStream(content.getBytes())), content.length());
			stmt.setBigDecimal(5, new BigDecimal(sn));
			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("updateTemplate. ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {}
			try {
				if (conn != null) conn.close();
			} catch (SQLException e) {}
		}
	}
	public Template[] getTemplate() throws StoragerException, ConnectionException{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		java.util.Vector vector = new java.util.Vector();
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) throw new ConnectionException("can not Connect to DB");
		String SQL_STRING = " select t.TEMPLATE_SN, t.NAME, t.TITLE, t.DESCIRPTION, t.CONTENT, t.CREATEDATE from STAT_TEMPLATE t ";
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Template t = new Template();
				// A row with a null TEMPLATE_SN makes this throw, and the whole listing fails with
				// StoragerException.
				t.setSn(rs.getBigDecimal(1).toBigInteger());
				t.setName(rs.getString(2));
				t.setTitle(rs.getString(3));
				t.setDesc(rs.getString(4));
				t.setContent(rs.getString(5));
				t.setCreateDate(rs.getDate(6));
				vector.add(t);
			}
		} catch (Exception ex) {
			LoggerUtil.errorlog("getTemplate. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException e) {}
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {}
			try {
				if (conn != null) conn.close();
			} catch (SQLException e) {}
		}
		Template[] ts = new Template[vector.size()];
		vector.toArray(ts);
		return ts;
	}
	public Template getTemplate(BigInteger sn) throws StoragerException, ConnectionException{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Template t = null;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) throw new ConnectionException("can not Connect to DB");
		String SQL_STRING = " select t.TEMPLATE_SN, t.NAME, t.TITLE, t.DESCIRPTION, t.CONTENT, t.CREATEDATE from STAT_TEMPLATE t where t.TEMPLATE_SN=? ";
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setBigDecimal(1, new BigDecimal(sn));
			rs = stmt.executeQuery();
			// At most one row is read. If no template has this serial number, the method returns
			// null.
			if (rs.next()) {
				t = new Template();
				t.setSn(rs.getBigDecimal(1).toBigInteger());
				t.setName(rs.getString(2));
				t.setTitle(rs.getString(3));
				t.setDesc(rs.getString(4));
				t.setContent(rs.getString(5));
				t.setCreateDate(rs.getDate(6));
			}
		} catch (Exception ex) {
			LoggerUtil.errorlog("getTemplate. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException e) {}
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {}
			try {
				if (conn != null) conn.close();
			} catch (SQLException e) {}
		}
		return t;
	}

	public boolean executeSqL(String sql) throws StoragerException, DataException, ConnectionException{
		Connection conn = null;
		PreparedStatement stmt = null;
		String SQL_STRING = sql;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) throw new ConnectionException("can not Connect to DB");
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			// The method returns true on every path that completes. Failures are reported only by
			// exception.
			stmt.execute();
		} catch (Exception e) {
			LoggerUtil.errorlog("executeSqL. "+sql+" ", e);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {}
			try {
				if (conn != null) conn.close();
			} catch (SQLException e) {}
		}
		return true;
	}

	public String getStoragerName() {
		return storagerName;
	}

	public void setStoragerName(String storagerName) {
		this.storagerName = storagerName;
	}
	
	public Hashtable statDataCardCount() throws StoragerException, ConnectionException {
		// The array index is the CARDSTATUS value. 0 is 未启用 and 3 is 冻结. Every label starts at 0,
		// so statuses with no cards still appear.
		String[] desc = {"未启用", "正常", "作废", "冻结"};
		String SQL_STRING = "select CARDSTATUS,  count(*) from CARD_INFO group by CARDSTATUS";
		Hashtable ht = new Hashtable();
		for (int i = 0; i < desc.length; i ++) {
			ht.put(desc[i], new Integer(0));
		}
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		java.util.Vector vector = new java.util.Vector();
		boolean isexist = false;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) throw new ConnectionException("can not Connect to DB");
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			while (rs.next()){
				int status = rs.getInt(1);
				int count = rs.getInt(2);
				// A status outside 0..3 throws ArrayIndexOutOfBoundsException and becomes
				// StoragerException.
				ht.put(desc[status], new Integer(count));
			}
			// Returning from inside the try still runs the finally block, which closes the result
			// set, statement and connection.
			return ht;
		} catch (Exception ex) {
			LoggerUtil.errorlog("statDataCardCount. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException e) {}
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {}
			try {
				if (conn != null) conn.close();
			} catch (SQLException e) {}
		}
	}
	
	public Hashtable statDataCardCount(long begin, long finish) throws StoragerException, ConnectionException {
		Hashtable ht = new Hashtable();
		Hashtable ht_type_name = new Hashtable();
		// The card type list is read first, on its own connection, before this method takes one.
		CardTypeInfo[] ctis = this.getCardTypeInfo();
		for (int i = 0; i < ctis.length; i ++) {
			int cardtype = ctis[i].getCardType();
			String cardtypename = ctis[i].getCardTypeName();
			// The card type number is the key for finding a name. The result table is keyed by
			// that name, so two types with the same name share one count array.
			ht_type_name.put(cardtype, cardtypename);
			// Each array is indexed by CARDSTATUS, 0..3, and starts at zero. Example: type "A"
			// with 5 cards in status 1 gives {0,5,0,0}.
			ht.put(cardtypename, new int[4]);
		}
		// Both time bounds are inclusive and compared as long values against GENERATETIME.
		String SQL_STRING = "select t1.CARDTYPE, t1.CARDSTATUS, count(*) from CARD_INFO t1 where GENERATETIME >= ? and GENERATETIME <= ? group by t1.CARDTYPE, t1.CARDSTATUS";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		java.util.Vector vector = new java.util.Vector();
		boolean isexist = false;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) throw new ConnectionException("can not Connect to DB");
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setLong(1, begin);
			stmt.setLong(2, finish);
			rs = stmt.executeQuery();
			while (rs.next()){
				int cardtype = rs.getInt(1);
				int status = rs.getInt(2);
				int count = rs.getInt(3);
				String cardtypename = (String)ht_type_name.get(cardtype);
				int[] statusCount = (int[])ht.get(cardtypename);
				// Rows for a card type missing from the type list are skipped. A status above 3
				// throws and fails the whole call.
				if (statusCount != null) statusCount[status] = count;
			}
			return ht;
		} catch (Exception ex) {
			LoggerUtil.errorlog("statDataCardCount. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException e) {}
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {}
			try {
				if (conn != null) conn.close();
			} catch (SQLException e) {}
		}
	}
	
	/**
	 * 统计交易信息
	 * @param begin 开始时间
	 * @param finish 结束时间
	 * @return
	 * @throws StoragerException
	 * @throws ConnectionException
	 */
	public Hashtable statDataCardTransCount(long begin, long finish) throws StoragerException, ConnectionException {
		// Only these eight operation types are reported. Each starts at 0, so an operation with no
		// log rows still shows a zero.
		Hashtable<String,Integer> ht = new Hashtable<String,Integer>();
		ht.put("GETCARDINFO", new Integer(0));
		ht.put("VERIFYPASSWORD", new Integer(0));
		ht.put("SYNCHRONIZECARD", new Integer(0));
		ht.put("BIND", new Integer(0));
		ht.put("LOGOUT", new Integer(0));
		ht.put("LOCKCARD", new Integer(0));
		ht.put("UNLOCKCARD", new Integer(0));
		ht.put("REVOKECARD", new Integer(0));
		// Both bounds are inclusive and compared as long values against OPTIME.
		String SQL_STRING = "select OPTYPE, count(*) from CARD_USELOG where OPTIME >= ? and OPTIME <= ? group by OPTYPE";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		java.util.Vector vector = new java.util.Vector();
		boolean isexist = false;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) throw new ConnectionException("can not Connect to DB");
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setLong(1, begin);
			stmt.setLong(2, finish);
			rs = stmt.executeQuery();
			while (rs.next()){
				// This value is the OPTYPE column. Rows whose OPTYPE is not one of the keys above
				// are ignored.
				String cardtypename = rs.getString(1);
				Object obj = ht.get(cardtypename);
				if (obj != null) {
					int count = rs.getInt(2);
					ht.put(cardtypename, new Integer(count));
				}
			}
			return ht;
		} catch (Exception ex) {
			LoggerUtil.errorlog("statDataCardCount. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException e) {}
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {}
			try {
				if (conn != null) conn.close();
			} catch (SQLException e) {}
		}
	}
	/**
	 * 取得所支持的算法
	 */
	public CardAlgorithm[] getCardAlgorithm() throws ConnectionException, StoragerException {
		// The class name column is spelled CLASSNME and must match the table.
		String SQL_STRING = " select ALGID,ALGNAME,ALGDESC, CARDTYPE,CLASSNME from CARD_ALGORITHM ";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List list = new ArrayList();
		CardAlgorithm[] algs = new CardAlgorithm[0];
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) throw new ConnectionException("can not Connect to DB");
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			rs = stmt.executeQuery();
			while (rs.next()) {
				CardAlgorithm alg = new CardAlgorithm();
				alg.setAlgID(rs.getInt(1));
				alg.setAlgName(rs.getString(2));
				alg.setAlgDesc(rs.getString(3));
				alg.setCardType(rs.getInt(4));
				alg.setClassName(rs.getString(5));
				list.add(alg);
			}
		} catch (Exception ex) {
			LoggerUtil.errorlog("getCardAlgorithm. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException e) {}
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {}
			try {
				if (conn != null) conn.close();
			} catch (SQLException e) {}
		}
		algs = new CardAlgorithm[list.size()];
		list.toArray(algs);
		return algs;
	}
	/**
	 * 取得所支持的算法
	 */
	public CardAlgorithm getCardAlgorithm(int cardType) throws ConnectionException, StoragerException {
		// The argument is matched against ALGID, not CARDTYPE.
		String SQL_STRING = " select ALGID,ALGNAME,ALGDESC, CARDTYPE,CLASSNME from CARD_ALGORITHM where ALGID=?";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List list = new ArrayList();
		CardAlgorithm alg = null;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) throw new ConnectionException("can not Connect to DB");
		try {
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setInt(1, cardType);
			rs = stmt.executeQuery();
			// If several rows match, the last one read is returned. If none match, the result is
			// null.
			while (rs.next()) {
				alg = new CardAlgorithm();
				alg.setAlgID(rs.getInt(1));
				alg.setAlgName(rs.getString(2));
				alg.setAlgDesc(rs.getString(3));
				alg.setCardType(rs.getInt(4));
				alg.setClassName(rs.getString(5));
				list.add(alg);
			}
		} catch (Exception ex) {
			LoggerUtil.errorlog("getCardAlgorithm. ", ex);
			dbPool.closeBadConnection(conn);
			throw new StoragerException(ex.getMessage());
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException e) {}
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {}
			try {
				if (conn != null) conn.close();
			} catch (SQLException e) {}
		}
		return alg;
	}
}
