/*
 * Stand-in for the maker's wfc.service.database.DB, which no registry serves: describes a table of
 * the configured database as "SCHEMA.TABLE", or gives null when no schema holds a table of that
 * name (in any case).
 */
package wfc.service.database;

import java.sql.Connection;
import java.sql.ResultSet;

import wfc.service.log.Log;

public class DB {
	public static String getTableInfo(String table) {
		try {
			Connection conn = SQL.getConnection();
			try {
				ResultSet rs = conn.getMetaData().getTables(null, null, null, new String[] { "TABLE" });
				while (rs.next()) {
					if (table.equalsIgnoreCase(rs.getString("TABLE_NAME"))) {
						return rs.getString("TABLE_SCHEM") + "." + rs.getString("TABLE_NAME");
					}
				}
			} finally {
				conn.close();
			}
		} catch (Exception ex) {
			Log.warn(ex);
		}
		return null;
	}
}
