/*
 * Builds the list of latest chat messages in two stages: a queued task reads them from
 * ChatDBHelper, and then the sender ids are posted to the user-info request. The reply reaches
 * UserInfosParser, which attaches each User to a message and passes the finished items to the
 * listener. Both stages lock on the factory because they share mLastestMessages. getActionName
 * names the action ClientThread broadcasts for incoming messages.
 */
package com.student.ischool.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.student.ischool.model.login.TokenInfo;
import com.student.ischool.model.User;
import com.student.ischool.data.UserIds;
import com.student.ischool.data.Userinfos;
import com.student.ischool.socket.model.ChatMessage;
import com.student.ischool.dataitem.mydataitem.MyLastestMessageItemData;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.datafactory.AsyncListDataLoader;
import com.student.ischool.framework.itemdata.NoMatchListItemData;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.json.JsonObjectWriter;
import com.student.ischool.framework.json.UniformErrorException;
import com.student.ischool.framework.loader.JsonBaseParser;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.loader.ViewImageLoader;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.framework.loader.NetRequestGlobal;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class MessageDataFactory extends AbstractNetMessageLoader {

    /**
     * The messages from the latest load; it is replaced on every run and read by UserInfosParser,
     * both under the factory's lock.
     */
    private List<ChatMessage> mLastestMessages;

    private ViewImageLoader   mBitmapLoader;

    public MessageDataFactory(Activity caller, AsyncListDataLoader.ListItemListener l) {
        super(caller, l);
        // One image loader is shared by every list item this factory builds.
        mBitmapLoader = new ViewImageLoader(mCallerActivity);
    }

    @Override
    public void startLoader() {
        AspireUtils.queueWork(new LastestMessageLoader());
    }

    @Override
    protected String getActionName() {
        return "receive.message";
    }

    private class LastestMessageLoader implements Runnable {

        @Override
        public void run() {
            synchronized (MessageDataFactory.this) {
                // The listener is emptied before reloading, so old rows are gone while the new
                // ones load.
                mListener.onEmptyListItem();
                if (mLastestMessages != null) {
                    mLastestMessages.clear();
                    mLastestMessages = null;
                }
                mLastestMessages = ChatDBHelper.getInstance(mCallerActivity).getLastestChatMessages();
                Intent intent = mCallerActivity.getIntent();
                intent.putExtra("iseditmode", mTitleDecorate.getEditMode());
                // A null or empty result gives one NoMatchListItemData and sends no network
                // request.
                if (mLastestMessages == null || mLastestMessages.size() == 0) {
                    List<AbstractListItemData> list = new ArrayList<AbstractListItemData>();
                    list.add(new NoMatchListItemData(mCallerActivity));
                    mListener.onListItemReady(list, null);
                } else {
                    getUserInfos();
                }
            }

        }

    }

    private void getUserInfos() {
        UrlLoader loader = UrlLoader.getDefault(mCallerActivity);
        TokenInfo token = LoginHelper.getInstance(mCallerActivity).getTokenInfo();
        String url = NetRequestGlobal.getRequestUrlByRequestIdAndContentid(NetRequestGlobal.GET_USERINFOS_REQUESTID,
                null);
        UserIds ids = new UserIds();
        // There is one id per message, in list order, with duplicates kept; three messages from
        // two senders post three ids.
        ids.userids = new String[mLastestMessages.size()];
        for (int i = 0; i < ids.userids.length; i++) {
            ids.userids[i] = mLastestMessages.get(i).senderid;
        }
        try {
            String postdata = JsonObjectWriter.writeObjectAsString(ids);
            StringEntity entity = null;
            try {
                entity = new StringEntity(postdata, "UTF-8");
            } catch (java.nio.charset.UnsupportedCharsetException e) {
                e.printStackTrace();
            }
            // The reply is handled by UserInfosParser, which finishes the list.
            loader.loadUrl(url, entity, new MakeHttpHead(mCallerActivity, token), new UserInfosParser(mCallerActivity));
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    private class UserInfosParser extends JsonBaseParser {

        public UserInfosParser(Context context) {
            super(context);
        }

        @Override
        protected boolean parseJsonData(JsonObjectReader reader, String url, boolean isCache)
                throws UniformErrorException {
            Userinfos userinfos = new Userinfos();
            // A null reader or a read error leaves userinfos empty, and the messages are then
            // shown without user info.
            if (reader != null) {
                try {
                    reader.readObject(userinfos);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            synchronized (MessageDataFactory.this) {
                // This is checked under the lock because a reload may have replaced the list since
                // the request went out, and nothing is delivered if that list is empty.
                if (mLastestMessages == null || mLastestMessages.size() == 0) {
                    return false;
                }
                if (userinfos.userinfos != null) {
                    // Each user goes to the first message whose senderid matches its userid; with
                    // messages from A, B, A, the third message gets no user from this loop.
                    for (User user : userinfos.userinfos) {
                        for (ChatMessage message : mLastestMessages) {
                            if (message.senderid.equals(user.userid)) {
                                message.userinfo = user;
                                break;
                            }
                        }
                    }
                }
                // Every message gets an item, whether or not a user was matched.
                List<AbstractListItemData> list = new ArrayList<AbstractListItemData>();
                for (ChatMessage message : mLastestMessages) {
                    list.add(new MyLastestMessageItemData(mCallerActivity, message, mBitmapLoader));
                }
                mListener.onListItemReady(list, null);
            }
            return false;
        }

    }
}
