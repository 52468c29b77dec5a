package transaction;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One wallet transaction from paywallet records. amount is kept as the server's text, in the
 * smallest unit; the screen converts it with the config's balanceToPeny.
 */
public class TransactionRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	private String subject;
	private String createTime;
	private String amount;
	private String unit;

	public TransactionRecord(JSONObject json) {
		this.subject = json.optString("subject");
		this.createTime = json.optString("createTime");
		this.amount = json.optString("amount", "0");
		this.unit = json.optString("unit");
	}

	public String getSubject() {
		return subject;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getAmount() {
		return amount;
	}

	public String getUnit() {
		return unit;
	}
}
