/*
 * Binds one community post to a list row and opens either the poster's home page or the post
 * detail on tap. The constructor takes the family flag, community id and community name from the
 * host activity's intent. updateView fills the avatar, name, children age, time, reply count, text
 * and image marker, and onClick turns a tap into an intent. The avatar and the whole row share
 * this object as click listener and are told apart by view id.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.data.Comment;
import com.student.ischool.model.User;
import com.student.ischool.framework.activity.MMIntent;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.loader.ViewImageLoader;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.loader.NetRequestGlobal;

public class NoteItemData extends AbstractListItemData implements View.OnClickListener
{
    private ViewImageLoader mBitmapLoader;
    private Comment mComment;
    private Activity mContext;
    /**
     * Wraps a label in HTML font markup so the rated-post prefix renders in blue.
     */
    private static final String STYLE_PREFIX = "<font color=#0091ff>";
    private static final String STYLE_SUFFIX = "</font>";
    private boolean mIsFamily;
    private String mCommunityId;
    private String mCommunityName;
    public NoteItemData(Activity context, Comment comment, ViewImageLoader imageloader)
    {
        mContext = context;
        mComment = comment;
        mBitmapLoader = imageloader;
        // Read once at construction and passed on in onClick; the community id is the contentid
        // query parameter of the content URL, so a URL without it gives null.
        mIsFamily = context.getIntent().getBooleanExtra("isfamily", false);
        String url = MMIntent.getContentUrl(context.getIntent());
        mCommunityId = Uri.parse(url).getQueryParameter("contentid");
        mCommunityName = mContext.getIntent().getStringExtra("title");
    }

    @Override
    public View getView(int position, ViewGroup parent)
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.note_item_layout, null);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent)
    {
        ImageView imageview = (ImageView)view.findViewById(R.id.noterimg);
        showLog(imageview, mComment.headimgurl);
        imageview.setOnClickListener(this);
        TextView titleview = (TextView)view.findViewById(R.id.name);
        titleview.setText(mComment.nickname);
        TextView usercountview = (TextView)view.findViewById(R.id.childrenage);
        String childrenagestr = mComment.getChildrenageStr();
        // The age line appears only when the comment yields non-empty text; otherwise GONE removes
        // it so it takes no space.
        if (!AspireUtils.isEmpty(childrenagestr))
        {
            usercountview.setVisibility(View.VISIBLE);
            usercountview.setText(childrenagestr);
        }
        else
        {
            usercountview.setVisibility(View.GONE);
        }

        TextView commentcountview = (TextView)view.findViewById(R.id.notetime);
        commentcountview.setText(mComment.time);
        TextView replycountview = (TextView)view.findViewById(R.id.commentcount);
        // Appending an empty string selects the String overload of setText; an int alone would be
        // taken as a resource id.
        replycountview.setText(mComment.replycount + "");
        TextView notecontentview = (TextView)view.findViewById(R.id.notecontent);
        // A grade above zero marks a rated post: its content follows a blue "评价:" label parsed
        // through Html.fromHtml. Otherwise the plain title is shown, not the content.
        if (mComment.grade > 0)
        {
            StringBuffer sb = new StringBuffer();
            sb.append(STYLE_PREFIX + "评价:" + STYLE_SUFFIX);
            sb.append(mComment.content);
            notecontentview.setText(Html.fromHtml(sb.toString()));
        }
        else
        {
            notecontentview.setText(mComment.title);
        }
        ImageView haveimg = (ImageView)view.findViewById(R.id.haveimg);
        haveimg.setVisibility(mComment.haveimg ? View.VISIBLE : View.GONE);
        view.setOnClickListener(this);
    }

    /**
     * Fills the avatar view. A URL the view is not already showing gets a default picture chosen
     * by the children's sex and starts an async load; a URL it already shows is left alone,
     * avoiding a flash on rebinding; a non-URL value gets only the default picture.
     */
    protected void showLog(ImageView log, String logourl)
    {
        if (log != null)
        {
            if (AspireUtils.isUrlString(logourl))
            {
                if (!ViewImageLoader.isMyViewBitmap(log, logourl))
                {
                    log.setImageResource(AspireUtils.getDefaultImgByChildrenSex(mComment.childrensex));
                    // Clearing the background leaves only the image visible.
                    log.setBackgroundResource(0);
                    mBitmapLoader.startImageLoader(log, logourl, null, true);
                }
            }
            else
            {
                log.setImageResource(AspireUtils.getDefaultImgByChildrenSex(mComment.childrensex));
                log.setBackgroundResource(0);
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = null;
        // Only the avatar has this id; a tap anywhere else on the row opens the post detail.
        if (view.getId() == R.id.noterimg)
        {
            // Builds a User from the comment's author fields so the home page starts with the
            // author's name, picture and level.
            User user = new User();
            user.nickname = mComment.nickname;
            user.userid = mComment.userid;
            user.childrenage = mComment.childrenage;
            user.childrensex = mComment.childrensex;
            user.headimgurl = mComment.headimgurl;
            user.userlevel = mComment.userlevel;
            intent = LaunchActivityManager.getLaunchUserHomePageIntent(mContext, user);
        }
        else
        {
            intent = LaunchActivityManager.getLaunchSpeakDetailIntent(mContext, mComment.id, mIsFamily);
            // School name and id come from the values saved in the constructor and may be null.
            intent.putExtra(NetRequestGlobal.EXTRA_SCHOOLNAME, mCommunityName);
            intent.putExtra(NetRequestGlobal.EXTRA_SCHOOLID, mCommunityId);
        }

        if (intent != null)
        {
            mContext.startActivity(intent);
        }
    }

}
