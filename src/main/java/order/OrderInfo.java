/*
 * Carries the five string fields of a charge order; each is null until its setter runs, and no
 * getter or setter checks or converts a value.
 */
package order;

import java.io.Serializable;

/**
 * A charge order as the server returns it, handed to the payment channel.
 */
public class OrderInfo implements Serializable {
	/**
	 * Fixed at 1, so a serialized order still reads back after fields are added; changing it makes
	 * earlier serialized forms fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String orderId;
	private String agentId;
	private String tokenId;
	private String channel;
	private String payType;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getAgentId() {
		return agentId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}
}
