/*
 * Turns a school's photo JSON into a list of picture items followed by one add-picture item, and
 * inserts compressed local images as preview items. The school id comes from the contentid query
 * parameter of the launch intent's content URL and is passed on to the upload screen. readItems
 * fills photoinfos, which getPageInfo and getPhotoInfos then return. The single-image
 * onLoadSuccess adds a preview row; the path, URI and failure callbacks do nothing.
 */
package com.student.ischool.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.data.PictureInfo;
import com.student.ischool.data.SchoolPhoto;
import com.student.ischool.dataitem.PictureItemData;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.login.LoginResultHandler;
import com.student.ischool.framework.activity.MMIntent;
import com.student.ischool.framework.datafactory.AbstractJsonListDataFactory;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.loader.ViewImageLoader;
import com.student.ischool.framework.view.NormalTitleBarDecorate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import com.student.ischool.utils.LocalImageManager;

public class PictureDataFactory extends AbstractJsonListDataFactory implements LocalImageManager.LoadBitmapListener
{
    /**
     * One image loader is shared by every picture item built in readItems.
     */
    private ViewImageLoader mBitmapLoader;

    private String mSchoolId;
    private SchoolPhoto photoinfos;
    public PictureDataFactory(Activity activity, Collection list)
    {
        super(activity, list);
        mBitmapLoader = new ViewImageLoader(activity);
        String urlstr = MMIntent.getContentUrl(mCallerActivity.getIntent());
        Uri uri = Uri.parse(urlstr);
        // Null if the URL has no contentid parameter. The value is used only in the upload launch
        // intent.
        mSchoolId = uri.getQueryParameter("contentid");
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState)
    {
        super.onActivityCreate(savedInstanceState);
        NormalTitleBarDecorate titledecorate = new NormalTitleBarDecorate();
        titledecorate.setup(mCallerActivity);
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader) throws Exception
    {
        // A new SchoolPhoto is created on each call, so a null reader still gives an empty photo
        // object, and the list still gets its add item.
        photoinfos = new SchoolPhoto();
        if (reader != null) reader.readObject(photoinfos);
        List<AbstractListItemData> datalist = new ArrayList<AbstractListItemData>();
        // Items are added in JSON order. A missing or empty items array leaves only the
        // add-picture item.
        if ( (photoinfos.items != null) && (photoinfos.items.length>0) )
        {
            for ( PictureInfo info : photoinfos.items )
            {
                datalist.add(new PictureItemData(mCallerActivity, info, mBitmapLoader));
            }
        }
        // The add-picture item is always last and has no PictureInfo and no image loader.
        datalist.add(new AddPictureItemData(mCallerActivity, null, null));
        return datalist;
    }

    @Override
    public List<AbstractListItemData> readItems()
    {
        return null;
    }

    @Override
    public PageInfo getPageInfo()
    {
        // Null until readItems has run at least once.
        return photoinfos != null ? photoinfos.pageinfo : null;
    }

    @Override
    public void onLoadSuccess(LocalImageManager.ImageInfo imageinfo)
    {
        ListBrowserActivity listactivity = (ListBrowserActivity)mCallerActivity;
        // The preview is placed at the adapter count minus two; for example, with 6 rows it goes
        // to position 4. It gets no image loader because it shows the bitmap directly.
        listactivity.addListItem(new UploadPictureItemData(mCallerActivity, imageinfo.bitmap, null), listactivity.getListAdapter().getCount()-2);
    }

    @Override
    public void onLoadSuccess(List<LocalImageManager.ImageInfo> imageinfos) {
        // Each image goes through the single-image path, giving one preview per image in list
        // order.
        for (LocalImageManager.ImageInfo imageinfo : imageinfos) {
            onLoadSuccess(imageinfo);
        }
    }

    /**
     * Only the compressed picture is used here: the raw camera path, a picked video and a
     * cancelled pick leave the screen as it is.
     */
    @Override
    public void onLoadSuccess(String path) {
    }

    @Override
    public void onLoadSuccess(Uri uri) {
    }

    @Override
    public void onLoadFail() {
    }

    public SchoolPhoto getPhotoInfos()
    {
        return photoinfos;
    }

    /**
     * A preview row for a newly picked image, built on an empty PictureInfo, that shows the local
     * bitmap.
     */
    private class UploadPictureItemData extends PictureItemData
    {
        private Bitmap mBitmap;
        public UploadPictureItemData(Activity activity, Bitmap bitmap, ViewImageLoader imageloader)
        {
            super(activity, new PictureInfo(), imageloader);
            mBitmap = bitmap;
        }

        @Override
        public void updateView(View view, int position, ViewGroup parent)
        {
            super.updateView(view, position, parent);
            // The bitmap replaces whatever the parent class set, and the row's click listener is
            // cleared so that tapping the preview does nothing.
            mImageView.setImageBitmap(mBitmap);
            view.setOnClickListener(null);
        }

    }

    private class AddPictureItemData extends PictureItemData
    {
        public AddPictureItemData(Activity activity, PictureInfo info, ViewImageLoader imageloader)
        {
            super(activity, info, imageloader);
        }

        @Override
        public View getView(int position, ViewGroup parent)
        {
            // Every view from this item opens the upload screen for mSchoolId once the user is
            // logged in; a failed login starts nothing.
            View view = super.getView(position, parent);
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    ((BaseFrameActivity)mCallerActivity).ensureLoggedUserUsing(new LoginResultHandler() {
                        @Override
                        public void onLoggedSuccess() {

                            Intent intent = LaunchActivityManager.getLaunchSchoolPhotoUploadIntent(mCallerActivity,mSchoolId);
                            mCallerActivity.startActivity(intent);
                        }

                        @Override
                        public void onLoggedFail() {

                        }
                    });
                }
            });
            return view;
        }
    }

}
