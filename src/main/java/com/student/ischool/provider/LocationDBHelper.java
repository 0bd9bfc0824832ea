/*
 * Gives access to a province, city and zone SQLite database that ships in the app assets. On first
 * use the file is copied into the config directory and then opened from there. One lazily created
 * instance holds the open database and the first context it was given. Every query and update
 * method locks on the DBName constant, so they run one at a time across threads. The two CityCode
 * methods add a CityCode column and fill it from asset files of comma-separated "name|code"
 * entries.
 */
package com.student.ischool.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.student.ischool.data.Area;
import com.student.ischool.data.City;
import com.student.ischool.data.Province;
import com.student.ischool.framework.util.StorageSelector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LocationDBHelper {
	
	public static final String DBName = "LocationDBHelper";
	private SQLiteDatabase db = null;
    private static LocationDBHelper instance = null;
    private Context mContext = null;
    
    /**
     * The context from the first call is kept for the life of the instance; contexts passed later
     * are ignored.
     */
    public static LocationDBHelper getInstance(Context ctx) {
        if (instance == null) {
        	instance = new LocationDBHelper(ctx);
        }
        return instance;
    }
    
    private LocationDBHelper(Context ctx) {
    	db = openDatabase(ctx);
    	mContext = ctx;
    }
    
    /**
     * Returns the opened database, or null if copying the asset failed.
     */
    private SQLiteDatabase openDatabase(Context context) {
    	String filename = "china_Province_city_zone.db";
    	String filePath = StorageSelector.getInstance().getConfigDirectory();
		File jhPath = new File(filePath, filename);
		
		// An existing file is opened directly, with no check against the asset.
		if (jhPath.exists()) {
			return SQLiteDatabase.openOrCreateDatabase(jhPath, null);
		} else {
			File path = new File(filePath);
			// mkdir creates only the last directory level and returns false if it already exists.
			// Either result only prints a message, and the copy still goes ahead.
			if (path.mkdir()) {
				System.out.println("创建成功");
			} else {
				System.out.println("创建失败");
			}
			// Copy the bundled database out of the assets, then open the copy
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				is = context.getAssets().open(filename);
				fos = new FileOutputStream(jhPath);
				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.flush();
				fos.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				// A partly written copy is deleted, so the next attempt copies again instead of
				// opening a truncated file.
				jhPath.delete();
				return null;
			} finally {
				try {
					if (fos != null) fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (is != null) is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// After a successful copy the file exists, so this recursive call takes the first
			// branch and opens it.
			return openDatabase(context);
			
		}

	}
	
    public List<Area> getAreaByCityID(String id) {
    	// Locks on a shared String constant, so this blocks while any other method of this class
    	// runs.
    	synchronized (DBName) {
    	List<Area> areas = new ArrayList<Area>();
		// Gives an empty list when no zone has this CityID.
		Cursor c = db.query("T_Zone", null, "CityID=?", new String[]{id}, null, null, null);
		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				Area area = new Area();
				area.id = c.getString(c.getColumnIndex("ZoneID"));
				area.name = c.getString(c.getColumnIndex("ZoneName"));
				area.cityid = c.getString(c.getColumnIndex("CityID"));
				areas.add(area);
			}
		}
		if (c != null)
			c.close();
		return areas;
		}
	}
	
	public List<City> getCityByProID(String id) {
	   synchronized (DBName) {	
		List<City> citys = new ArrayList<City>();
		Cursor c = db.query("T_City", null, "ProID=?", new String[]{id}, null, null, null);
		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				City city = new City();
				// The city id is taken from CitySort; for provinces it comes from ProSort.
				city.id = c.getString(c.getColumnIndex("CitySort"));
				city.name = c.getString(c.getColumnIndex("CityName"));
				city.provinceid = c.getString(c.getColumnIndex("ProID"));
				city.citycode = c.getString(c.getColumnIndex("CityCode"));
				citys.add(city);
			}
		}
		if (c != null)
			c.close();
		return citys;
	   }
	}
    
    public List<Province> getProvince() {
    	synchronized (DBName) {
    	List<Province> provinces = new ArrayList<Province>();
		Cursor c = db.query("T_Province", null, null, null, null, null, null);
		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				Province province = new Province();
				province.id = c.getString(c.getColumnIndex("ProSort"));
				province.name = c.getString(c.getColumnIndex("ProName"));
				province.remark = c.getString(c.getColumnIndex("ProRemark"));
				provinces.add(province);
			}
		}
		if (c != null)
			c.close();
		return provinces;
    	}
	}

	public void insertProvinceCityCode()
	{
		synchronized (DBName) 
		{
			try
			{
				// The ALTER fails once the column exists. The exception is swallowed so that
				// repeat calls still run the updates.
				db.execSQL("ALTER TABLE T_Province ADD CityCode"+" text;");
			}catch(Exception e) {}
			
			ByteArrayOutputStream output = null;
			InputStream is = null;
			try
			{
	        	AssetManager asset = mContext.getAssets();
	        	is = asset.open("province.txt");
	        	output = new ByteArrayOutputStream();
	        	byte[] buffer = new byte[1024];
	        	int count = 0;
	        	while((count=is.read(buffer))>0)
	        	{
	        		output.write(buffer,0,count);
	        	}
	        	String pro = new String(output.toByteArray(), "utf-8");
	        	// Entries are separated by commas and each has the form "name|code". For example,
	        	// "A|10" sets CityCode to "10". Entries with no bar, or with more than one, are
	        	// skipped.
	        	String[] pros = pro.split(",");
	        	for(String p : pros) {
	        		String[] s = p.split("\\|");
	        		if(s.length == 2) {
	        			ContentValues values = new ContentValues();
	        			values.put("CityCode", s[1]);
	        			// The pattern has % on both sides, so it matches any ProName containing
	        			// the name, and one entry can update several rows.
	        			db.update("T_Province", values, "ProName like ?", new String[]{"%"+ s[0] +"%"});
	        		}
	        	}
			}catch (IOException e) {
				e.printStackTrace();
			} finally
			{
				try
				{
					is.close();
					output.close();
				}catch(IOException e)
				{e.printStackTrace();}
			}
		}
	}
	
public void insertCityCityCode()
	{
		synchronized (DBName) 
		{
			try
			{
				// Same pattern as for provinces, applied to T_City.
				db.execSQL("ALTER TABLE T_City ADD CityCode"+" text;");
			}catch(Exception e) {}
			
			ByteArrayOutputStream output = null;
			InputStream is = null;
			try
			{
	        	AssetManager asset = mContext.getAssets();
	        	is = asset.open("city.txt");
	        	output = new ByteArrayOutputStream();
	        	byte[] buffer = new byte[1024];
	        	int count = 0;
	        	while((count=is.read(buffer))>0)
	        	{
	        		output.write(buffer,0,count);
	        	}
	        	String pro = new String(output.toByteArray(), "utf-8");
	        	String[] pros = pro.split(",");
	        	for(String p : pros) {
	        		String[] s = p.split("\\|");
	        		if(s.length == 2) {
	        			ContentValues values = new ContentValues();
	        			values.put("CityCode", s[1]);
	        			// Matches any CityName that contains the name, so similar names can
	        			// receive the same code.
	        			db.update("T_City", values, "CityName like ?", new String[]{"%"+ s[0] +"%"});
	        		}
	        	}
			}catch (IOException e) {
				e.printStackTrace();
			} finally
			{
				try
				{
					is.close();
					output.close();
				}catch(IOException e)
				{e.printStackTrace();}
			}
		}
	}
}
