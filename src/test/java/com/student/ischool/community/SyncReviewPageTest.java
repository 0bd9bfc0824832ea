/*
 * Builds SchoolCommentActivity with no intent and checks that it shows the review form's status
 * button, third rating bar and content field, with the "想读" label on the status button.
 */
package com.student.ischool.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.activity.SchoolCommentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "sync review from a third party" page shows the review form's layout (it has no caller). */
@RunWith(RobolectricTestRunner.class)
public class SyncReviewPageTest {
	@Test
	public void showsTheReviewForm() {
		SchoolCommentActivity a = Robolectric.buildActivity(SchoolCommentActivity.class).setup().get();
		assertNotNull(a.findViewById(R.id.study_status_wantdo));
		// The third rating bar is found through its inner R.id.rating view, as in the other
		// review-form tests.
		assertNotNull(a.findViewById(R.id.ratingbar3).findViewById(R.id.rating));
		assertNotNull(a.findViewById(R.id.commentcontent_bottom));
		assertEquals("想读", String.valueOf(((TextView) a.findViewById(R.id.study_status_wantdo)).getText()));
	}
}
