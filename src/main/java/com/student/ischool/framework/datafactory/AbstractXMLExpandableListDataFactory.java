/*
 * Base for expandable list data factories whose groups are read from an XML body item. Subclasses
 * implement readItems, which may throw. Both constructors pass on to
 * AbstractMemExpandableListDataFactory, and the one-argument form gives null for the disabled
 * items. canReplaceCache returns false unless a subclass overrides it.
 */
package com.student.ischool.framework.datafactory;

import android.app.Activity;

import com.student.ischool.framework.servicemessage.XMLBodyItem;

import java.util.Collection;
import java.util.List;
import com.student.ischool.framework.itemdata.AbstractExpandableListItemData;

public abstract class AbstractXMLExpandableListDataFactory extends
        AbstractMemExpandableListDataFactory {

    public AbstractXMLExpandableListDataFactory(Activity activity) {
        // No disabled items are passed, as null.
        super(activity, null);
    }

    public AbstractXMLExpandableListDataFactory(Activity activity,
            Collection disableItems) {
        super(activity, disableItems);
    }

    public boolean canReplaceCache() {
        return false;
    }

    /**
     * Parses one XML body item into the group rows; any parsing failure propagates to the caller
     * as an Exception.
     */
    public abstract List<AbstractExpandableListItemData> readItems(
            XMLBodyItem xmlItem) throws Exception;

}
