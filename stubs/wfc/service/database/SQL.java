/*
 * Stand-in for the maker's wfc.service.database.SQL, which no registry serves: a JDBC prepared
 * statement on a connection made from the settings db.url, db.user and db.password; a query's rows
 * come back in a RecordSet.
 */
package wfc.service.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import wfc.service.config.Config;

public class SQL {
	static Connection getConnection() throws SQLException {
		return DriverManager.getConnection(Config.get("db.url"), Config.get("db.user"), Config.get("db.password"));
	}

	public static RecordSet execute(String sql, Object[] params) throws SQLException {
		Connection conn = getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			for (int i = 0; params != null && i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			return ps.execute() ? new RecordSet(ps.getResultSet()) : new RecordSet(null);
		} finally {
			conn.close();
		}
	}
}
