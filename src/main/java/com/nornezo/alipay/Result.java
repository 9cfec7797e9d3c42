/*
 * Pulls resultStatus and memo out of the pay answer; both stay empty when the answer is null or a
 * field is missing.
 */
package com.nornezo.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The answer of PayTask.pay: resultStatus={..};memo={..};result={..}.
 */
public class Result {
	/**
	 * The value is lazy and ends at a } followed by ;name={ or the end, so
	 * resultStatus={7};memo={a}b};result={} gives 7 and a}b.
	 */
	private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);
	private String resultStatus = "";
	private String memo = "";

	public Result(String rawResult) {
		Matcher m = FIELD.matcher(rawResult == null ? "" : rawResult);
		while (m.find()) {
			if (m.group(1).equals("resultStatus")) {
				resultStatus = m.group(2);
			} else if (m.group(1).equals("memo")) {
				memo = m.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	@Override
	public String toString() {
		return memo.length() > 0 ? memo : "resultStatus={" + resultStatus + "}";
	}
}
