/*
 * Shows one School as a list row. It inflates school_item_layout and fills the name, score, user
 * count, feature icons, address, type, distance and intro line, and loads the logo image. Every
 * view is scaled when ScaleHelper's rate for a 480 base is not exactly 1. A tap either returns the
 * school as the result of the root activity, when picking a school, or opens the school's intro
 * tabs. The picking flag is read from the parent activity's intent, so the item expects to be
 * hosted inside a parent activity.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.model.School;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.loader.ViewImageLoader;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.util.ScaleHelper;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.framework.util.IntentExtraDataHelper;

import java.text.DecimalFormat;

public class SchoolItemData extends AbstractListItemData implements View.OnClickListener {
    private School mSchool;
    private Activity mContext;
    /**
     * The prefix and suffix wrap the label in an HTML font colour that Html.fromHtml renders.
     */
    private static final String STYLE_PREFIX = "<font color=#0091ff>";
    private static final String STYLE_SUFFIX = "</font>";
    private boolean isPkSelectSchool = false;
    protected ViewImageLoader mBitmapLoader;
    private float scaleRate;

    public SchoolItemData(Activity context, School school) {
        super();
        this.mContext = context;
        mSchool = school;
        mBitmapLoader = new ViewImageLoader(mContext);
        // The flag is read from the parent's intent, not from the intent of the context passed in.
        isPkSelectSchool = mContext.getParent().getIntent()
                .getBooleanExtra("school.select", false);
        scaleRate = ScaleHelper.calcScaleRate(context, 480);
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        final View view = LayoutInflater.from(mContext).inflate(
                R.layout.school_item_layout, parent, false);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        final ImageView schoolimgview = (ImageView) view
                .findViewById(R.id.schoolimg);
        final TextView nameview = (TextView) view.findViewById(R.id.name);

        final TextView scoreview = (TextView) view.findViewById(R.id.score);

        final TextView joincountview = (TextView) view
                .findViewById(R.id.joincount);

        final ImageView islisten = (ImageView) view.findViewById(R.id.islisten);
        final ImageView iscard = (ImageView) view.findViewById(R.id.iscard);
        final ImageView isticket = (ImageView) view.findViewById(R.id.isticket);

        final TextView address = (TextView) view.findViewById(R.id.address);

        final TextView category = (TextView) view.findViewById(R.id.category);

        final TextView distance = (TextView) view.findViewById(R.id.distance);

        final TextView intro = (TextView) view.findViewById(R.id.intro);
        showLog(schoolimgview, mSchool.logourl);
        nameview.setText(mSchool.name);

        // "##0.00" always gives two decimals and at least one integer digit: a grade of 4.5 shows
        // "4.50" and 0.333 shows "0.33".
        DecimalFormat fnum = new DecimalFormat("##0.00");
        scoreview.setText(fnum.format(mSchool.grade) + "分");
        joincountview.setText(" " + mSchool.userCount);

        islisten.setVisibility(mSchool.islisten ? View.VISIBLE : View.GONE);
        iscard.setVisibility(mSchool.iscard ? View.VISIBLE : View.GONE);
        isticket.setVisibility(mSchool.isticket ? View.VISIBLE : View.GONE);
        address.setText(mSchool.street);
        category.setText(mSchool.type);
        distance.setText(AspireUtils.convertDistance(mSchool.distance));
        final StringBuffer sb = new StringBuffer();
        // The intro is preferred, and the parent comment is used only when the intro is empty.
        // With neither, the buffer stays empty and the intro view is hidden.
        if (!AspireUtils.isEmpty(mSchool.intro)) {
            sb.append(STYLE_PREFIX).append("简 介：").append(STYLE_SUFFIX);
            sb.append(mSchool.intro);
        } else {
            if (!AspireUtils.isEmpty(mSchool.comment)) {
                sb.append(STYLE_PREFIX).append("家长说：").append(STYLE_SUFFIX);
                sb.append(mSchool.comment);
            }
        }
        final String htmltext = sb.toString();
        if (AspireUtils.isEmpty(htmltext)) {
            intro.setVisibility(View.GONE);
        } else {
            intro.setVisibility(View.VISIBLE);
            intro.setText(Html.fromHtml(htmltext));
        }
        view.setOnClickListener(this);

        // Scaling is skipped only when the rate is exactly 1.0.
        if (Float.compare(scaleRate, 1.0f) != 0) {
            ScaleHelper.scaleViewsExcludeId(view, scaleRate);
        }
    }

    /**
     * For a URL, loading starts only when the view is not already showing that URL's bitmap, and
     * the default picture fills the view meanwhile. Any other string gets the default picture. In
     * both cases setBackgroundResource(0) removes the view's background.
     */
    protected void showLog(ImageView log, String logourl) {
        if (log != null) {
            if (AspireUtils.isUrlString(logourl)) {
                if (!ViewImageLoader.isMyViewBitmap(
                        log, logourl)) {
                    log.setImageResource(R.drawable.school_default);
                    log.setBackgroundResource(0);
                    mBitmapLoader.startImageLoader(log,
                            logourl, null, true);
                }

            } else {
                log.setImageResource(R.drawable.school_default);
                log.setBackgroundResource(0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (isPkSelectSchool) {
            final Intent intent = new Intent();
            // The School object goes back in the result intent. The result is set on, and
            // finishes, the activity returned by getRootActivity rather than this item's context.
            IntentExtraDataHelper.putObject(intent, mSchool);
            final Activity rootactivity = AspireUtils.getRootActivity(mContext);
            rootactivity.setResult(Activity.RESULT_OK, intent);
            rootactivity.finish();
        } else {
            final Intent intent = LaunchActivityManager
                    .getLaunchSchoolIntroTabIntent(mContext, mSchool.id,
                            mSchool.name);
            // The category id is carried over from the current screen's intent to the intro
            // screen.
            intent.putExtra(NetRequestGlobal.EXTRA_CATEGORYID, mContext
                    .getIntent()
                    .getStringExtra(NetRequestGlobal.EXTRA_CATEGORYID));
            mContext.startActivity(intent);
        }
    }

}
