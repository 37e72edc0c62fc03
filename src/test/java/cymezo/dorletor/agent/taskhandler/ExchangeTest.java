/*
 * Tests ProductsTaskHandler's gift-code exchange through ExchangeActivity and through direct
 * products calls, with AppHost serving the look-up and exchange requests. Heard keeps the last
 * callback as one string, so each test asserts a single value. The codes checked are 200 with the
 * items, 404 on cancel, 504 for an unknown code, 505 for a missing manifest key and 508 for a
 * failed request. A call made while another is running is dropped without any callback.
 */
package cymezo.dorletor.agent.taskhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dorletor.agent.R;

import cymezo.dorletor.agent.activity.ExchangeActivity;
import cymezo.dorletor.event.ProductsListener;
import cymezo.dorletor.general.API;
import cymezo.dorletor.general.RUtils;

import host.AppHost;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Gift-code exchange, the screen and ProductsTaskHandler's two requests. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
	/**
	 * A plain activity initialised with RUtils and API before each test; ProductsTaskHandler reads
	 * the manifest and builds its request URLs through these.
	 */
	private Activity game;

	/** Records what a listener heard: "<code> <json>" or "<code> <message>". */
	static class Heard implements ProductsListener {
		/**
		 * Overwritten by every callback; null means no callback arrived.
		 */
		String said;

		public void onFailure(int code, String message) {
			said = code + " " + message;
		}

		public void onFinish(int code, JSONObject dic) {
			said = code + " " + dic;
		}
	}

	@Before
	public void setUp() throws IOException {
		AppHost.serve(); // also keeps the gift codes this class uses unused elsewhere
		game = Robolectric.buildActivity(Activity.class).setup().get();
		RUtils.init(game);
		API.init(game);
	}

	private void server(String url) {
		// Writes KENG_SERVER into the package's meta-data, so later requests go to the given base
		// URL.
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData
				.putString("KENG_SERVER", url);
	}

	private Activity screen(Heard heard) {
		ProductsTaskHandler.show(game, heard);
		Intent intent = AppHost.started();
		assertEquals(ExchangeActivity.class.getName(), intent.getComponent().getClassName());
		// ProductsTaskHandler.show starts ExchangeActivity; the screen is built from that intent.
		return Robolectric.buildActivity(ExchangeActivity.class, intent).setup().get();
	}

	private static void submit(Activity screen, String code) {
		((TextView) screen.findViewById(R.id.a_exchange_input)).setText(code);
		screen.findViewById(R.id.a_exchange_doY).performClick();
	}

	@Test
	public void codeIsExchangedThroughBothRequests() throws Exception {
		Heard heard = new Heard();
		Activity screen = screen(heard);
		// A code padded with spaces still goes through both requests.
		submit(screen, " KENG 2026 ");
		assertNull(screen.findViewById(R.id.a_exchange_input)); // the loading layout
		AppHost.until(() -> heard.said != null);
		assertTrue(heard.said, heard.said.startsWith("200 "));
		// substring(4) drops the "200 " prefix, leaving the JSON; its first data item is the coin
		// reward of 1000, and the screen finishes on success.
		JSONObject item = new JSONObject(heard.said.substring(4)).getJSONArray("data").getJSONObject(0);
		assertEquals("coin", item.getString("productKey"));
		assertEquals(1000, item.getInt("count"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void emptyInputWarnsAndCancelAnswers404() {
		Heard heard = new Heard();
		Activity screen = screen(heard);
		// Blank input toasts, clears the field and sends nothing, so no callback arrives and the
		// screen stays open.
		submit(screen, "   ");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) screen.findViewById(R.id.a_exchange_input)).getText().toString());
		assertNull(heard.said);
		assertFalse(screen.isFinishing());

		// Cancel reports 404 and finishes the screen.
		screen.findViewById(R.id.a_exchange_doN).performClick();
		assertEquals("404 取消", heard.said);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void unknownCodeGives504AndTheInputAgain() {
		Heard heard = new Heard();
		Activity screen = screen(heard);
		submit(screen, "NOSUCHCODE");
		AppHost.until(() -> "不存在可兑换物品".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("不存在可兑换物品", ShadowToast.getTextOfLatestToast());
		// An unknown code toasts and brings back the input with a working submit button, without
		// calling the listener.
		assertTrue(screen.findViewById(R.id.a_exchange_doY).hasOnClickListeners());
		assertNull(heard.said);
		assertFalse(screen.isFinishing());
	}

	@Test
	public void secondCallWhileBusyIsDropped() {
		Heard first = new Heard();
		Heard second = new Heard();
		// The second call starts while the first is still running and is dropped: it never
		// answers, even after 1000 more.
		ProductsTaskHandler.products(game, "NEWPLAYER", first);
		ProductsTaskHandler.products(game, "LUCKY88", second);
		AppHost.until(() -> first.said != null);
		assertTrue(first.said, first.said.startsWith("200 ") && first.said.contains("hint"));
		AppHost.run(1000);
		assertNull(second.said);

		Heard third = new Heard(); // the flag is clear again
		ProductsTaskHandler.products(game, "NOSUCHCODE", third);
		AppHost.until(() -> third.said != null);
		assertEquals("504 不存在可兑换物品", third.said);
	}

	@Test
	public void incompleteManifestGives505AndLeavesTheNextCallFree() {
		// The key is saved and restored; the 505 answer comes synchronously, and the next call is
		// served, so this failure does not leave the busy flag set.
		String appKey = RUtils.getMetaDataKey(game, "KENG_APPKEY");
		AppHost.meta("KENG_APPKEY", null);
		Heard first = new Heard();
		ProductsTaskHandler.products(game, "NOSUCHCODE", first);
		assertEquals("505 AndroidManfest配置信息不完整", first.said);
		AppHost.meta("KENG_APPKEY", appKey);
		Heard second = new Heard();
		ProductsTaskHandler.products(game, "NOSUCHCODE", second);
		AppHost.until(() -> second.said != null);
		assertEquals("504 不存在可兑换物品", second.said);
	}

	@Test
	public void failedRequestsGive508() throws Exception {
		Heard products = new Heard();
		// A base URL the server does not serve makes the look-up fail with 508.
		server(AppHost.base + "nowhere/");
		ProductsTaskHandler.products(game, "DIAMOND10", products);
		AppHost.until(() -> products.said != null);
		assertEquals("508 网络请求失败", products.said);

		// the code is taken by another device between the look-up and the exchange
		Heard exchange = new Heard();
		server(AppHost.base);
		ProductsTaskHandler.products(game, "DIAMOND10", exchange);
		// While the look-up answer waits, another connection exchanges the code, so the handler's
		// own exchange request fails and also reports 508.
		Thread.sleep(1500); // the look-up answer waits on the main looper
		HttpURLConnection other = (HttpURLConnection) new URL(API.getAppAPI("exchange") + "&code=DIAMOND10").openConnection();
		assertEquals(200, other.getResponseCode());
		AppHost.until(() -> exchange.said != null);
		assertEquals("508 网络请求失败", exchange.said);
	}
}
