/*
 * Reads each field by finding name={ and cutting to the next closing brace. For result it cuts to
 * the last brace instead, so that value may contain braces itself.
 */
package cn.com.selrilio.busexam.pay;

/**
 * An Alipay answer: resultStatus={..};memo={..};result={..}. Absent fields are "".
 */
public class PayResult {
	private final String answer;
	public String resultStatus = "";
	public String memo = "";
	public String result = "";

	public PayResult(String answer) {
		this.answer = answer == null ? "" : answer;
	}

	public void parse() {
		resultStatus = field("resultStatus", false);
		memo = field("memo", false);
		result = field("result", true);
	}

	private String field(String name, boolean last) {
		int start = answer.indexOf(name + "={");
		if (start < 0) {
			return "";
		}
		start += name.length() + 2;
		int end = last ? answer.lastIndexOf('}') : answer.indexOf('}', start);
		// If no brace follows, e.g. "memo={x", end is below start and the field is "".
		return end < start ? "" : answer.substring(start, end);
	}
}
