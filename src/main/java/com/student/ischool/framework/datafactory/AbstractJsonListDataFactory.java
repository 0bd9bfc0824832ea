/*
 * Base for list factories whose items come from JSON through the subclass's readItems, built on
 * the in-memory list factory. It adds a helper that loads an image URL into a view with a default
 * placeholder, page-position checks derived from getPageInfo, and a refusal to replace cached
 * data.
 */
package com.student.ischool.framework.datafactory;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.student.ischool.R;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.framework.util.IschoolUtil;

import java.util.Collection;
import java.util.List;

/**
 * 从json格式中读取数据到列表中
 */
public abstract class AbstractJsonListDataFactory extends AbstractMemListDataFactory {

	/**
	 * @param caller 指定调用者Activity
	 * @param items  用户提供的已准备好的列表数据
	 */
	public AbstractJsonListDataFactory(Activity caller, Collection items) {
		super(caller, items);
	}

	/**
	 * @param caller 指定调用者Activity
	 */
	public AbstractJsonListDataFactory(Activity caller) {
		super(caller, null);
	}

	/**
	 * @param caller 指定调用者fragment
	 * @param items  用户提供的已准备好的列表数据
	 */
	public AbstractJsonListDataFactory(Fragment caller, Collection items) {
		super(caller, items);
	}

	/**
	 * @param caller 指定调用者fragment
	 */
	public AbstractJsonListDataFactory(Fragment caller) {
		super(caller, null);
	}

	/**
	 * Shows the image at logUrl, or the default drawable when logUrl is not a URL string.
	 */
	protected void showLog(ImageView imageView, String logUrl) {
		// A null view is ignored.
		if (imageView == null)
			return;

		// Glide is bound to whichever host is set; if neither is set, a valid URL loads nothing.
		if (IschoolUtil.isUrlString(logUrl)) {
			if (mCallerActivity != null)
				Glide.with(mCallerActivity).load(logUrl).placeholder(getDefaultBitmapResId()).into(imageView);
			else if (mCallerFragment != null)
				Glide.with(mCallerFragment).load(logUrl).placeholder(getDefaultBitmapResId()).into(imageView);
		} else {
			// Non-URL input shows the default drawable, and setting resource 0 clears any
			// background.
			imageView.setImageResource(getDefaultBitmapResId());
			imageView.setBackgroundResource(0);
		}
	}

	/**
	 * 是否是第一页数据
	 *
	 * @return
	 */
	protected boolean isFirstPage() {
		PageInfo pageInfo = getPageInfo();
		// Both curPage 1 and curPage 0 count as the first page; with no page info the list is
		// never treated as the first page.
		return pageInfo != null && (pageInfo.curPage == 1 || pageInfo.curPage == 0);
	}

	/**
	 * 是否是最后一页数据
	 *
	 * @return
	 */
	protected boolean isLastPage() {
		PageInfo pageInfo = getPageInfo();
		// No page info counts as the last page, so an unpaged list is one page; curPage 3 with
		// totalPage 3 is also last.
		return pageInfo == null || (pageInfo.curPage == pageInfo.totalPage);
	}

	/**
	 * 派生类由此返回列表中的每个数据项
	 *
	 * @param in json解析器
	 * @return list of AbstractListItemData. 请返回存放在List里面的数据对象的真实类型，不要
	 * 统一List<Object>. 否则将无法根据真实类型查找对应的列表项。
	 * @throws Exception
	 */
	public abstract List<AbstractListItemData> readItems(JsonObjectReader in) throws Exception;


	/**
	 * 对于json形式的数据源，不替换之前的cache
	 *
	 * @return
	 */
	public boolean canReplaceCache() {
		return false;
	}

	public int getDefaultBitmapResId() {
		// Used as Glide's placeholder and as the fallback image; override to change it.
		return R.drawable.school_default;
	}

}
