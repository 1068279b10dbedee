/*
 * Tests the picks list, PerfectContentManage and MaigooService's polling, all fed by groups
 * written as groups/<id>.json. group() writes one group with a level-0 item linking to a news page
 * and a level-1 item with empty links; notifications() gives the system NotificationManager whose
 * shadow counts what is shown; items() returns a row's container of item views. The service tests
 * run it on its own thread and wait for notifications, stored groups and stored messages.
 */
package com.lansario.china10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lansario.china10.bean.MsgManager;
import com.lansario.china10.bean.PerfectContentGroup;
import com.lansario.china10.bean.PerfectContentManage;
import com.lansario.china10.service.MaigooService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The picks list, its store and server, and the polling service. */
@RunWith(RobolectricTestRunner.class)
public class PicksTest extends ServerTestCase {

	/**
	 * Titles and the "descrition" text end in the id, so rows and notifications can be matched to
	 * their group.
	 */
	private void group(int id) throws Exception {
		write("groups/" + id + ".json", "{\"groupId\":" + id + ",\"title\":\"精选" + id + "\",\"descrition\":\"说明" + id
				+ "\",\"template\":\"0\",\"pushTime\":\"1700000000\",\"items\":[{\"groupItemId\":1,\"title\":\"大图" + id
				+ "\",\"picUrl\":\"http://www.portal.example/" + id + ".jpg\",\"contentUrl\":\"http://www.portal.example/news/" + id
				+ ".html\",\"level\":0},{\"groupItemId\":2,\"title\":\"小图" + id + "\",\"picUrl\":\"\",\"contentUrl\":\"\",\"level\":1}]}");
	}

	private NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static ViewGroup items(ListView list, int position) {
		return (ViewGroup) list.getAdapter().getView(position, null, list).findViewById(R.id.ll_test_perfect_content_group);
	}

	@Test
	public void listShowsTheNewestGroupsOpensItemsPullsOlderOnesAndReloadsOnRequestCodeOne() throws Exception {
		// Groups 1 to 7, plus a notification with id 1 so the test can see the list clear it.
		for (int id = 1; id <= 7; id++)
			group(id);
		notifications().notify(1, new Notification());
		ActivityController<PerfectContentListActivity_> controller = Robolectric.buildActivity(PerfectContentListActivity_.class).setup();
		PerfectContentListActivity_ list = controller.get();
		ListView lv = list.lv_perfect_content;
		// The list loads in the background, then shows the newest five groups, 3 to 7, scrolled to
		// the bottom, and opening it has cancelled the notification.
		waitUntil(() -> lv.getCount() == 5);
		assertEquals(0, shadowOf(notifications()).size());
		assertEquals(5, lv.getCount());
		assertEquals(4, lv.getLastVisiblePosition());
		// Row 0 is group 3: its level-0 item uses the big title view, its level-1 item the small
		// one.
		ViewGroup first = items(lv, 0);
		assertEquals(2, first.getChildCount());
		assertEquals("大图3", ((TextView) first.getChildAt(0).findViewById(R.id.tv_test_perfect_content_title)).getText().toString());
		assertEquals("小图3", ((TextView) first.getChildAt(1).findViewById(R.id.tv_test_perfect_content_title1)).getText().toString());

		// Clicking the big item opens the detail screen at its contentUrl.
		first.getChildAt(0).performClick();
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(DetailActivity_.class.getName(), detail.getComponent().getClassName());
		assertEquals("http://www.portal.example/news/3.html", detail.getStringExtra("url"));

		// From the top, a pull adds groups 1 and 2, and a second pull only shows the top-reached
		// toast.
		lv.setSelection(0);
		idleFor(50);
		pull(lv);
		waitUntil(() -> lv.getCount() == 7);
		assertEquals(7, lv.getCount());
		assertEquals(1, list.perfectContentAdapter.getFirstGroupId());
		pull(lv);
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("到顶啦!", ShadowToast.getTextOfLatestToast());

		// A new intent with requestCode 1 reloads the list, which ends with 12 rows, the seven
		// shown plus the newest five again, and the new notification is left in place.
		notifications().notify(1, new Notification());
		controller.newIntent(new Intent().putExtra("requestCode", 1));
		waitUntil(() -> lv.getCount() == 12);
		assertEquals(12, lv.getCount());
		assertEquals(1, shadowOf(notifications()).size());
	}

	@Test
	public void nothingToShowGivesTheNoContentText() throws Exception {
		// With no group files the list is hidden and the no-content text is shown.
		PerfectContentListActivity_ list = Robolectric.buildActivity(PerfectContentListActivity_.class).setup().get();
		waitUntil(() -> list.tv_no_content.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, list.tv_no_content.getVisibility());
		assertEquals(View.GONE, list.lv_perfect_content.getVisibility());
	}

	@Test
	public void onlyUnkeptGroupsAreNewAndPagesEndBeforeTheGivenId() throws Exception {
		// checkPull fetches the groups and returns only those not yet kept, keeping them: first 2
		// and 4, then none, then only 9.
		PerfectContentManage manage = new PerfectContentManage(RuntimeEnvironment.getApplication());
		group(2);
		group(4);
		assertEquals(2, manage.checkPull().size());
		assertEquals(0, manage.checkPull().size());
		group(9);
		List<PerfectContentGroup> fresh = manage.checkPull();
		assertEquals(1, fresh.size());
		assertEquals(9, fresh.get(0).getGroupId());
		assertEquals("说明9", fresh.get(0).getDescrition());

		// getCache(true, 9) returns kept groups below id 9, here 2 and 4 with 2 first, along with
		// their items and levels; below 2 there are none.
		List<PerfectContentGroup> before = manage.getCache(true, 9);
		assertEquals(2, before.size());
		assertEquals(2, before.get(0).getGroupId());
		assertEquals(2, before.get(0).getItems().size());
		assertEquals(1, before.get(0).getItems().get(1).getLevel());
		assertEquals(0, manage.getCache(true, 2).size());
	}

	@Test
	public void serviceNotifiesOnceForNewGroupsKeepsNewMessagesAndPollsOnOneThread() throws Exception {
		// Clears the shared flag so the test can see the service set it after notifying.
		App.notificationInActionBar = false;
		group(5);
		write("messages/1.json", "{\"id\":\"1\",\"adminid\":\"1\",\"content\":\"编辑留言\",\"addtime\":\"1700000000\"}");
		// The wait pumps the UI thread until the first notification is shown.
		ServiceController<MaigooService> service = Robolectric.buildService(MaigooService.class).create().startCommand(0, 1);
		try {
			waitUntil(() -> shadowOf(notifications()).size() > 0);
			idleFor(300);
			// The notification shows the new group's title and descrition, its tap opens the user
			// toutiao page with the flag, and the same round has stored the editor's message.
			Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
			assertEquals("精选5", shadowOf(shown).getContentTitle());
			assertEquals("说明5", shadowOf(shown).getContentText());
			assertTrue(App.notificationInActionBar);
			Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
			assertEquals(DetailActivity_.class.getName(), tap.getComponent().getClassName());
			assertEquals("http://m.toplist.example/user/toutiao/?fromapp=1", tap.getStringExtra("url"));
			assertEquals("编辑留言", new MsgManager(RuntimeEnvironment.getApplication()).getCache(false).get(0).getContent());

			// a second start goes on polling on the same thread
			Object polling = ReflectionHelpers.getField(service.get(), "messageThread");
			service.startCommand(0, 2);
			assertSame(polling, ReflectionHelpers.getField(service.get(), "messageThread"));

			// A new service after clearing and adding group 6 is expected to show nothing within a
			// second, while group 6 is no longer new to checkPull.
			notifications().cancelAll();
			group(6);
			service.destroy();
			service = Robolectric.buildService(MaigooService.class).create().startCommand(0, 3);
			idleFor(1000);
			assertEquals(0, shadowOf(notifications()).size());
			assertFalse(new PerfectContentManage(RuntimeEnvironment.getApplication()).checkPull().size() > 0);
		} finally {
			// Tears the service down even when an assert fails.
			service.destroy();
		}
	}

	@Test
	public void afterAFailedRoundTheServiceWaitsBeforePollingAgain() throws Exception {
		App.notificationInActionBar = false;
		group(5);
		write("messages/1.json", "{\"id\":\"1\",\"adminid\":\"1\",\"content\":\"编辑留言\",\"addtime\":\"1700000000\"}");
		ServiceController<MaigooService> service = Robolectric.buildService(MaigooService.class).create();
		Context context = App.context;
		App.context = null; // the notification can't be set up, so the round with a new group fails
		try {
			service.startCommand(0, 1);
			PerfectContentManage manage = new PerfectContentManage(RuntimeEnvironment.getApplication());
			// Integer.MAX_VALUE as the id bound takes every kept group; group 5 is kept even
			// though the round fails.
			waitUntil(() -> manage.getCache(true, Integer.MAX_VALUE).size() == 1);
			idleFor(500);
			// no next round within the pause, so the messages are not fetched yet
			assertTrue(new MsgManager(RuntimeEnvironment.getApplication()).getCache(false).isEmpty());
		} finally {
			// Restores the shared context for later tests.
			App.context = context;
			service.destroy();
		}
	}
}
