/*
 * Runs Provinces.init against the stub server: it looks up the caller's IP, then its province, and
 * passes code and province to a ProvincesCallListener. setUp repeats StartActivity's RUtils, API
 * and ShareManager setup and clears the stored "provinces" key, so each test starts with a lookup.
 * The init helper clears the last answer and waits until the listener fires again.
 */
package cymezo.dorletor.agent.taskhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import cymezo.dorletor.general.API;
import cymezo.dorletor.general.RUtils;
import cymezo.dorletor.general.ShareManager;
import cymezo.dorletor.listener.ProvincesCallListener;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

/** Provinces.init: the caller's IP, then its province, stored for later starts. */
@RunWith(RobolectricTestRunner.class)
public class ProvincesTest {
	private Activity start;
	private String heard;

	/**
	 * Records the answer as "code province", for example "0 本机", so one string comparison checks
	 * both.
	 */
	private final ProvincesCallListener listener = new ProvincesCallListener() {
		public void call(int code, String prov) {
			heard = code + " " + prov;
		}
	};

	@Before
	public void setUp() throws IOException {
		AppHost.serve();
		start = Robolectric.buildActivity(Activity.class).setup().get();
		// as StartActivity does before loading the online values
		RUtils.init(start);
		API.init(start);
		ShareManager.init(start);
		// Without clearing, a province stored by an earlier run would be answered from the store
		// and no request made.
		ShareManager.updateKey("provinces", null);
	}

	private void init() {
		heard = null;
		Provinces.init(listener);
		host.AppHost.until(() -> heard != null);
	}

	@Test
	public void ipv4FindsAndStoresTheProvince() {
		init();
		assertEquals("0 本机", heard); // the stub server's region for 127.*
		assertEquals("本机", ShareManager.getString("provinces"));
		Provinces.init(listener); // a later start answers from the store at once
		assertEquals("0 本机", heard);
	}

	@Test
	public void answerThatIsNoIpv4IsRefused() throws IOException {
		// A throwaway server on a free port (port 0) answers "1.2.3" to every path: three parts,
		// so no IPv4 address.
		HttpServer odd = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		odd.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = "1.2.3".getBytes();
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		odd.start();
		try {
			// Points the KENG_SERVER manifest value at that server, so the IP request reaches it.
			shadowOf(start.getPackageManager()).getInternalMutablePackageInfo(start.getPackageName()).applicationInfo.metaData
					.putString("KENG_SERVER", "http://localhost:" + odd.getAddress().getPort() + "/");
			init();
		} finally {
			// Stopped in finally so the port is freed even when init or its wait fails.
			odd.stop(0);
		}
		// A refused answer reports code 1 with "无效IP" and stores no province.
		assertEquals("1 无效IP", heard);
		assertNull(ShareManager.getString("provinces"));
	}
}
