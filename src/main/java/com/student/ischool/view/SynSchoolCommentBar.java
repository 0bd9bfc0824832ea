/*
 * A horizontal form for rating a school, built from a draft that is read from the local score
 * database when the intent carries "draft.id", or else from a Draft serialized in the intent.
 * Construction inflates the form, fills it from that draft and takes the title bar's second right
 * button as the submit button. Each edit of the comment text is posted through a Handler so that
 * button is enabled only while the comment is non-empty. The host activity then calls getDraft to
 * save the form, or getCommenttEntity to build a multipart upload. For intent drafts a delete
 * control runs a CollectHandler, and success finishes the activity with RESULT_OK.
 */
package com.student.ischool.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.student.ischool.R;
import com.student.ischool.data.Draft;
import com.student.ischool.utils.LocalImageManager;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.loader.ViewDrawableLoader;
import com.student.ischool.framework.loader.ViewImageLoader;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.request.CollectHandler;
import com.student.ischool.request.FamilyHandlerListener;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.scorefollow.ScoreDBHelper;
import com.student.ischool.framework.util.IntentExtraDataHelper;
import com.student.ischool.framework.util.ToastManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import java.util.List;
import android.net.Uri;

public class SynSchoolCommentBar extends LinearLayout implements 
        View.OnClickListener,LocalImageManager.LoadBitmapListener,FamilyHandlerListener,ViewImageLoader.ViewImageListener{

    private ImageView mSchoolImageView;
    
    private TextView mTeacherRatingBarTitleView; 
    private RatingBar mTeacherRatingBar;
    private TextView mTeachRatingBarTitleView;   
    private RatingBar mTeachRatingBar; 
    private TextView mHardWareRatingBarTitleView;
    private RatingBar mHardWareRatingBar;
    
    private Button mDoneBtn;
    private Button mDoingBtn;
    private Button mWantDoBtn;
    private ImageButton mSubmitBtn;
    
    private EditText mCommentContentEditTextView;
    private EditText mCourseNameTextView;
    private EditText mCoursePriceTextView;
    private View mDeleteEvaluationView;

    private CollectHandler mDeleteHandler;
    
    /**
     * The value is also the tag of the matching button and its index in setStudyStatusBtnStyle's
     * array.
     */
    private int mStudyStatus = 0;//0:愿学,1:在学,2:学过
    private Draft mDraft;
    /**
     * This is -1 when the intent has no "draft.id". That case also shows the delete control,
     * halves the loaded scores and adds commentid to the upload.
     */
    private int mDraftId;
    private String mCommunityName;
    
    /**
     * mImage is the bitmap on screen. mBitmapDatas is the encoded bytes it came from, and those
     * bytes are what the upload sends. Both are set together and cleared together.
     */
    private Bitmap mImage;
    private byte[] mBitmapDatas;
    private LinearLayout mLayout;
    private Activity mCallerActivity;
    private ViewImageLoader mBitmapLoader;
    
    /**
     * Only onTextChanged does work; it wraps the new text in a Message.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            Message msg = new Message();
            msg.obj = s.toString();
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * this view. The submit button is updated on the next pass of that looper, not inside the
     * watcher callback.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            onTextchange(msg.obj.toString());
            super.handleMessage(msg);
        }

    };
    
    public SynSchoolCommentBar(Context context) {
        super(context);
        init();
    }

    public SynSchoolCommentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SynSchoolCommentBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        // The context must be an Activity, or the cast throws. The cast is needed because the
        // intent extras and the title bar are read through it.
        mCallerActivity = (Activity) getContext();   
        String draftId = mCallerActivity.getIntent().getStringExtra("draft.id");
        // A non-numeric "draft.id" makes parseInt throw and aborts construction.
        mDraftId = AspireUtils.isEmpty(draftId) ? -1 : Integer.parseInt(draftId);
        if(mDraftId != -1){
            mDraft = ScoreDBHelper.getInstance(mCallerActivity).getDarft(mDraftId);
        }else{
            mDraft = (Draft) IntentExtraDataHelper.fromIntent(mCallerActivity.getIntent(),Draft.class.getName());
        }
        
        mCommunityName = mCallerActivity.getIntent().getStringExtra(NetRequestGlobal.EXTRA_SCHOOLNAME);
        
        // The root activity must be a BaseFrameActivity. If its title bar is null, mSubmitBtn
        // stays null, and the exception from using it is caught inside onTextchange.
        BaseFrameActivity rootactivity = (BaseFrameActivity)AspireUtils.getRootActivity(mCallerActivity);
        TitleActionBar titlebar = (TitleActionBar) rootactivity.getTitleBar();

        if(titlebar != null){
            mSubmitBtn = titlebar.getRightBtn2();
        }
        
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The form is inflated without attaching it, then added with its own params. If the
        // inflated root has no params, it falls back to full width and content height.
        mLayout = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.syn_comment_bar,this,false);     
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLayout.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        addView(mLayout, lp);
        // This must come after addView, because setupView finds its views through findViewById on
        // this layout's children.
        setupView();

    }

    
    private void setupView(){          

        mWantDoBtn = (Button) findViewById(R.id.study_status_wantdo);
        mWantDoBtn.setTag(0);
        mWantDoBtn.setOnClickListener(this);
        mDoingBtn = (Button) findViewById(R.id.study_status_doing);
        mDoingBtn.setTag(1);
        mDoingBtn.setOnClickListener(this);
        mDoneBtn = (Button) findViewById(R.id.study_status_done);
        mDoneBtn.setTag(2);
        mDoneBtn.setOnClickListener(this);
       
        // The three rating rows share one layout with the ids select and rating, so each lookup is
        // limited to its own row.
        View ratingbar1 = findViewById(R.id.ratingbar1);       
        mTeacherRatingBarTitleView = (TextView) ratingbar1.findViewById(R.id.select);
        mTeacherRatingBarTitleView.setText("师资力量:");
        mTeacherRatingBar = (RatingBar) ratingbar1.findViewById(R.id.rating);
        View ratingbar2 = findViewById(R.id.ratingbar2); 
        mTeachRatingBarTitleView = (TextView) ratingbar2.findViewById(R.id.select);
        mTeachRatingBarTitleView.setText("教学质量:");
        mTeachRatingBar = (RatingBar) ratingbar2.findViewById(R.id.rating);
        View ratingbar3 = findViewById(R.id.ratingbar3);
        mHardWareRatingBarTitleView = (TextView) ratingbar3.findViewById(R.id.select);
        mHardWareRatingBarTitleView.setText("硬件设置:");
        mHardWareRatingBar = (RatingBar) ratingbar3.findViewById(R.id.rating);
        mCommentContentEditTextView = (EditText) findViewById(R.id.commentcontent_bottom);
        mCommentContentEditTextView.addTextChangedListener(mTextWatcher);
        mCourseNameTextView = (EditText) findViewById(R.id.course_name);
        mCoursePriceTextView = (EditText) findViewById(R.id.course_price);

        mSchoolImageView = (ImageView)findViewById(R.id.imgview);
        mDeleteEvaluationView = findViewById(R.id.deleteevaluation);

        if(mDraft != null){
            mStudyStatus = mDraft.studystatus;
            mCourseNameTextView.setText(mDraft.coursename);
            // The draft uses -1 to mean no price, which getDraft writes when the price field is
            // blank or unparsable. For that value the field is left empty.
            if(mDraft.courseprice > -1){
                mCoursePriceTextView.setText(String.valueOf(mDraft.courseprice));
            }            
            // Setting the text fires mTextWatcher, so the submit button's state matches the loaded
            // comment.
            mCommentContentEditTextView.setText(mDraft.content);
            
            // Stored image bytes take precedence over picurl. The URL is loaded only when no bytes
            // exist and the view is not already showing that URL.
            if (mDraft.img != null){
                Bitmap bitmap = BitmapFactory.decodeByteArray(mDraft.img, 0, mDraft.img.length);
                LocalImageManager.ImageInfo imageinfo = new LocalImageManager.ImageInfo();
                imageinfo.bitmap = bitmap;
                imageinfo.imagedata = mDraft.img;
                updateImageView(imageinfo);
            }else{
                if(!AspireUtils.isEmpty(mDraft.picurl) && !ViewDrawableLoader.isMyViewBitmap(mSchoolImageView, mDraft.picurl)){
                    mBitmapLoader = new ViewImageLoader(mCallerActivity,this);
                    mBitmapLoader.startImageLoader(mSchoolImageView,mDraft.picurl,null,true);
                }
            }

            if(mDraftId == -1){
                mDeleteEvaluationView.setVisibility(View.VISIBLE);
                mDeleteEvaluationView.setOnClickListener(this);
                mDeleteHandler =  new CollectHandler(getContext(), true, mDraft.id, 6);
                mDeleteHandler.setListener(this);
                
                // Intent drafts have their scores halved for the stars, so 8 shows as 4. Drafts
                // from the database already hold star values, and getDraft stores the raw star
                // rating.
                mTeacherRatingBar.setRating(mDraft.teachersscore / 2);
                mTeachRatingBar.setRating(mDraft.teachscore /2);
                mHardWareRatingBar.setRating(mDraft.hardwarescore/2);
            }else{
                mTeacherRatingBar.setRating(mDraft.teachersscore);
                mTeachRatingBar.setRating(mDraft.teachscore);
                mHardWareRatingBar.setRating(mDraft.hardwarescore);
            }
        }
        
        setStudyStatusBtnStyle(mStudyStatus);
    }
   
    /**
     * The button at index studystatus is styled as checked and the others as unchecked. A value
     * outside 0..2 leaves all three unchecked.
     */
    private void setStudyStatusBtnStyle(int studystatus){
        Button[] btns = {mWantDoBtn,mDoingBtn,mDoneBtn};
        
        for(int i=0;i < btns.length;i++){
            Button btn = btns[i];
            if(i == studystatus){
                btn.setBackgroundResource(R.drawable.study_status_checked);
                btn.setTextColor(0xff0091ff);
            }else{
                btn.setBackgroundResource(R.drawable.study_status_uncheck);
                btn.setTextColor(0xff282828);
            }
        }
    }

    /**
     * Besides the delete view, the only views routed here are the three status buttons. Each
     * carries an Integer tag, which the cast relies on.
     */
    public void onClick(View view) {
        if(view == mDeleteEvaluationView){
            mDeleteHandler.startHandle();
        }else{
            mStudyStatus = (Integer)view.getTag();
            setStudyStatusBtnStyle(mStudyStatus);
        }
    }
    
    /**
     * The previous bitmap is recycled only when a different one replaces it. Passing the current
     * bitmap again keeps it alive.
     */
    public void updateImageView(LocalImageManager.ImageInfo imageinfo) {
        if (imageinfo.bitmap != mImage && mImage != null) {
            mImage.recycle();
            mImage = null;
            mBitmapDatas = null;
        }

        mImage = imageinfo.bitmap;
        mBitmapDatas = imageinfo.imagedata;
        if (mSchoolImageView != null) {
            mSchoolImageView.setImageBitmap(mImage);
        }
    }
    
    /**
     * The loaded Draft is updated in place rather than copied, so callers holding it see these
     * changes. A new Draft is made only when none was loaded.
     */
    public Draft getDraft(){
        if(mDraft == null){
            mDraft = new Draft();
        }

        mDraft.content = mCommentContentEditTextView.getText().toString();
        mDraft.coursename = mCourseNameTextView.getText().toString();   
        mDraft.type = 0;
        mDraft.studystatus = mStudyStatus;
        mDraft.teachersscore = mTeacherRatingBar.getRating();
        mDraft.teachscore = mTeachRatingBar.getRating();
        mDraft.hardwarescore = mHardWareRatingBar.getRating();

        // The community name and id are overwritten only when the intent supplies them. Otherwise
        // the values loaded with the draft are kept.
        if(!AspireUtils.isEmpty(mCommunityName)){
            mDraft.communityname = mCommunityName;
        }
        String schoolId = mCallerActivity.getIntent().getStringExtra(NetRequestGlobal.EXTRA_SCHOOLID);
        if(!AspireUtils.isEmpty(schoolId)){
            mDraft.communityid = schoolId;
        }
        
        String coursepricestr = mCoursePriceTextView.getText().toString();
        // A blank or non-numeric price is stored silently as -1, which setupView reads back as no
        // price.
        float courseprice = -1.0f;
        if(!AspireUtils.isEmpty(coursepricestr)){
            try{
                courseprice = Float.parseFloat(coursepricestr);
            }catch(NumberFormatException ex){              
            }  
        }
        
        mDraft.courseprice = courseprice;
        
        // The image is re-encoded as JPEG at quality 10 on every call. When no image is shown, any
        // img already in the draft is left unchanged.
        if(mImage != null){
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            mImage.compress(Bitmap.CompressFormat.JPEG, 10, baos);
            mDraft.img = baos.toByteArray();
        }
        return mDraft;
    }

    /**
     * Returns null after showing a toast when the comment is empty or the price is not a number.
     * It also returns null, without a toast, if building any part throws, so callers must check
     * for null.
     */
    public HttpEntity getCommenttEntity(){
        HttpEntity entity = null;
        
        String commentcontent = mCommentContentEditTextView.getText().toString();
        // An empty comment blocks the upload only while its field is visible.
        if(mCommentContentEditTextView.getVisibility() == View.VISIBLE && AspireUtils.isEmpty(commentcontent)){
            ToastManager.showCommonToast(mCallerActivity, "评价内容不能为空",Toast.LENGTH_SHORT);
            return null;
        }

        String coursepricestr = mCoursePriceTextView.getText().toString();
        // A blank price stays 0 here, but it is not sent, because the courseprice part is added
        // only for non-empty text.
        float courseprice = 0;
        if(!AspireUtils.isEmpty(coursepricestr)){
            try{
                courseprice = Float.parseFloat(coursepricestr);
            }catch(NumberFormatException ex){
                ToastManager.showCommonToast(mCallerActivity, "输入的课程价格只能是数字",Toast.LENGTH_SHORT);
                return null;
            }  
        }
        
        // Sets the name of the uploaded image part to the current time, down to the second, plus
        // ".jpg".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
        String filename = sdf.format(new Date()) +".jpg";
      
        try {
            entity = new MultipartEntity();
            ((MultipartEntity)entity).addPart("studystatus", new StringBody(String.valueOf(mStudyStatus)));
            ((MultipartEntity)entity).addPart("content", new StringBody(commentcontent,Charset.forName("UTF-8")));
            ((MultipartEntity)entity).addPart("teachersscore", new StringBody(String.valueOf(mTeacherRatingBar.getRating())));
            ((MultipartEntity)entity).addPart("teachscore", new StringBody(String.valueOf(mTeachRatingBar.getRating())));
            ((MultipartEntity)entity).addPart("hardwarescore", new StringBody(String.valueOf(mHardWareRatingBar.getRating())));
            
            String coursename = mCourseNameTextView.getText().toString();
            if(!AspireUtils.isEmpty(coursename)){
                ((MultipartEntity)entity).addPart("coursename", new StringBody(coursename,Charset.forName("UTF-8")));
            }
            
            if(!AspireUtils.isEmpty(coursepricestr)){
                ((MultipartEntity)entity).addPart("courseprice", new StringBody(String.valueOf(courseprice)));
                
            }
            
            // The draft's id is sent as commentid only for intent drafts, the same case that has
            // the delete control.
            if(mDraftId == -1 && mDraft != null){
                ((MultipartEntity)entity).addPart("commentid", new StringBody(mDraft.id));
            }
            
            // Sends the original encoded bytes rather than getDraft's quality-10 re-encode.
            // haveimg is "1" or "0" to match.
            if (mBitmapDatas != null) { 
                 ((MultipartEntity)entity).addPart("haveimg", new StringBody("1"));
                 ByteArrayBody byteArrayBody  = new ByteArrayBody(mBitmapDatas,filename);
                 ((MultipartEntity)entity).addPart("img", byteArrayBody);
              
            } else {
                 ((MultipartEntity)entity).addPart("haveimg", new StringBody("0"));
            }
            
        } catch (Exception e) {
            entity = null;
        }
        
       return entity;
    }

    
    /**
     * Only an empty string disables the button and sets the disabled icon. A null string enables
     * it, although the watcher always passes a non-null string.
     */
    protected void onTextchange(String str) {
        try{
            if (str != null && str.length() == 0) {  
                mSubmitBtn.setEnabled(false);
                mSubmitBtn.setImageResource(R.drawable.sure_icon_unenable);
            }else{
                mSubmitBtn.setEnabled(true);
                mSubmitBtn.setImageResource(R.drawable.sure_icon_enable);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * This overload does nothing, so images delivered through the list overload below are not
     * shown. Only updateImageView puts an image on screen.
     */
    public void onLoadSuccess(LocalImageManager.ImageInfo imageinfo) {
        
    }

    @Override
    public void onLoadSuccess(List<LocalImageManager.ImageInfo> imageinfos) {
        // Each entry is passed to the single-image overload in list order.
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

    /**
     * Skips a bitmap that is already recycled. After this call, getDraft and getCommenttEntity no
     * longer include the image.
     */
    public void recycleBitmap(){
        if(mImage != null && !mImage.isRecycled()){
            mImage.recycle();
            mImage = null;
            mBitmapDatas = null;
        }
    }

    public void onStarHandle() {
    }

    /**
     * Runs when the delete request started from the delete view succeeds. It reports RESULT_OK to
     * the caller and closes the screen.
     */
    public void onHandleSuccess(boolean isjoin) {
        ((Activity)getContext()).setResult(Activity.RESULT_OK);
        ((Activity)getContext()).finish();        
    }

    /**
     * A failed delete leaves the screen open and shows nothing.
     */
    public void onHandleFail(boolean isjoin, String errormsg) {
        
    }

    /**
     * Returns null for every view and bitmap passed in.
     */
    @Override
    public Bitmap onViewImagePrepare(View view, Bitmap bitmap) {
        return null;
    }

    @Override
    public void onViewImageChanged(View view, boolean success) {
        
    }

}
