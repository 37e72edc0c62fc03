/*
 * Pairs a rule name with a Boolean value; the name is set only in the constructor, while the value
 * can be replaced.
 */
package cymezo.dorletor.agent.taskhandler.rules;

public class Rule {
	public String _rulesString;
	public Boolean _rulesBoolean; 
	
	public Rule(String rulesString, Boolean rulesBoolean){
		_rulesString = rulesString;
		_rulesBoolean = rulesBoolean;
	}
	
	public Boolean getRuleBoolean() {
		return this._rulesBoolean;
	}
	
	public String getRuleString() {
		return this._rulesString;
	}
	
	public void setRuleBoolean(Boolean rulesBoolean) {
		this._rulesBoolean = rulesBoolean;
	}
}
