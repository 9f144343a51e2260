/*
 * Persisted base for payment, refund and void records, all kept in the POS_TRANSACTION table, with
 * the subclass chosen by the TRANSACTION_TYPE column. Each row links to its ticket and user and
 * keeps the charged amount apart from the tendered amount and a tax share. It also carries flags
 * that Ticket reads when it totals payments, plus the key/value data that PropertyEntity provides.
 */
package com.telvelix.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.apache.commons.lang.StringUtils;

@Entity
@Table(name = "POS_TRANSACTION")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "TRANSACTION_TYPE")
public abstract class PosTransaction extends PropertyEntity {
	/**
	 * This side owns the TICKET_ID column that Ticket's transaction set is mapped by.
	 * Ticket.addTotransactions sets the link and adds the row to the set together.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "TICKET_ID")
	private Ticket ticket;
	/**
	 * Stored by constant name, so renaming a PaymentType constant leaves existing rows unreadable.
	 */
	@Enumerated(EnumType.STRING)
	private PaymentType paymentType;
	/**
	 * The part applied to the ticket, at most its due amount when built by PaymentType, while
	 * tenderAmount keeps the full sum handed over.
	 */
	private double amount;
	private double tenderAmount;
	private double taxAmount;
	/**
	 * Starts at creation time, and the PaymentType factory sets it again when it fills the
	 * transaction.
	 */
	private Date transactionTime = new Date();
	private Integer terminalId;
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "USER_ID")
	private User user;
	private String customerId;
	private String cardType;
	private String giftCertNumber;
	private String customPaymentName;
	private String customPaymentFieldName;
	private String customPaymentRef;
	/**
	 * Ticket item ids joined with commas, up to 4000 characters. The ids must not contain commas,
	 * or they split apart when read back.
	 */
	@Column(length = 4000)
	private String returnItemIds;
	/**
	 * A voided transaction counts toward neither the paid nor the refunded total in
	 * Ticket.calculatePrice.
	 */
	private boolean voided;
	private boolean refunded;
	private boolean cloudSynced;
	private boolean hasSyncError;

	public Ticket getTicket() {
		return ticket;
	}

	public void setTicket(Ticket ticket) {
		this.ticket = ticket;
	}

	/**
	 * Null while the transaction is not attached to a ticket.
	 */
	public String getTicketId() {
		return ticket == null ? null : ticket.getId();
	}

	public PaymentType getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(PaymentType paymentType) {
		this.paymentType = paymentType;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getTenderAmount() {
		return tenderAmount;
	}

	public void setTenderAmount(double tenderAmount) {
		this.tenderAmount = tenderAmount;
	}

	public double getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(double taxAmount) {
		this.taxAmount = taxAmount;
	}

	public Date getTransactionTime() {
		return transactionTime;
	}

	public void setTransactionTime(Date transactionTime) {
		this.transactionTime = transactionTime;
	}

	public Integer getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(Integer terminalId) {
		this.terminalId = terminalId;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getGiftCertNumber() {
		return giftCertNumber;
	}

	public void setGiftCertNumber(String giftCertNumber) {
		this.giftCertNumber = giftCertNumber;
	}

	public String getCustomPaymentName() {
		return customPaymentName;
	}

	public void setCustomPaymentName(String customPaymentName) {
		this.customPaymentName = customPaymentName;
	}

	public String getCustomPaymentFieldName() {
		return customPaymentFieldName;
	}

	public void setCustomPaymentFieldName(String customPaymentFieldName) {
		this.customPaymentFieldName = customPaymentFieldName;
	}

	public String getCustomPaymentRef() {
		return customPaymentRef;
	}

	public void setCustomPaymentRef(String customPaymentRef) {
		this.customPaymentRef = customPaymentRef;
	}

	/**
	 * Builds a fresh modifiable list on each call, so editing it changes nothing until it is
	 * passed back to setReturnTicketItemIds. For example, "a,b" gives [a, b], and a null or empty
	 * column gives an empty list.
	 */
	public List<String> getReturnTicketItemIds() {
		return StringUtils.isEmpty(returnItemIds) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(returnItemIds.split(",")));
	}

	/**
	 * A null or empty list stores null, which reads back as an empty list; [x, y] is stored as
	 * "x,y".
	 */
	public void setReturnTicketItemIds(List<String> ids) {
		returnItemIds = ids == null || ids.isEmpty() ? null : StringUtils.join(ids, ",");
	}

	public boolean isVoided() {
		return voided;
	}

	public void setVoided(boolean voided) {
		this.voided = voided;
	}

	public boolean isRefunded() {
		return refunded;
	}

	public void setRefunded(boolean refunded) {
		this.refunded = refunded;
	}

	public boolean isCloudSynced() {
		return cloudSynced;
	}

	public void setCloudSynced(boolean cloudSynced) {
		this.cloudSynced = cloudSynced;
	}

	public boolean isHasSyncError() {
		return hasSyncError;
	}

	public void setHasSyncError(boolean hasSyncError) {
		this.hasSyncError = hasSyncError;
	}
}
