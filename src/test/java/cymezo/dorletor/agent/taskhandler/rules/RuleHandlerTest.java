/*
 * Tests RuleHandler's static rule store: addRule and getRule, initRules taking one named section
 * of a JSON config, and manifest metadata values that override stored rules. The meta helper
 * writes metadata into the application's package info through the shadow package manager. A value
 * written there is read by getRule on the same call.
 */
package cymezo.dorletor.agent.taskhandler.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import cymezo.dorletor.general.RUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rules: manifest "open"/"close" overrides, is_apply_one_rule freezing, growth past ten
 * rules. Each test uses its own rule names (kengrule.config's rules are loaded at app start).
 */
@RunWith(RobolectricTestRunner.class)
public class RuleHandlerTest {

	private Application app;

	private void meta(String key, String value) {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString(key, value);
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		RUtils.init(app);
	}

	@Test
	public void manifestOpenOrCloseOverridesStoredRule() {
		// Each stored value is the opposite of its manifest value. "open" makes a rule true and
		// "close" false. "1" overrides nothing, so m_other keeps its stored true. A manifest-only
		// "open" is true, and an unknown name is false.
		RuleHandler.addRule("m_open", false);
		RuleHandler.addRule("m_close", true);
		RuleHandler.addRule("m_other", true);
		meta("m_open", "open");
		meta("m_close", "close");
		meta("m_other", "1");
		meta("m_only_manifest", "open");
		assertTrue(RuleHandler.getRule("m_open"));
		assertFalse(RuleHandler.getRule("m_close"));
		assertTrue(RuleHandler.getRule("m_other"));
		assertTrue(RuleHandler.getRule("m_only_manifest"));
		assertFalse(RuleHandler.getRule("m_unknown"));
	}

	@Test
	public void applyOneRuleFreezesLaterSections() throws Exception {
		JSONObject config = new JSONObject("{\"first\":{\"is_apply_one_rule\":1,\"f_a\":1,\"f_b\":0,\"f_c\":2},"
				+ "\"second\":{\"f_a\":0,\"f_b\":1,\"f_new\":1}}");
		// Section "first" sets is_apply_one_rule. Later initRules calls then leave its rules
		// alone: f_a stays true and f_b false, though "second" says otherwise. f_new, absent from
		// "first", still takes 1 from "second", and the "missing" section changes nothing.
		RuleHandler.initRules(config, "first"); // its own values are set although the switch comes first
		assertTrue(RuleHandler.getRule("is_apply_one_rule"));
		assertTrue(RuleHandler.getRule("f_a"));
		// f_c is 2 in the config and reads as false.
		assertFalse(RuleHandler.getRule("f_c")); // only 1 counts as on
		RuleHandler.initRules(config, "second");
		RuleHandler.initRules(config, "missing");
		assertTrue(RuleHandler.getRule("f_a"));
		assertFalse(RuleHandler.getRule("f_b"));
		assertTrue(RuleHandler.getRule("f_new"));
	}

	@Test
	public void holdsMoreThanTenRules() {
		// 25 rules with every third one on (0, 3, … 24, which makes 9 true), so the store must
		// hold more than ten and keep each value apart.
		for (int i = 0; i < 25; i++) {
			RuleHandler.addRule("g_" + i, i % 3 == 0);
		}
		for (int i = 0; i < 25; i++) {
			assertEquals("g_" + i, i % 3 == 0, RuleHandler.getRule("g_" + i));
		}
	}
}
