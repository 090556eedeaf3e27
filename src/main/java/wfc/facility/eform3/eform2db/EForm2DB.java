/*
 * Writes one submitted form instance into a per-form database table named after the form ID and
 * version, updating the row whose data_id matches or else inserting a new one. The constructor
 * loads the form's data XSD into doc, which getObject later queries to find each item's declared
 * simple type and convert its string value to a String, BigDecimal or Timestamp. setEFormData
 * checks that the table exists, counts rows by data_id, then builds a positional INSERT or UPDATE
 * whose parameters come from getObjectArray in itemMap order. Every statement is qualified with
 * the schema held in the user name field.
 */
package wfc.facility.eform3.eform2db;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import wfc.facility.eform3.base.BaseEForm;
import wfc.facility.eform3.data.EFormData;
import wfc.facility.eform3.data.EFormDataItem;
import wfc.service.database.DB;
import wfc.service.database.RecordSet;
import wfc.service.database.SQL;
import wfc.service.util.OrderedHashMap;
import wfc.service.xml.XMLHelper;

public class EForm2DB extends BaseEForm {
	
	/**
	 * XSD base-type names compared case-insensitively with each restriction's base attribute in
	 * getObject; a base matching none of them yields a null parameter.
	 */
	private final String STR_TYPE = "xs:string";
	private final String INT_TYPE = "xs:integer";
	private final String DECIMAL_TYPE = "xs:decimal";
	private final String DATE_TYPE = "xs:date";
	
	/**
	 * Mode keys for getObjectArray: the insert key puts data_id first, the update key puts it last
	 * to fill the trailing WHERE placeholder.
	 */
	private final String INSERT = "insert";
	private final String UPDATE = "isUpdate";
	
	/**
	 * Parsed data XSD; it stays null if reading or parsing throws in the constructor.
	 */
	Document doc = null;
	
	public EForm2DB(String eFormID, int eFormVer) {
		super(eFormID, eFormVer);
		
		// try-with-resources closes the XSD stream once parsed; any exception is only printed.
		try (InputStream in = getEFormDataXSD()) {
	        doc = XMLHelper.getDoc(in);
			System.out.println(doc);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Schema prefix written before the table name in every generated statement; setUserName needs
	 * a non-null argument because it trims it.
	 */
	private String USER_NAME = "eformuser";
	public void setUserName(String userName)
	{
		USER_NAME = userName.trim();
	}
	public String getUserName()
	{
		return USER_NAME.trim();
	}

	/**
	 * Returns the data ID when a statement ran, or an empty string when the table is missing,
	 * itemMap is empty, or the statement throws.
	 */
	@Override
	public String setEFormData(EFormData _eformData) {
		
		if(isTableExists(_eformData)) {
			if(isRecordExists(_eformData))
				return doUpdate(_eformData);
			else
				return doInsert(_eformData);
		} else
			return "";
	}
	
	/**
	 * Existence is decided only by whether DB.getTableInfo returns non-null for the generated
	 * table name.
	 */
	private boolean isTableExists(EFormData _eformData) {
		if(DB.getTableInfo(getTableName(_eformData)) !=null)
			return true;
		return false;
	}
	
	/**
	 * Only a count read back as the string "1" means the record exists, so a count of 0 leads to
	 * an insert.
	 */
	private boolean isRecordExists(EFormData _eformData) {
		StringBuffer sql = new StringBuffer("SELECT COUNT(*) as count FROM ");
		sql.append(getUserName());
		sql.append(".");
		sql.append(getTableName(_eformData));
		sql.append(" WHERE data_id = ?");

		// Left at "0" when the result set has no row, which gives false.
		String count = "0";
		RecordSet rs = null;
		try {
			rs = SQL.execute(sql.toString(), new Object[] { _eformData.eFormDataID });
			if(rs.next()){
				count = rs.getString("count");
				System.out.println("if count = " + count);
			}
			System.out.println(count);
		}
		catch(Exception ex) {
			ex.printStackTrace();
			return true;
		}
		
		return "1".equals(count);
	}
	
	/**
	 * Returns an empty string when the statement throws, as when nothing is written.
	 */
	private String doInsert(EFormData _eformData) {
		// getInsertSQL returns an empty string when itemMap has no entries, so nothing is executed
		// and an empty string comes back.
		String sql = getInsertSQL(_eformData);
		System.out.println("SQL = " + sql);
		if(sql!=null && sql.trim().length()>0) {
			try {
				System.out.println("========insert start========");
				SQL.execute(sql, getObjectArray(_eformData, this.INSERT));
				System.out.println("========insert end========");
			} catch (Exception ex) {
				ex.printStackTrace();
				return "";
			}
			// The form's data ID is returned on success so the caller can find the stored row.
			return _eformData.eFormDataID;
		} else
			return "";
	}

	/**
	 * Same flow as doInsert, but with data_id as the last parameter to match the WHERE clause.
	 */
	private String doUpdate(EFormData _eformData) {
		String sql = getUpdateSQL(_eformData);
		System.out.println("SQL = " + sql);
		if(sql!=null && sql.trim().length()>0) {
			try {
				System.out.println("========update start========");
				SQL.execute(sql, getObjectArray(_eformData, this.UPDATE));
				System.out.println("========update end========");
			} catch (Exception ex) {
				ex.printStackTrace();
				return "";
			}
			return _eformData.eFormDataID;
		}
		else
			return "";
	}
	
	/**
	 * Emits INSERT INTO schema.table VALUES(...) without a column list, so the table's columns
	 * must be data_id followed by the items in itemMap order; three items give VALUES(?,?,?,?).
	 */
	private String getInsertSQL(EFormData _eformData) {
		String TABLE_NAME = getTableName(_eformData);
		System.out.println("TABLE_NAME = " + TABLE_NAME);
		StringBuffer SQL = new StringBuffer();
		OrderedHashMap map = _eformData.itemMap;
		int size = map.size();
		if(size>0) {
			SQL.append("INSERT INTO ");
			SQL.append(getUserName());
			SQL.append(".");
			SQL.append(TABLE_NAME);
			SQL.append(" VALUES(?");
			for(int i=0; i < size; i++) {
				SQL.append(",?");
			}
			SQL.append(")");
		}
		return SQL.toString();
	}
	
	/**
	 * Uses itemMap keys as column names; keys a and b give " SET a=?, b=? WHERE data_id = ?", with
	 * no comma after the last key.
	 */
	private String getUpdateSQL(EFormData _eformData) {
		String TABLE_NAME = getTableName(_eformData);
		System.out.println("TABLE_NAME = " + TABLE_NAME);
		StringBuffer SQL = new StringBuffer();
		OrderedHashMap map = _eformData.itemMap;
		int size = map.size();
		if(size>0) {
			SQL.append("UPDATE ");
			SQL.append(getUserName());
			SQL.append(".");
			SQL.append(TABLE_NAME);
			SQL.append(" SET");
			for(int i=0; i < size; i++) {
				SQL.append(" ");
				SQL.append(map.getKey(i).toString());
				if(i==size-1)
					SQL.append("=?");
				else
					SQL.append("=?,");
			}
			SQL.append(" WHERE data_id = ?");
		}
		return SQL.toString();
	}
	
	/**
	 * Dots in the form ID become underscores and the version is appended, so ID a.b at version 2
	 * gives ef_a_b_2.
	 */
	private String getTableName(EFormData _eformData) {
		StringBuffer TABLE_NAME = new StringBuffer();
		TABLE_NAME.append("ef_");
		TABLE_NAME.append(_eformData.eFormID.replaceAll("[.]", "_"));
		TABLE_NAME.append("_");
		TABLE_NAME.append(_eformData.eFormVer); // 版本问题：是否要考虑去掉
		return TABLE_NAME.toString();
	}
	
	/**
	 * Produces size+1 positional values; a type string matching neither mode returns null.
	 */
	private Object[] getObjectArray(EFormData _eformData, String type) {
		OrderedHashMap map = _eformData.itemMap;
		int size = map.size();
		
		Object[] oa = null;
		if(this.INSERT.equals(type)) {
			oa = new Object[size+1];
			oa[0] = _eformData.eFormDataID;
			// Item i goes to slot i+1 because slot 0 holds data_id.
			for(int i=0; i < size; i++) {
				oa[i+1] = this.getObject(map.getKey(i).toString(),
										 ((EFormDataItem)map.getValue(i)).value);
			}
			return oa;
		}
		else if(this.UPDATE.equals(type)) {	// data_id 放在最后
			oa = new Object[size+1];
			for(int i=0; i < size; i++) {
				oa[i] = this.getObject(map.getKey(i).toString(),
										 ((EFormDataItem)map.getValue(i)).value);
			}
			oa[size] = _eformData.eFormDataID;
			return oa;
		}
		return oa;
	}
	
	/**
	 * Finds the xs:element named by key, reads the base of its simpleType restriction and converts
	 * value to match; any exception, such as a missing element or a non-numeric number, is printed
	 * and gives null.
	 */
	private Object getObject(String key, String value) {
		try {
			if(key!=null && key.length()>0){
				String path =
					new StringBuffer("//xs:element[@name='")
					.append(key)
					.append("']/xs:simpleType/xs:restriction")
					.toString();
			
				Element e = (Element)XMLHelper.selectSingleNode(doc, path);
				String type = e.getAttribute("base");
				Object o = null;
				
				System.out.println(new StringBuffer("eform================type=").append(type).toString());
				if(this.STR_TYPE.equalsIgnoreCase(type)) {		
					// A null value makes new String throw, so a null string item ends as null
					// through the catch.
					o =  new String(value);
				}
				else if(this.INT_TYPE.equalsIgnoreCase(type)) {
					if(value==null || value.length()==0) value = "0";	// 整数默认值为零
					o = new BigDecimal(value);
				}
				else if(this.DECIMAL_TYPE.equalsIgnoreCase(type)) {
					// Blank decimals, like blank integers, are stored as 0 rather than NULL.
					if(value==null || value.length()==0) value = "0";
					o = new BigDecimal(value);
				}
				else if(this.DATE_TYPE.equalsIgnoreCase(type)) {
					// getTimestamp gives null for empty or unparsable dates.
					o = getTimestamp(value);
				}
				return o;
			} else return null;
		}
		catch(Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	private Timestamp getTimestamp(String value) {
		Timestamp tstmp=null;
		
			if(value != null && value.length() >  0){
				
				try {
					// 补上零点时间，按完整时间格式解析
					value = new StringBuffer(value).append(" 00:00:00").toString();
					// Parsed leniently in the JVM default time zone; a ParseException is printed
					// and leaves the result null.
					SimpleDateFormat sdf =  new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
					Date utilDate = sdf.parse(value);
					tstmp = new Timestamp(utilDate.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
					tstmp = null;
				}
			} else
				tstmp = null;
		
		return tstmp;
	}
	
	
}
