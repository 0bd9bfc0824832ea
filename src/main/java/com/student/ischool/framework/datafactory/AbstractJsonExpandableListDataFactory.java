package com.student.ischool.framework.datafactory;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.student.ischool.framework.itemdata.AbstractExpandableListItemData;
import com.student.ischool.framework.json.JsonObjectReader;

import java.util.Collection;
import java.util.List;

/**
 * 从json格式中读取数据到列表中
 */
public abstract class AbstractJsonExpandableListDataFactory extends
        AbstractMemExpandableListDataFactory {

    /**
     * @param caller 指定调用者Activity
     */
    public AbstractJsonExpandableListDataFactory(Activity caller) {
        super(caller, null);
    }

    /**
     * @param caller 指定调用者activity
     * @param items  用户提供的已准备好的列表数据
     */
    public AbstractJsonExpandableListDataFactory(Activity caller,
                                                 Collection items) {
        // items is a raw Collection, so element types are not checked at compile time; it should
        // hold AbstractExpandableListItemData.
        super(caller, items);
    }

    public AbstractJsonExpandableListDataFactory(Fragment caller) {
        super(caller, null);
    }

    /**
     * @param caller 指定调用者activity
     * @param items  用户提供的已准备好的列表数据
     */
    public AbstractJsonExpandableListDataFactory(Fragment caller,
                                                 Collection items) {
        super(caller, items);
    }

    /**
     * 对于json形式的数据源，不替换之前的cache
     *
     * @return
     */
    public boolean canReplaceCache() {
        // Subclasses return true if freshly parsed json should replace the cached data.
        return false;
    }

    /**
     * 派生类由此返回列表中的每个数据项
     *
     * @param in json解析器
     * @return list of AbstractExpandableListItemData. 请返回存放在List里面的数据对象的真实类型，不要
     * 统一List<Object>. 否则将无法根据真实类型查找对应的列表项。
     * @throws Exception
     */
    public abstract List<AbstractExpandableListItemData> readItems(
            JsonObjectReader in) throws Exception;

}
