// Replacement for the outside request library's BaseResultEntity, written from its callers:
// the reply envelope (version, charset, respCode, respMessage, sign), free slots (method, curCount,
// sumCount) and the list of result rows.
package com.infinite.network.result;

import com.infinite.network.result.entity.IResultEntity;

import java.util.List;

public class BaseResultEntity<T> implements IResultEntity {
	private static final long serialVersionUID = 1L;
	private String version;
	private String charset;
	private String respCode;
	private String respMessage;
	private String sign;
	private String method;
	private String curCount;
	private String sumCount;
	private List<T> respResult;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getRespMessage() {
		return respMessage;
	}

	public void setRespMessage(String respMessage) {
		this.respMessage = respMessage;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getCurCount() {
		return curCount;
	}

	public void setCurCount(String curCount) {
		this.curCount = curCount;
	}

	public String getSumCount() {
		return sumCount;
	}

	public void setSumCount(String sumCount) {
		this.sumCount = sumCount;
	}

	public List<T> getRespResult() {
		return respResult;
	}

	public void setRespResult(List<T> respResult) {
		this.respResult = respResult;
	}

	/** The first row of the result, or null when there is none. */
	public T getRespSingResult() {
		if (respResult == null || respResult.isEmpty()) {
			return null;
		}
		return respResult.get(0);
	}
}
