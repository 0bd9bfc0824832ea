/*
 * Holds a user's profile and passes part of it as a Parcelable. Only id, nickname, headImgUrl,
 * count, mobile, islogin, verify and interest are parceled, in a fixed order that the Parcel
 * constructor mirrors. generate turns the selected-index arrays into KeyValue option arrays on
 * interest by reflection. generateparamters reads those arrays back into request parameters. Both
 * rely on fieldnames and interest_fieldnames lining up by position, and on a label array named
 * after each field plus "_strs".
 */
package com.student.ischool.model.login;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.ReflectHelper;
import com.student.ischool.model.KeyValue;
import com.student.ischool.model.setting.InterestResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** 用户信息*/
public class UserInfo implements Parcelable {

	/** 用户id*/
	public String id;
	
	/** 用户昵称*/
	public String nickname;
	
	/** 用户头像url*/
	public String headImgUrl;
	
	/** 统计类*/
	public CountInfo count;
	
	/** 手机号码*/
	public String mobile;

	/** 登陆标志位*/
	public boolean islogin;

	/** 认证标识*/
	public int[] verify;
	
	/** 兴趣设置*/
	public InterestResponse interest;
	
	public String talentId;
	public int talentType;
	public String cityName;
	public int cityCode;
	public boolean isTalent;
	public String introduction;
	public String talentCertificationPreview;
	
	
	
	/**
	 * Each label's position becomes its KeyValue Value, so reordering these arrays changes the
	 * codes that are sent.
	 */
	public String[] focus_grade_strs={"幼儿园", "小学", "初中", "高中"};
	public String[] focus_type_strs={"公办", "民办", "国际"};
	public String[] focus_lodging_strs={"走读", "住宿"};

	/**
	 * Entry i pairs with interest_fieldnames[i]: focus_grade goes with grade, focus_type with
	 * nature and focus_lodging with lodging.
	 */
	public String[] fieldnames={"focus_grade", "focus_type", "focus_lodging"};
	public String[] interest_fieldnames={"grade", "nature", "lodging"};
	
	/**
	 * Hold the selected label indexes. Null means nothing is selected.
	 */
	public Integer[] focus_grade;
	public Integer[] focus_type;
	public Integer[] focus_lodging; 

	/**
	 * Profile fields of the older screens; -1 marks sex, babysex, citycode, classname and grade as
	 * unset. They are not parceled and are separate from cityName/cityCode.
	 */
	public int sex = -1;// 0,男 1 女
	public String figureurl;
	public int citycode = -1;
	public String cityname;
	public int babysex = -1; // 宝宝性别
	public long babybirthday; // 宝宝生日
	public int classname = -1;// 宝宝所在的班级
	public String schoolname;// 宝宝的学校
	public int grade = -1;
	
	
	
	/**
	 * interest must be non-null so that generate can set fields on it. The Parcel constructor
	 * skips this and reads interest from the parcel instead.
	 */
	public UserInfo()
	{
		interest=new InterestResponse();
		
		
	}

	public void generate()
	{
		int num=0;
		for(String name: fieldnames)
		{
			// Fields are found by name, so renaming any of these fields or their "_strs" arrays
			// breaks the lookup.
			Integer[] ids=(Integer[]) ReflectHelper.getDeclaredFieldValue(this, name);
			String[] nameStrs=(String[]) ReflectHelper.getDeclaredFieldValue(this, name+"_strs");
			
			KeyValue[] kvs=new KeyValue[nameStrs.length];
			
			List<Integer> list=new ArrayList<Integer>();
			
			if(ids!=null)
			{
				list=Arrays.asList(ids);
			}
			
			for(int i=0; i<nameStrs.length; i++)
			{
				KeyValue kv=new KeyValue();
				kv.Key=nameStrs[i];
				kv.Value=i+"";
				
				// i is autoboxed, and Integer equality compares values. For focus_grade {0,2}, the
				// options at 0 and 2 are selected.
				if(list.contains(i))
				{
					kv.selected=true;
				}
				else
				{
					kv.selected=false;
				}
				
				
				kvs[i]=kv;
				
			}
			
			ReflectHelper.setDeclaredFieldValue(this.interest, interest_fieldnames[num], kvs);
			
			num++;
		}
		
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes; count and interest come back through their
	 * own CREATORs.
	 */
	protected UserInfo(Parcel in)
	{
		id = in.readString();
		nickname = in.readString();
		headImgUrl = in.readString();
		count = in.readParcelable(CountInfo.class.getClassLoader());
		mobile = in.readString();
		islogin = in.readByte() != 0;
		verify = in.createIntArray();
		interest=in.readParcelable(InterestResponse.class.getClassLoader());
	}
	
	public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
		@Override
		public UserInfo createFromParcel(Parcel in) {
			return new UserInfo(in);
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(nickname);
		dest.writeString(headImgUrl);
		dest.writeParcelable(count, flags);
		dest.writeString(mobile);
		dest.writeByte((byte) (islogin ? 1 : 0));
		dest.writeIntArray(verify);
		dest.writeParcelable(interest, flags);
	}

	/** 重置用户数据*/
	public void resetFrom(UserInfo info) {
		// Strings are copied only when non-empty, and count, verify and interest only when
		// non-null. islogin and the older profile fields are always overwritten. info must not be
		// null.
		if (!TextUtils.isEmpty(info.id)) this.id = info.id;
		if (!TextUtils.isEmpty(info.nickname)) this.nickname = info.nickname;
		if (!TextUtils.isEmpty(info.headImgUrl)) this.headImgUrl = info.headImgUrl;
		if (info.count != null) this.count = info.count;
		if (!TextUtils.isEmpty(info.mobile)) this.mobile = info.mobile;
		this.islogin = info.islogin;
		if (info.verify != null) this.verify = info.verify;
		if (info.interest != null) this.interest = info.interest;
		sex = info.sex;
		citycode = info.citycode;
		cityname = info.cityname;
		babysex = info.babysex;
		babybirthday = info.babybirthday;
		grade = info.grade;
		schoolname = info.schoolname;
		classname = info.classname;
	}
	
	/** 获取验证字符串*/
	public String getVertifyStr() {
		StringBuffer sb = new StringBuffer();
		// Index 0 set to 1 adds the first label plus a separator, and index 1 set to 1 adds the
		// second. With only the first, the trailing separator is cut off; with neither, the
		// fallback label is returned.
		if (verify != null && verify.length > 0 && verify[0] == 1) {
			sb.append("校方用户、");
		} 
		if (verify != null && verify.length > 1 && verify[1] == 1) {
			sb.append("升学达人");
		}
		
		if( sb.toString().endsWith("、"))
		{
			return sb.toString().substring(0, sb.length()-1);
		}
		else if (sb.length() > 0)
		{
			return sb.toString();
		}
		else
		{
			return "待认证";
		}
	}

	@Override
	public String toString() {
		return "UserInfo{" +
				"id='" + id + '\'' +
				", nickname='" + nickname + '\'' +
				", headImgUrl='" + headImgUrl + '\'' +
				", count=" + count +
				", mobile='" + mobile + '\'' +
				", islogin=" + islogin +
				", verify=" + Arrays.toString(verify) +
				", interest=" + interest +
				'}';
	}
	
	
	/**
	 * nickname, cityName and introduction go in even when null. For each interest field, the
	 * selected Values are joined with "|", so selected grades 0 and 2 give focus_grade "0|2". A
	 * field with nothing selected is left out.
	 */
	public HashMap<String, String> generateparamters()
	{
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("cityName", cityName);
		map.put("introduction", introduction);
		map.put("nickname", nickname);
	
	
		int num=0;
		for(String name: interest_fieldnames)
		{
			StringBuffer sb=new StringBuffer();
			
			
			
			KeyValue[] kvs=(KeyValue[]) ReflectHelper.getDeclaredFieldValue(this.interest, name);
			for(KeyValue kv: kvs)
			{
				if(kv.selected)
				{
					// 仅在已选值之间加分隔符
					if(sb.length()>0)
					{
						sb.append("|");
					}
					
					sb.append(kv.Value);
				}
			}
			
			
			if(!IschoolUtil.isEmpty(sb.toString()))
			{
				map.put(fieldnames[num], sb.toString());
			}
			num++;
		}
		
		return map;
	}

}
