/*
 * Exercises the message box: MsgManager keeps messages in the database ServerTestCase resets per
 * test, fetches new ones from files the server answers with, and MsgListActivity_ shows them ten
 * at a time, loading older pages on a pull. keep() saves messages with ids 1 to count, open()
 * builds the list and idles 100 ms, and text() renders one row through the adapter and reads one
 * of its text views. Sending is checked for the empty field, the reply, the fallback answer and a
 * missing network.
 */
package com.lansario.china10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.lansario.china10.adapter.TestMsgAdapter;
import com.lansario.china10.bean.MsgGroup;
import com.lansario.china10.bean.MsgManager;
import com.lansario.china10.tools.DateParseUtil;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The message box: its store, its server, the list and pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class MsgBoxTest extends ServerTestCase {
	/**
	 * Built on the same application context as the activity, so both see the saved rows.
	 */
	private MsgManager manager;

	@Before
	public void newManager() {
		manager = new MsgManager(RuntimeEnvironment.getApplication());
	}

	/**
	 * Each message's content ends in its number; isMyMsg 0 puts a row on the admin side
	 * (tv_admin_content).
	 */
	private void keep(int count, int isMyMsg) {
		List<MsgGroup> groups = new ArrayList<MsgGroup>();
		for (int i = 1; i <= count; i++)
			groups.add(new MsgGroup(0, "0", "" + i, "1", "1", "1700000000", "0", "消息" + i, isMyMsg));
		manager.saveMsg(groups);
	}

	private MsgListActivity_ open() throws Exception {
		MsgListActivity_ box = Robolectric.buildActivity(MsgListActivity_.class).setup().get();
		idleFor(100);
		return box;
	}

	/**
	 * A null convertView makes the adapter inflate a new row each time.
	 */
	private static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void opensOnTheNewestPageAndPullsOlderPagesUntilTheTop() throws Exception {
		assertEquals(0, open().lv_msg.getCount());

		// Of 12 kept messages the box shows the newest ten, ids 3 to 12 oldest first, scrolled to
		// the bottom (last visible position 9).
		keep(12, 0);
		MsgListActivity_ box = open();
		assertEquals(10, box.lv_msg.getCount());
		assertEquals("消息3", text(box.lv_msg, 0, R.id.tv_admin_content));
		assertEquals("消息12", text(box.lv_msg, 9, R.id.tv_admin_content));
		assertEquals(9, box.lv_msg.getLastVisiblePosition());

		// pull drags from the top, so the list is put at position 0 first; the pull then adds the
		// two older messages, giving 12 rows with message 1 first.
		box.lv_msg.setSelection(0);
		idleFor(50);
		pull(box.lv_msg);
		waitUntil(() -> box.lv_msg.getCount() == 12);
		assertEquals(12, box.lv_msg.getCount());
		assertEquals("消息1", text(box.lv_msg, 0, R.id.tv_admin_content));
		// A second pull finds nothing older and shows the top-reached toast; the count stays 12.
		pull(box.lv_msg);
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("到顶啦!", ShadowToast.getTextOfLatestToast());
		assertEquals(12, box.lv_msg.getCount());
	}

	@Test
	public void sendingChecksTheFieldAndNetworkThenStoresSendsAndShowsTheAnswer() throws Exception {
		MsgListActivity_ box = open();
		// An empty field gives the enter-content toast and sends nothing.
		box.bt_send_msg.performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		// reply.json is the server's answer to a send; the space and "&" in the text check that
		// the content arrives intact.
		write("reply.json", "[{\"id\":\"9\",\"adminid\":\"1\",\"content\":\"已收到\",\"addtime\":\"1700000000\"}]");
		box.et_send_content.setText("你好 & 再见");
		box.bt_send_msg.performClick();
		// The field clears and the own message shows at once on the right; the reply comes
		// asynchronously as row 1.
		assertEquals("", box.et_send_content.getText().toString());
		assertEquals("你好 & 再见", text(box.lv_msg, 0, R.id.tv_my_content));
		waitUntil(() -> box.lv_msg.getCount() == 2);
		assertEquals("已收到", text(box.lv_msg, 1, R.id.tv_admin_content));
		// Each send is saved by the server as sent/<n>.json and must hold the content as typed;
		// the store keeps the sent message too.
		assertTrue(new String(Files.readAllBytes(new File(data, "sent/1.json").toPath()), "UTF-8").contains("\"content\":\"你好 & 再见\""));
		assertEquals("你好 & 再见", manager.getCache(false).get(0).getContent());

		// Without reply.json the screen adds a fixed thank-you row after the second message,
		// making four rows, and the send still reaches the server as sent/2.json.
		new File(data, "reply.json").delete();
		box.et_send_content.setText("第二条");
		box.bt_send_msg.performClick();
		waitUntil(() -> box.lv_msg.getCount() == 4);
		assertEquals("您的留言我们已接收，感谢您对品牌网的支持。", text(box.lv_msg, 3, R.id.tv_push_time));
		assertTrue(new File(data, "sent/2.json").exists());

		// With no active network the send is refused with a toast and no row is added.
		ConnectivityManager cm = (ConnectivityManager) box.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		box.et_send_content.setText("离线");
		box.bt_send_msg.performClick();
		assertEquals("网络无连接", ShadowToast.getTextOfLatestToast());
		assertEquals(4, box.lv_msg.getCount());
	}

	@Test
	public void newServerMessagesAreKeptAndShownOnTheLeftNextTime() throws Exception {
		// Ids 1 and 2 are kept and the server offers 2 and 3, so getNewMsg(-1) returns only 3; a
		// second call returns none because the first stored it. The box then shows three rows, the
		// new one last.
		keep(2, 0);
		write("messages/2.json", "{\"id\":\"2\",\"adminid\":\"1\",\"content\":\"旧消息\",\"addtime\":\"1700000000\"}");
		write("messages/3.json", "{\"id\":\"3\",\"adminid\":\"1\",\"content\":\"新消息\",\"addtime\":\"1700000000\"}");
		List<MsgGroup> fresh = manager.getNewMsg(-1);
		assertEquals(1, fresh.size());
		assertEquals(0, manager.getNewMsg(-1).size());
		MsgListActivity_ box = open();
		assertEquals(3, box.lv_msg.getCount());
		assertEquals("新消息", text(box.lv_msg, 2, R.id.tv_admin_content));
	}

	@Test
	public void messagesTakeTheirSidesAndPagesEndBeforeTheGivenId() {
		// 25 own messages, ids 1 to 25; getCache(true, 12) gives the ten just below 12, ids 2 to
		// 11 in rising order, and below 2 only id 1 is left.
		keep(25, 1);
		List<MsgGroup> before = manager.getCache(true, 12);
		assertEquals(10, before.size());
		assertEquals(2, before.get(0).get_id());
		assertEquals(11, before.get(9).get_id());
		assertEquals(1, manager.getCache(true, 2).size());

		// Ids 1 and 2 go at the end and id 1 again at the front, then a tip row at the end: row 0
		// is an own message (type 1) and row 3 the tip (type 2).
		TestMsgAdapter adapter = new TestMsgAdapter(RuntimeEnvironment.getApplication());
		adapter.addContentItem(manager.getCache(true, 3), false);
		adapter.addContentItem(manager.getCache(true, 2), true);
		adapter.addContentItem("提示");
		assertEquals(1, adapter.getFirstGroupId());
		assertEquals(2, adapter.getLastGroupId());
		assertEquals(1, adapter.getItemViewType(0));
		assertEquals(2, adapter.getItemViewType(3));
		// An admin message with id 30 appended at row 4 has type 0 and becomes the last group id.
		List<MsgGroup> editors = new ArrayList<MsgGroup>();
		editors.add(new MsgGroup(30, "0", "1", "1", "1", "1700000000", "0", "编辑", 0));
		adapter.addContentItem(editors, false);
		assertEquals(0, adapter.getItemViewType(4));
		assertEquals(30, adapter.getLastGroupId());
	}

	@Test
	public void timeLabelsNameTodayYesterdayTheWeekdayOrTheDate() {
		// Fixed at 12:30 today; one day back gives the yesterday label.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 12);
		c.set(Calendar.MINUTE, 30);
		assertEquals("今天12:30", DateParseUtil.getTime(c.getTimeInMillis() / 1000 + ""));
		c.add(Calendar.DATE, -1);
		assertEquals("昨天12:30", DateParseUtil.getTime(c.getTimeInMillis() / 1000 + ""));
		// Four days back shows weekday and time when still in this year, otherwise the full date,
		// so the test works across New Year.
		c.add(Calendar.DATE, -3);
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String week = c.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)
				? DateParseUtil.getWeek(c.getTimeInMillis()) + " 12:30" : date.format(c.getTime());
		assertEquals(week, DateParseUtil.getTime(c.getTimeInMillis() / 1000 + ""));
		// Fourteen days back is expected as the full "yyyy-MM-dd HH:mm" date, and an empty time
		// gives an empty string.
		c.add(Calendar.DATE, -10);
		assertEquals(date.format(c.getTime()),
				DateParseUtil.getTime(c.getTimeInMillis() / 1000 + ""));
		assertEquals("", DateParseUtil.echotime(""));
	}
}
