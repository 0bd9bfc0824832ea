/*
 * Group of categories with helpers that read the isselected flags of items to build request ids.
 */
package com.student.ischool.model;

/**
 * Describe: 首页根据用户定位城市信息拿到的以"国家","港澳台","留学"分组的所有学校类型
 */
public class CategoryGroup {
    public String id;
    public String name;//"港澳台","留学"
    public String location;//中国-广东
    public Category items[];

    public int count = -1;
    public boolean canExpanable;
    public boolean isExpanable;// true 是展开了、false 是没展开
    public int res = -1;

    public float w;
    public float h;

    /**
     * 获取已选择的 asc 排序id
     */
    public String getSortId(){
        if (items != null && items.length > 0){
            for (Category category : items) {
                if (category.isselected){
                    return category.id;
                }
            }
        }
        return null;
    }

    /**
     * 获取已选择的学段id
     */
    public String getSchoolAgeId(){
        StringBuffer sb = new StringBuffer();
        int index = 0;
        if (items != null && items.length > 0){
            for (Category category : items) {
                if (category.isselected){
                    if (index > 0){
                        sb.append(",");
                    }
                    sb.append(category.id);
                    index++;
                }
            }
        }
        return sb.toString();
    }


}
