/*
 * Holds one priced item that can nest child items of the same type, and passes it between Android
 * components as a Parcelable. writeToParcel writes name, pricedesc, expdate, id, url, price,
 * point, type and then the child list, in that fixed order, and CREATOR reads them back in the
 * same order, so the two must change together. Fields outside that list, such as content,
 * needpost, status and the listener, do not survive a round trip. Two helpers build a comma-joined
 * child id string and a display price string.
 */
package com.student.ischool.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.List;

public class Service implements android.os.Parcelable{
	public String content;
	public float price;
	public String pricedesc;  //收费方式
	public int type;
	public String name;
	public String expdate; //有效期
	public boolean needpost;  //是否寄送
	public String id;
	public String url;

	public List<Service> items;
	
	public boolean status;
	public boolean haveanswer=true; //是否需要答案
	public boolean havecheckbox=true; //是否需要复选框
	public float point;
	public String logourl;
	public View.OnClickListener mAnswerListener;
	
	public static final Parcelable.Creator<Service> CREATOR = new Creator<Service>()
	{
		public Service createFromParcel(Parcel source)
		{
			Service service = new Service();
			service.name = source.readString();
			service.pricedesc = source.readString();
			service.expdate = source.readString();
			service.id = source.readString();
			service.url = source.readString();
			service.price = source.readFloat();
			service.point = source.readFloat();
			service.type = source.readInt();
			
			// A flag byte of 0 leaves items null, so an empty list sent across comes back as null.
			byte includeitems = source.readByte();
			
			if (includeitems != 0) {
				service.items = source.readArrayList(Service.class
						.getClassLoader());
			}
			
			return service;
		}

		public Service[] newArray(int size)
		{
			return new Service[size];
		}	
		
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		
		// Null strings are written as empty, so they come back as "" rather than null.
		parcel.writeString(name==null?"": name);
		parcel.writeString(pricedesc==null?"": pricedesc);
		parcel.writeString(expdate==null?"": expdate);
		parcel.writeString(id==null?"": id);
		parcel.writeString(url==null?"": url);
		
		parcel.writeFloat(price);
		parcel.writeFloat(point);
		parcel.writeInt(type);
		
		if (this.items != null && this.items.size() > 0) {
			parcel.writeByte((byte) 1);
			parcel.writeList(items);
		} else {
			parcel.writeByte((byte) 0);
		}		
		
	}
	
	/**
	 * Child ids a, b and c give "a,b,c"; a null list gives an empty string.
	 */
	public String generateChildServiceIdStr()
	{
		StringBuffer sb=new StringBuffer();
		if(items!=null)
		{
			int num=0;
			for(Service tmp: items)
			{
				sb.append(tmp.id);
				
				if(num!=items.size()-1)
				{
					sb.append(",");
				}
				
				num++;
			}
		}
		
		return sb.toString();
		
	}
	
	
	/**
	 * The float is concatenated as Java prints it, so 12 becomes "12.0"; type 0 picks one suffix
	 * and any other type picks the other, and a non-null list appends a separator plus its size.
	 */
	public String generatePriceDesc()
	{
		String desc;
		
		if(type==0)
		{
			desc=price+"\u052a";
		}
		else
		{
			desc=price+"\ufffd\ufffd\ufffd\ufffd";
		}
		
		
		if(items!=null)
		{
			desc+="\ufffd\ufffd"+items.size();
		}
		
		return desc;
	}
	
}
