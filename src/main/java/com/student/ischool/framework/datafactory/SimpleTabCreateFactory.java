/*
 * Base for simple tab factories: it replaces the inherited creation hook with an empty one and
 * re-declares the tab spec list and the indicator view as abstract, so each subclass supplies its
 * tabs and draws their indicators.
 */
package com.student.ischool.framework.datafactory;

import android.os.Bundle;
import android.view.View;

import com.student.ischool.framework.activity.TabBrowserActivity;
import com.student.ischool.framework.fragment.TabBrowserFragment;

import java.util.List;

public abstract class SimpleTabCreateFactory extends AbstractTabCreateFactory
{
    protected SimpleTabCreateFactory(TabBrowserActivity activity)
    {
        super(activity);
    }

    protected SimpleTabCreateFactory(TabBrowserFragment tabFragment)
    {
        super(tabFragment);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState)
    {
    }

    @Override
    public abstract List<TabCreateSpec> createTabCreateSpec();

    /*
     * different ui but one specification
     */
    @Override
    public abstract View createIndicatorView(TabCreateSpec spec, int num);
}
