/*
 * Fills a school header with logo, overall score, user count and three sub-scores. updateView
 * formats the numbers with DecimalFormat and hands the logo to showLog, which shows a default
 * picture and starts an async load unless the view already holds that logo.
 */
package com.student.ischool.dataitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.model.School;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.loader.ViewImageLoader;
import com.student.ischool.framework.util.AspireUtils;

import java.text.DecimalFormat;

public class SchoolBaseInfoHeaderItemData extends AbstractListItemData
{
    private School mSchool;
    private Context mContext;
    protected ViewImageLoader mBitmapLoader; 
    public SchoolBaseInfoHeaderItemData(Context context, School school, ViewImageLoader imageloader)
    {
        mContext = context;
        mSchool = school;
        mBitmapLoader = imageloader;
    }
    @Override
    public View getView(int position, ViewGroup parent)
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.schoolinfo_title_bar, null);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent)
    {
        ImageView schoolimg = (ImageView)view.findViewById(R.id.schoolimg);
        TextView score = (TextView)view.findViewById(R.id.score);
        TextView usercount = (TextView)view.findViewById(R.id.usercount);
        TextView teacherscore = (TextView)view.findViewById(R.id.teacherscore);
        TextView teachscore = (TextView)view.findViewById(R.id.teachscore);
        TextView hardwarescore = (TextView)view.findViewById(R.id.hardwarescore);
        showLog(schoolimg, mSchool.logourl);
        // "##0.00" keeps two decimals and at least one integer digit, so a point of 4.5 shows as
        // "4.50分" and 0 as "0.00分".
        DecimalFormat fnum = new DecimalFormat("##0.00");
        score.setText(new StringBuilder (fnum.format(mSchool.point)).append("分").toString());
        usercount.setText(mSchool.userCount);
        // Sub-scores keep one decimal: a teaching score of 8 shows as "教学 8.0", and 7.46 as "教学
        // 7.5".
        DecimalFormat fnum1 = new DecimalFormat("##0.0");
        teacherscore.setText("师资 " + fnum1.format(mSchool.teachersscore));
        teachscore.setText("教学 " + fnum1.format(mSchool.teachscore));
        hardwarescore.setText("硬件 " + fnum1.format(mSchool.hardwarescore));
    }
    
    /**
     * Non-URL values get the default user picture; a URL the view already shows is left as is; any
     * other URL gets the default picture first and then an async load through mBitmapLoader.
     */
    protected void showLog(ImageView log, String logourl)
    {
        if (log != null)
        {
            if (AspireUtils.isUrlString(logourl))
            {
                if (!ViewImageLoader.isMyViewBitmap(log, logourl))
                {
                    log.setImageResource(R.drawable.userimg_default);
                    log.setBackgroundResource(0);
                    mBitmapLoader.startImageLoader(log, logourl, null, true);
                }
            }
            else
            {
                log.setImageResource(R.drawable.userimg_default);
                log.setBackgroundResource(0);
            }
        }
    }
}
