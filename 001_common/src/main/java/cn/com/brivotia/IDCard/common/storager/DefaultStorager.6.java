package cn.com.brivotia.IDCard.common.storager;
import cn.com.brivotia.IDCard.common.exceptions.ConnectionException;
import cn.com.brivotia.IDCard.common.exceptions.DataException;
import cn.com.brivotia.IDCard.common.exceptions.StoragerException;
import cn.com.brivotia.IDCard.common.storager.entity.CardDetailInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardInfo;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;
import cn.com.brivotia.IDCard.common.util.NewDBConnectionPool;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

// Card record persistence: saving new cards, revoking and locking cards,
// updating card usage details (single, extended and batch), and checking
// whether the card configuration table can be queried.
public class DefaultStorager {

    /**
     * Must be assigned before any method is called. getConnection on null throws
     * NullPointerException, and the SQLException handlers do not catch it.
     */
    protected NewDBConnectionPool dbPool = null;

    /**
     * 保存一条卡信息记录. 
     * @param cardinfo 卡信息对象
     * @throws StoragerException
     */
    public void saveCardInfo(CardInfo cardinfo) throws StoragerException, DataException,
            ConnectionException {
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
        if (cardinfo == null) {
            throw new DataException("cardinfo is null");
        }
        try {
        	// The 14 placeholders follow the column list order. CARDSN is bound as a BigDecimal
        	// built from getCardSN().
        	SQL_STRING = " insert into CARD_INFO(CARDSN,PWDROWCOUNT,PWDCOLCOUNT,ROWTITLE,COLTITLE,GENERATETIME,CARDSTATUS, REVOKEDTIME,CARDTYPE,CARDPWD,KEYID,VERIFYCODE,SEED,BASETIME) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setBigDecimal(1, new java.math.BigDecimal(cardinfo.getCardSN()));
            stmt.setInt(2, cardinfo.getPwdRowCount());
            stmt.setInt(3, cardinfo.getPwdColCount());
            stmt.setString(4, cardinfo.getRowTitle());
            stmt.setString(5, cardinfo.getColTitle());
            stmt.setLong(6, cardinfo.getGenerateTime());
            stmt.setInt(7, cardinfo.getCardStatus());
            stmt.setLong(8, cardinfo.getRevokeTime());
            stmt.setInt(9,cardinfo.getCardType());
            stmt.setString(10,cardinfo.getCardPwd());
            stmt.setInt(11,cardinfo.getKeyId());
            stmt.setString(12,cardinfo.getVerifyCode());
            stmt.setString(13,cardinfo.getSeed());
            stmt.setLong(14,cardinfo.getBaseTime());
            stmt.execute();
        } catch (Exception e) {
            LoggerUtil.errorlog("saveCardInfo. ",e);
            // Any exception here, from the data or from SQL, marks the connection bad before it is
            // rethrown as StoragerException.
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
     * Revokes cards of cardtype whose serial lies between startcardsn and endcardsn. A null bound
     * fails in the BigDecimal constructor and is reported as StoragerException.
     */
    public void revokeCard(long revoketime, BigInteger startcardsn, BigInteger endcardsn,int cardtype) throws StoragerException,
            DataException,
            ConnectionException {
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
            // Every revokeCard overload writes status 2, and rows already at 2 are skipped so they
            // keep their first REVOKEDTIME. Both bounds are inclusive and compared as numbers, so
            // a start and end of 100 touches one card.
            String SQL_STRING = " update CARD_INFO set CARDSTATUS=?,REVOKEDTIME=? where "
                    + "CARDSN>=? and CARDSN<=?  and CARDSTATUS!=2 and CARDTYPE=?";
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setInt(1, 2);
            stmt.setLong(2, revoketime);
            stmt.setBigDecimal(3, new java.math.BigDecimal(startcardsn));
            stmt.setBigDecimal(4, new java.math.BigDecimal(endcardsn));
            stmt.setInt(5, cardtype);
            stmt.execute();
        } catch (Exception e) {
            LoggerUtil.errorlog("revokeCard. ",e);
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
     * 废止一段时间内分发的卡. 
     * @param revoketime long 废止时间
     * @param starttime 起始时间.
     * @param endtime 结束时间.
     * @param cardtype 废止的卡类型
     * @throws StoragerException
     */
    public void revokeCard(long revoketime, long starttime, long endtime,int cardtype) throws StoragerException,
    	DataException,ConnectionException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
		    conn = dbPool.getConnection();
		} catch (SQLException ex) {
		    throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
		    throw new ConnectionException(
		    "can not Connect to DB");
		}
		try {
			// Cards are matched by NOTBEFORE in CARD_USEINFO, inclusive at both ends. A card with
			// no CARD_USEINFO row is never matched.
			String SQL_STRING = " update CARD_INFO set CARDSTATUS=?,REVOKEDTIME=?"
					+ " where CARDSTATUS!=2 and CARDTYPE=?"
					+ " AND CARDSN IN ( SELECT CARDSN FROM CARD_USEINFO WHERE NOTBEFORE>=? and NOTBEFORE<=?)";
			stmt = conn.prepareStatement(SQL_STRING);
			stmt.setInt(1, 2);
			stmt.setLong(2, revoketime);
			stmt.setInt(3, cardtype);
			stmt.setLong(4, starttime);
			stmt.setLong(5, endtime);
			stmt.execute();
		} catch (Exception e) {
		    LoggerUtil.errorlog("revokeCard. ",e);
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
     * 废止用户使用数高于某个值的卡. 
     * @param revoketime long 废止时间
     * @param usedCount int 用户使用数
     * @param cardtype 废止的卡类型
     * @throws StoragerException
     */
    public void revokeCard(long revoketime, int usedCount, int cardtype) throws StoragerException,
    	DataException,
		ConnectionException {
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
            // The comparison is >=, so a card whose count equals usedCount is included. With
            // usedCount 5, a card used 5 times is revoked.
            String SQL_STRING = " update CARD_INFO set CARDSTATUS=?,REVOKEDTIME=? " +
                    "where CARDSTATUS!=2 and CARDTYPE=? AND CARDSN IN (SELECT CARDSN FROM CARD_USEINFO WHERE USEDCOUNT>=?)";
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setInt(1, 2);
            stmt.setLong(2, revoketime);
            stmt.setInt(3, cardtype);
            stmt.setInt(4, usedCount);
            stmt.execute();
        } catch (Exception e) {
            LoggerUtil.errorlog("revokeCard. ",e);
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
     * 锁定卡.
     * @param cardsn BigInteger
     * @param lockValidity 锁定有效期; 为0时卡状态设为3, 否则设为1
     * @throws StoragerException
     */
    public void lockCard(BigInteger cardsn,long lockValidity) throws StoragerException,
            DataException,
            ConnectionException {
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
            String SQL_STRING = " update CARD_INFO set CARDSTATUS=?, LOCKVALIDITY=?";
            SQL_STRING += " WHERE CARDSN=? ";
            stmt = conn.prepareStatement(SQL_STRING);
            // A lockValidity of 0 gives status 3. Any other value gives status 1, the same status
            // unlockCard writes, so only LOCKVALIDITY separates a timed lock from an unlocked
            // card.
            if (lockValidity == 0)
    			stmt.setInt(1, 3);
    		else
    			stmt.setInt(1, 1);
    		stmt.setLong(2, lockValidity);
            stmt.setBigDecimal(3, new java.math.BigDecimal(cardsn));
            stmt.execute();
        } catch (Exception e) {
            LoggerUtil.errorlog("lockCard. ",e);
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
     * 解锁卡.
     * @param cardsn BigInteger
     * @throws StoragerException
     */
    public void unlockCard(BigInteger cardsn) throws StoragerException,
            DataException,
            ConnectionException {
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
            // There is no status condition, so this sets status 1 whatever the current status is,
            // including 2 as written by revokeCard.
            String SQL_STRING = " update CARD_INFO set CARDSTATUS=1, LOCKVALIDITY=0 ";
            SQL_STRING += " WHERE CARDSN=? ";
            stmt = conn.prepareStatement(SQL_STRING);
            stmt.setBigDecimal(1, new java.math.BigDecimal(cardsn));
            stmt.execute();
        } catch (Exception e) {
            LoggerUtil.errorlog("unlockCard. ",e);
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
     * 更新卡的使用信息.
     * @param info 卡详细信息对象.
     * @throws StoragerException
     */
    public void updateCardDetailInfo(CardDetailInfo info) throws StoragerException,
            DataException,
            ConnectionException
    {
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

        // The statement has 22 SET columns, then CARDSN as parameter 23. Adding a column means
        // renumbering every later index here and in the Ext and batch methods, which repeat this
        // statement.
        SQL_STRING = "update CARD_USEINFO set  CHALLENGESTR=?,  FIRSTUSETIME=?,  LASTUSETIME=?,  USEDCOUNT=?, CHALLENGEVALIDITY=?, FAILEDTIME=?, DAYFAILEDTIMES=?, TOTALFAILEDTIMES=?, CARDREMARK=? , UNUSEDCODENUM=? , PERVIOUSCHALLENGE=?, NOTBEFORE=?, NOTAFTER=?, USELIMIT=?, OTPPWD=?, COUNTER=?, PREVOTPPWD=?, PREVCOUNTER=?, PWDVALIDITY=?, DAY_GETCHALLENGETIMES=?, TOTAL_GETCHALLENGETIMES=?, GETCHALLENGETIME=?  where CARDSN=? ";
        
        // A null info throws NullPointerException inside this try, so it surfaces as
        // StoragerException rather than DataException.
        try {
        	stmt = conn.prepareStatement(SQL_STRING);
            stmt.setString(1, info.getChallengStr());
            stmt.setLong(2, info.getFirstUseTime());
            stmt.setLong(3, info.getLastUseTime());
            stmt.setInt(4, info.getUsedCount());
            stmt.setLong(5, info.getChallengeValidity());
            stmt.setLong(6, info.getFaildTime());
            stmt.setInt(7, info.getDayFailedTimes());
            stmt.setInt(8, info.getTotalFailedTimes());
            stmt.setString(9, info.getCardRemark());
            
            stmt.setString(10, info.getUnUsedCodeNum());
            stmt.setString(11, info.getPerviousChalleng());
            stmt.setLong(12, info.getNotBefore());
            stmt.setLong(13, info.getNotAfter());
            stmt.setInt(14, info.getUseLimit());
            stmt.setString(15, info.getOtpPwd());
            stmt.setInt(16, info.getCounter());
            stmt.setString(17, info.getPrevOtpPwd());
            stmt.setInt(18, info.getPrevCounter());
            stmt.setLong(19, info.getPwdValidity());
            stmt.setInt(20, info.getDayGetChallengeTimes());
            stmt.setInt(21, info.getTotalGetChallengeTimes());
            stmt.setLong(22, info.getGetChallengeTime());

            stmt.setBigDecimal(23, new java.math.BigDecimal(info.getCardSN()));
            // A CARDSN with no CARD_USEINFO row updates zero rows and raises no error.
            stmt.execute();
        } catch (Exception e) {
            LoggerUtil.errorlog("updateCardDetailInfo. ",e);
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

    // Same update as updateCardDetailInfo; afterwards the elapsed milliseconds
    // are stored into the info's challengeValidity.
    public void updateCardDetailInfoExt(CardDetailInfo info) throws StoragerException,
			DataException,ConnectionException {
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
	
	    // Timing starts after a connection is obtained, so waiting for a connection is not
	    // counted. Preparing, executing and closing are counted.
	    long beginTime = System.currentTimeMillis();
	    
        SQL_STRING = "update CARD_USEINFO set  CHALLENGESTR=?,  FIRSTUSETIME=?,  LASTUSETIME=?,  USEDCOUNT=?, CHALLENGEVALIDITY=?, FAILEDTIME=?, DAYFAILEDTIMES=?, TOTALFAILEDTIMES=?, CARDREMARK=? , UNUSEDCODENUM=? , PERVIOUSCHALLENGE=?, NOTBEFORE=?, NOTAFTER=?, USELIMIT=?, OTPPWD=?, COUNTER=?, PREVOTPPWD=?, PREVCOUNTER=?, PWDVALIDITY=?, DAY_GETCHALLENGETIMES=?, TOTAL_GETCHALLENGETIMES=?, GETCHALLENGETIME=?  where CARDSN=? ";
        
	    try {
	    	stmt = conn.prepareStatement(SQL_STRING);
	        stmt.setString(1, info.getChallengStr());
            stmt.setLong(2, info.getFirstUseTime());
            stmt.setLong(3, info.getLastUseTime());
            stmt.setInt(4, info.getUsedCount());
            stmt.setLong(5, info.getChallengeValidity());
            stmt.setLong(6, info.getFaildTime());
            stmt.setInt(7, info.getDayFailedTimes());
            stmt.setInt(8, info.getTotalFailedTimes());
            stmt.setString(9, info.getCardRemark());
            
            stmt.setString(10, info.getUnUsedCodeNum());
            stmt.setString(11, info.getPerviousChalleng());
            stmt.setLong(12, info.getNotBefore());
            stmt.setLong(13, info.getNotAfter());
            stmt.setInt(14, info.getUseLimit());
            stmt.setString(15, info.getOtpPwd());
            stmt.setInt(16, info.getCounter());
            stmt.setString(17, info.getPrevOtpPwd());
            stmt.setInt(18, info.getPrevCounter());
            stmt.setLong(19, info.getPwdValidity());
            stmt.setInt(20, info.getDayGetChallengeTimes());
            stmt.setInt(21, info.getTotalGetChallengeTimes());
            stmt.setLong(22, info.getGetChallengeTime());
        
	        stmt.setBigDecimal(23, new java.math.BigDecimal(info.getCardSN()));
	        stmt.execute();
	    } catch (Exception e) {
	        LoggerUtil.errorlog("updateCardDetailInfoExt. ",e);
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
	        // This runs in finally, so it also happens when the update fails. The field is
	        // overwritten after it was already written to the row, so the row keeps the caller's
	        // value while the object now holds elapsed milliseconds.
	        info.setChallengeValidity(System.currentTimeMillis() - beginTime);
	    }
	}
    /**
     * 以批处理方式更新多个卡使用状态信息.
     * @param lstCardDetails List &lt;CardDetailInfo>: 卡使用状态信息.
     * @throws StoragerException
     */
    public void updateCardDetailInfoBatch(List lstCardDetails) throws StoragerException,
			DataException,
			ConnectionException {
		Connection conn = null;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
		    throw new ConnectionException(
		    ex.getMessage());
		}
		if (conn == null) {
		    throw new ConnectionException(
		    "can not Connect to DB");
		}
		try {
			// Auto-commit has to be off because the two-argument overload calls commit() itself,
			// and JDBC rejects commit() on an auto-commit connection.
			conn.setAutoCommit(false);
	        updateCardDetailInfoBatch(lstCardDetails, conn);
		} catch (Exception e) {
	        LoggerUtil.errorlog("updateCardDetailInfoBatch. ",e);
		    dbPool.closeBadConnection(conn);
		    throw new StoragerException(e.getMessage());
		} finally {
		    try {
		        if (conn != null) {
		            conn.setAutoCommit(true);
		            conn.close();
		        }
		    } catch (SQLException e) {
		    }
		}
	}

    
    // Commits every 500 rows on the given connection; rolls back on failure.
    // The connection is left open for the caller.
    public void updateCardDetailInfoBatch(List lstCardDetails, Connection conn) throws StoragerException,
			    DataException,
			    ConnectionException {
	    // The caller owns conn and must have turned auto-commit off; this method never closes it.
	    // Failures are only wrapped here, not logged, so the one-argument overload does the
	    // logging.
	    PreparedStatement stmt = null;
	    String SQL_STRING = "";
	    SQL_STRING = "update CARD_USEINFO set  CHALLENGESTR=?,  FIRSTUSETIME=?,  LASTUSETIME=?,  USEDCOUNT=?, CHALLENGEVALIDITY=?, FAILEDTIME=?, DAYFAILEDTIMES=?, TOTALFAILEDTIMES=?, CARDREMARK=? , UNUSEDCODENUM=? , PERVIOUSCHALLENGE=?, NOTBEFORE=?, NOTAFTER=?, USELIMIT=?, OTPPWD=?, COUNTER=?, PREVOTPPWD=?, PREVCOUNTER=?, PWDVALIDITY=?, DAY_GETCHALLENGETIMES=?, TOTAL_GETCHALLENGETIMES=?, GETCHALLENGETIME=?  where CARDSN=? ";
	    try {
	        int batchNumber = 0;
	        stmt = conn.prepareStatement(SQL_STRING);

	        for (int i = 0; i < lstCardDetails.size(); i++) {
	            // Every element must be a CardDetailInfo. Any other type throws
	            // ClassCastException, which rolls back the current group.
	            CardDetailInfo info = (CardDetailInfo) lstCardDetails.get(i);
	
	            stmt.setString(1, info.getChallengStr());
	            stmt.setLong(2, info.getFirstUseTime());
	            stmt.setLong(3, info.getLastUseTime());
	            stmt.setInt(4, info.getUsedCount());
	            stmt.setLong(5, info.getChallengeValidity());
	            stmt.setLong(6, info.getFaildTime());
	            stmt.setInt(7, info.getDayFailedTimes());
	            stmt.setInt(8, info.getTotalFailedTimes());
	            stmt.setString(9, info.getCardRemark());
	            
	            stmt.setString(10, info.getUnUsedCodeNum());
	            stmt.setString(11, info.getPerviousChalleng());
	            stmt.setLong(12, info.getNotBefore());
	            stmt.setLong(13, info.getNotAfter());
	            stmt.setInt(14, info.getUseLimit());
	            stmt.setString(15, info.getOtpPwd());
	            stmt.setInt(16, info.getCounter());
	            stmt.setString(17, info.getPrevOtpPwd());
	            stmt.setInt(18, info.getPrevCounter());
	            stmt.setLong(19, info.getPwdValidity());
	            stmt.setInt(20, info.getDayGetChallengeTimes());
	            stmt.setInt(21, info.getTotalGetChallengeTimes());
	            stmt.setLong(22, info.getGetChallengeTime());

	            stmt.setBigDecimal(23, new java.math.BigDecimal(info.getCardSN()));
	            stmt.addBatch();
	            batchNumber++;
	            // Each group of 500 rows is executed and committed at once, so a failure rolls
	            // back only the group in progress. With 1200 rows and an error at row 1100, rows 1
	            // to 1000 stay committed and rows 1001 to 1100 are rolled back.
	            if (batchNumber == 500) {
	                stmt.executeBatch();
	                conn.commit();
	                batchNumber = 0;
	            }
	        }
	        // Sends the remainder, which is the last 200 rows when there are 1200. An empty list
	        // reaches here with batchNumber 0, so nothing is executed or committed.
	        if (batchNumber > 0) {
	            stmt.executeBatch();
	            conn.commit();
	        }
	    } catch (Exception e) {
	        try{
	            // A failing rollback is ignored, so the error that caused it is still the one
	            // rethrown.
	            conn.rollback();
	        }catch(Exception ex){}
	        throw new StoragerException(e.getMessage());
	    } finally {
	        try {
	            if (stmt != null) {
	                stmt.close();
	            }
	        } catch (SQLException e) {
	        }
	    }
	}
    
    /**
     * Reports whether CARD_CONFIG can be queried, not whether it holds rows.
     */
    public boolean getTab() throws StoragerException, ConnectionException {
        String SQL_STRING = " select count(*) from CARD_CONFIG";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean isexist = false;
        try{
            conn = dbPool.getConnection();
        } catch(SQLException ex) {
           throw new ConnectionException(ex.getMessage());
        }
        if (conn == null){
            throw new ConnectionException("can not Connect to DB");
        }
        try{
            stmt = conn.prepareStatement(SQL_STRING);
            rs = stmt.executeQuery();

            // count(*) always yields exactly one row, so this is true whenever the query runs,
            // even on an empty CARD_CONFIG. A query error raises StoragerException instead of
            // returning false.
            while (rs.next()) {
            	isexist = true;
            }
            return isexist;
        } catch (Exception ex) {
            LoggerUtil.errorlog("getTab. ",ex);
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
}
