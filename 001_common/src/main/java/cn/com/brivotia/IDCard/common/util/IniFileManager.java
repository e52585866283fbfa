/*
 * initInfo loads the file into a table and getItem answers lookups from that table. setItem
 * replaces the table and writes it back to the same file. A failed read leaves the table empty; a
 * failed write is only logged.
 */
package cn.com.brivotia.IDCard.common.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Reads and writes a flat key=value settings file. A missing file reads as empty.
 */
public class IniFileManager {

	private String fileName;

	private Hashtable info = new Hashtable();

	public IniFileManager() {
	}

	public IniFileManager(String fileName) {
		this.fileName = fileName;
	}

	public void initInfo() {
		// Cleared first, so a failed or skipped read leaves no stale keys behind.
		info = new Hashtable();
		if (fileName == null) {
			return;
		}
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(fileName)) {
			p.load(in);
		} catch (IOException e) {
			return;
		}
		info.putAll(p);
	}

	public String getItem(String key) {
		return (String) info.get(key);
	}

	public Hashtable getInfo() {
		return info;
	}

	public void setItem(Hashtable items) {
		info = items;
		Properties p = new Properties();
		p.putAll(items);
		// Overwrites the whole file; Properties.store adds a date comment line and drops any
		// comments the file had.
		try (OutputStream out = new FileOutputStream(fileName)) {
			p.store(out, null);
		} catch (IOException e) {
			LoggerUtil.errorlog("write " + fileName + " error", e);
		}
	}
}
