/*
 * Base for list data factories that fill a flat list by parsing an XML body item. The one-argument
 * constructor passes null disabled items to AbstractMemListDataFactory. canReplaceCache defaults
 * to false. getPageInfo is declared abstract again, so every concrete subclass must report its own
 * paging state alongside readItems.
 */
package com.student.ischool.framework.datafactory;

import android.app.Activity;

import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.framework.servicemessage.XMLBodyItem;

import java.util.Collection;
import java.util.List;
import com.student.ischool.framework.itemdata.AbstractListItemData;

public abstract class AbstractXMLListDataFactory extends
        AbstractMemListDataFactory {

    public AbstractXMLListDataFactory(Activity activity, Collection disableItems) {
        super(activity, disableItems);
    }

    public AbstractXMLListDataFactory(Activity activity) {
        super(activity, null);
    }

    public boolean canReplaceCache() {
        return false;
    }

    /**
     * Turns one XML body item into rows and may throw on malformed input.
     */
    public abstract List<AbstractListItemData> readItems(XMLBodyItem xmlItem)
            throws Exception;

    @Override
    public abstract PageInfo getPageInfo();
}
