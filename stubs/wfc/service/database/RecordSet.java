/*
 * Stand-in for the maker's wfc.service.database.RecordSet, which no registry serves: the rows of a
 * query, read into memory; column names in any case.
 */
package wfc.service.database;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class RecordSet {
	private ArrayList rows = new ArrayList();
	private int index = -1;

	RecordSet(ResultSet rs) throws SQLException {
		if (rs != null) {
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				HashMap row = new HashMap();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					row.put(meta.getColumnLabel(i).toUpperCase(), rs.getString(i));
				}
				rows.add(row);
			}
		}
	}

	public boolean next() {
		return ++index < rows.size();
	}

	public String getString(String column) {
		return (String) ((HashMap) rows.get(index)).get(column.toUpperCase());
	}
}
