/*
 * Reads and maintains a local directory of enterprises (org), departments and members held in a
 * SQLCipher database. Most queries skip rows whose hide column is not '0'. The pipe-joined mobile
 * column is split into mobile, office and home numbers as rows become MemberData. The keyword
 * search first gathers departments whose name matches, plus all their descendants, and then turns
 * them into extra OR terms on a member query. The static synDatas applies a batch of grouped
 * inserts, updates and deletes in one transaction and then refreshes member counts through
 * initMemNum.
 */
package com.ralreno.oncon.data.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.DepartmentData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.Orgnization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import unnamed.BroadcastHelper;
import unnamed.StringUtil;

/**
 * 
 * 人员帮助类
 * 
 */
public class MemberHelper {
	/**
	 * Connection used by every instance method; the static helpers take the database as a
	 * parameter instead, so synDatas and initMemNum work without an instance.
	 */
	private SQLiteDatabase db;

	/**
	 * The database is looked up once by name; only findMem checks it for null afterwards.
	 */
	public MemberHelper(String dbname){
		db = DatabaseMan.getInstance().getDB(dbname);
	}

	/**
	 * 特定手机号名称匹配
	 * @param mobile 特定手机号
	 * @return
	 */
	public ArrayList<MemberData> mobileMatchName(String mobile) {
		// Returns null both when no row matches and when reading fails, never an empty list.
		// Matching is exact on the whole stored string, so a row stored as "111|222" is found by
		// "111|222" but not by "111".
		ArrayList<MemberData> datas = null;
		Cursor c = null;
		try {
			c = db.rawQuery("select * from member where mobile=? and hide='0'", new String[] { mobile });
			if (c == null)
				return null;
			if (c.moveToFirst()) {
				datas = new ArrayList<MemberData>();
				do {
					MemberData data = new MemberData();
					// Up to three numbers are joined by '|': "111|222" gives mobile "111", office
					// "222", home null. String.split drops trailing empty parts, so "111||" has
					// length 1. A null column makes split throw; the catch then returns null and
					// drops rows already read.
					String phone[] = c.getString(c.getColumnIndex("mobile")).split("\\|");
					data.mobile = phone.length >= 1 ? phone[0] : null;
					data.office = phone.length >= 2 ? phone[1] : null;
					data.home = phone.length >= 3 ? phone[2] : null;
					data.name = c.getString(c.getColumnIndex("name"));
					datas.add(data);
				} while (c.moveToNext());
			}
			return datas;
		} catch (Throwable tr) {
			Log.error(tr);
		} finally {
			BroadcastHelper.closeCursor(c);
		}
		return null;
	}

	/**
	 * 名称手机号模糊匹配
	 * @param name 要匹配的词
	 * @return
	 */
	public ArrayList<MemberData> mobileFindName(String name) {
		ArrayList<MemberData> datas = null;
		Cursor c = null;
		try {
			// The argument is wrapped in '%' on both sides, so "22" also finds "111|222" through
			// its office part; '%' or '_' inside the argument act as wildcards.
			c = db.rawQuery("select * from member where mobile like ? and hide='0'", new String[] { "%" + name + "%" });
			if (c == null) {
				return null;
			}
			if (c.moveToFirst()) {
				datas = new ArrayList<MemberData>();
				do {
					MemberData data = new MemberData();
					String phone[] = c.getString(c.getColumnIndex("mobile")).split("\\|");
					data.mobile = phone.length >= 1 ? phone[0] : null;
					data.office = phone.length >= 2 ? phone[1] : null;
					data.home = phone.length >= 3 ? phone[2] : null;
					data.name = c.getString(c.getColumnIndex("name"));
					// Unlike mobileMatchName this also copies the enterprise code, so equal
					// numbers from different enterprises can be told apart.
					data.enter_code = c.getString(c.getColumnIndex("enter_code"));
					datas.add(data);
				} while (c.moveToNext());
			}
			return datas;
		} catch (Throwable tr) {
			Log.error(tr);
		} finally {
			BroadcastHelper.closeCursor(c);
		}
		return null;
	}
	
	/**
	 * 根据手机号码模糊查找人员，并返回成员资料
	 * @param mobile
	 * @return
	 */
	public MemberData getMemberByMobile(String mobile) {
		MemberData memberData = null;
		// Only the first row is converted and the query has no order, so with several matches
		// SQLite decides which member is returned. rawQuery runs before the try, so an error it
		// raises reaches the caller instead of being logged.
		Cursor c = db.rawQuery("select * from member where mobile like ? and hide='0'", new String[] { "%" + mobile + "%" });
		if (c == null) {
			return null;
		}
		try {
			if (c.moveToFirst()) {
				memberData = cursor2MemberData(c);
			}
		} catch (Exception e) {
			Log.error(e);
		} finally {
			BroadcastHelper.closeCursor(c);
		}
		return memberData;
	}
	
	/**
	 * Same substring match as getMemberByMobile, but returns every match. The result is never
	 * null: it is empty for a null cursor, and on error it keeps the rows read before the failure.
	 */
	public ArrayList<MemberData> getMembersByMobile(String mobile) {
		ArrayList<MemberData> mems = new ArrayList<MemberData> ();
		
		Cursor c = null;
		try {
			c = db.rawQuery("select * from member where mobile like ? and hide='0'", new String[] { "%" + mobile + "%" });
			if (c == null) {
				return mems;
			}
			// Column indexes are resolved once per query and reused for each row; cursor2MemberIdx
			// fixes the order they are read in.
			int[] idxs = cursor2MemberIdx(c);
			if (c.moveToFirst()) {
				do {
					MemberData data = cursor2MemberData(c, idxs);
					mems.add(data);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Log.error(e);
		} finally {
			BroadcastHelper.closeCursor(c);
		}
		return mems;
	}

	/**
	 * 多个关键字查询搜索
	 * @param key 关键字
	 * @return
	 */
	public ArrayList<MemberData> search(String key) {
		// Departments whose name contains the key, plus all their sub-departments, widen the
		// search so their members match even when their own name, mobile and enterid do not.
		ArrayList<DepartmentData> deptKeys = getAllDeptIdByName(db,
				key);
		ArrayList<MemberData> datas = new ArrayList<MemberData>();

		// With no department match only the three member conditions apply; the empty list keeps
		// the bound order name, mobile, enterid.
		if (deptKeys == null || deptKeys.size() <= 0) {
			StringBuffer sql = new StringBuffer();
			sql.append("select m.mobile, m.name, m.empid, m.enter_code, ");
			sql.append("m.position, m.visible ,");
			sql.append("d.deptname, m.deptid, m.enterid, m.email ");
			sql.append("from member m ");
			sql.append("left join department d ");
			sql.append("on m.deptid = d.deptid ");
			sql.append("where m.hide='0' ");
			sql.append("and (m.name like ? ");
			sql.append("or m.mobile like ? ");
			sql.append(" or m.enterid like ?) ");
			// empseq is text, so casting to integer makes "10" sort after "9"; rows with no empseq
			// sort as 1.
			sql.append("order by cast(ifnull(m.empseq, 1) as integer)");

			datas.addAll(search(sql.toString(), key,
					new ArrayList<String>()));
		} else {
			// Each department adds two placeholders, so the departments are split into batches of
			// at most 50 pairs, which keeps each statement at 103 bound values or fewer.
			if (deptKeys.size() > 50) {
				int maxLen = deptKeys.size();
				// 按批 每批50个
				int times = maxLen / 50 + (maxLen % 50 > 0 ? 1 : 0);
				// The name, mobile and enterid conditions repeat in every batch, so a member they
				// match comes back once per batch. This set keeps only the first copy, keyed by
				// enter_code and empid.
				HashSet<String> seen = new HashSet<String>();

				for (int i = 0; i < times; i++) {

					ArrayList<String> args = new ArrayList<String>();
					StringBuffer deptKey = new StringBuffer();

					for (int j = 0; j < 50; j++) {
						// Ends the last, partial batch. With 120 departments and i = 2, 120 - 100
						// = 20, so j runs from 0 to 19.
						if (j >= deptKeys.size() - i * 50) {
							break;
						}

						// Each department adds a deptid and enter_code pair, so a member of
						// another enterprise with the same deptid does not match.
						deptKey.append(" or (m.deptid = ? ");
						deptKey.append("and m.enter_code = ?)");
						
						args.add(deptKeys.get(i * 50 + j).deptid);
						args.add(deptKeys.get(
								i * 50 + j).enter_code);
					}

					StringBuffer sql = new StringBuffer();
					sql.append("select m.mobile, m.name, m.empid, m.enter_code, ");
					sql.append("m.position, m.visible ,");
					sql.append("d.deptname, m.deptid, m.enterid, m.email ");
					sql.append("from member m ");
					sql.append("left join department d ");
					sql.append("on m.deptid = d.deptid ");
					sql.append("where m.hide='0' ");
					sql.append("and (m.name like ? ");
					sql.append("or m.mobile like ? ");
					// The department pairs sit between the mobile and enterid conditions, the same
					// order in which the private search binds its values.
					sql.append(deptKey);
					sql.append(" or m.enterid like ?) ");
					sql.append("order by cast(ifnull(m.empseq, 1) as integer)");

					// Results are appended batch by batch, so the empseq ordering holds within a
					// batch but not across the combined list.
					for (MemberData mem : search(sql.toString(), key, args)) {
						if (seen.add(mem.enter_code + "|" + mem.empid)) {
							datas.add(mem);
						}
					}
				}
			} else {
				// At most 50 departments fit one statement, so no duplicate filtering is needed. A
				// department listed twice by getAllDeptIdByName only adds a repeated OR term.
				StringBuffer deptKey = new StringBuffer();
				ArrayList<String> args = new ArrayList<String>();

				for (DepartmentData deptData : deptKeys) {
					deptKey.append(" or (m.deptid = ? ");
					deptKey.append("and m.enter_code = ?)");

					args.add(deptData.deptid);
					args.add(deptData.enter_code);
				}

				StringBuffer sql = new StringBuffer();
				sql.append("select m.mobile, m.name, m.empid, m.enter_code, ");
				sql.append("m.position, m.visible ,");
				sql.append("d.deptname, m.deptid, m.enterid, m.email ");
				sql.append("from member m ");
				sql.append("left join department d ");
				sql.append("on m.deptid = d.deptid ");
				sql.append("where m.hide='0' ");
				sql.append("and (m.name like ? ");
				sql.append("or m.mobile like ? ");
				sql.append(deptKey);
				sql.append(" or m.enterid like ?) ");
				sql.append("order by cast(ifnull(m.empseq, 1) as integer)");

				datas.addAll(search(sql.toString(), key, args));
			}
		}

		return datas;
	}

	/**
	 * 多个关键字查询搜索，并列出关键字
	 * @param sql 搜索的sql
	 * @param keywords 查询的字符串
	 * @param args 多个查询关键字
	 * @return
	 */
	private ArrayList<MemberData> search(String sql,
			String keywords, ArrayList<String> args) {

		// Values are bound in the SQL's placeholder order: name pattern, mobile pattern, the
		// department pairs, then the enterid pattern. Any change to the SQL layout must be matched
		// here.
		ArrayList<String> arg = new ArrayList<String>();
		arg.add("%" + keywords + "%");
		arg.add("%" + keywords + "%");
		arg.addAll(args);
		arg.add("%" + keywords + "%");

		String[] sArgs = new String[arg.size()];
		arg.toArray(sArgs);

		ArrayList<MemberData> result = new ArrayList<MemberData>();
		Cursor c = null;
		try {
			c = db.rawQuery(sql, sArgs);
			// Columns are read by position, so this works only with the ten-column select list
			// built by the public search, in that order.
			if (c != null && c.moveToFirst()) {
				do {
					MemberData data = new MemberData();
					// Only the first part of the mobile column is kept; search results never fill
					// office or home.
					String phone[] = c.getString(0).split("\\|");
					data.mobile = phone.length >= 1 ? phone[0] : null;
					data.name = c.getString(1);
					data.empid = c.getString(2);
					data.enter_code = c.getString(3);
					data.position = c.getString(4);
					data.visible = c.getString(5);
					data.deptname = c.getString(6);
					data.deptid = c.getString(7);
					data.enterid = c.getString(8);
					data.email = c.getString(9);

					result.add(data);
				} while (c.moveToNext());
			}

		} catch (Exception e) {
			// Errors are logged and the rows read so far are still returned; the list is never
			// null.
			Log.error(e);
		} finally {
			BroadcastHelper.closeCursor(c);
		}

		return result;
	}

	/**
	 * The result holds the direct name matches first and then the descendants of each match, in
	 * the order found. The db parameter is used only for the full department list.
	 */
	private ArrayList<DepartmentData> getAllDeptIdByName(SQLiteDatabase db, String key) {
		ArrayList<DepartmentData> result = new ArrayList<DepartmentData>();

		ArrayList<DepartmentData> keys = getDeptIdByName(key);
		// The whole visible department list is loaded once, so the recursive walk below needs no
		// further query per level.
		ArrayList<DepartmentData> allDept = getAllDept(db);

		if (keys != null && keys.size() > 0) {
			result.addAll(keys);
			for (DepartmentData data : keys) {
				getAllSubDeptIdByParentId(data, allDept, result);
			}
		}

		return result;
	}

	private ArrayList<DepartmentData> getDeptIdByName(String arg) {
		ArrayList<DepartmentData> datas = new ArrayList<DepartmentData>();
		Cursor c = null;
		try {
			// Hidden departments are excluded here, and getAllDept excludes them from the
			// descendants as well.
			String selection = "select deptid,enter_code from department where deptname like ? and hide='0'";
			String[] selectionArgs = new String[] { "%" + arg + "%" };
			c = db.rawQuery(selection, selectionArgs);
			if (c == null)
				return datas;
			if (c != null && c.moveToFirst()) {
				do {
					DepartmentData data = new DepartmentData();
					data.deptid = c.getString(0);
					data.enter_code = c.getString(1);
					datas.add(data);
				} while (c.moveToNext());
			}
			return datas;
		} catch (Throwable tr) {
			Log.error(tr);
		} finally {
			BroadcastHelper.closeCursor(c);
		}
		return datas;
	}

	/**
	 * 获取单位下直属部门
	 * @param z 要匹配的单位部门
	 * @param allDept 所有的单位部门
	 * @return
	 */
	private static List<DepartmentData> getDirectSubDeptIdByParentId(DepartmentData z,
			List<DepartmentData> allDept) {

		// A department is a direct child of z when its parentid equals z's deptid within the same
		// enterprise. Each call scans allDept in full.
		List<DepartmentData> result = new ArrayList<DepartmentData>();
		for (DepartmentData department : allDept) {
			if (z.enter_code.equals(department.enter_code)) {
				if (z.deptid.equals(department.parentid)) {
					result.add(department);
				}
			}
		}
		return result;
	}

	/**
	 * 获取单位下所有部门
	 * @param z 要匹配的单位部门
	 * @param allDept 所有的单位部门
	 * @param result 所有部门集合
	 */
	private static void getAllSubDeptIdByParentId(DepartmentData z, List<DepartmentData> allDept,
			List<DepartmentData> result) {

		// For each parent, all direct children are added first, then each child's subtree. If A
		// has children B and C, and B has child D, starting at A adds B, C, then D.
		List<DepartmentData> tRes = getDirectSubDeptIdByParentId(z, allDept);
		if (tRes != null && tRes.size() > 0) {
			result.addAll(tRes);
			for (DepartmentData tZ : tRes) {
				getAllSubDeptIdByParentId(tZ, allDept, result);
			}
		}
	}

	/**
	 * 获取所有人员
	 * @return
	 */
	public ArrayList<MemberData> findAll() {
		// Returns null when there are no visible members or on error, not an empty list.
		ArrayList<MemberData> datas = null;
		Cursor c = null;
		try {
			c = db.rawQuery("select * from member where hide='0'", null);
			if (c == null)
				return null;
			int [] idxs = cursor2MemberIdx(c);
			if (c.moveToFirst()) {
				datas = new ArrayList<MemberData>();
				do {
					MemberData data = cursor2MemberData(c, idxs);
					datas.add(data);
				} while (c.moveToNext());
			}
			return datas;
		} catch (Throwable tr) {
			Log.error(tr);
		} finally {
			BroadcastHelper.closeCursor(c);
		}
		return null;
	}

	public HashMap<String, ArrayList<MemberData>> findAllGroupbyMobile() {
		
		HashMap<String, ArrayList<MemberData>> datas = null;
		Cursor c = null;
		try {
			// Only three columns are selected, so each MemberData carries just the split numbers,
			// the name and the enterprise code.
			c = db.rawQuery("select mobile, name, enter_code from member where hide='0'", null);
			if (c == null)
				return null;
			// Presized so the map does not rehash at HashMap's 0.75 load factor. For 300 rows, 300
			// / 0.75 = 400, plus a margin of 100, requests 500.
			int capacity = (int)((float)c.getCount() / 0.75) + 100;
			datas = new HashMap<String, ArrayList<MemberData>> (
					capacity);
			if (c.moveToFirst()) {
				cursor2MemberIdx(c);
				do {
					MemberData data = new MemberData();
					String[] phones = c.getString(0).split("\\|");
					data.mobile = (phones.length >= 1) ? phones[0] : null;
					data.office = (phones.length >= 2) ? phones[1] : null;
					data.home = (phones.length >= 3) ? phones[2] : null;
					data.name = c.getString(1);
					data.enter_code = c.getString(2);
					
					// Grouping uses the first number only, so members with the same first number
					// in any enterprise share one list.
					ArrayList<MemberData> mems = datas.get(data.mobile);
					if (mems == null) {
						mems = new ArrayList<MemberData>();
						datas.put(data.mobile, mems);
					}
					mems.add(data);
				} while (c.moveToNext());
			}
		} catch (Throwable tr) {
			Log.error(tr);
		} finally {
			BroadcastHelper.closeCursor(c);
		}
		// A null cursor gives null, while an error after the map exists returns the partly filled
		// map.
		return datas;
	}
	
	
	/**
	 * Maps each first number to a name. A later row with the same number replaces the name but
	 * keeps the key's original position, since a LinkedHashMap keeps first-insertion order on
	 * re-put.
	 */
	public LinkedHashMap<String, String> findAllNameAndMobile() {
		LinkedHashMap<String, String> mapNameAndMobile = new LinkedHashMap<String, String>();
		Cursor c = null;
		try {
			c = db.rawQuery("select name,mobile from member where hide='0'", null);
			if (c == null)
				return mapNameAndMobile;
			if (c.moveToFirst()) {
				do {
					String[] mobile = c.getString(1).split("\\|");
					String strmobile = (mobile.length >= 1) ? mobile[0] : null;
					String name = c.getString(0);
					// Rows with an empty first number or an empty name are skipped. A null mobile
					// column makes split throw, and the catch returns the entries collected so
					// far.
					if(!TextUtils.isEmpty(strmobile) && !TextUtils.isEmpty(name)){
						mapNameAndMobile.put(strmobile, name);
					}
				} while (c.moveToNext());
			}
			return mapNameAndMobile;
		} catch (Throwable tr) {
			Log.error(tr);
		} finally {
			BroadcastHelper.closeCursor(c);
		}
		return mapNameAndMobile;
	}
	/**
	 * 获取特定企业下电话号码名称
	 * @param enterCode 企业编码
	 * @return
	 */
	public LinkedHashMap<String, String> findAllNameAndMobile(String enterCode) {
		LinkedHashMap<String, String> mapNameAndMobile = new LinkedHashMap<String, String>();
		Cursor c = null;
		try {
			c = db.rawQuery("select name,mobile from member where hide='0' and enter_code=?", new String[] { enterCode });
			// Unlike the overload without a code, a null cursor gives null here; with no rows the
			// empty map is returned.
			if (c == null)
				return null;
			if (c.moveToFirst()) {
				mapNameAndMobile = new LinkedHashMap<String, String>();
				do {
					String[] mobile = c.getString(1).split("\\|");
					String strmobile = (mobile.length >= 1) ? mobile[0] : null;
					String name = c.getString(0);
					if (!TextUtils.isEmpty(strmobile) && !TextUtils.isEmpty(name)){
						mapNameAndMobile.put(strmobile, name);
					}
				} while (c.moveToNext());
			}
			return mapNameAndMobile;
		} catch (Throwable tr) {
			Log.error(tr);
		} finally {
			BroadcastHelper.closeCursor(c);
		}
		return mapNameAndMobile;
	}

	/**
	 * Any error, in the query or while reading rows, gives null and discards the partial map; a
	 * null cursor gives an empty map. Later rows replace earlier ones that have the same first
	 * number.
	 */
	public LinkedHashMap<String, String> findAllSexAndMobile() {
		LinkedHashMap<String, String> mapSexAndMobile = null;
		Cursor c = null;
		try {
			c = db.rawQuery("select sex,mobile from member where hide='0'", null);
			mapSexAndMobile = new LinkedHashMap<String, String>();
			if (c == null)
				return mapSexAndMobile;
			if (c.moveToFirst()) {
				do {
					String[] mobile = c.getString(1).split("\\|");
					String strmobile = (mobile.length >= 1) ? mobile[0] : null;
					String sex = c.getString(0);
					if (!TextUtils.isEmpty(strmobile) && !TextUtils.isEmpty(sex)){
						mapSexAndMobile.put(strmobile, sex);
					}
				} while (c.moveToNext());
			}
			return mapSexAndMobile;
		} catch (Throwable tr) {
			Log.error(tr);
		} finally {
			BroadcastHelper.closeCursor(c);
		}
		return null;
	}

	/**
	 * 获取某个部门下的人员
	 * @param enter_code 企业编码
	 * @param deptId 部门编码
	 * @return
	 */
	public ArrayList<MemberData> findAll(String enter_code, String deptId) {
		ArrayList<MemberData> datas = null;
		Cursor c = null;
		try {
			// Thanks to the left join, members whose deptid matches no department row are still
			// returned.
			c = db.rawQuery(
					"select m.* ,d.deptname from member m left join department d"
					+ " on m.deptid = d.deptid where m.enter_code=? and m.deptid=? and m.hide='0'"
					+ " order by cast(ifnull(m.empseq, 1) as integer)",
					new String[] { enter_code, deptId });
			if (c == null)
				return null;
			// Returns null when the department has no visible members.
			int[] idxs = cursor2MemberIdx(c);
			if (c.moveToFirst()) {
				datas = new ArrayList<MemberData>();
				do {
					MemberData data = cursor2MemberData(c, idxs);
					datas.add(data);
				} while (c.moveToNext());
			}
			return datas;
		} catch (Throwable tr) {
			Log.error(tr);
		} finally {
			BroadcastHelper.closeCursor(c);
		}
		return null;
	}

	/**
	 * 获取部门下的人员中有邮箱的
	 * @param enter_code 企业编码
	 * @param deptId 部门编码
	 * @return
	 */
	public ArrayList<MemberData> findAllHasMail(String enter_code, String deptId) {
		ArrayList<MemberData> datas = null;
		Cursor c = null;
		try {
			// Same member query as findAll(enter_code, deptId) without the join. Members with a
			// null or empty email are dropped in the loop, so a department that has rows but no
			// emails gives an empty list rather than null.
			c = db.rawQuery("select * from member where enter_code=? and deptid=?" + " and hide='0'"
					+ " order by cast(ifnull(empseq, 1) as integer)", new String[] { enter_code, deptId });
			if (c == null)
				return null;
			int[] idxs = cursor2MemberIdx(c);
			if (c.moveToFirst()) {
				datas = new ArrayList<MemberData>();
				do {
					MemberData data = cursor2MemberData(c, idxs);
					if (!TextUtils.isEmpty(data.email)) {
						datas.add(data);
					}
				} while (c.moveToNext());
			}
			return datas;
		} catch (Throwable tr) {
			Log.error(tr);
		} finally {
			BroadcastHelper.closeCursor(c);
		}
		return null;
	}

	/**
	 * Only this method checks whether the constructor got a database. Hidden members are not
	 * filtered out. The first argument is compared with enter_code and the mobile is matched as a
	 * substring, and only the first row is returned.
	 */
	public MemberData findMem(String mempid, String mobile) {
		MemberData data = null;
		Cursor c = null;
		try {
			if (db == null)
				return null;
			c = db.rawQuery("select * from member where enter_code = ? and mobile like ?", new String[] { mempid,
					"%" + mobile + "%" });
			if (c == null)
				return null;
			if (c.moveToFirst()) {
				data = cursor2MemberData(c);
			}
		} catch (Exception e) {
			Log.error(e);
		} finally {
			BroadcastHelper.closeCursor(c);
		}
		return data;
	}

	/**
	 * 删除企业下所有人员
	 */
	public void delAll(String mempid) {
		try {
			// Runs without a transaction and removes only that enterprise's member rows; its
			// departments and org row stay.
			db.execSQL("delete from member where enter_code = ?", new Object[] { mempid });
		} catch (Throwable tr) {
			Log.error(tr);
		}
	}

	/**
	 * 删除所有人员
	 */
	public void delAll() {
		try {
			// Empties the member table for every enterprise; other tables are left alone.
			db.execSQL("delete from member");
		} catch (Throwable tr) {
			Log.error(tr);
		}
	}

	/**
	 * Deletes by empid alone, so the same empid is removed from every enterprise. endTransaction
	 * rolls back when setTransactionSuccessful was not reached.
	 */
	public synchronized void del(MemberData dept) {
		try {
			db.beginTransaction();
			db.execSQL("delete from member where empid = ?", new Object[] { dept.empid });
			db.setTransactionSuccessful();
		} catch (Throwable tr) {
			Log.error(tr);
		} finally {
			db.endTransaction();
		}
	}

	// 部门人员实体信息全局批量同步
	public static synchronized boolean synDatas(
			SQLiteDatabase db, Map<String, List<Object>> datas, String syncRequest) {
		// Statements are compiled once and rebound for each row. They start as null so the finally
		// block closes only those actually compiled.
		SQLiteStatement addOrgTableSql = null;
		SQLiteStatement updOrgTableSql = null;
		SQLiteStatement addDeptTableSql = null;
		SQLiteStatement addDeptTableWithNumSql = null;
		SQLiteStatement updDeptTableSql = null;
		SQLiteStatement addMemTableSql = null;
		SQLiteStatement updMemTableSql = null;

		try {
			Log.debug("syn enter contact start");
			// Everything below runs in one transaction. Any exception that reaches the catch skips
			// setTransactionSuccessful, so endTransaction rolls back every change made by this
			// call and false is returned.
			db.beginTransaction();
			// Groups run in the iteration order of the caller's map, so whether deletes come
			// before inserts depends on that map. Keys other than "1" to "9" are ignored, and a
			// list holding the wrong type throws ClassCastException and rolls back.
			Iterator<String> origins = datas.keySet().iterator();
			addOrgTableSql = db.compileStatement("insert into org"
					+ "(enter_code, enter_name, real_name, additional) "
					+ "values(?,?,?,?)");
			updOrgTableSql = db.compileStatement("update org "
					+ "set enter_name=?, real_name=?, additional=? "
					+ "where enter_code = ?");
			addDeptTableSql = db.compileStatement("insert into department "
				+ "(deptid, deptname, deptab, enter_code, parentid, deptseq) "
				+ "values (?,?,?,?,?,?)");
			addDeptTableWithNumSql = db.compileStatement("insert into department "
				+ "(deptid, deptname, deptab, enter_code, parentid, deptseq, mem_num) "
				+ "values (?,?,?,?,?,?,?)");
			updDeptTableSql = db
					.compileStatement("update department "
							+ "set deptname = ?, deptab = ?, parentid = ?, deptseq = ? "
							+ "where deptid = ? and enter_code = ?");
			addMemTableSql = db.compileStatement("insert into member "
					+ "(name, sex, position, mobile, office, email, fax, empid, "
					+ "enter_code, enter_name, deptid, deptab, deptname, parentid, "
					+ "deptseq, enterid, empseq, op, visible) "
					+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			updMemTableSql = db.compileStatement("update member "
					+ "set name = ?, sex = ?, position = ?, "
					+ "mobile = ?, office = ?, email = ?, fax = ?, "
					+ "enter_name = ?, deptid = ?, deptab = ?, deptname = ?, "
					+ "parentid = ?, deptseq = ?, enterid = ?, empseq = ?, "
					+ "op = ?, visible = ? "
					+ "where empid = ? and enter_code = ?");
					
			while (origins.hasNext()) {
				String item = origins.next();
				if ("1".equals(item)) {
					// 处理企业信息insert
					List<Object> orgis = datas.get(item);
					for (int i = 0; i < orgis.size(); i++) {
						Orgnization org = (Orgnization) orgis.get(i);
						// bindString rejects null in this API, so the two optional fields pass
						// through StringUtil.nullToEmpty. A null enter_code or enter_name throws
						// and rolls back the whole sync.
						addOrgTableSql.bindString(1, org.enter_code);
						addOrgTableSql.bindString(2, org.enter_name);
						addOrgTableSql.bindString(3, StringUtil.nullToEmpty(org.real_name));
						addOrgTableSql.bindString(4, StringUtil.nullToEmpty(org.additional));
						addOrgTableSql.executeInsert();
					}
				} else if ("2".equals(item)) {
					// 处理企业信息upd
					List<Object> orgius = datas.get(item);
					for (int i = 0; i < orgius.size(); i++) {
						Orgnization org = (Orgnization) orgius.get(i);
						updOrgTableSql.bindString(1, org.enter_name);
						updOrgTableSql.bindString(2, StringUtil.nullToEmpty(org.real_name));
						updOrgTableSql.bindString(3, StringUtil.nullToEmpty(org.additional));
						updOrgTableSql.bindString(4, org.enter_code);
						// Matches on enter_code only; a code not present in org changes no row and
						// raises no error.
						updOrgTableSql.executeUpdateDelete();
					}
				}	
				else if ("3".equals(item)) {
					// 处理企业信息del单位删除
					List<Object> orgis = datas.get(item);
					for (int i = 0; i < orgis.size(); i++) {
						Orgnization org = (Orgnization) orgis.get(i);
						// This helper catches its own errors, so a failed delete skips that
						// enterprise's remaining tables without aborting the sync.
						delAllContacts(db, org.enter_code);
					}
				} else if ("4".equals(item)) {
					// 处理部门信息新增
					List<Object> deptis = datas.get(item);
					for (int i = 0; i < deptis.size(); i++) {
						DepartmentData dept = (DepartmentData) deptis.get(i);
						// syncRequest "0" uses the insert that also stores newCount as mem_num.
						// Any other value leaves mem_num out of the insert and lets initMemNum run
						// its department-tree pass.
						if ("0".equals(syncRequest)) {
							addDeptTableWithNumSql.bindString(1, dept.deptid);
							addDeptTableWithNumSql.bindString(2, dept.deptname);
							addDeptTableWithNumSql.bindString(3, dept.deptab);
							addDeptTableWithNumSql.bindString(4, dept.enter_code);
							addDeptTableWithNumSql.bindString(5, dept.parentid);
							addDeptTableWithNumSql.bindString(6, dept.deptseq);
							addDeptTableWithNumSql.bindLong(7, dept.newCount);
							addDeptTableWithNumSql.executeInsert();
						} else {
							addDeptTableSql.bindString(1, dept.deptid);
							addDeptTableSql.bindString(2, dept.deptname);
							addDeptTableSql.bindString(3, dept.deptab);
							addDeptTableSql.bindString(4, dept.enter_code);
							addDeptTableSql.bindString(5, dept.parentid);
							addDeptTableSql.bindString(6, dept.deptseq);
							addDeptTableSql.executeInsert();
						}
					}
				} else if ("5".equals(item)) {
					// 部门信息更新
					List<Object> deptius = datas.get(item);
					for (int i = 0; i < deptius.size(); i++) {
						DepartmentData dept = (DepartmentData) deptius.get(i);
						// Departments are matched by deptid and enter_code together, bound to the
						// last two placeholders.
						updDeptTableSql.bindString(1, dept.deptname);
						updDeptTableSql.bindString(2, dept.deptab);
						updDeptTableSql.bindString(3, dept.parentid);
						updDeptTableSql.bindString(4, dept.deptseq);
						updDeptTableSql.bindString(5, dept.deptid);
						updDeptTableSql.bindString(6, dept.enter_code);
						updDeptTableSql.executeUpdateDelete();
					}
				} else if ("6".equals(item)) {
					// 处理部门信息del部门删除
					List<Object> deptis = datas.get(item);
					for (int i = 0; i < deptis.size(); i++) {
						DepartmentData dept = (DepartmentData) deptis.get(i);
						// Only the department row is removed; its members and sub-departments stay
						// in their tables.
						delAllContactsByDept(db, dept.enter_code,
								dept.deptid);
					}
				} else if ("7".equals(item)) {
					// 处理人员信息新增
					List<Object> memis = datas.get(item);
					for (int i = 0; i < memis.size(); i++) {
						MemberData mem = (MemberData) memis.get(i);
						// The nineteen bindings follow the insert's column list one to one. Every
						// field must be non-null, since a single null rolls back the whole sync.
						addMemTableSql.bindString(1, mem.name);
						addMemTableSql.bindString(2, mem.sex);
						addMemTableSql.bindString(3, mem.position);
						addMemTableSql.bindString(4, mem.mobile);
						addMemTableSql.bindString(5, mem.office);
						addMemTableSql.bindString(6, mem.email);
						addMemTableSql.bindString(7, mem.fax);
						addMemTableSql.bindString(8, mem.empid);
						addMemTableSql.bindString(9, mem.enter_code);
						addMemTableSql.bindString(10, mem.enter_name);
						addMemTableSql.bindString(11, mem.deptid);
						addMemTableSql.bindString(12, mem.deptab);
						addMemTableSql.bindString(13, mem.deptname);
						addMemTableSql.bindString(14, mem.parentid);
						addMemTableSql.bindString(15, mem.deptseq);
						addMemTableSql.bindString(16, mem.enterid);
						addMemTableSql.bindString(17, mem.empseq);
						addMemTableSql.bindString(18, mem.op);
						addMemTableSql.bindString(19, mem.visible);
						addMemTableSql.executeInsert();
					}
				} else if ("8".equals(item)) {
					// 处理人员信息update
					List<Object> memius = datas.get(item);
					for (int i = 0; i < memius.size(); i++) {
						MemberData mem = (MemberData) memius.get(i);
						// Indexes 1 to 17 fill the set clause and 18 and 19 the where clause. A
						// member unknown by empid and enter_code changes nothing.
						updMemTableSql.bindString(1, mem.name);
						updMemTableSql.bindString(2, mem.sex);
						updMemTableSql.bindString(3, mem.position);
						updMemTableSql.bindString(4, mem.mobile);
						updMemTableSql.bindString(5, mem.office);
						updMemTableSql.bindString(6, mem.email);
						updMemTableSql.bindString(7, mem.fax);
						updMemTableSql.bindString(8, mem.enter_name);
						updMemTableSql.bindString(9, mem.deptid);
						updMemTableSql.bindString(10, mem.deptab);
						updMemTableSql.bindString(11, mem.deptname);
						updMemTableSql.bindString(12, mem.parentid);
						updMemTableSql.bindString(13, mem.deptseq);
						updMemTableSql.bindString(14, mem.enterid);
						updMemTableSql.bindString(15, mem.empseq);
						updMemTableSql.bindString(16, mem.op);
						updMemTableSql.bindString(17, mem.visible);
						// where
						updMemTableSql.bindString(18, mem.empid);
						updMemTableSql.bindString(19, mem.enter_code);
						updMemTableSql.executeUpdateDelete();
					}
				} else if ("9".equals(item)) {
					// 处理人员信息del人员删除
					List<Object> memis = datas.get(item);
					for (int i = 0; i < memis.size(); i++) {
						MemberData mem = (MemberData) memis.get(i);
						// Removes the member and its rows in current, attention and recommend for
						// that enterprise.
						delAllContactsByMem(db, mem.enter_code, mem.empid);
					}
				}
			}
			// 更新新人员数
			initMemNum(db, syncRequest);
			// initMemNum runs before the commit, so its counts include every change above. It logs
			// its own errors, so a failed recount still lets the sync commit.
			db.setTransactionSuccessful();
			return true;

		} catch (Exception e) {
			Log.error(e);
			return false;
		} finally {
			Log.debug("syn enter contact end");
			db.endTransaction();			
			if (addOrgTableSql != null) addOrgTableSql.close();
			if (updOrgTableSql != null) updOrgTableSql.close();
			if (addDeptTableSql != null) addDeptTableSql.close();
			if (addDeptTableWithNumSql != null) addDeptTableWithNumSql.close();
			if (updDeptTableSql != null) updDeptTableSql.close();
			if (addMemTableSql != null) addMemTableSql.close();
			if (updMemTableSql != null) updMemTableSql.close();
		}
	}

	// 删除单位
	public synchronized boolean delAllContacts() {
		// Clears all eight directory tables, deproom_relation included, in one transaction; a
		// failure leaves them unchanged and returns false. This locks the instance, while synDatas
		// locks the class.
		try {
			db.beginTransaction();
			db.execSQL("delete from myapp");// 常用应用表
			db.execSQL("delete from current");// 常用联系人表
			db.execSQL("delete from attention");// 收藏联系人表
			db.execSQL("delete from recommend");// 推荐信息表
			db.execSQL("delete from member");// 人员表
			db.execSQL("delete from department");// 部门表
			db.execSQL("delete from org");// 企业表
			db.execSQL("delete from deproom_relation");// 会议部门关系表
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.error(e);
			return false;
		} finally {
			try {
				db.endTransaction();
			} catch (Exception e) {
			}
		}
		return true;
	}

	/**
	 * Opens no transaction of its own; when called from synDatas it runs inside that one.
	 * Dependent tables are cleared before member, department and org. Unlike the no-argument
	 * overload, deproom_relation is not touched.
	 */
	private static synchronized void delAllContacts(SQLiteDatabase db, String enter_code) {
		try {
			db.execSQL("delete from myapp where enter_code = ?", new Object[] { enter_code });// 常用应用表
			db.execSQL("delete from current where enter_code = ?", new Object[] { enter_code });// 常用联系人表
			db.execSQL("delete from attention where enter_code = ?", new Object[] { enter_code });// 收藏联系人表
			db.execSQL("delete from recommend where enter_code = ?", new Object[] { enter_code });// 推荐信息表
			db.execSQL("delete from member where enter_code = ?", new Object[] { enter_code });// 联系人表
			db.execSQL("delete from department where enter_code = ?", new Object[] { enter_code });// 部门表
			db.execSQL("delete from org where enter_code = ?", new Object[] { enter_code });// 企业表
			
		} catch (Exception e) {
			Log.error(e);
		}
	}
	
	private static synchronized void delAllContactsByDept(SQLiteDatabase db, String enter_code, String deptId) {
		try {
			// Removes one department row; errors are only logged, so the caller gets no sign of
			// failure.
			db.execSQL("delete from department where enter_code = ? and deptid = ?", new Object[] { enter_code, deptId });// 部门表
		} catch (Throwable tr) {
			Log.error(tr);
		}
	}
	
	/**
	 * All four deletes match on enter_code plus empid. An error stops at that table and is only
	 * logged.
	 */
	private static synchronized void delAllContactsByMem(SQLiteDatabase db, String enter_code, String empId) {
		try {
			db.execSQL("delete from current where enter_code = ? and empid = ?", new Object[] { enter_code, empId });// 常用人
			db.execSQL("delete from attention where enter_code = ? and empid = ?", new Object[] { enter_code, empId });// 关注人
			db.execSQL("delete from recommend where enter_code = ? and empid = ?", new Object[] { enter_code, empId });// 专属人
			db.execSQL("delete from member where enter_code = ? and empid = ?", new Object[] { enter_code, empId });// 人员
		} catch (Throwable tr) {
			Log.error(tr);
		}
	}
	
	public static void initMemNum(SQLiteDatabase db, String syncRequest) {
		try {
			// 企业内部人员统计
			StringBuffer sb = new StringBuffer();
			// Sets each org's mem_num to its number of member rows, hidden ones included. The
			// outer where compares enter_code with a subquery that is null when the enterprise has
			// no members, so such orgs keep their previous mem_num.
			sb.append("update org ");
			sb.append("set mem_num = (select count(*) from member ");
			sb.append("where member.enter_code = ");
			sb.append("org.enter_code) ");
			sb.append("where ");
			sb.append("enter_code = ");
			sb.append("(select enter_code from member where member.enter_code = org.enter_code)");
			db.execSQL(sb.toString());
			// 带人数的部门结构保存
			if (!"0".equals(syncRequest)) {
				// 重新加载部分部门信息到内存
				HashMap<String, HashMap<String, DepartmentData>> deptData = getDeptMap(db);
				Iterator<String> entercodes = deptData.keySet().iterator();
				HashMap<String, Orgnization> memNumInOrg = new HashMap<String, Orgnization>();
				while (entercodes.hasNext()) {
					String entercode = entercodes.next();
					// 企业实体
					Orgnization org = new Orgnization();
					org.enter_code = entercode;
					memNumInOrg.put(entercode, org);
					// 企业部门信息
					HashMap<String, DepartmentData> orgDept = deptData.get(entercode);
					// Every department of the enterprise is already in the map, so parent lookups
					// succeed whatever order HashMap iteration gives.
					Iterator<String> deptids = orgDept.keySet().iterator();
					while (deptids.hasNext()) {
						DepartmentData dept = orgDept.get(deptids.next());
						if ("0".equals(dept.parentid))
							org.depts.add(dept);
						else {
							// A department whose parentid is missing from this enterprise's map is
							// attached nowhere and is left out of the tree.
							DepartmentData parentDept = orgDept.get(dept.parentid);
							if (parentDept != null)
								parentDept.depts.add(dept);
						}		        				
					}
					org.computeMemNumAndUpd(db);
				}
			}
		} catch (Throwable tr) {
			// Errors are logged and not rethrown, so synDatas still goes on to commit.
			Log.error(tr);
		}
	}
	
	/**
	 * Only visible departments are read, and column 0 (_id) is selected but not read. Returns an
	 * empty list for a null cursor and null on error.
	 */
	private static ArrayList<DepartmentData> getAllDept(SQLiteDatabase db) {
		ArrayList<DepartmentData> datas = null;
		Cursor c = null;
		try {
			datas = new ArrayList<DepartmentData>();
			c = db.rawQuery("select _id,deptid,deptname,deptab,enter_code,parentid,deptseq from department where hide='0'", null);
			if (c == null)
				return datas;
			if (c.moveToFirst()) {
				do {
					DepartmentData data = new DepartmentData();
					data.deptid = c.getString(1);
					data.deptname = c.getString(2);
					data.deptab = c.getString(3);
					data.enter_code = c.getString(4);
					data.parentid = c.getString(5);
					data.deptseq = c.getString(6);
					datas.add(data);
				} while (c.moveToNext());
			}
			return datas;
		} catch (Throwable tr) {
			Log.error(tr);
		} finally {
			BroadcastHelper.closeCursor(c);
		}
		return null;
	}
	
	/**
	 * Returns enter_code → (deptid → count) over all members, with no hide filter. count(deptid)
	 * counts only non-null deptids, so a null-deptid group counts 0. The map is empty on error.
	 */
	private static HashMap<String, HashMap<String, Integer>> getDirectMemNum(SQLiteDatabase db) {
		HashMap<String, HashMap<String, Integer>> datas = new HashMap<String, HashMap<String, Integer>>();
		Cursor c = null;
		try {
			c = db.rawQuery("select enter_code, deptid, count(deptid) from member group by enter_code, deptid", null);
			if (c != null && c.moveToFirst()) {
				do {
					String enter_code = c.getString(0);
					String deptid = c.getString(1);
					int count = c.getInt(2);
					HashMap<String, Integer> listDiffdept = datas.get(enter_code);
					if (listDiffdept == null) {
						listDiffdept = new HashMap<String, Integer>();
						datas.put(enter_code, listDiffdept);
					}
					listDiffdept.put(deptid, count);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Log.error(e);
		} finally {
			BroadcastHelper.closeCursor(c);
		}
		return datas;
	}
	
	/**
	 * This order is the read order of cursor2MemberData(c, ids), so both must change together, and
	 * the array length must match the number of entries. A column absent from the query gets index
	 * -1.
	 */
	private static int[] cursor2MemberIdx(Cursor c) {
		int idxs[] = new int [18];
		int index = 0;
		idxs[index++] = c.getColumnIndex("mobile");
		idxs[index++] = c.getColumnIndex("name");
		idxs[index++] = c.getColumnIndex("sex");
		idxs[index++] = c.getColumnIndex("position");
		idxs[index++] = c.getColumnIndex("email");
		idxs[index++] = c.getColumnIndex("fax");
		idxs[index++] = c.getColumnIndex("empid");
		idxs[index++] = c.getColumnIndex("enter_code");
		idxs[index++] = c.getColumnIndex("enter_name");
		idxs[index++] = c.getColumnIndex("deptid");
		idxs[index++] = c.getColumnIndex("deptab");
		idxs[index++] = c.getColumnIndex("deptname");
		idxs[index++] = c.getColumnIndex("parentid");
		idxs[index++] = c.getColumnIndex("deptseq");
		idxs[index++] = c.getColumnIndex("enterid");
		idxs[index++] = c.getColumnIndex("empseq");
		idxs[index++] = c.getColumnIndex("op");
		idxs[index++] = c.getColumnIndex("visible");
		return idxs;
	}

	/**
	 * Looks up every column by name on each call; used where a single row is converted.
	 */
	private static MemberData cursor2MemberData(Cursor c) {
		MemberData data = new MemberData();
		String[] phones = c.getString(c.getColumnIndex("mobile")).split("\\|");
		data.mobile = (phones.length >= 1) ? phones[0] : null;
		data.office = (phones.length >= 2) ? phones[1] : null;
		data.home = (phones.length >= 3) ? phones[2] : null;
		data.name = c.getString(c.getColumnIndex("name"));
		data.sex = c.getString(c.getColumnIndex("sex"));
		data.position = c.getString(c.getColumnIndex("position"));
		data.email = c.getString(c.getColumnIndex("email"));
		data.fax = c.getString(c.getColumnIndex("fax"));
		data.empid = c.getString(c.getColumnIndex("empid"));
		data.enter_code = c.getString(c.getColumnIndex("enter_code"));
		data.enter_name = c.getString(c.getColumnIndex("enter_name"));
		data.deptid = c.getString(c.getColumnIndex("deptid"));
		data.deptab = c.getString(c.getColumnIndex("deptab"));
		data.deptname = c.getString(c.getColumnIndex("deptname"));
		data.parentid = c.getString(c.getColumnIndex("parentid"));
		data.deptseq = c.getString(c.getColumnIndex("deptseq"));
		data.enterid = c.getString(c.getColumnIndex("enterid"));
		data.empseq = c.getString(c.getColumnIndex("empseq"));
		data.op = c.getString(c.getColumnIndex("op"));
		data.visible = c.getString(c.getColumnIndex("visible"));
		return data;
	}
	
	/**
	 * Reads ids in the same sequence cursor2MemberIdx filled them, ending with index at 18.
	 */
	private static MemberData cursor2MemberData(Cursor c, int[] ids) {
		MemberData data = new MemberData();
		int index = 0;
		String[] phones = c.getString(ids[index++]).split("\\|");
		data.mobile = (phones.length >= 1) ? phones[0] : null;
		data.office = (phones.length >= 2) ? phones[1] : null;
		data.home = (phones.length >= 3) ? phones[2] : null;
		data.name = c.getString(ids[index++]);
		data.sex = c.getString(ids[index++]);
		data.position = c.getString(ids[index++]);
		data.email = c.getString(ids[index++]);
		data.fax = c.getString(ids[index++]);
		data.empid = c.getString(ids[index++]);
		data.enter_code = c.getString(ids[index++]);
		data.enter_name = c.getString(ids[index++]);
		data.deptid = c.getString(ids[index++]);
		data.deptab = c.getString(ids[index++]);
		data.deptname = c.getString(ids[index++]);
		data.parentid = c.getString(ids[index++]);
		data.deptseq = c.getString(ids[index++]);
		data.enterid = c.getString(ids[index++]);
		data.empseq = c.getString(ids[index++]);
		data.op = c.getString(ids[index++]);
		data.visible = c.getString(ids[index++]);
		return data;
	}
	
	/**
	 * Reads every department, hidden ones too, unlike getAllDept, so they all take part in the
	 * tree built by initMemNum. Returns null on error.
	 */
	private static HashMap<String, HashMap<String, DepartmentData>> getDeptMap(SQLiteDatabase db) {
		HashMap<String, HashMap<String, DepartmentData>> datas = null;
		Cursor c = null;
		try {
			datas = new HashMap<String, HashMap<String, DepartmentData>> ();
			// Direct member counts are fetched first and merged into each department as it is
			// read.
			HashMap<String, HashMap<String, Integer>> countMap = getDirectMemNum(db);
			c = db.rawQuery(
				"select _id,deptid,deptname,deptab,enter_code,parentid,deptseq,mem_num from department", null);
			if (c == null)
				return datas;
			if (c.moveToFirst()) {
				do {
					DepartmentData data = new DepartmentData();
					data.deptid = c.getString(1);
					data.deptname = c.getString(2);
					data.deptab = c.getString(3);
					data.enter_code = c.getString(4);
					data.parentid = c.getString(5);
					data.deptseq = c.getString(6);
					// count holds the stored mem_num text, while directMemCount takes the live
					// count of members filed directly under this department; it is left unchanged
					// when none are found.
					data.count = c.getString(7);
					HashMap<String, Integer> dept = countMap.get(data.enter_code);
					if (dept != null) {
						Integer intMemCount = dept.get(data.deptid);
						if (intMemCount != null) {
							data.directMemCount = intMemCount;
						}
					}
					HashMap<String, DepartmentData> orgDept = datas.get(data.enter_code);
					if (orgDept == null) {
						orgDept = new HashMap<String, DepartmentData>();
						datas.put(data.enter_code, orgDept);
					}
					// Keyed by deptid within each enterprise; a repeated deptid keeps only the
					// last row read.
					orgDept.put(data.deptid, data);
				} while (c.moveToNext());
			}
			return datas;
		} catch (Throwable tr) {
			Log.error(tr);
		} finally {
			BroadcastHelper.closeCursor(c);
		}
		return null;
	}
}
