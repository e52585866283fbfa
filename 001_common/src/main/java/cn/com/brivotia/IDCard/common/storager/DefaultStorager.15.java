package cn.com.brivotia.IDCard.common.storager;

import cn.com.brivotia.IDCard.common.exceptions.ConnectionException;
import cn.com.brivotia.IDCard.common.exceptions.DataException;
import cn.com.brivotia.IDCard.common.exceptions.StoragerException;
import cn.com.brivotia.IDCard.common.menu.Menu;
import cn.com.brivotia.IDCard.common.user.AdminUser;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;
import cn.com.brivotia.IDCard.common.util.NewDBConnectionPool;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access for menus and system administrators. Each public method takes a connection from
 * dbPool and closes its statement and connection in finally. On any exception it logs, calls
 * closeBadConnection, and rethrows as StoragerException carrying only the message.
 */
public class DefaultStorager {
	protected NewDBConnectionPool dbPool = null;

  /**
   * Splits a comma-separated ID string and trims each part. Empty parts and the literal "null"
   * (any case) are dropped, so " 3, ,null,7" gives [3, 7]. A null input gives an empty list.
   * Callers seed their ID strings with "null" to mean "no row found", and this filter removes that
   * seed.
   */
  private static List splitIdList(String ids) {
      List result = new ArrayList();
      if (ids == null) {
          return result;
      }
      String[] parts = ids.split(",");
      for (int i = 0; i < parts.length; i++) {
          String p = parts[i].trim();
          if (p.length() > 0 && !"null".equalsIgnoreCase(p)) {
              result.add(p);
          }
      }
      return result;
  }

  /**
   * Builds one "?" per value, so three IDs give "?,?,?". It must get the same list that is passed
   * to bindIdList, or the placeholder and parameter counts will not match. An empty list gives
   * "null", so "in (null)" is still valid SQL and matches no row.
   */
  private static String inPlaceholders(List values) {
      if (values.isEmpty()) {
          return "null";
      }
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < values.size(); i++) {
          if (i > 0) {
              sb.append(",");
          }
          sb.append("?");
      }
      return sb.toString();
  }

  /**
   * JDBC parameters are 1-based. Every ID is bound as a string for the database to compare against
   * the ID column.
   */
  private static void bindIdList(PreparedStatement stmt, List values) throws SQLException {
      for (int i = 0; i < values.size(); i++) {
          stmt.setString(i + 1, (String) values.get(i));
      }
  }
	
  public List getMenu() throws StoragerException, DataException, ConnectionException {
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

      // The pool may return null instead of throwing. Both cases surface as ConnectionException.
      if (conn == null) {
          throw new ConnectionException("can not Connect to DB");
      }

      try{            
          //构建sql语句
          SQL_STRING = " select m.ID,m.PID,m.NAME,m.URL from MENU_INFO m "
              		+" connect by prior m.ID = m.PID start with m.PID = 0 ORDER SIBLINGS BY m.ID ";
          stmt = conn.prepareStatement(SQL_STRING);
          
          //执行sql语句，返回结果
          rs = stmt.executeQuery();
          
          //建立结果集
          Menu r = null;
          while (rs.next()) {
              r = new Menu();
              r.setID(rs.getInt(1));
              r.setPID(rs.getInt(2));
              r.setName(rs.getString(3));
              r.setUrl(rs.getString(4));
              list.add(r);
          }
          return list;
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
   * 根据 卡支持种类 和 手机 获取用户权限下可以看到的菜单
   * @param service
   * @param media
   * @return
   * @throws StoragerException
   * @throws DataException
   * @throws ConnectionException
   */
  public List getMenu(String[] service,String[] media) throws StoragerException, DataException, ConnectionException {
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

      try{            
          //构建sql语句
          SQL_STRING = " select * from ( "
        	  	  +" select m.ID,m.PID,m.NAME,m.URL,m.SERVICE,m.MEDIA from MENU_INFO m "
      		+" connect by prior m.ID = m.PID start with m.PID = 0 ORDER SIBLINGS BY m.ID "
      		+" ) c where (c.SERVICE = 'ALL'";
          // Adds one "like ?" per service entry, OR'ed with SERVICE = 'ALL'. An empty array leaves
          // only the 'ALL' rows. A null array throws inside the try and leaves as
          // StoragerException.
          for (int i = 0; i < service.length; i++) {
				SQL_STRING += " or c.SERVICE like ? ";
		  }
          SQL_STRING += " ) and (c.MEDIA = 'ALL' ";
          for (int i = 0; i < media.length; i++) {
				SQL_STRING += " or c.MEDIA like ? ";
		  }
          SQL_STRING += " ) ";
          stmt = conn.prepareStatement(SQL_STRING);
          
          //绑定查询参数
          int index = 1;
          // Parameters are bound in the same order the placeholders were appended: all service
          // values, then all media values. Each value is wrapped in %, so "SIM" binds "%SIM%" and
          // matches any SERVICE containing it. A % or _ inside a value also acts as a wildcard.
          for (int i = 0; i < service.length; i++) {
              stmt.setString(index++, "%" + service[i] + "%");
          }
          for (int i = 0; i < media.length; i++) {
              stmt.setString(index++, "%" + media[i] + "%");
          }
          
          //执行sql语句，返回结果
          rs = stmt.executeQuery();
          
          //建立结果集
          Menu r = null;
          while (rs.next()) {
              r = new Menu();
              r.setID(rs.getInt(1));
              r.setPID(rs.getInt(2));
              r.setName(rs.getString(3));
              r.setUrl(rs.getString(4));
              list.add(r);
          }
          return list;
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
   * 根据角色ID 获取 menu权限
   * @param roleID
   * @return
   * @throws StoragerException
   * @throws DataException
   * @throws ConnectionException
   */
  public List getMenuByRoleID(int roleID) throws StoragerException, DataException, ConnectionException {
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      String SQL_STRING = "";
      // The "null" seed survives if no role row is found or MENU_ID is NULL. splitIdList then
      // yields an empty list and the menu query matches nothing, so the result is an empty list
      // rather than an error.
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

      try{            
          //构建sql语句
    	  SQL_STRING = " select r.ID,r.MENU_ID,r.NAME,r.CNAME from ROLE_INFO r "
    		+" where r.ID = ? ";
          stmt = conn.prepareStatement(SQL_STRING);
          stmt.setInt(1, roleID);
          
          //执行sql语句，返回结果
          rs = stmt.executeQuery();
          
          //获得角色所有权限的ID
          while(rs.next()){
        	  menuID = rs.getString(2);
          }
          // The first result set and statement are closed and nulled before the variables are
          // reused. The finally block then closes only the second statement, and not a closed one
          // again if the second prepare fails.
          if(rs != null){
        	  rs.close();
          }
          if (stmt != null) {
              stmt.close();
          }
          rs = null;
          stmt = null;
          
          //根据权限的ID来查找菜单表，获取所有菜单条目
          List menuIDs = splitIdList(menuID);
          SQL_STRING = " select * from ( "
              + " select m.ID,m.PID,m.NAME,m.URL from MENU_INFO m "
              + " connect by prior m.ID = m.PID start with m.PID = 0 ORDER SIBLINGS BY m.ID "
              + " ) where ID in (" + inPlaceholders(menuIDs) + ") ";
          
          stmt = conn.prepareStatement(SQL_STRING);
          bindIdList(stmt, menuIDs);
          
          //执行sql语句，返回结果
          rs = stmt.executeQuery();
          
          //建立结果集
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
          LoggerUtil.errorlog("getMenuByRoleID. ", e);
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
   * 根据用户ID 获取 menu权限
   * @param ID
   * @return
   * @throws StoragerException
   * @throws DataException
   * @throws ConnectionException
   */
  public List getMenuByUserID(int ID) throws StoragerException, DataException, ConnectionException {
      // Resolves user to roles to menus over three queries on one connection. Either empty step
      // yields an empty list.
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      String SQL_STRING = "";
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

      try{            
          //构建sql语句
    	  //根据用户ID 获取 角色ID
    	  SQL_STRING = " select ROLEID from CARD_SYSADMIN where ID = ? ";
          stmt = conn.prepareStatement(SQL_STRING);
          stmt.setInt(1, ID);
          
          //执行sql语句，返回结果
          rs = stmt.executeQuery();
          
          //获得用户所属角色的ID
          while(rs.next()){
        	  roleID = rs.getString(1);
          }
          if(rs != null){
        	  rs.close();
          }
          if (stmt != null) {
              stmt.close();
          }
          rs = null;
          stmt = null;
          
          //根据角色ID 查询角色表，获取所有角色条目
    	  List roleIDs = splitIdList(roleID);
    	  SQL_STRING = " select r.ID,r.MENU_ID,r.NAME,r.CNAME from ROLE_INFO r "
    		+" where r.ID in (" + inPlaceholders(roleIDs) + ") ";
    	  stmt = conn.prepareStatement(SQL_STRING);
    	  bindIdList(stmt, roleIDs);
          rs = stmt.executeQuery();
          //获得用户所有权限的ID
          while(rs.next()){
        	  if("null".equals(menuID)){
        		  menuID = "";
        	  }
        	  if("".equals(menuID)){
        		  menuID += rs.getString(2);
        	  }else{
        		  menuID += "," + rs.getString(2);  
        	  }
        	  
          }
          if(rs != null){
        	  rs.close();
          }
          if (stmt != null) {
              stmt.close();
          }
          rs = null;
          stmt = null;
          
          //根据用户权限的ID来查找菜单表，获取所有菜单条目
          List menuIDs = splitIdList(menuID);
          SQL_STRING = " select * from ( "
              + " select m.ID,m.PID,m.NAME,m.URL from MENU_INFO m "
              + " connect by prior m.ID = m.PID start with m.PID = 0 ORDER SIBLINGS BY m.ID "
              + " ) where ID in (" + inPlaceholders(menuIDs) + ") ";
          
          stmt = conn.prepareStatement(SQL_STRING);
          bindIdList(stmt, menuIDs);
          
          //执行sql语句，返回结果
          rs = stmt.executeQuery();
          
          //建立结果集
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
   * 存储系统管理员用户
   * @param user
   * @throws StoragerException
   * @throws DataException
   * @throws ConnectionException
   */
  public void saveSysAdmin(AdminUser user)
          throws StoragerException, DataException, ConnectionException {
      // ID and UPDATEFLAG are not in the insert list, so the row gets their column defaults.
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

      if (user == null) {
          throw new DataException("user is null");
      }

      try {
          //构建sql语句
          SQL_STRING = " insert into CARD_SYSADMIN(ROLEID,NAME,PASSWD,CNAME) values(?,?,?,?) ";
          stmt = conn.prepareStatement(SQL_STRING);
          stmt.setString(1, user.getRoleID());
          stmt.setString(2, user.getName());
          stmt.setString(3, user.getPasswd());
          stmt.setString(4, user.getCName());
          
          //执行sql语句
          stmt.execute();
      } catch (Exception e) {
          LoggerUtil.errorlog("saveSysAdmin. ", e);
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
   * 删除管理员用户
   * @param user
   * @throws StoragerException
   * @throws DataException
   * @throws ConnectionException
   */
  public void delSysAdmin(AdminUser user)
          throws StoragerException, DataException, ConnectionException {
      // Only user.getID() is used; the row is matched by ID alone.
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

      if (user == null) {
          throw new DataException("user is null");
      }

      try {
          //构建sql语句
          SQL_STRING = " delete from CARD_SYSADMIN where ID = ? ";
          stmt = conn.prepareStatement(SQL_STRING);
          stmt.setInt(1, user.getID());
          
          //执行sql语句
          stmt.execute();
      } catch (Exception e) {
          LoggerUtil.errorlog("delSysAdmin. ", e);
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
   * 更新管理员信息
   * @param user
   * @throws StoragerException
   * @throws DataException
   * @throws ConnectionException
   */
  public void updateSysAdmin(AdminUser user)
          throws StoragerException, DataException, ConnectionException {
      // All four data columns, PASSWD included, are overwritten from user. A caller changing one
      // field must pass the full current record.
      Connection conn = null;
      PreparedStatement stmt = null;
      int updateFlag = 0;
      String SQL_STRING = "";

      try {
          conn = dbPool.getConnection();
      } catch (SQLException ex) {
          throw new ConnectionException(ex.getMessage());
      }

      if (conn == null) {
          throw new ConnectionException("can not Connect to DB");
      }

      if (user == null) {
          throw new DataException("user is null");
      }

      try {
          //构建sql语句
          SQL_STRING = " update CARD_SYSADMIN set ROLEID=?,NAME=?,PASSWD=?,CNAME=?,UPDATEFLAG=? where ID=? ";
          stmt = conn.prepareStatement(SQL_STRING);
          stmt.setString(1, user.getRoleID());
          stmt.setString(2, user.getName());
          stmt.setString(3, user.getPasswd());
          stmt.setString(4, user.getCName());
          // UPDATEFLAG is stored as 1 when isUpdatePasswd() is true, else 0. The name and ID
          // lookups read it back, and only 0 calls setUpdatePasswd(false).
          if(user.isUpdatePasswd()){
        	  updateFlag = 1;
          }
          stmt.setInt(5,updateFlag);
          stmt.setInt(6,user.getID());
          
          //执行sql语句
          stmt.execute();
      } catch (Exception e) {
          LoggerUtil.errorlog("updateSysAdmin. ", e);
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
   * 根据用户名查询系统管理员
   * @param user
   * @return
   * @throws StoragerException
   * @throws DataException
   * @throws ConnectionException
   */
  public AdminUser getSysAdmin(AdminUser user)
          throws StoragerException, DataException, ConnectionException {
      // Matches by name only and reads just the first row. Returns null when no row matches.
      // UPDATEFLAG is not read here, so updatePasswd stays as AdminUser is constructed.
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

      if (user == null) {
          throw new DataException("user is null");
      }

      try {
          //构建sql语句
          SQL_STRING = " select ID,ROLEID,NAME,PASSWD,CNAME from CARD_SYSADMIN t where t.NAME = ? ";
          stmt = conn.prepareStatement(SQL_STRING);
          stmt.setString(1, user.getName());
          
          //执行sql语句，返回结果
          rs = stmt.executeQuery();
          
          //建立结果集
          AdminUser u = null;
          if(rs.next()) {
              u = new AdminUser();
              u.setID(rs.getInt(1));
              u.setRoleID(rs.getString(2));
              u.setName(rs.getString(3));
              u.setPasswd(rs.getString(4));
              u.setCName(rs.getString(5));
          }
          
          return u;
      } catch (Exception e) {
          LoggerUtil.errorlog("getSysAdmin. ", e);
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
   * 按照用户名返回AdminUser对象
   * @param user String 用户名
   * @return AdminUser
   * @throws StoragerException
   * @throws DataException
   * @throws ConnectionException
   */
  public AdminUser getSysAdmin(String user)
          throws StoragerException, DataException, ConnectionException {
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

      if (user == null) {
          throw new DataException("user is null");
      }

      try {
          //构建sql语句
          SQL_STRING = " select ID,ROLEID,NAME,PASSWD,CNAME,UPDATEFLAG from CARD_SYSADMIN t where t.NAME = ? ";
          stmt = conn.prepareStatement(SQL_STRING);
          stmt.setString(1, user);
          
          //执行sql语句，返回结果
          rs = stmt.executeQuery();
          
          //建立结果集
          AdminUser u = null;
          if(rs.next()) {
              u = new AdminUser();
              u.setID(rs.getInt(1));
              u.setRoleID(rs.getString(2));
              u.setName(rs.getString(3));
              u.setPasswd(rs.getString(4));
              u.setCName(rs.getString(5));
              // Any non-zero flag, and a NULL column that getInt returns as 0, are handled by the
              // check below. Only 0 changes updatePasswd; other values keep AdminUser's initial
              // setting.
              int updateFlag = rs.getInt(6);//判断是否修改了密码
              if(updateFlag == 0){
            	  u.setUpdatePasswd(false);
              }
          }
          
          return u;
      } catch (Exception e) {
          LoggerUtil.errorlog("getSysAdmin. ", e);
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
   * 按照用户ID返回AdminUser对象
   * @param userID int 用户ID
   * @return AdminUser
   * @throws StoragerException
   * @throws DataException
   * @throws ConnectionException
   */
  public AdminUser getSysAdmin(int userID)
          throws StoragerException, DataException, ConnectionException {
      // Same mapping as the lookup by name, but keyed by ID. Returns null when no row matches.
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
          //构建sql语句
          SQL_STRING = " select ID,ROLEID,NAME,PASSWD,CNAME,UPDATEFLAG from CARD_SYSADMIN t where t.ID = ? ";
          stmt = conn.prepareStatement(SQL_STRING);
          stmt.setInt(1, userID);
          
          //执行sql语句，返回结果
          rs = stmt.executeQuery();
          
          //建立结果集
          AdminUser u = null;
          if(rs.next()) {
              u = new AdminUser();
              u.setID(rs.getInt(1));
              u.setRoleID(rs.getString(2));
              u.setName(rs.getString(3));
              u.setPasswd(rs.getString(4));
              u.setCName(rs.getString(5));
              int updateFlag = rs.getInt(6);//判断是否修改了密码
              if(updateFlag == 0){
            	  u.setUpdatePasswd(false);
              }
          }
          
          return u;
      } catch (Exception e) {
          LoggerUtil.errorlog("getSysAdmin. ", e);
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
   * 返回所有系统管理员用户
   * @return
   * @throws StoragerException
   * @throws DataException
   * @throws ConnectionException
   */
  public AdminUser[] getSysAdmin()
          throws StoragerException, DataException, ConnectionException {
      // Returns every row, including 'admin', which the paged query and countSysAdmin leave out.
      // No rows gives an empty array, not null.
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      List list = new ArrayList();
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
          //构建sql语句
          SQL_STRING = " select ID,ROLEID,NAME,PASSWD,CNAME from CARD_SYSADMIN ";
          stmt = conn.prepareStatement(SQL_STRING);

          //执行sql语句，返回结果
          rs = stmt.executeQuery();

          //建立结果集
          AdminUser u = null;
          while(rs.next()) {
              u = new AdminUser();
              u.setID(rs.getInt(1));
              u.setRoleID(rs.getString(2));
              u.setName(rs.getString(3));
              u.setPasswd(rs.getString(4));
              u.setCName(rs.getString(5));
              list.add(u);
          }

          //返回结果集
          AdminUser[] users = new AdminUser[list.size()];
          list.toArray(users);
          return users;
      } catch (Exception e) {
          LoggerUtil.errorlog("getSysAdmin. ", e);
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
   * 系统管理员按页查询
   * @return
   * @throws StoragerException
   * @throws DataException
   * @throws ConnectionException
   */
  public AdminUser[] getSysAdminByPage(int start, int end)
          throws StoragerException, DataException, ConnectionException {
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      List list = new ArrayList();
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
          //构建sql语句
          SQL_STRING = " select ID,ROLEID,NAME,PASSWD,CNAME from CARD_SYSADMIN where NAME != 'admin'";
          stmt = conn.prepareStatement(SQL_STRING);

          // Caps the result at end rows, while the loop below skips the first start-1 rows.
          // Together they return rows start..end, 1-based and inclusive: start=11, end=20 skips 10
          // rows and reads rows 11 to 20. If start <= 1 nothing is skipped. If start > end the
          // page is empty. Per JDBC, end=0 means no cap.
          stmt.setMaxRows(end);

          //执行sql语句，返回结果
          rs = stmt.executeQuery();

          //建立结果集
          AdminUser u = null;
          for (int i = 1; i < start; i++) {
              if (!rs.next())
                  break;
          }
          
          // No ORDER BY is given, so which rows land on a page follows the order the database
          // returns them.
          while(rs.next()) {
        	
        	  u = new AdminUser();
              u.setID(rs.getInt(1));
              u.setRoleID(rs.getString(2));
              u.setName(rs.getString(3));
              u.setPasswd(rs.getString(4));
              u.setCName(rs.getString(5));
              list.add(u);
          }

          //返回结果集
          AdminUser[] users = new AdminUser[list.size()];
          list.toArray(users);
          return users;
      } catch (Exception e) {
          LoggerUtil.errorlog("getSysAdmin. ", e);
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
  
  public long countSysAdmin() 
	        throws StoragerException,ConnectionException {
	        // Uses the same NAME != 'admin' filter as getSysAdminByPage, so this count is the
	        // total that paging runs over.
	        String SQL_STRING = "select count(*) from CARD_SYSADMIN where NAME != 'admin'";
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

	        try{
	            stmt = conn.prepareStatement(SQL_STRING);
	            rs = stmt.executeQuery();
	            while(rs.next()) {
	            	cardcount = rs.getLong(1);
	            }
	            // These early closes are repeated in finally. Per JDBC, closing an already closed
	            // object has no effect.
	            rs.close();
	            stmt.close();
	            return cardcount;
	        } catch (Exception ex) {
	        	LoggerUtil.errorlog("countSysAdmin. ", ex);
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

}
