package cn.com.brivotia.IDCard.common.storager;
import cn.com.brivotia.IDCard.common.exceptions.ConnectionException;
import cn.com.brivotia.IDCard.common.exceptions.DataException;
import cn.com.brivotia.IDCard.common.exceptions.StoragerException;
import cn.com.brivotia.IDCard.common.storager.entity.CardTask;
import cn.com.brivotia.IDCard.common.storager.entity.CardUserBind;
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
import java.util.List;

public class DefaultStorager {
        protected NewDBConnectionPool dbPool = null;

	public CardUserBind[] getCardUserBindByPageExt(DefaultStorager extentDataSource, String sql,int groupID, 
    			int bindType, PageBean pageBean) throws StoragerException,ConnectionException{
		// Page 0 is treated as page 1. Rows from start to end inclusive are kept, 1-based. For
		// example, pageSize 10 and page 3 give start 21 and end 30.
		int currentPageNo = pageBean.getCurrentPageNo();
		int start=0;
		int end=0;
		if(currentPageNo==0){
			currentPageNo = 1;
		}
		int pageSize = pageBean.getPageSize();
		start = pageSize *(currentPageNo -1)+1;
		end = (pageSize)*(currentPageNo);
		
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;		
		Connection connLocal = null;
		PreparedStatement stmtLocal = null;
		ResultSet rsLocal = null;						
		try{
			conn = extentDataSource.getPoolConnection();
			connLocal = dbPool.getConnection();
		}catch(SQLException ex){
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
			}
			try {
				if (connLocal != null)
					connLocal.close();
			} catch (SQLException e) {
			}           
			throw new ConnectionException(ex.getMessage());
		}

		// Rows come from the query on extentDataSource. Bind data for each user is then looked up
		// through dbPool, with groupID used as APPID.
		if (conn != null && connLocal != null) {
			String SQL_STRING = sql;
			String SQL_STRING_LOCAL = "SELECT USERID, CARDSN, SHOULDER_SHA FROM USER_CARDBIND WHERE USERID = ? AND APPID = ?";
						
			int queryTotalCount = 0;
			List list = new ArrayList();
			try{
				stmt = conn.prepareStatement(SQL_STRING);
				rs=stmt.executeQuery();
				
				stmtLocal = connLocal.prepareStatement(SQL_STRING_LOCAL);
							 
               String userIDLocal = null;
               BigInteger cardSNLocal = null;			               
               String shoulder_shaLocal = null;						                                  
				while (rs.next()) {
					String userID = rs.getString(1);
					String userName = rs.getString(2);                   
					                    					
					String cardsn = null;
                   CardUserBind cub = new CardUserBind();
                   cub.setUserID(userID);
                   cub.setUserName(userName);
                   stmtLocal.setString(1, userID);
                   stmtLocal.setInt(2, groupID);
                   rsLocal = stmtLocal.executeQuery();
                   if(rsLocal.next()){
                       userIDLocal = rsLocal.getString(1);
                       cardSNLocal = rsLocal.getBigDecimal(2).toBigInteger();  					                       
                       shoulder_shaLocal = rsLocal.getString(3);						                                              
						
                       cub.setCardSN(cardSNLocal);
                       cub.setSHOULDER_SHA(shoulder_shaLocal);
                   }
                   // The local result is closed on every row before the next executeQuery reuses
                   // stmtLocal.
                   if(rsLocal != null){
                   	rsLocal.close();
                   }                   
                   // Bind type 2 counts only users with a bind, 3 counts only users without one,
                   // and any other value counts every row. Filtering happens here, so the whole
                   // result of sql is read on every call, whatever page is asked for.
                   switch (bindType) {
                       case 2:
                          if (cub.hasBind()){
                              queryTotalCount++;
                              if(queryTotalCount>=start&&queryTotalCount<=end){
                                  list.add(cub);
                              }                                                                       
                          }
                           break;

                       case 3:
                          if (!cub.hasBind()){
                              queryTotalCount++;
                              if(queryTotalCount>=start&&queryTotalCount<=end){
                                  list.add(cub);
                              }                                                                       
                          }    
                           break;

                       default:
                          queryTotalCount++;
                          if(queryTotalCount>=start&&queryTotalCount<=end){
                              list.add(cub);
                          }                             
                           break;
                   }                          
				}
			}catch(Exception ex){
				LoggerUtil.errorlog("getCardUserBind. ", ex);
				dbPool.closeBadConnection(conn);
				throw new StoragerException(ex.getMessage());
			}finally{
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
				try {
                   if (rsLocal != null)
                   	rsLocal.close();
               } catch (SQLException e) {
               }
				try {
                   if (stmtLocal != null)
                   	stmtLocal.close();
               } catch (SQLException e) {
               }
				try {
                   if (connLocal != null)
                   	connLocal.close();
               } catch (SQLException e) {
               }               
			}
			
			CardUserBind[] cubs = new CardUserBind[list.size()];
			list.toArray(cubs);
			long totalCount=queryTotalCount;
			// queryTotalCount counts every row that passes the bindType filter, not only the rows
			// kept for this page. Ceiling division gives the page count: 25 rows at pageSize 10
			// give 3 pages. With no matching rows, the page count is still 1.
			int totalPage = (int) (totalCount%pageSize==0?totalCount/pageSize:totalCount/pageSize+1);
			if(totalPage == 0){
				totalPage = 1;
			}
			pageBean.setTotalPage(totalPage);
			pageBean.setCurrentPageNo(currentPageNo);
			return cubs;
		}
		throw new ConnectionException("can not Connect to DB");
	}    
       /**
        * A null on either side returns -1. Otherwise strings are compared after trimming and
        * upper-casing, so " ab" equals "AB".
        */
       private int compareTo(final String s1, final String s2) {
          if ((s1 == null) || (s2 == null)) {
              return -1;
          }
          return s1.trim().toUpperCase().compareTo(s2.trim().toUpperCase());
      }
	
		/**
		 * In count mode, returns how many CARD_INFO rows are in range. Otherwise, moves each card
		 * in range with its use info and bind into the archive tables, and returns the number of
		 * cards moved.
		 */
		public int archCardInfo(boolean onlyCount,CardTask task,int type,BigInteger beginsn,BigInteger endsn)  throws StoragerException,ConnectionException{
		Connection conn = null;
		PreparedStatement stmt = null;
		PreparedStatement cardinfo_insert=null;
		PreparedStatement cardinfo_delete=null;
		PreparedStatement carduseinfo_insert=null;
		PreparedStatement carduseinfo_delete=null;
		PreparedStatement carduserbind_insert=null;
		PreparedStatement carduserbind_delete=null;
		ResultSet rs = null;
		
		String carduserbind_delete_sql = null;
		int finishNum=0;
		int finishComplete=0;
		try {
			conn = dbPool.getConnection();
		} catch (SQLException ex) {
			throw new ConnectionException(ex.getMessage());
		}
		if (conn == null) {
			throw new ConnectionException("can not Connect to DB");
		}
		try {
			conn.setAutoCommit(false);	
			if(onlyCount){
				String SQL_STRING = " select count(*) from CARD_INFO c ";
				// Type 0 selects by CARDSN range and type 1 by GENERATETIME range. Both bounds are
				// inclusive and bound as BigDecimal.
				if(type==0){
					SQL_STRING+=" where c.CARDSN >= ? and c.CARDSN <= ? ";
				}
				if(type==1){
					SQL_STRING+=" where c.GENERATETIME >= ? and c.GENERATETIME <= ? ";
				}				
				stmt = conn.prepareStatement(SQL_STRING);
				stmt.setBigDecimal(1,new BigDecimal(beginsn));
				stmt.setBigDecimal(2,new BigDecimal(endsn));
				rs = stmt.executeQuery();
				int count = 0;
				if (rs.next()) {
					count = rs.getInt(1);
				}
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				rs = null;
				stmt = null;
				return count;
			}else{
				String SQL_STRING="select c.CARDSN,c.PWDROWCOUNT,c.PWDCOLCOUNT,c.ROWTITLE,c.COLTITLE, "
						+" c.GENERATETIME,c.CARDSTATUS,c.REVOKEDTIME,c.CARDTYPE,c.CARDPWD, "
						+" c.KEYID,c.VERIFYCODE,c.SEED,c.BASETIME,u.CHALLENGESTR, "
						+" u.FIRSTUSETIME,u.LASTUSETIME,u.FAILEDTIME,u.DAYFAILEDTIMES, "
						+" u.TOTALFAILEDTIMES,u.NOTBEFORE,u.NOTAFTER,u.USEDCOUNT,u.USELIMIT, "
						+" u.CHALLENGEVALIDITY,u.CARDREMARK,u.PERVIOUSCHALLENGE,u.UNUSEDCODENUM, "
						+" u.OTPPWD,u.PREVOTPPWD,u.COUNTER,u.PREVCOUNTER,u.PWDVALIDITY, "
						+" u.DAY_GETCHALLENGETIMES,u.TOTAL_GETCHALLENGETIMES,u.GETCHALLENGETIME, "
						+" b.USERID,b.APPID,b.GENERATETIME,LOCKVALIDITY,b.STATUS,b.SHOULDER_SHA,b.SHOULDER_SHB,b.SHOULDER_SZA,b.SHOULDER_SZB from CARD_INFO c"
						+" left join CARD_USEINFO u on c.CARDSN = u.CARDSN"
						+" left join USER_CARDBIND b on c.CARDSN = b.CARDSN";
				if(type==0){
					SQL_STRING+=" where c.CARDSN >= ? and c.CARDSN <= ? ";
				}
				if(type==1){
					SQL_STRING+=" where c.GENERATETIME >= ? and c.GENERATETIME <= ? ";
				}
				//按照CARDSN排序
				SQL_STRING+=" order by c.CARDSN ";
				stmt = conn.prepareStatement(SQL_STRING);
				stmt.setBigDecimal(1,new BigDecimal(beginsn));
				stmt.setBigDecimal(2,new BigDecimal(endsn));
				rs = stmt.executeQuery();
				
				String cardinfo_insert_sql =" insert into CARD_ARCHINFO(CARDSN,PWDROWCOUNT,PWDCOLCOUNT,ROWTITLE,COLTITLE,"
							+"GENERATETIME,CARDSTATUS, "
							+"REVOKEDTIME,CARDTYPE,CARDPWD,KEYID,VERIFYCODE,SEED,BASETIME,LOCKVALIDITY)"
							+" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				cardinfo_insert = conn.prepareStatement(cardinfo_insert_sql);
					
				String cardinfo_delete_sql =" delete from CARD_INFO where CARDSN=? ";
				cardinfo_delete = conn.prepareStatement(cardinfo_delete_sql);
				
				String carduseinfo_insert_sql = " insert into CARD_ARCHUSEINFO(CARDSN,CHALLENGESTR,FIRSTUSETIME,LASTUSETIME,"
							+"FAILEDTIME,DAYFAILEDTIMES,TOTALFAILEDTIMES,"
							+" NOTBEFORE,NOTAFTER,USEDCOUNT,USELIMIT,CHALLENGEVALIDITY,CARDREMARK,"
							+"PERVIOUSCHALLENGE,UNUSEDCODENUM,OTPPWD,PREVOTPPWD,COUNTER,"
							+" PREVCOUNTER,PWDVALIDITY,DAY_GETCHALLENGETIMES,TOTAL_GETCHALLENGETIMES,GETCHALLENGETIME)"
							+" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				carduseinfo_insert = conn.prepareStatement(carduseinfo_insert_sql);

				String carduseinfo_delete_sql = " delete from CARD_USEINFO where CARDSN=? ";
				carduseinfo_delete = conn.prepareStatement(carduseinfo_delete_sql);

				String carduserbind_insert_sql = " insert into USER_ARCHCARDBIND(USERID,APPID,CARDSN,GENERATETIME,STATUS,SHOULDER_SHA,SHOULDER_SHB,SHOULDER_SZA,SHOULDER_SZB)"
						+" values(?,?,?,?,?,?,?,?,?)";
				carduserbind_insert = conn.prepareStatement(carduserbind_insert_sql);

				carduserbind_delete_sql = " delete from USER_CARDBIND where CARDSN=? ";
				carduserbind_delete = conn.prepareStatement(carduserbind_delete_sql);

				int archiveCount=0;
                //任务状态变为3时停止归档
                while (rs.next() && task.getTaskStatus() != 3) {
					BigInteger cardsn=rs.getBigDecimal(1).toBigInteger();
					int pwdrowcount=rs.getInt(2);
					int pwdcolcount=rs.getInt(3);
					String rowtitle=rs.getString(4);
					String coltitle=rs.getString(5);
					
					long generatetime=rs.getLong(6);
					int cardstatus=rs.getInt(7);
					
					long revokedtime=rs.getLong(8);
					int cardtype=rs.getInt(9);
					String cardpwd=rs.getString(10);
					int keyid=rs.getInt(11);
					String verifycode=rs.getString(12);
					String seed=rs.getString(13);
					long basetime=rs.getLong(14);
					
					String challengestr=rs.getString(15);
					long firstusetime=rs.getLong(16);
					long lastusetime=rs.getLong(17);
					long failedtime=rs.getLong(18);
					long dayfailedtimes=rs.getLong(19);
					long totalfailedtimes=rs.getLong(20);
					long notbefore=rs.getLong(21);
					long notafter=rs.getLong(22);
					long usedcount=rs.getLong(23);
					int uselimit=rs.getInt(24);
					long challengevalidity=rs.getLong(25);
					String cardremark=rs.getString(26);
					String ferviouschallenge=rs.getString(27);
					String unusedcodenum=rs.getString(28);
					String otppwd=rs.getString(29);
					String prevotppwd=rs.getString(30);
					int counter=rs.getInt(31);
					int prevounter=rs.getInt(32);
					long pwdvalidity=rs.getLong(33);
					int day_getchallengetimes=rs.getInt(34);
					int total_getchallengetimes=rs.getInt(35);
					long getchallengetime=rs.getInt(36);
					
					String userid=rs.getString(37);
					int appid=rs.getInt(38);
					long generatetimebind=rs.getLong(39);
					long lockvalidity=rs.getLong(40);
					int status=rs.getInt(41);
                    String sha = rs.getString(42);
                    String shb = rs.getString(43);
                    String sza = rs.getString(44);
                    String szb = rs.getString(45);
					// For each table the row is inserted into the archive table before the live
					// row is deleted, in the same transaction. A card is therefore never left only
					// deleted.
					cardinfo_insert.setBigDecimal(1, new BigDecimal(cardsn));
					cardinfo_insert.setInt(2, pwdrowcount);
					cardinfo_insert.setInt(3, pwdcolcount);
					cardinfo_insert.setString(4, rowtitle);
					cardinfo_insert.setString(5, coltitle);
					cardinfo_insert.setLong(6, generatetime);
					cardinfo_insert.setInt(7, cardstatus);
					cardinfo_insert.setLong(8, revokedtime);
					cardinfo_insert.setInt(9, cardtype);
					cardinfo_insert.setString(10, cardpwd);
					cardinfo_insert.setInt(11, keyid);
					cardinfo_insert.setString(12, verifycode);
					cardinfo_insert.setString(13, seed);
					cardinfo_insert.setLong(14, basetime);
					// LOCKVALIDITY comes from the bind table in the join but is archived into
					// CARD_ARCHINFO, not USER_ARCHCARDBIND.
					cardinfo_insert.setLong(15, lockvalidity);
					cardinfo_insert.execute();
					cardinfo_delete.setBigDecimal(1, new BigDecimal(cardsn));
					cardinfo_delete.execute();
					carduseinfo_insert.setBigDecimal(1, new BigDecimal(cardsn));
					carduseinfo_insert.setString(2, challengestr);
					carduseinfo_insert.setLong(3, firstusetime);
					carduseinfo_insert.setLong(4, lastusetime);
					carduseinfo_insert.setLong(5, failedtime);
					carduseinfo_insert.setLong(6, dayfailedtimes);
					carduseinfo_insert.setLong(7, totalfailedtimes);
					carduseinfo_insert.setLong(8, notbefore);
					carduseinfo_insert.setLong(9, notafter);
					carduseinfo_insert.setLong(10, usedcount);
					carduseinfo_insert.setLong(11, uselimit);
					carduseinfo_insert.setLong(12, challengevalidity);
					carduseinfo_insert.setString(13, cardremark);
					carduseinfo_insert.setString(14, ferviouschallenge);
					carduseinfo_insert.setString(15, unusedcodenum);
					carduseinfo_insert.setString(16, otppwd);
					carduseinfo_insert.setString(17, prevotppwd);
					carduseinfo_insert.setInt(18, counter);
					carduseinfo_insert.setInt(19, prevounter);
					carduseinfo_insert.setLong(20, pwdvalidity);
					carduseinfo_insert.setInt(21, day_getchallengetimes);
					carduseinfo_insert.setInt(22, total_getchallengetimes);
					carduseinfo_insert.setLong(23, getchallengetime);
					carduseinfo_insert.execute();
					carduseinfo_delete.setBigDecimal(1, new BigDecimal(cardsn));
					carduseinfo_delete.execute();
					// The left join gives a null USERID for cards with no bind. Blank values and
					// the literal text NULL are also treated as unbound, and no USER_ARCHCARDBIND
					// row is written for them.
					if (userid == null || "".equalsIgnoreCase(userid.trim()) || "NULL".equalsIgnoreCase(userid.trim())) {
						//没有绑定真实用户
					} else {
						carduserbind_insert.setString(1, userid);
						carduserbind_insert.setInt(2, appid);
						carduserbind_insert.setBigDecimal(3, new BigDecimal(cardsn));
						carduserbind_insert.setLong(4, generatetimebind);
						carduserbind_insert.setInt(5, status);
                        carduserbind_insert.setString(6, sha);
                        carduserbind_insert.setString(7, shb);
                        carduserbind_insert.setString(8, sza);
                        carduserbind_insert.setString(9, szb);
						carduserbind_insert.execute();
						carduserbind_delete.setBigDecimal(1, new BigDecimal(cardsn));
						carduserbind_delete.execute();
					}

					finishNum++;
					finishComplete++;
					// Progress is reported to the task after every card, including cards not yet
					// committed.
					task.setActFinNum(finishComplete);
					// The transaction is committed every 200 cards. A later failure rolls back
					// only the cards since the last commit, so earlier batches stay moved to the
					// archive tables.
					if (finishNum >= 200) {
						conn.commit();
						finishNum = 0;
					} 
					archiveCount++;
				}

                // Commits the final batch of fewer than 200 cards, or the batch cut short by the
                // stop status.
                if(finishNum>0){
					conn.commit();
				}
				
				return archiveCount;				
			}

		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (SQLException e1) {}			
			LoggerUtil.errorlog("archCardInfo. ", ex);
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
		        if (cardinfo_insert != null)
		            cardinfo_insert.close();
		    } catch (SQLException e) {
		    }
			try {
		        if (cardinfo_delete != null)
		            cardinfo_delete.close();
		    } catch (SQLException e) {
		    }
			
			try {
		        if (carduseinfo_insert != null)
		            carduseinfo_insert.close();
		    } catch (SQLException e) {
		    }
			try {
		        if (carduseinfo_delete != null)
		            carduseinfo_delete.close();
		    } catch (SQLException e) {
		    }
			try {
		        if (carduserbind_insert != null)
		            carduserbind_insert.close();
		    } catch (SQLException e) {
		    }
			try {
		        if (carduserbind_delete != null)
		            carduserbind_delete.close();
		    } catch (SQLException e) {
		    }	
			try {
				if (conn != null){
					// Auto-commit is restored before the connection goes back to the pool, so the
					// next user does not inherit manual-commit mode.
					conn.setAutoCommit(true);
					conn.close();
				}
			} catch (SQLException e) {
			}
		}
		}


        /**
     * 导入测试数据
     * @param list DML
     * @throws StoragerException
     * @throws DataException
     * @throws ConnectionException
     */
	public void importTestFile(List list) throws StoragerException,DataException,ConnectionException  {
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
		String SQL_STRING = "";
		try {
			// All statements run in one transaction. Any failure rolls back every entry, and an
			// empty list commits nothing.
			conn.setAutoCommit(false);
			for(int i=0; i<list.size(); i++){			
				SQL_STRING = (String)list.get(i);
				
				// An entry with a '?' holds the SQL and one value split by '#'. For "delete from T
				// where ID=?#5", the string "5" is bound to the only placeholder. Entries without
				// '?' run as given.
				if(SQL_STRING.indexOf("?")!=-1){
					String[] temp = SQL_STRING.split("#");
					stmt = conn.prepareStatement(temp[0]);
					stmt.setString(1, temp[1]);
				}else{
					stmt = conn.prepareStatement(SQL_STRING);	
				}				
				stmt.execute();
				// Each statement is closed before the next one is assigned. The close in finally
				// covers a statement left open when execute fails.
				stmt.close();
			}
			conn.commit();
		} catch (Exception e) {
			try{
				conn.rollback();
			}catch(SQLException e1){}	
			
			LoggerUtil.errorlog("importTestFile. ", e);
			dbPool.closeBadConnection(conn);			
			throw new StoragerException(e.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
			try {
				if (conn != null){
					conn.setAutoCommit(true);
					conn.close();
				}
			} catch (SQLException e) {
			}
		}
	}
}
