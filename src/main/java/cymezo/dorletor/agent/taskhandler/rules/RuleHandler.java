/*
 * Keeps named Boolean rules in a growable static array and answers lookups, with manifest metadata
 * taking precedence over stored values. init reads the kengrule.config asset and passes it through
 * RUtils.Decrypt when it contains no brace. It then loads the "default" section, followed by the
 * section named by KENG_CHANNEL, so channel values replace default ones. Once is_apply_one_rule
 * reads true, addRule stops changing existing rules, though new names are still appended.
 */
package cymezo.dorletor.agent.taskhandler.rules;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;

import cymezo.dorletor.general.RUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RuleHandler {
	
	private static int _rulesCount = 0;
	/**
	 * Initial capacity; the array doubles when full, so the eleventh rule grows it from 10 to 20
	 * slots.
	 */
	private static int MAX_RULES_COUNT = 10;
	private static Rule[] _rules = null;
	
	public static void addRule(String rulesString, Boolean rulesBoolean) {
		boolean have = false;
		if (_rules != null) {
			int length = _rules.length;
			for (int i=0; i<length; i++) {
				if ((_rules[i] != null) && (_rules[i].getRuleString().equals(rulesString))) {
					have = true;
					// An existing rule is updated only while is_apply_one_rule reads false;
					// because getRule checks the manifest first, metadata can also set this lock.
					if (!getRule("is_apply_one_rule")) {
						Log.i("CymeZoEvent", "规则定义_" + rulesString + "=" + rulesBoolean);
						_rules[i].setRuleBoolean(rulesBoolean);
					}
					break;
				}
			}
		}
		if (!have) {
			if (_rules == null) {
				_rules = new Rule[MAX_RULES_COUNT];
				_rulesCount = 0;
			}
			if (_rulesCount >= _rules.length) {
				_rules = Arrays.copyOf(_rules, _rules.length * 2);
			}
			Log.i("CymeZo", "规则设置"+rulesString+":"+rulesBoolean);
			_rules[_rulesCount] = new Rule(rulesString, rulesBoolean);
			_rulesCount++;
		}
	}
	
	public static Boolean getRule(String rulesString) {
		// A manifest value of "open" or "close" overrides the stored rules; any other value falls
		// through to the array.
		String rule = RUtils.getMetaDataKey(RUtils.getContext(), rulesString);
		if (rule != null) {
			Log.i("CymeZoEvent", "规则定义_AndroidMmnifest:" + rulesString + ":" + rule);
			if (rule.equals("open"))
				return true;
			else if (rule.equals("close"))
				return false;
		}
		// Unknown names, and lookups made before any rule is added, return false.
		if (_rules != null) {
			int length = _rules.length;
			for (int i=0; i<length; i++) {
				if ((_rules[i] != null) && (_rules[i].getRuleString().equals(rulesString))) {
					return _rules[i].getRuleBoolean();
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * 解析assets中kengrule.config规则数据
	 */
	public static void init(Context context)
	{
		Log.i("CymeZo", "规则初始化");
		JSONObject json = null;
		try {
			InputStream input = context.getResources().getAssets().open("kengrule.config");
			// The buffer is sized from available() and filled by a single read, so the whole asset
			// must be reported and read in one call.
			byte[] buffer = new byte[input.available()];
			input.read(buffer);
			input.close();
			String data = new String(buffer, "GB2312");
			if (data.indexOf("{") == -1) {
				data = RUtils.Decrypt(data);
			}
			json = new JSONObject(data);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On any read or parse failure json stays null and no rules are loaded.
		if (json != null) {
			initRules(json, "default");
			initRules(json, RUtils.getMetaDataKey(context, "KENG_CHANNEL"));
		}
	}
	
	public static void initRules(JSONObject json, String channel) {
		Log.i("CymeZoEvent", "规则定义_" + channel + "规则");
		try {
			JSONObject rules = json.getJSONObject(channel);
			Iterator<String> keys = rules.keys();
			// is_apply_one_rule is held back and added after the section's other keys, so the lock
			// cannot block updates from its own section.
			Boolean run = false;
			Boolean any = false;
			while (keys.hasNext()) {
				String key = keys.next();
				if (key.equals("is_apply_one_rule")) {
					any = true;
					run = rules.getInt(key)==1;
				} else
					RuleHandler.addRule(key, rules.getInt(key)==1);
			}
			if (any)
				RuleHandler.addRule("is_apply_one_rule", run);
		} catch (JSONException e) {
			// A missing section ends here, and rules added before the failing key stay in place.
			Log.e("CymeZoEvent", "规则定义_" + channel + "规则无定义");
			e.printStackTrace();
		}
	}

}
