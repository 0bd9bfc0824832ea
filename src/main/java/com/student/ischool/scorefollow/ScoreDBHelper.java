/*
 * Keeps a student's exam scores, profile and local drafts in a SQLite database obtained from
 * ScoreDatabaseHelper, behind one shared instance. Score rows live in score_record, the profile in
 * user_info, and drafts in speak. Every database call here runs inside a lock on the DBName
 * string, so calls on this helper never overlap. When a score is written, its school year and term
 * are worked out from its timestamp. The read methods then filter on those two columns rather than
 * on the raw time.
 */
package com.student.ischool.scorefollow;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.student.ischool.data.Draft;
import com.student.ischool.data.StudentInfo;
import com.student.ischool.data.score.ScoreRecord;
import com.student.ischool.framework.util.AspireUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ScoreDBHelper {

	private Context context;
	private SQLiteDatabase db;
	/**
	 * Created by the first getInstance call. Later calls return it unchanged, so only the first
	 * Context passed is used to open the database.
	 */
	private static ScoreDBHelper instance;
	/**
	 * Used as the monitor for every synchronized block here. A String literal is interned, so any
	 * other code that locks on the same text shares this lock.
	 */
	public static final String DBName = "ChatDBHelper";
	
	private ScoreDBHelper(Context context) {
		this.context = context;
		db = ScoreDatabaseHelper.getDB(context);
	}

	/**
	 * The check and the assignment are not synchronized, so two threads calling this at the same
	 * time for the first time could each build a helper.
	 */
	public static ScoreDBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ScoreDBHelper(context);
		}
		return instance;
	}
	
	/**
	 * 添加一条成绩记录，已有id时改为更新
	 * 
	 * @return boolean
	 */
	public boolean insertScoreRecord(ScoreRecord record) {

		synchronized (DBName) {
			boolean success = true;
			// A record with a non-empty id is treated as already stored and goes to
			// updateScoreRecord. That call locks DBName again, which is allowed because Java
			// monitors are reentrant.
			if (!AspireUtils.isEmpty(record.id)) {
				return updateScoreRecord(record);
			} else {
				ContentValues values = new ContentValues();
				values.put("score", record.score);
				values.put("coursetype", record.coursetype);
				values.put("testtype", record.testtype);
				values.put("time", record.time);
				Calendar cal = Calendar.getInstance(Locale.CHINA);
				cal.setTimeInMillis(record.time);
				int year = cal.get(Calendar.YEAR);
				// Calendar.MONTH counts from 0, so 1 is added to get months 1 to 12.
				int month = cal.get(Calendar.MONTH) + 1;
				// Months 3 to 8 of year Y give schoolyear Y-1 and termtype 1. Months 9 to 12 give
				// schoolyear Y and termtype 0. Months 1 and 2 give Y-1 and termtype 0. For
				// example, a score taken in month 5 of year Y is stored as schoolyear Y-1, term 1.
				if ((month < 9 && month > 2)) {
					if (month >= 3 && month <= 8) {
						values.put("schoolyear", year - 1);
						values.put("termtype", 1);
					}
				} else {
					if (month >= 9 && month <= 12) {
						values.put("schoolyear", year);
					} else if (month >= 1 && month <= 2) {
						values.put("schoolyear", year - 1);
					}
					values.put("termtype", 0);
				}
				long id = db.insert("score_record", null, values);
				// SQLiteDatabase.insert returns -1 on failure, so any other row id counts as
				// success.
				success = id > -1 ? true : false;
				return success;
			}
		}
	}
	
	public void deleteScoreRecord(ScoreRecord record) {

		synchronized (DBName) {
			db.delete("score_record", "_id=?", new String[] { record.id });
		}
	}
	
	/**
	 * Recomputes schoolyear and termtype from record.time, the same way insertScoreRecord does, so
	 * a changed time moves the row to its new term. The row is matched on record.id.
	 */
	public boolean updateScoreRecord(ScoreRecord record) {

		synchronized (DBName) {
			int id = 0;
			boolean issuccess = true;
			ContentValues values = new ContentValues();
			values.put("score", record.score);
			values.put("coursetype", record.coursetype);
			values.put("testtype", record.testtype);
			values.put("time", record.time);
			Calendar cal = Calendar.getInstance(Locale.CHINA);
			cal.setTimeInMillis(record.time);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH) + 1;
			if ((month < 9 && month > 2)) {
				if (month >= 3 && month <= 8) {
					values.put("schoolyear", year - 1);
					values.put("termtype", 1);
				}
			} else {
				if (month >= 9 && month <= 12) {
					values.put("schoolyear", year);
				} else if (month >= 1 && month <= 2) {
					values.put("schoolyear", year - 1);
				}
				values.put("termtype", 0);
			}
			id = db.update("score_record", values, "_id=?",
					new String[] { record.id });
			// update returns the number of rows changed. Zero means no row had this _id, and that
			// is reported as failure.
			if (id > 0) {
				issuccess = true;
			} else {
				issuccess = false;
			}
			return issuccess;
		}
	}

	/**
	 * Returns each distinct schoolyear once for the course, ordered by the newest record in each
	 * year. A course with no rows gives an empty list, not null.
	 */
	public List<Integer> getYear(int coursetype) {
		synchronized (DBName) {
			Cursor cursor = db.query("score_record", null, "coursetype=?",
					new String[] { coursetype + "" }, null, null,
					"time  DESC");
			List<Integer> yearlist = new ArrayList<Integer>();
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					int year = cursor.getInt(cursor.getColumnIndex("schoolyear"));
					if(!yearlist.contains(year)){
						yearlist.add(year);
					}
				}
			}
			if (cursor != null)
				cursor.close();
			return yearlist;
		}
	}
	
	/**
	 * Works out the current school year from the device clock, then checks whether the course has
	 * rows for that year. The calendar step runs outside the lock because it touches no data.
	 */
	public int getLastestYear(int coursetype) {
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		// March to August and January to February move back one year here, matching
		// insertScoreRecord. September to December keep the calendar year.
		if ((month < 9 && month > 2)) {
			if (month >= 3 && month <= 8) {
				year = year - 1;
			}
		} else {
			if (month >= 9 && month <= 12) {
				year = year;
			} else if (month >= 1 && month <= 2) {
				year = year - 1;
			}
		}
		synchronized (DBName) {
			Cursor cursor = db.query("score_record", null, "schoolyear=? and coursetype=?",
					new String[] { year + "",coursetype + "" }, null, null,
					"time  DESC");
			// Stays 0 when neither query finds a row, so callers get 0 for "no data".
			int schoolyear = 0;
			if (cursor != null && cursor.getCount() > 0) {
				cursor.close();
				schoolyear = year;
			}else {
				if (cursor != null)
					cursor.close();
				// If the current school year has no rows, it uses the schoolyear of the newest
				// record whose coursetype is 0. Because rows are ordered by time DESC, moveToFirst
				// picks the latest one.
				cursor = db.query("score_record", null, "coursetype=?",
						new String[] { 0 + "" }, null, null,
						"time  DESC");
				if(cursor != null && cursor.getCount() > 0){
					cursor.moveToFirst();
					int yearofrecord = cursor.getInt(cursor.getColumnIndex("schoolyear"));
					schoolyear = yearofrecord;
				}
				if (cursor != null)
					cursor.close();
			}
			return schoolyear;
		}
	}
	
	/**
	 * Returns the records for one course, school year and term, newest first, with every column
	 * copied into a new ScoreRecord.
	 */
	public List<ScoreRecord> getScoreRecord(int coursetype,int year,int termtype,int testtype) {
		synchronized (DBName) {
			List<ScoreRecord> scorelist = new ArrayList<ScoreRecord>();
			String selection = "coursetype=? and schoolyear=? and termtype=?";
			List<String> temp = new ArrayList<String>();
			temp.add(coursetype + "");
			temp.add(year + "");
			temp.add(termtype + "");
			// A testtype of -1 drops the testtype condition. For example, (2, Y, 1, -1) yields
			// "coursetype=? and schoolyear=? and termtype=?" with arguments "2", "Y", "1".
			if(testtype != -1){
				selection +=" and testtype=?";
				temp.add(testtype + "");
			}
			String[] selectionargs = new String[temp.size()];
			temp.toArray(selectionargs);
			Cursor cursor = db.query("score_record", null, selection,
					selectionargs, null, null,
					"time  DESC");
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					ScoreRecord record = new ScoreRecord();
					record.id = cursor.getString(cursor.getColumnIndex("_id"));
					record.score = cursor.getFloat(cursor.getColumnIndex("score"));
					record.coursetype = cursor.getInt(cursor.getColumnIndex("coursetype"));
					record.testtype = cursor.getInt(cursor.getColumnIndex("testtype"));
					record.termtype = cursor.getInt(cursor.getColumnIndex("termtype"));
					record.schoolyear = cursor.getInt(cursor.getColumnIndex("schoolyear"));
					record.time = cursor.getLong(cursor.getColumnIndex("time"));
					scorelist.add(record);
				}
			}
			if (cursor != null)
				cursor.close();
			return scorelist;
		}
	}
	
	/**
	 * 保存学生信息，替换已有记录
	 * 
	 * @param info
	 */
	public void saveStudentInfo(StudentInfo info) {

		// All user_info rows are deleted before the insert, so afterwards the table holds at most
		// the new row.
		synchronized (DBName) {
			// 同步化
			db.delete("user_info", null, null);
			ContentValues values = new ContentValues();
			values.put("citycode", info.citycode);
			values.put("cityname", info.cityname);
			values.put("grade", info.grade);
			values.put("schoolname", info.schoolname);
			// classname is kept in the startschoolyear column. getStudentInfo reads it back from
			// that same column into classname, so the round trip matches.
			values.put("startschoolyear", info.classname);
			db.insert("user_info", null, values);
		}

	}

	/**
	 * Returns null when user_info is empty. Otherwise it builds the profile from the first row
	 * only.
	 */
	public StudentInfo getStudentInfo() {

		synchronized (DBName) {
			// 同步化
			StudentInfo info = null;
			Cursor cursor = db.query("user_info", null, null, null, null, null,
					null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				info = new StudentInfo();
				info.citycode = cursor.getString(cursor
						.getColumnIndex("citycode"));
				info.cityname = cursor.getString(cursor
						.getColumnIndex("cityname"));
				info.grade = cursor.getInt(cursor.getColumnIndex("grade"));
				info.schoolname = cursor.getString(cursor
						.getColumnIndex("schoolname"));
				info.classname = cursor.getString(cursor
						.getColumnIndex("startschoolyear"));
			}
			if (cursor != null)
				cursor.close();
			return info;
		}
	}

	/**
	 * 
	 * 获取本地草稿数量
	 * 
	 */
	public int getLocalDraftCount() {
		synchronized (DBName) {
			// 同步化
			Cursor cursor = db.rawQuery("select count(*) from speak",
					null);
			// select count(*) always yields one row, so count takes that value. It stays 0 only if
			// no cursor comes back.
			int count = 0;
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				count = cursor.getInt(0);
				cursor.close();
			}
			return count;
		}
	}
	
	/**
	 * Loads every stored column of one draft, including the image blob. It returns null when no
	 * speak row has this id.
	 */
	public Draft getDarft(int id){
		synchronized (DBName) {
			// 同步化
			Draft draft = null;
			Cursor cursor = db.query("speak", null, "_id=?",
					new String[] {id + ""}, null,null,
					null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				draft = new Draft();
				draft.type = type;
				draft.id = cursor.getInt(cursor.getColumnIndex("_id")) + "";
				draft.content = cursor.getString(cursor.getColumnIndex("content"));
				draft.coursename = cursor.getString(cursor.getColumnIndex("coursename"));
				draft.courseprice = cursor.getFloat(cursor.getColumnIndex("courseprice"));
				draft.img = cursor.getBlob(cursor.getColumnIndex("img"));
				draft.title = cursor.getString(cursor.getColumnIndex("title"));
				draft.studystatus = cursor.getInt(cursor.getColumnIndex("status"));
				draft.hardwarescore = cursor.getFloat(cursor.getColumnIndex("hardwarescore"));
				draft.teachersscore = cursor.getFloat(cursor.getColumnIndex("teacherscore"));
				draft.teachscore = cursor.getFloat(cursor.getColumnIndex("teachScore"));
				draft.time = cursor.getLong(cursor.getColumnIndex("time"));
				draft.communityname = cursor.getString(cursor.getColumnIndex("communityname"));
				draft.communityid = cursor.getString(cursor.getColumnIndex("communityid"));
				draft.parentid = cursor.getString(cursor.getColumnIndex("parentid"));
				draft.replyid = cursor.getString(cursor.getColumnIndex("replyid"));
			}
			if (cursor != null)
				cursor.close();
		return draft;	
	}
	}

	/**
	 * Joins one "type=?" per array entry with " or ". For example, {1, 3} gives "type=? or type=?"
	 * with arguments "1" and "3", and the count covers drafts of either type.
	 */
	public int getDraftCount(int[] typearray) {
		synchronized (DBName) {
			String selection = "";
			String[] selectionargs = new String[typearray.length];
			for (int i = 0; i < typearray.length; i++) {
				selection = selection + "type=?";
				if (i != typearray.length - 1) {
					selection = selection + " or ";
				}
				selectionargs[i] = "" + typearray[i];
			}
			// 同步化
			Cursor cursor = db.rawQuery(
					"select count(*) from speak where " + selection,
					selectionargs);
			int count = 0;
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				count = cursor.getInt(0);
				cursor.close();
			}
			return count;
		}
	}

	/**
	 * 
	 * 获取本地草稿集合
	 * 
	 */
	public List<Draft> getDraftList(int[] typearray) {
		synchronized (DBName) {
			String selection = "";
			String[] selectionargs = new String[typearray.length];
			for (int i = 0; i < typearray.length; i++) {
				selection = selection + "type=?";
				if (i != typearray.length - 1) {
					selection = selection + " or ";
				}
				selectionargs[i] = "" + typearray[i];
			}
			// 同步化
			Cursor cursor = db.query("speak", new String[] { "_id", "content",
					"haveimg", "time", "communityname", "title", "type" }, selection,
					selectionargs, null, null, "time  DESC");
			// Stays null when nothing matches, so callers must check for null rather than for an
			// empty list.
			List<Draft> draftlist = null;
			if (cursor != null && cursor.getCount() > 0) {
				draftlist = new ArrayList<Draft>();
				Draft draft = null;
				int type;
				while (cursor.moveToNext()) {
					type = cursor.getInt(cursor.getColumnIndex("type"));
					draft = new Draft();
					draft.type = type;
					draft.id = cursor.getInt(cursor.getColumnIndex("_id")) + "";
					draft.content = cursor.getString(cursor
							.getColumnIndex("content"));
					// Only the listed columns are read, so the image blob is not loaded. A nonzero
					// haveimg value becomes true, telling the list view an image exists without
					// fetching it.
					draft.haveimg = (cursor.getInt(cursor
							.getColumnIndex("haveimg")) > 0 ? true : false);
					draft.title = cursor.getString(cursor
							.getColumnIndex("title"));
					draft.time = cursor.getLong(cursor
							.getColumnIndex("time"));
					draft.communityname = cursor.getString(cursor
							.getColumnIndex("communityname"));
					draftlist.add(draft);
				}
			}
			if (cursor != null)
				cursor.close();
			return draftlist;
		}
	}

	/**
	 * 删除一条草稿
	 */

	public boolean deleteLocalDraft(String id) {
		synchronized (DBName) {
			boolean issuccess;
			// delete returns the number of rows removed. The result is true whenever that count is
			// not -1, including 0 when no draft had this id.
			if (db.delete("speak", "_id=?", new String[] { id }) != -1) {
				issuccess = true;
			} else {
				issuccess = false;
			}
			return issuccess;
		}
	}

	/**
	 * Saves a draft: it checks first whether a speak row with draft.id exists. If one does, that
	 * row is updated; if not, a new row is inserted. No _id is written, so a new row takes
	 * whatever id the table assigns.
	 */
	public void insertLocalDraft(Draft draft) {

		synchronized (DBName) {
			Cursor cursor = db.query("speak", null, "_id=?",
					new String[] { draft.id + "" }, null, null, null);
			ContentValues values = new ContentValues();
			values.put("content", draft.content);
			values.put("title", draft.title);
			values.put("coursename", draft.coursename);
			values.put("courseprice", draft.courseprice);
			values.put("hardwarescore", draft.hardwarescore);
			values.put("teacherscore", draft.teachersscore);
			values.put("teachScore", draft.teachscore);
			values.put("type", draft.type);
			// The stored time is always the moment of saving, not draft.time. A re-saved draft
			// therefore moves to the top of the time DESC lists.
			values.put("time", System.currentTimeMillis());
			values.put("status", draft.studystatus);
			values.put("img", draft.img);
			// haveimg mirrors whether img is null. This lets getDraftList and getDraftCount
			// callers know about an image without reading the blob.
			if (null != draft.img) {
				values.put("haveimg", 1);
			} else {
				values.put("haveimg", 0);
			}
			values.put("communityname", draft.communityname);
			values.put("communityid", draft.communityid);
			values.put("parentid", draft.parentid);
			values.put("replyid", draft.replyid);
			// The cursor is only used for this existence check, and it is closed after the write.
			if (cursor != null && cursor.getCount() > 0) {
				db.update("speak", values, "_id=?",
						new String[] { draft.id + "" });
			} else {
				db.insert("speak", null, values);
			}
			if (null != cursor)
				cursor.close();
		}
	}
}
