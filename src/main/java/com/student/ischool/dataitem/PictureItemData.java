/*
 * Shows one photo tile, or an add bar when no picture is given, and opens a preview of all the
 * school's photos on tap. updateView loads the small image through the shared loader, stores the
 * position in the view's tag and scales the view for the screen. onClick reads that tag as the
 * preview's start index and gets the photo list from the host activity's PictureDataFactory.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.student.ischool.R;
import com.student.ischool.data.PictureInfo;
import com.student.ischool.data.SchoolPhoto;
import com.student.ischool.datafactory.PictureDataFactory;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.datafactory.AbstractListDataFactory;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.loader.ViewDrawableLoader;
import com.student.ischool.framework.loader.ViewImageLoader;
import com.student.ischool.framework.util.ScaleHelper;
import com.student.ischool.framework.util.BottomMenuManager;

public class PictureItemData extends AbstractListItemData implements View.OnClickListener
{
    protected Activity mCallerActiviy;
    private PictureInfo mPictureInfo;
    protected ImageView mImageView;
    protected View mAddBar;
    private ViewImageLoader mImageLoader;
    private float scaleRate;    
    
    public PictureItemData(Activity callerActivity, PictureInfo pictureInfo, ViewImageLoader loader)
    {
        mImageLoader = loader;
        mCallerActiviy = callerActivity;
        mPictureInfo = pictureInfo;
        // Computed once by ScaleHelper against a 480 baseline; a rate of exactly 1.0 later skips
        // scaling.
        scaleRate = ScaleHelper.calcScaleRate(callerActivity, 480);
    }

    @Override
    public View getView(int position, ViewGroup parent)
    {
        // Inflating with the parent but attachToRoot false applies the layout's own params while
        // leaving it to the list to add the view.
        View view = mCallerActiviy.getLayoutInflater().inflate(R.layout.image_item_layout, parent, false);

        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent)
    {
        mImageView = (ImageView) view.findViewById(R.id.imgview);
        // Image and add bar are both reset on each bind because a reused view may have been left
        // in either state.
        mImageView.setVisibility(View.VISIBLE);
        mAddBar = view.findViewById(R.id.add_bar);
        mAddBar.setVisibility(View.GONE);
        
        if (mPictureInfo != null)
        {
            // A load starts only when a loader exists and the view is not already showing sImg,
            // with the school default picture shown meanwhile; without a loader the view keeps
            // whatever image it had.
            if (mImageLoader != null && !ViewDrawableLoader.isMyViewBitmap(mImageView, mPictureInfo.sImg))
            {
                mImageView.setImageResource(R.drawable.school_default);
                mImageLoader.startImageLoader(mImageView, mPictureInfo.sImg, null, true);
            }
        }
        else
        {
            mImageView.setVisibility(View.GONE);
            mAddBar.setVisibility(View.VISIBLE);
        }
        view.setOnClickListener(this);
        // The tag is the preview's start index, so tapping the tile at position 2 opens the
        // preview at index 2 of imgs.items.
        view.setTag(Integer.valueOf(position));
        if (Float.compare(scaleRate, 1.0f) != 0)
        {
            ScaleHelper.scaleViewsExcludeId(view, scaleRate);
        }         
    }

    @Override
    public void onClick(View view)
    {   
        // A tap on the add bar does nothing here. The host must be a ListBrowserActivity, and
        // photos are previewed only when its data factory is a PictureDataFactory with loaded
        // photo infos.
        if (mPictureInfo != null)
        {
            AbstractListDataFactory datafactory = ((ListBrowserActivity)mCallerActiviy).getDataFactory();
            if (datafactory instanceof PictureDataFactory)
            {
                SchoolPhoto imgs = ((PictureDataFactory)datafactory).getPhotoInfos();
                if (imgs != null)
                {
                    BottomMenuManager.showPreviewDialog(mCallerActiviy, imgs.items, (Integer)view.getTag());
                }
            }
        }
    }
}
