/*
 * Tracks a connection count per database server ID so that work goes to the least-loaded server.
 * setNewMap rebuilds the list, getDBServerID picks the lowest count and raises it, and
 * substDBServerConnNum lowers it again; all three lock the instance so picks and releases don't
 * interleave.
 */
package cn.com.brivotia.IDCard.common.util.dbpool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DBIssueList
{
  private ArrayList map = new ArrayList();
  
  public synchronized void setNewMap(HashMap newMap)
  {
    map.clear();
    Iterator ite = newMap.keySet().iterator();
    while (ite.hasNext())
    {
      String serverID = (String)ite.next();
      String connNum = (String)newMap.get(serverID);
      DBServerIDAndConnCount dsac = new DBServerIDAndConnCount();
      dsac.setDbServerID(serverID);
      // Counts must be decimal strings. A bad one throws NumberFormatException after the list was
      // already cleared, leaving it partly filled.
      dsac.setConnNum(Integer.parseInt(connNum));
      map.add(dsac);
    }
  }
  
  public synchronized String getDBServerID()
  {
    int minConnDBNum = 99999;
    String minConnDBID = "";
    for (int i = 0; i < map.size(); i++)
    {
      DBServerIDAndConnCount dsac = (DBServerIDAndConnCount)map.get(i);
      // Using >= lets later entries win ties: counts A=2, B=1, C=1 pick C and raise it to 2. An
      // empty list, or one with every count above 99999, returns the empty string.
      if (minConnDBNum >= dsac.getConnNum())
      {
        minConnDBNum = dsac.getConnNum();
        minConnDBID = dsac.getDbServerID();
      }
    }
    for (int i = 0; i < map.size(); i++)
    {
      DBServerIDAndConnCount dsac = (DBServerIDAndConnCount)map.get(i);
      if (dsac.getDbServerID().equals(minConnDBID))
      {
        dsac.setConnNum(dsac.getConnNum() + 1);
        return minConnDBID;
      }
    }
    return minConnDBID;
  }
  
  public synchronized void substDBServerConnNum(String serverID)
  {
    for (int i = 0; i < map.size(); i++)
    {
      DBServerIDAndConnCount dsac = (DBServerIDAndConnCount)map.get(i);
      if (serverID.equals(dsac.getDbServerID())) {
        // No floor is applied, so extra calls push the count below zero, which then makes that
        // server the preferred pick.
        dsac.setConnNum(dsac.getConnNum() - 1);
      }
    }
  }
  
  class DBServerIDAndConnCount
  {
    String dbServerID = "";
    int connNum = 0;
    
    DBServerIDAndConnCount() {}
    
    public String getDbServerID()
    {
      return dbServerID;
    }
    
    public void setDbServerID(String dbServerID)
    {
      this.dbServerID = dbServerID;
    }
    
    public int getConnNum()
    {
      return connNum;
    }
    
    public void setConnNum(int connNum)
    {
      this.connNum = connNum;
    }
  }
}
