/*
 * Covers the older "my" area: the home list built by MyHomePageDataFactory and the screens it
 * leads to. These are follows and fans, reviewed and reviewable schools, collections, posts and
 * replies, drafts, the avatar upload, chat and notifications. Each test starts from
 * Mine.freshSession, and most log in through Mine.login. They then add rows directly to
 * stubserver's Store lists and compare the screens with counts the helpers here compute from the
 * same lists. Changes the app makes on the server, such as deletions and uploads, are awaited by
 * polling Store. Drafts, chat messages and notifications go through ScoreDBHelper and ChatDBHelper
 * instead.
 */
package com.student.ischool.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.student.ischool.TestServers;
import com.student.ischool.TestViews;
import com.student.ischool.activity.ClipImageActivity;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.chat.ChatDBHelper;
import com.student.ischool.data.Draft;
import com.student.ischool.data.chat.Notification;
import com.student.ischool.datafactory.PublishCommentDataFactory;
import com.student.ischool.datafactory.mydatafactory.MyAttentionDataFactory;
import com.student.ischool.datafactory.mydatafactory.MyHomePageDataFactory;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.activity.TabBrowserActivity;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.scorefollow.ScoreDBHelper;
import com.student.ischool.socket.model.ChatMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store;

/** The older "my" home and the lists it opens. */
@RunWith(RobolectricTestRunner.class)
public class MyAreaTest {
	@Before
	public void freshSession() throws Exception {
		Mine.freshSession();
	}

	/**
	 * Builds an ordered map from alternating keys and values, e.g. map("userid", id, "targetid",
	 * "2001"). An odd argument count throws ArrayIndexOutOfBoundsException, and a non-String key
	 * fails the cast.
	 */
	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** A post (parentid empty) or reply of the user, as the community's add_comment keeps it. */
	private static Map<String, Object> comment(Store.User u, String id, String kind, String parent, String school) {
		// Copies the first stored comment so the new row has every field the list screens read,
		// then overwrites identity, owner, kind and parent. Store must hold at least one comment.
		Map<String, Object> c = new LinkedHashMap<>(Store.list("comments").get(0));
		c.put("id", id);
		c.put("userid", u.id);
		c.put("_kind", kind);
		c.put("parentid", parent);
		// Only reviews set _schoolid; other kinds keep whatever value the copied row had.
		if (school != null) c.put("_schoolid", school);
		return c;
	}

	/** The user's posts ("speak"), reviews ("evaluation") or replies ("reply") as the stand-in keeps them; one page at most. */
	private static int own(Store.User u, String what) {
		int n = 0;
		for (Map<String, Object> c : Store.list("comments")) {
			if (!u.id.equals(String.valueOf(c.get("userid")))) continue;
			// A comment is top-level when parentid is null or empty.
			boolean top = c.get("parentid") == null || String.valueOf(c.get("parentid")).isEmpty();
			// The ternary binds looser than &&: "reply" counts every non-top-level comment
			// whatever its _kind, while other kinds need a top-level comment with a matching
			// _kind. With 12 matching posts the method returns 10.
			if ("reply".equals(what) ? !top : top && what.equals(c.get("_kind"))) n++;
		}
		return Math.min(n, 10);
	}

	private static boolean reviewed(Store.User u, String school) {
		for (Map<String, Object> c : Store.list("comments"))
			if (u.id.equals(String.valueOf(c.get("userid"))) && "evaluation".equals(c.get("_kind")) && school.equals(String.valueOf(c.get("_schoolid")))) return true;
		return false;
	}

	private static int collected(Store.User u, String type) {
		int n = 0;
		for (Map<String, Object> c : Store.list("collections"))
			if (u.id.equals(String.valueOf(c.get("userid"))) && type.equals(String.valueOf(c.get("type")))) n++;
		return n;
	}

	private static int follows(String userid, boolean fans) {
		int n = 0;
		// fans true counts rows whose targetid is the user, i.e. their followers; false counts
		// rows the user made. Ids are compared on the raw value here, without String.valueOf.
		for (Map<String, Object> f : Store.list("follows")) if (userid.equals(f.get(fans ? "targetid" : "userid"))) n++;
		return n;
	}

	@Test
	public void myHomeCountsItsEntriesAndOpensThem() throws Exception {
		Store.User u = Mine.login();
		// One follow and one fan are added before the page opens, so both counts are at least 1.
		Store.list("follows").add(map("userid", u.id, "targetid", "2001"));
		Store.list("follows").add(map("userid", "2002", "targetid", u.id));
		final String follow = "关注(" + follows(u.id, false) + ")", fans = "粉丝(" + follows(u.id, true) + ")";
		// Waits for 7 rows, then separately for the counts, which may be filled in after the first
		// rows show.
		final ListBrowserActivity a = Mine.open(ListBrowserActivity.getLaunchMeIntent(Mine.app(), null, null,
				MyHomePageDataFactory.class.getName(), new ArrayList<Object>()), 7);
		assertTrue(Mine.texts(a).toString(), TestServers.await(() -> Mine.texts(a).contains(follow) && Mine.texts(a).contains(fans), 8000));
		assertTrue(Mine.texts(TestViews.row(a, 0)).contains(u.nickname));

		// clickable climbs from the fans label to its nearest ancestor with a click listener.
		Mine.clickable(Mine.rowWith(a, fans), fans).performClick();
		// The wait's result is not checked; if nothing started within 3 s, next is null and the
		// lines below fail.
		TestServers.await(() -> shadowOf(a).peekNextStartedActivity() != null, 3000);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MyAttentionDataFactory.class.getName(), Mine.factory(next));
		assertTrue(next.getBooleanExtra(NetRequestGlobal.EXTRA_ISFANSLIST, false));
	}

	@Test
	public void myHomeLoggedOutOffersLoginAndAsksForItBeforeAList() throws Exception {
		// No login here, so the session from freshSession is logged out and both counts read zero.
		final ListBrowserActivity a = Mine.open(ListBrowserActivity.getLaunchMeIntent(Mine.app(), null, null,
				MyHomePageDataFactory.class.getName(), new ArrayList<Object>()), 7);
		assertTrue(Mine.texts(a).contains("关注(0)"));
		View header = TestViews.row(a, 0);
		// Row 0 is the header, whose login and register buttons start LoginActivity and
		// RegisterActivity.
		header.findViewById(com.student.ischool.R.id.loginbtn).performClick();
		assertEquals(com.student.ischool.activity.LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		header.findViewById(com.student.ischool.R.id.registerbtn).performClick();
		assertEquals(com.student.ischool.activity.RegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		Mine.clickable(Mine.rowWith(a, "关注(0)"), "关注(0)").performClick();
		TestServers.await(() -> shadowOf(a).peekNextStartedActivity() != null, 3000);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull(next);
		// Logged out, the follows entry must start some screen other than the follows list.
		assertFalse(MyAttentionDataFactory.class.getName().equals(Mine.factory(next)));
	}

	@Test
	public void avatarIsClippedAndUploaded() throws Exception {
		Store.User u = Mine.login();
		String before = u.headImgUrl;
		// A 200x120 solid bitmap, encoded as PNG, is the image handed to the clip screen under
		// img; PNG ignores the quality argument.
		Bitmap picture = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xff3366cc);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class,
				new Intent(Mine.app(), ClipImageActivity.class).putExtra("img", png.toByteArray())).setup().get();
		((TitleActionBar) clip.getTitleBar()).getRightBtn2().performClick();
		// Confirming the clip finishes the screen with RESULT_OK and the clipped bytes under img.
		assertTrue(clip.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
		byte[] clipped = shadowOf(clip).getResultIntent().getByteArrayExtra("img");
		assertNotNull(clipped);

		final ListBrowserActivity home = Mine.open(ListBrowserActivity.getLaunchMeIntent(Mine.app(), null, null,
				MyHomePageDataFactory.class.getName(), new ArrayList<Object>()), 7);
		// Row 0 is bound before the result is delivered.
		TestViews.row(home, 0);
		// onActivityResult is protected, so it is invoked by reflection with request code 32,
		// RESULT_OK and the clipped bytes under img.
		ReflectionHelpers.callInstanceMethod(Activity.class, home, "onActivityResult",
				ReflectionHelpers.ClassParameter.from(int.class, 32),
				ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
				ReflectionHelpers.ClassParameter.from(Intent.class, new Intent().putExtra("img", clipped)));
		// u is the object held in Store.USERS, so a finished upload shows as a changed headImgUrl
		// on it.
		assertTrue("uploaded", TestServers.await(() -> !u.headImgUrl.equals(before), 8000));
	}

	@Test
	public void myReviewedSchoolsAndTheSchoolsLeftToReview() throws Exception {
		Store.User u = Mine.login();
		List<Map<String, Object>> open = new ArrayList<>();
		// open keeps Store order. At least two unreviewed schools are needed: index 0 gets a
		// review and index 1 must still be offered.
		for (Map<String, Object> s : Store.list("schools")) if (!reviewed(u, String.valueOf(s.get("id")))) open.add(s);
		Map<String, Object> school = open.get(0);
		// nanoTime keeps the review id distinct from earlier rows.
		Store.list("comments").add(comment(u, "r" + System.nanoTime(), "evaluation", "", String.valueOf(school.get("id"))));
		ListBrowserActivity mine = Mine.open(LaunchActivityManager.getLaunchMyCommentedSchoolIntent(Mine.app()), 1);
		// The expected count is own's capped figure, so more than 10 reviews would still expect 10
		// rows.
		assertEquals(own(u, "evaluation"), mine.getListAdapter().getCount());
		assertTrue(Mine.texts(mine).toString(), Mine.texts(mine).contains(String.valueOf(school.get("name"))));

		ListBrowserActivity maybe = Mine.open(LaunchActivityManager.getLaunchMaybeCommentIntent(Mine.app()), 1);
		assertFalse(Mine.texts(maybe).contains(String.valueOf(school.get("name"))));
		assertTrue(Mine.texts(maybe).contains(String.valueOf(open.get(1).get("name"))));
	}

	@Test
	public void collectionsAreListedInTabsAndDeletedInEditMode() throws Exception {
		Store.User u = Mine.login();
		Store.list("collections").add(map("userid", u.id, "type", "3", "contentid", "505"));
		final int before = collected(u, "3");
		Mine.catchCrashes();
		final TabBrowserActivity tabs = Robolectric.buildActivity(TabBrowserActivity.class,
				LaunchActivityManager.getLaunchMyCollectionTabIntent(Mine.app())).setup().get();
		assertEquals(2, tabs.getTabHost().getAdapter().getCount());
		assertTrue(TestServers.await(() -> tabs.getCurrentActivity() instanceof ListBrowserActivity, 3000));
		final ListBrowserActivity list = (ListBrowserActivity) tabs.getCurrentActivity();
		// The count must equal Store's, including the row just added.
		assertTrue(TestServers.await(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == before, 8000));

		((TitleActionBar) tabs.getTitleBar()).getRightTextView().performClick();
		View row = TestViews.row(list, 0);
		// The title's right text switches on edit mode; the row's rightimg then deletes row 0, so
		// the type-3 count drops by one.
		row.findViewById(com.student.ischool.R.id.rightimg).performClick();
		assertTrue("deleted", TestServers.await(() -> collected(u, "3") == before - 1, 8000));
	}

	@Test
	public void myPostsAndRepliesAreListedAndAPostIsDeleted() throws Exception {
		final Store.User u = Mine.login();
		// Removes rows an earlier test left with ids 9201 and 9202, so the ids are not duplicated.
		Store.list("comments").removeIf(c -> "9201".equals(c.get("id")) || "9202".equals(c.get("id")));
		Map<String, Object> post = comment(u, "9201", "speak", "", null);
		// A unique title and content let the post's row be found among the others.
		final String mark = "我的帖子" + System.nanoTime();
		post.put("title", mark);
		post.put("content", mark);
		Store.list("comments").add(post);
		// 9202 has parentid 501, so own counts it as a reply, not a post.
		Store.list("comments").add(comment(u, "9202", "speak", "501", null));
		final ListBrowserActivity speaks = Mine.open(LaunchActivityManager.getLaunchMySpeakIntent(Mine.app()), 1);
		assertEquals(own(u, "speak"), speaks.getListAdapter().getCount());
		ListBrowserActivity replies = Mine.open(LaunchActivityManager.getLaunchMyReplyIntent(Mine.app()), 1);
		assertEquals(own(u, "reply"), replies.getListAdapter().getCount());

		((TitleActionBar) speaks.getTitleBar()).getRightTextView().performClick();
		int newest = -1;
		// newest is the first row index holding the mark, or -1 when no row does.
		for (int i = 0; i < speaks.getListAdapter().getCount() && newest < 0; i++)
			if (Mine.texts(TestViews.row(speaks, i)).contains(mark)) newest = i;
		assertTrue(Mine.texts(speaks).toString(), newest >= 0);
		TestViews.row(speaks, Math.max(newest, 0)).findViewById(com.student.ischool.R.id.rightimg).performClick();
		// The deletion is observed by looking the comment up in Store.
		assertTrue("deleted", TestServers.await(() -> ApiFind.comment("9201") == null, 8000));
	}

	@Test
	public void followsAndFans() throws Exception {
		Store.User u = Mine.login();
		Store.list("follows").add(map("userid", u.id, "targetid", "2003"));
		Store.list("follows").add(map("userid", "2004", "targetid", u.id));
		ListBrowserActivity follows = Mine.open(LaunchActivityManager.getLaunchMyAttentionIntent(Mine.app()), 1);
		assertTrue(Mine.texts(follows).toString(), Mine.texts(follows).contains("朵朵妈"));
		assertFalse(Mine.texts(follows).contains("阿杰"));
		ListBrowserActivity fans = Mine.open(LaunchActivityManager.getLaunchMyFansIntent(Mine.app()), 1);
		assertTrue(Mine.texts(fans).toString(), Mine.texts(fans).contains("阿杰"));
	}

	@Test
	public void draftsAreCountedInTheTabsAndResumeTheirEditor() throws Exception {
		// Counts are taken before inserting: type 0 drafts are reviews and types 1 to 4 are posts,
		// which the two tab titles below add up.
		final int reviews = ScoreDBHelper.getInstance(Mine.app()).getDraftCount(new int[] {0});
		int posts = ScoreDBHelper.getInstance(Mine.app()).getDraftCount(new int[] {1, 2, 3, 4});
		Draft review = new Draft();
		review.type = 0;
		review.title = "实验小学";
		review.content = "老师很负责";
		ScoreDBHelper.getInstance(Mine.app()).insertLocalDraft(review);
		Draft post = new Draft();
		post.type = 1;
		post.title = "周末去哪";
		post.content = "有推荐的活动吗";
		post.communityname = "家长会";
		ScoreDBHelper.getInstance(Mine.app()).insertLocalDraft(post);
		// The same Draft inserted twice is expected to give two post drafts, hence posts + 2.
		ScoreDBHelper.getInstance(Mine.app()).insertLocalDraft(post);

		Mine.catchCrashes();
		final TabBrowserActivity tabs = Robolectric.buildActivity(TabBrowserActivity.class,
				LaunchActivityManager.getLaunchDraftTabIntent(Mine.app())).setup().get();
		assertEquals("点评(" + (reviews + 1) + ")", String.valueOf(tabs.getTabHost().getAdapter().getPageTitle(0)));
		assertEquals("发言(" + (posts + 2) + ")", String.valueOf(tabs.getTabHost().getAdapter().getPageTitle(1)));
		assertTrue(TestServers.await(() -> tabs.getCurrentActivity() instanceof ListBrowserActivity, 3000));
		final ListBrowserActivity list = (ListBrowserActivity) tabs.getCurrentActivity();
		assertTrue(TestServers.await(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == reviews + 1, 8000));
		// Row 0 of the first tab resumes its review draft in the publish editor, with draft.id in
		// the intent.
		TestViews.row(list, 0).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(PublishCommentDataFactory.class.getName(), Mine.factory(next));
		assertNotNull(next.getStringExtra("draft.id"));
	}

	/** Another phone replies to a post through interface.ashx add_comment, as the reply screen sends it. */
	private static void replyAs(Store.User from, String postId, String content) throws Exception {
		// Posts form data straight to the stubserver over HttpURLConnection, outside the app, with
		// a new token for from in the iSchoolAuth cookie. The content is URL-encoded as UTF-8,
		// while postId is sent unencoded.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				"http://api.campus.example/interface.ashx?requestid=add_comment").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Cookie", "iSchoolAuth=" + Store.newToken(from));
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(("parentid=" + postId + "&content=" + java.net.URLEncoder.encode(content, "UTF-8"))
				.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		// Asking for the status sends the request; the response stream is then closed.
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}

	private static String chatLog() {
		StringBuilder b = new StringBuilder();
		// LOG is locked while it is read, so appends wait; only lines starting with CHAT are kept
		// for the failure message.
		synchronized (stubserver.Backend.LOG) {
			for (String l : stubserver.Backend.LOG) if (l.startsWith("CHAT")) b.append(l).append('\n');
		}
		return b.toString();
	}

	@Test
	public void aReplyToMyPostArrivesOverTheChatSocketAsAnUnreadNotification() throws Exception {
		Store.User u = Mine.login();
		final String mark = "孩子午睡怎么安排" + System.nanoTime();
		Map<String, Object> post = comment(u, "p" + System.nanoTime(), "speak", "", null);
		post.put("title", mark);
		post.put("communityid", "301");
		Store.list("comments").add(post);
		// Adds the replying user only when no earlier test created it.
		Store.User other = Store.USERS.containsKey("13900000058") ? Store.USERS.get("13900000058")
				: Store.addUser("86", "13900000058", "123456", "回帖的家长");
		final ChatDBHelper db = ChatDBHelper.getInstance(Mine.app());
		// Unread count before the reply; exactly one more is expected afterwards.
		final int unread = db.getUnReadNotificationCount();

		replyAs(other, String.valueOf(post.get("id")), "我家是十二点半睡");
		// The chat socket comes online when the user chats; the server then sends what waited for them.
		com.student.ischool.model.User to = new com.student.ischool.model.User();
		to.userid = other.id;
		to.nickname = other.nickname;
		final ListBrowserActivity chat = Robolectric.buildActivity(ListBrowserActivity.class,
				LaunchActivityManager.getLaunchChatIntent(Mine.app(), to)).setup().get();
		assertTrue(TestServers.await(() -> chat.getListView().getAdapter() != null, 5000));
		((android.widget.EditText) chat.findViewById(com.student.ischool.R.id.chat_edittext)).setText("谢谢");
		chat.findViewById(com.student.ischool.R.id.sendbtn).performClick();
		// On timeout the collected CHAT log lines become the assertion message.
		assertTrue(chatLog(), TestServers.await(() -> db.getUnReadNotificationCount() == unread + 1, 8000));
		ListBrowserActivity news = Mine.open(LaunchActivityManager.getLaunchNewsIntent(Mine.app()), 1);
		View row = Mine.rowWith(news, mark);
		// The notification row must carry both the post's title and the community text.
		assertTrue(Mine.texts(row).toString(), Mine.texts(row).contains("阳光实验小学家长会"));
	}

	@Test
	public void inboxShowsTheLatestChatsWithTheirSendersAndTheNotifications() throws Exception {
		Mine.login();
		// An unread received message from 2001 is inserted locally; the inbox is expected to show
		// the sender's nickname along with its content.
		ChatMessage m = new ChatMessage();
		m.senderid = "2001";
		m.content = "你好，请问学校怎么样";
		m.time = System.currentTimeMillis();
		m.isReceive = true;
		m.status = ChatMessage.STATUS_RECIEVE_UNREAD;
		ChatDBHelper.getInstance(Mine.app()).inserChatMessage(m);
		final ListBrowserActivity chats = Mine.open(LaunchActivityManager.getLaunchMessageIntent(Mine.app()), 1);
		assertTrue(TestServers.await(() -> Mine.texts(chats).contains("乐乐妈妈"), 8000));
		assertTrue(Mine.texts(chats).contains(m.content));

		// A notification about post 501 is inserted directly, and the news list must show its
		// title.
		Notification n = new Notification();
		n.newid = "501";
		n.title = "有人回复了你的话题";
		n.communityname = "家长会";
		n.replycount = 2;
		n.time = System.currentTimeMillis();
		ChatDBHelper.getInstance(Mine.app()).insertNotification(n);
		ListBrowserActivity news = Mine.open(LaunchActivityManager.getLaunchNewsIntent(Mine.app()), 1);
		assertTrue(Mine.texts(news).toString(), Mine.texts(news).contains(n.title));
	}
}
