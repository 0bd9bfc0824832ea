/*
 * Home-page response that extends Result with arrays of page sections. Two helpers keep the hot
 * search words in SharedPreferences as one comma-joined string.
 */
package com.student.ischool.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.student.ischool.framework.model.PageInfo;

/**
 * Describe: 首页实体
 */
public class HomePageInfo extends Result {

   public ParentingNews parentingnews[];//育儿动态
   public ImageInfo activitynews[];//活动
   public ParentingNews latestparentingnews[];//最新动态
   public CategoryGroup items[];//所有分类
   public Category entranceentrys[];//首页入口菜单
   public Category functionentrys[];//首页入口菜单多个9项位置
   public Category subjects[];//升学指导
   public School recommendschools[];//推荐政策院校
   public LectureInfo trailers[];//线上讲座
    public HotNew hotnews[];//资讯动态
    public String[] ips;//系统支持的ip列表
    public String[] hotwords;
   public PageInfo pageinfo;

   /**
    * Does nothing for a null or empty array, so a stored list is not wiped. Otherwise it writes
    * synchronously with commit; for example, ["a","b"] is saved as "a,b".
    */
   public void saveHotWord(Context context){
      if (hotwords == null || hotwords.length == 0){
         return;
      }
      SharedPreferences sp = context.getSharedPreferences("com.ischool.perf", Context.MODE_PRIVATE);


      StringBuffer sb = new StringBuffer();
      int index = 0;
      for (String word : hotwords) {
         if (index > 0){
            sb.append(",");
         }
         sb.append(word);
         index++;
      }
      sp.edit().putString("hotword",sb.toString()).commit();
   }

   /**
    * Reads the string that saveHotWord stored and splits it on commas, returning null if nothing
    * was saved. A saved word that contains a comma comes back as two words.
    */
   public static String[] getHotWord(Context context){
      SharedPreferences sp = context.getSharedPreferences("com.ischool.perf", Context.MODE_PRIVATE);
      String words = sp.getString("hotword","");
      if (!TextUtils.isEmpty(words)){
         return words.split(",");
      }
      return null;
   }
}
