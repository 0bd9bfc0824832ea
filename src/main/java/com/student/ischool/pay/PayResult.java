/*
 * Splits the raw result on semicolons and trims each part. For each part it matches the key prefix
 * and keeps the text between key={ and the part's last closing brace. Null or empty input leaves
 * all three values null.
 */
package com.student.ischool.pay;

import android.text.TextUtils;

/**
 * 支付宝支付结果,解析形如"resultStatus={9000};result={...};memo={...}"的结果字符串。
 */
public class PayResult {

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		// A semicolon inside a value cuts it: result={a;b} leaves the part result={a, and
		// getValue, finding no closing brace, returns a.
		String[] resultParams = rawResult.split(";");
		for (String param : resultParams) {
			String resultParam = param.trim();
			if (resultParam.startsWith("resultStatus=")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result=")) {
				result = getValue(resultParam, "result");
			} else if (resultParam.startsWith("memo=")) {
				memo = getValue(resultParam, "memo");
			}
		}
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		// The last brace is used so nested braces survive: result={x={1}} gives x={1}.
		int end = content.lastIndexOf("}");
		if (end < start) {
			return content.substring(start);
		}
		return content.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}
}
