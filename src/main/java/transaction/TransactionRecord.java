package transaction;

import java.io.Serializable;

import org.json.JSONObject;

import com.calnonia.util.DateUtil;

/**
 * One wallet transaction from paywallet records. amount is kept as the server's text, in the
 * unit the recharge screen charged it in; the screen shows it through MoneyUtils.sum.
 */
public class TransactionRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	private String subject;
	private String createTime;
	private String amount;
	private String unit;

	public TransactionRecord(JSONObject json) {
		this.subject = json.optString("subject");
		// The time in milliseconds, shown as the wallet's other screens show times.
		this.createTime = DateUtil.formatTimestamp(json.optLong("createTime"), "yyyy-MM-dd HH:mm");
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
