/*
 * Tests EForm2DBHelper saving sample records into table eformuser.ef_leave_apply_1 of an in-memory
 * H2 database. Each test gets its own database through db.url and registers the form with the DB
 * helper. createTable builds the table when a test needs it. setEFormData returns the record id on
 * success and "" when the insert or update fails or there is no table.
 */
package wfc.facility.eform3.eform2db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wfc.facility.eform3.SampleForm;
import wfc.facility.eform3.data.EFormData;
import wfc.facility.eform3.data.EFormDataItem;
import wfc.facility.eform3.eform.EForm;

public class EForm2DBTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private EForm eForm;

	@Before
	public void register() throws Exception {
		// nanoTime gives each test a new database name. DB_CLOSE_DELAY=-1 keeps the in-memory
		// database alive after connections close, so the helper and the test see the same data.
		System.setProperty("db.url", "jdbc:h2:mem:" + System.nanoTime() + ";DB_CLOSE_DELAY=-1");
		eForm = SampleForm.register(new EForm2DBHelper(), folder.getRoot());
	}

	private static Connection createTable() throws Exception {
		Connection conn = DriverManager.getConnection(System.getProperty("db.url"), "sa", "");
		conn.createStatement().execute("CREATE SCHEMA eformuser");
		// There is one column per form field plus data_id, with types that make values be
		// converted: TIMESTAMP, INT, DECIMAL and a one-character agree.
		conn.createStatement().execute("CREATE TABLE eformuser.ef_leave_apply_1 (data_id VARCHAR(40), applicant VARCHAR(40),"
				+ " apply_date TIMESTAMP, days INT, amount DECIMAL(8,2), reason VARCHAR(80), agree VARCHAR(1),"
				+ " transport VARCHAR(10), city VARCHAR(10), remark VARCHAR(80))");
		return conn;
	}

	private EFormData record() {
		EFormData data = eForm.getEFormData(null);
		data.eFormDataID = "r1";
		((EFormDataItem) data.itemMap.get("apply_date")).value = "2026-12-18";
		((EFormDataItem) data.itemMap.get("days")).value = "";
		return data;
	}

	@Test
	public void firstSaveInsertsAndTheNextUpdatesTheSameRow() throws Exception {
		Connection conn = createTable();

		// The first save inserts row r1. The second, with the same id, updates it, so only one row
		// exists afterwards.
		assertEquals("r1", eForm.setEFormData(record()));
		EFormData data = record();
		((EFormDataItem) data.itemMap.get("reason")).value = "sick";
		assertEquals("r1", eForm.setEFormData(data));

		ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM eformuser.ef_leave_apply_1");
		assertTrue(rs.next());
		assertEquals("sick", rs.getString("reason"));
		// getInt reads 0, which is also what JDBC returns for SQL NULL. amount 0.5 comes from the
		// blank record, and the date is stored at midnight.
		assertEquals(0, rs.getInt("days"));
		assertEquals(0.5, rs.getDouble("amount"), 0);
		assertEquals("2026-12-18 00:00:00.0", rs.getTimestamp("apply_date").toString());
		assertFalse(rs.next());
		conn.close();
	}

	@Test
	public void withoutATableNothingIsSaved() {
		// With no table to write, nothing is saved and "" comes back instead of an id.
		assertEquals("", eForm.setEFormData(record()));
	}

	@Test
	public void aFailedInsertOrUpdateSavesNothing() throws Exception {
		Connection conn = createTable();
		EFormData data = record();
		((EFormDataItem) data.itemMap.get("agree")).value = "YES";
		assertEquals("", eForm.setEFormData(data));
		assertFalse(conn.createStatement().executeQuery("SELECT * FROM eformuser.ef_leave_apply_1").next());

		eForm.setEFormData(record());
		// After a good save, the same value makes the update fail, and the row keeps "Y" from the
		// earlier save.
		assertEquals("", eForm.setEFormData(data));
		ResultSet rs = conn.createStatement().executeQuery("SELECT agree FROM eformuser.ef_leave_apply_1");
		assertTrue(rs.next());
		assertEquals("Y", rs.getString("agree"));
		conn.close();
	}
}
