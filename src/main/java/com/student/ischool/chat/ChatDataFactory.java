/*
 * Runs one chat screen. It loads stored messages into a list and shows live incoming messages. It
 * sends typed text and keeps each sent row's state in step with the socket callbacks. The
 * constructor reads the chat id and peer from the intent, and onActivityCreate wires up the views
 * and the broadcast receiver. Each startLoader call queues a ChatDataLoader that prepends one page
 * of older message groups. Incoming messages and sends go through addMessage, which appends to the
 * last group or opens a new one. Both paths lock mChatMessages, the shared in-memory copy that
 * getFirstMessageId reads to page backwards.
 */
package com.student.ischool.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.student.ischool.Manifest;
import com.student.ischool.R;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.model.User;
import com.student.ischool.socket.model.AbstractChatMessage;
import com.student.ischool.socket.model.ChatMessage;
import com.student.ischool.socket.model.ChatMessageGroup;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.datafactory.AsyncListDataLoader;
import com.student.ischool.framework.loader.ViewDrawableLoader;
import com.student.ischool.framework.loader.ViewImageLoader;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.framework.view.NormalTitleBarDecorate;
import com.student.ischool.framework.util.IntentExtraDataHelper;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.view.LinearLayoutThatDetectsSoftKeyboard;

import java.util.ArrayList;
import java.util.List;

/**
 * The caller activity must be a ListBrowserActivity, because list access, scrolling and row
 * updates all cast mCallerActivity to it.
 */
public class ChatDataFactory extends AsyncListDataLoader implements
		View.OnClickListener,LinearLayoutThatDetectsSoftKeyboard.Listener {
	private BroadcastReceiver mMessageBroadcastReceiver;
	private EditText mContentEditText;
	private PageInfo mPageInfo;
	private boolean mIsFirst;
	private View mSendBtn;
	private User mChatUser;
	private String mChatId;
	/**
	 * Message groups in display order, oldest first. Loads insert at index 0 and addMessage
	 * appends at the end, so index 0 always holds the oldest loaded group.
	 */
	private List<ChatMessageGroup> mChatMessages;
	private ListView mListView;
	private final String TAG="ChatDataFactory";
	private String mMyHeadImgUrl;
	/**
	 * The chat id first comes from the "chat.id" extra. It is then replaced by the peer's userid
	 * when a User extra is present, so the User extra wins if both are given.
	 */
	public ChatDataFactory(Activity activity, AsyncListDataLoader.ListItemListener listener) {
		super(activity, listener);
		mBitmapLoader=new ViewImageLoader(mCallerActivity);
		mChatId = mCallerActivity.getIntent().getStringExtra("chat.id");
		mMyHeadImgUrl=LoginHelper.getInstance(mCallerActivity).getUserInfo().figureurl;
		mChatUser = (User) IntentExtraDataHelper.fromIntent(mCallerActivity.getIntent(), User.class.getName());
		mChatMessages=new ArrayList<ChatMessageGroup>();
		if (mChatUser != null) {
			mChatId = mChatUser.userid;
		}
		mListView=((ListBrowserActivity) mCallerActivity).getListView();
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		// SOFT_INPUT_ADJUST_RESIZE shrinks the window when the keyboard opens. This keeps the send
		// bar and the bottom of the list visible.
		mCallerActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		registerMessageBroadcastReceiver();
		mSendBtn = mCallerActivity.findViewById(R.id.sendbtn);
		mSendBtn.setOnClickListener(this);
		mContentEditText=(EditText) mCallerActivity.findViewById(R.id.chat_edittext);
		NormalTitleBarDecorate titledecorate = new NormalTitleBarDecorate();
		titledecorate.setup(mCallerActivity);
		// Set here so the first ChatDataLoader run skips its delay and moves focus to the input
		// box instead of scrolling.
		mIsFirst=true;
		LinearLayoutThatDetectsSoftKeyboard detectbar=(LinearLayoutThatDetectsSoftKeyboard) mCallerActivity.findViewById(R.id.detectsoftkeyboardbar);
		detectbar.setListener(this);
		mListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch on the list hides the keyboard. Returning true when it was hidden
				// consumes that touch. With no focused view the method returns false and the list
				// handles the touch as usual.
				InputMethodManager imm = (InputMethodManager) mCallerActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				View focus = mCallerActivity.getCurrentFocus();
				if (focus == null) {
					return false;
				}
				return imm.hideSoftInputFromWindow(focus.getWindowToken(),0);
			}
		});
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		// Pairs with the registration in onActivityCreate so the receiver is not left attached to
		// a destroyed activity.
		unregisterMessageBroadcastReceiver();
	}

	@Override
	public void startLoader() {
		AspireUtils.queueWork(new ChatDataLoader());
	}

	@Override
	public void cancel() {
	}

	@Override
	public PageInfo getPageInfo() {
		return mPageInfo;
	}

	private void registerMessageBroadcastReceiver() {
		mMessageBroadcastReceiver = new MessageBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("receive.message");
		// Context.RECEIVER_NOT_EXPORTED exists only from API 33. It limits delivery to broadcasts
		// sent by this app; below API 33 the app's signature permission does the same.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mCallerActivity.registerReceiver(mMessageBroadcastReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			mCallerActivity.registerReceiver(mMessageBroadcastReceiver, filter,
					Manifest.permission.OWN_BROADCAST, null);
		}
	}

	private void unregisterMessageBroadcastReceiver() {

		// The null check covers destruction before onActivityCreate ever registered a receiver.
		if (mMessageBroadcastReceiver != null) {
			mCallerActivity.unregisterReceiver(mMessageBroadcastReceiver);
		}
	}

	private class ChatDataLoader implements Runnable {

		@Override
		public void run() {
			// Later loads come from paging toward older messages and wait 500 ms first. The first
			// load runs at once.
			if(!mIsFirst){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Holds the same lock as addMessage, so a message arriving mid-load cannot interleave
			// with the prepend.
			synchronized (mChatMessages) {
				List<ChatMessageGroup> grouplist= ChatDBHelper.getInstance(mCallerActivity).getChatMessage(mChatId, getFirstMessageId());
				List<AbstractListItemData> datalist=new ArrayList<AbstractListItemData>();
				// Each group becomes one time row followed by one row per message. Received and
				// sent messages pick different row types through isReceive.
				for(ChatMessageGroup group:grouplist){
					datalist.add(new TimeItemData(mCallerActivity,group.time));
					for(AbstractChatMessage groupmessage:group.messages){
						ChatMessage message=(ChatMessage)groupmessage;
						if(message.isReceive){
							datalist.add(new ChatMessageReceiveItemData(mCallerActivity, message));
						}else{
							datalist.add(new ChatMessageSendItemData(mCallerActivity, message));
						}
					}
				}
				// An empty list means this is the first page. The listener is told the list is
				// empty, and paging is computed from the total stored count. Example with a page
				// size of 20: 45 rows give 45 % 20 = 5, not zero, so totalPage = 45 / 20 + 1 = 3.
				// curPage starts at the last page, the newest messages.
				if(mChatMessages.size()==0){
					mListener.onEmptyListItem();
					mChatMessages.addAll(0,grouplist);
					mPageInfo=new PageInfo();
					int count= ChatDBHelper.getInstance(mCallerActivity).getChatMessageCount(mChatId);
					mPageInfo.totalRows=count;
					mPageInfo.totalPage= (count%ChatDBHelper.MAXCOUNT_PERPAGE==0)?(count/ChatDBHelper.MAXCOUNT_PERPAGE):(count/ChatDBHelper.MAXCOUNT_PERPAGE+1);
					mPageInfo.curPage=mPageInfo.totalPage;
				}else{
					mChatMessages.addAll(0,grouplist);
				}
				mListener.onListItemReady(datalist, null);
				if(mIsFirst){
					// run may execute off the main thread. Posting through a main-looper Handler
					// keeps the requestFocus call on the UI thread.
					Handler uiHandler=new Handler(mCallerActivity.getMainLooper());
					uiHandler.post(new Runnable() {
						
						@Override
						public void run() {
							mContentEditText.requestFocus();
						}
					});
					mIsFirst=false;
				}else{
					((ListBrowserActivity) mCallerActivity).scrollToSelection(datalist.size());
				}
				
			}
		}
		
	}
	
	private String getFirstMessageId(){
		// Returns the id of the first message in the oldest loaded group, and "0" when nothing is
		// loaded yet. It is passed with the chat id to getChatMessage to pick the page to fetch.
		return (mChatMessages!=null&&mChatMessages.size()>0)?mChatMessages.get(0).messages.get(0).id:"0";
	}

	private class MessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = null;
			if (intent != null) {
				action = intent.getAction();
			}
			// Only the "receive.message" action is handled. The message travels as a Parcelable
			// extra keyed by the ChatMessage class name.
			if ("receive.message".equals(action)) {
				ChatMessage message = intent.getParcelableExtra(ChatMessage.class.getName());
				addMessage(message);
			}
		}
	}

	private AbstractListItemData addMessage(ChatMessage message) {
		AbstractListItemData contentitemdata;
		// A message joins the last group unless no group exists or its time is 60 s or more from
		// that group's time, in either direction. Example: with a group at t=0, a message at
		// 59,999 ms joins it, while one at 60,000 ms starts a new group with its own time row.
		synchronized(mChatMessages){
			ChatMessageGroup group = null;
			try {
				// Indexing an empty list throws, which leaves group null and so forces a new
				// group.
				group = mChatMessages.get(mChatMessages.size() - 1);
			} catch (Exception e) {
			}
			if (message.isReceive) {
				contentitemdata = new ChatMessageReceiveItemData(mCallerActivity,message);
			} else {
				contentitemdata = new ChatMessageSendItemData(mCallerActivity,message);
			}
			TimeItemData timedata = new TimeItemData(mCallerActivity, message.time);
			if (group == null || (Math.abs(group.time - message.time) >= 60 * 1000)) {
				List<AbstractListItemData> datalist=new ArrayList<AbstractListItemData>();
				datalist.add(timedata);
				datalist.add(contentitemdata);
				((ListBrowserActivity) mCallerActivity).addListItem(datalist, -1);
				ChatMessageGroup newgroup=new ChatMessageGroup();
				newgroup.time=message.time;
				newgroup.messages=new ArrayList<AbstractChatMessage>();
				newgroup.messages.add(message);
				mChatMessages.add(newgroup);
			} else {
				((ListBrowserActivity) mCallerActivity).addListItem(contentitemdata, -1);
				group.messages.add(message);
			}
			((ListBrowserActivity) mCallerActivity).scrollToBottom();
			
		}
		// The caller keeps the returned row so it can refresh it later. ChatMessageSendListener
		// casts it back to the sent-message type.
		return contentitemdata;
	}

	@Override
	public void onClick(View v) {
		if (v == mSendBtn) {
			String message = mContentEditText.getText().toString();
			if (AspireUtils.isEmpty(message)) {
				ToastManager.showCommonToast(mCallerActivity, "不能发送空内容", Toast.LENGTH_SHORT);
			} else {
				// The text is captured before the box is cleared and kept in the listener. The
				// stored row is only created when onSending fires.
				mContentEditText.setText("");
				((ListBrowserActivity) mCallerActivity).scrollToBottom();
				AbstractClientSocket.getChatHandler(mCallerActivity).chat(
						message, mChatId,new ChatMessageSendListener(message));
			}
		}
	}

	private class TimeItemData extends AbstractListItemData {

		public TimeItemData(Activity activity,long time) {
			mActivity = activity;
			mTime=time;
		}

		public Activity mActivity;
		public long mTime;

		@Override
		public View getView(int position, ViewGroup parent) {
			// Every call inflates a fresh view rather than reusing one. updateView then fills it,
			// so both methods show the same content.
			View convertView = mActivity.getLayoutInflater().inflate(
					R.layout.chat_time_item_layout, null);
			updateView(convertView, position, parent);
			convertView.setOnClickListener(null);
			return convertView;
		}

		@Override
		public void updateView(View convertView, int position, ViewGroup parent) {
			TextView timeview=(TextView)convertView.findViewById(R.id.time);
			timeview.setText(AspireUtils.getChatFormatTime(mTime));
		}

	}
	
	private class ChatMessageReceiveItemData extends AbstractListItemData{

		public ChatMessageReceiveItemData(Activity activity,ChatMessage message) {
			mActivity=activity;
			mMessage=message;
		}
		
		private Activity mActivity;
		private ChatMessage mMessage;
		@Override
		public View getView(int position, ViewGroup parent) {
			View convertView = mActivity.getLayoutInflater().inflate(
					R.layout.receive_message_item_layout, null);
			updateView(convertView, position, parent);
			convertView.setOnClickListener(null);
			return convertView;
		}
		@Override
		public void updateView(View convertView, int position, ViewGroup parent) {
			// Logs the visible range each time a received row is bound. TAG identifies this class
			// in those logs.
			AspLog.v(TAG, "firstvisibleposition="+mListView.getFirstVisiblePosition()+",lastvisibleposition="+mListView.getLastVisiblePosition());
			TextView contentview=(TextView)convertView.findViewById(R.id.content);
			ImageView headimgview=(ImageView) convertView.findViewById(R.id.userimg);
			// The head image reloads only when the view is not already showing the peer's URL.
			// Until the image arrives, a placeholder is chosen by childrensex: 0, 1, or any other
			// value.
			if((mChatUser!=null)
					&&(!ViewDrawableLoader.isMyViewBitmap(headimgview, mChatUser.headimgurl))){
				if(mChatUser.childrensex==0){
					headimgview.setImageResource(R.drawable.user_default_boy);
				}else if(mChatUser.childrensex==1){
					headimgview.setImageResource(R.drawable.user_default_gird);
				}else{
					headimgview.setImageResource(R.drawable.userimg_default);
				}
				mBitmapLoader.startImageLoader(headimgview, mChatUser.headimgurl,null,true);
			}
			
			View isreadview=convertView.findViewById(R.id.isread);
			// 8192: unread received message
			if(mMessage.status==8192){
				isreadview.setVisibility(View.VISIBLE);
			}else{
				isreadview.setVisibility(View.GONE);
			}
			contentview.setText(mMessage.content);
		}
		public ChatMessage getMessage(){
			return mMessage;
		}
		
	}

	private class ChatMessageSendItemData extends AbstractListItemData{

		public ChatMessageSendItemData(Activity activity,ChatMessage message) {
			mActivity=activity;
			mMessage=message;
		}
		
		private Activity mActivity;
		private ChatMessage mMessage;
		@Override
		public View getView(int position, ViewGroup parent) {
			View convertView = mActivity.getLayoutInflater().inflate(
					R.layout.send_message_item_layout, null);
			updateView(convertView, position, parent);
			convertView.setOnClickListener(null);
			return convertView;
		}

		@Override
		public void updateView(View convertView, int position, ViewGroup parent) {
			TextView contentview=(TextView)convertView.findViewById(R.id.content);
			ImageView headimgview=(ImageView) convertView.findViewById(R.id.userimg);
			// The sender's own head image comes from mMyHeadImgUrl, which is read from the
			// logged-in user at construction.
			if(!ViewDrawableLoader.isMyViewBitmap(headimgview, mMyHeadImgUrl)){
				headimgview.setImageResource(R.drawable.userimg_default);
				mBitmapLoader.startImageLoader(headimgview, mMyHeadImgUrl,null,true);
			}
			contentview.setText(mMessage.content);
			View sendingprogressview=convertView.findViewById(R.id.sendingprogress);
			View errorview=convertView.findViewById(R.id.errorlogo);
			// Both indicators are reset before the status check, so a row never keeps an indicator
			// from an earlier status.
			sendingprogressview.setVisibility(View.GONE);
			errorview.setVisibility(View.GONE);
			// 4098: send failed, 4096: sending
			if(mMessage.status==4098){
				errorview.setVisibility(View.VISIBLE);
			}else if(mMessage.status==4096){
				sendingprogressview.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Each send gets its own listener. It owns the stored row id, the in-memory message and its
	 * list row. onSending must run before either result callback, because those callbacks use the
	 * id and the message it creates.
	 */
	private final class ChatMessageSendListener implements MessageSendListener{
		public String message;
		private ChatMessageSendItemData senditemdata;
		private ChatMessage chatmessage;
		private long id;
		
		public ChatMessageSendListener(String message) {
			super();
			this.message = message;
		}

		@Override
		public void onSending() {
			// A send queued again after a reconnect reports onSending once more; the row stays one.
			if(chatmessage!=null)return;
			chatmessage=new ChatMessage();
			chatmessage.content=message;
			chatmessage.senderid=mChatId;
			chatmessage.status=4096;
			chatmessage.time=System.currentTimeMillis();
			// The database assigns the id, which is then stored as a string on the message. The
			// result callbacks use the same id to update the row's status.
			id=ChatDBHelper.getInstance(mCallerActivity).inserChatMessage(chatmessage);
			chatmessage.id=id+"";
			senditemdata=(ChatMessageSendItemData)addMessage(chatmessage);
		}

		@Override
		public void onSendSuccess() {
			// Updates both the database row and the in-memory message to 4097. The list row then
			// redraws through notifyDataChanged, and its updateView hides both indicators for that
			// status.
			ChatDBHelper.getInstance(mCallerActivity).upDateChatMessageStatus(id+"", 4097);
			chatmessage.status=4097;
			((ListBrowserActivity) mCallerActivity).notifyDataChanged(senditemdata);
		}

		@Override
		public void onSendFail() {
			ChatDBHelper.getInstance(mCallerActivity).upDateChatMessageStatus(id+"", 4098);
			chatmessage.status=4098;
			((ListBrowserActivity) mCallerActivity).notifyDataChanged(senditemdata);
		}

		
	}
	
	/**
	 * Created in the constructor and shared by both message row types for loading head images.
	 */
	protected ViewImageLoader mBitmapLoader;

	private void refreshListView() {
		ListBrowserActivity listactvitiy = (ListBrowserActivity) mCallerActivity;
		listactvitiy.notifyDataSetChanged();
	}
	
	/**
	 * Installed only once the soft keyboard is first shown, so until then scrolling marks nothing
	 * as read.
	 */
	private AbsListView.OnScrollListener mOnScrollListener=new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		
		@Override
		public void onScroll(AbsListView view, int firstposition, int lastposition,
				int totalcount) {
			// Walks the visible adapter positions from the first visible item, spanning the count
			// given in the third argument.
			for(int x=firstposition;x<(firstposition+lastposition);x++){
				final Object itemData=((ListBrowserActivity) mCallerActivity).getListAdapter().getItem(x);
				if(itemData instanceof ChatMessageReceiveItemData){
					final ChatMessage message=((ChatMessageReceiveItemData) itemData).getMessage();
					// mark visible unread (8192) messages as read (8193)
					if(message.status!=8192){
						continue;
					}
					// The database and the in-memory message both change to 8193, so a later
					// scroll skips this message.
					ChatDBHelper.getInstance(mCallerActivity).upDateChatMessageStatus(message.id,8193);
					message.status=8193;
					// Handler() binds to the current thread's looper, which is the UI thread
					// during onScroll. The row refresh runs 200 ms later, outside the scroll
					// callback.
					Handler postHandler=new Handler();
					postHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							((ListBrowserActivity) mCallerActivity).notifyDataChanged((ChatMessageReceiveItemData)itemData);
						}
					}, 200);					
				}
			}
			AspLog.v(TAG, "onscroll");
		}
	};

	@Override
	public void onSoftKeyboardShown(boolean isShowing) {
		// Nothing happens when the keyboard hides. Each time it shows, the read-marking scroll
		// listener is set again and the list jumps to the newest message.
		if(isShowing){
			((ListBrowserActivity) mCallerActivity).setOutterOnScrollListener(mOnScrollListener);
			((ListBrowserActivity) mCallerActivity).scrollToBottom();
		}
	}
	
	

}
