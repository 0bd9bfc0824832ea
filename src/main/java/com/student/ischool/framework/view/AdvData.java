/*
 * Holds one advertisement entry (picture address, slogan, target UI type, its parameter and a
 * link) and defines equality as all five fields matching.
 */
package com.student.ischool.framework.view;

import com.student.ischool.framework.util.AspireUtils;

public  class AdvData {
	/**
	 * 广告图片的url
	 */
		public String picurl;
		/**
		 * 广告语
		 */
		public String slogan;
		/**
		 * 点击广告以后跳转到的UI的类型
		 */
		public int type;
		/**
		 * 点击广告以后跳转到UI的参数
		 */
		public String contentId;
		public String url;

	@Override
	public boolean equals(Object o) {
		boolean issame = this == o;
		// Only an object of exactly the same class can be equal, so a subclass never is; each
		// failed check breaks out of the do-while(false), and issame turns true only when all five
		// fields match.
		if(!issame && o != null && this.getClass().equals(o.getClass()))
		{
			AdvData lhs = this;
			AdvData rhs = (AdvData)o;
			do{
				if(!AspireUtils.compareString(lhs.picurl, rhs.picurl))
					break;
				if(!AspireUtils.compareString(lhs.slogan , rhs.slogan))
					break;	
				if(lhs.type != rhs.type)
					break;
				if(!AspireUtils.compareString(lhs.contentId , rhs.contentId))
					break;
				if(!AspireUtils.compareString(lhs.url , rhs.url))
					break;
				
				issame = true;
			}while(false);
		}
		return issame;
	}
}
