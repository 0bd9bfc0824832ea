/*
 * Two-step picker of province then city, read from the local location database rather than the
 * network, returning the chosen city's name and code as the activity result. Loading provinces
 * selects the first one and loads its cities at once, and each city load selects its first city
 * and shows the list.
 */
package com.student.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.student.ischool.data.City;
import com.student.ischool.data.Province;
import com.student.ischool.dataitem.FirstListItemData;
import com.student.ischool.dataitem.SecondListItemData;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.provider.LocationDBHelper;

import java.util.List;

public class  CitySelectActivity extends AbstractTwoListActivity {

	List<Province> provinces;
	List<City> citys;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TitleActionBar titlebar = (TitleActionBar)getTitleBar();
		titlebar.getTextView().setVisibility(View.GONE);
		titlebar.getRightBtn2().setVisibility(View.GONE);
	}
	
	@Override
	public void loadFirstListData() {
		super.loadFirstListData();
		mFirstData.clear();
		provinces = LocationDBHelper.getInstance(this).getProvince();
		for(Province province:provinces){
			mFirstData.add(new FirstListItemData(CitySelectActivity.this, province.name));
		}
		setFirstSelectedIndex(0);
		loadSecondListData();
	}
	@Override
	public void loadSecondListData() {
		super.loadSecondListData();
		mSecondData.clear();
		// Assumes at least one province was loaded; the first list's selected index maps directly
		// onto provinces.
		Province selectedprovince = provinces.get(getFirstSelectedIndex());
		citys = LocationDBHelper.getInstance(this).getCityByProID(selectedprovince.id);
		for(City city:citys){
			mSecondData.add(new SecondListItemData(CitySelectActivity.this, city.name));
		}
		setSecondSelectedIndex(0);
	}
	
	@Override
	public void doFinal() {
		// citys holds the cities of the province selected when the second list was last loaded, so
		// the index matches the visible rows.
		String cityname = citys.get(getSecondSelectedIndex()).name;
		String citycode = citys.get(getSecondSelectedIndex()).citycode;
		Intent intent = new Intent();
		intent.putExtra("cityname", cityname);
		intent.putExtra("citycode", citycode);
		setResult(RESULT_OK, intent);
		finish();
	}
	
}
