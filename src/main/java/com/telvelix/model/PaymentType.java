/*
 * Lists the payment kinds with their display text and builds the matching transaction subclass for
 * each. The two-argument factory then fills that transaction from a ticket with the charged and
 * tendered sums, a proportional tax share, the time, terminal, owner and customer.
 */
package com.telvelix.model;

import com.telvelix.util.NumberUtil;

import java.util.Date;

public enum PaymentType {
	/**
	 * The display strings hold spaces and are what toString returns.
	 */
	CASH("CASH"), CREDIT_CARD("CREDIT CARD"), DEBIT_CARD("DEBIT CARD"), GIFT_CERTIFICATE("GIFT CERTIFICATE"), CUSTOM_PAYMENT("CUSTOM PAYMENT"),
	MEMBER_ACCOUNT("MEMBER ACCOUNT"), CREDIT_BOOK("CREDIT BOOK"), PROMOTION("PROMOTION");

	private final String displayString;

	PaymentType(String displayString) {
		this.displayString = displayString;
	}

	public String getDisplayString() {
		return displayString;
	}

	public boolean isCreditCard() {
		return this == CREDIT_CARD;
	}

	/**
	 * CUSTOM_PAYMENT, CREDIT_BOOK and PROMOTION fall to the default and share
	 * CustomPaymentTransaction, so the payment type set on each is what tells them apart.
	 */
	public PosTransaction createTransaction() {
		PosTransaction transaction;
		switch (this) {
			case CASH:
				transaction = new CashTransaction();
				break;
			case CREDIT_CARD:
				transaction = new CreditCardTransaction();
				break;
			case DEBIT_CARD:
				transaction = new DebitCardTransaction();
				break;
			case GIFT_CERTIFICATE:
				transaction = new GiftCertificateTransaction();
				break;
			case MEMBER_ACCOUNT:
				transaction = new CustomerAccountTransaction();
				break;
			default:
				transaction = new CustomPaymentTransaction();
		}
		transaction.setPaymentType(this);
		return transaction;
	}

	// The tender is what was handed over; the amount is the part of it the ticket's due takes.
	// The tax share is the ticket's tax in proportion to the amount.
	public PosTransaction createTransaction(Ticket ticket, double tenderAmount) {
		PosTransaction transaction = createTransaction();
		// Reads the ticket's stored due, so calculatePrice must have run first. For example, a
		// tender of 50 on a due of 32.40 charges 32.40, and a negative due charges 0.
		double amount = Math.max(0, Math.min(tenderAmount, ticket.getDueAmount()));
		transaction.setTicket(ticket);
		transaction.setTenderAmount(tenderAmount);
		transaction.setAmount(amount);
		// The zero check avoids dividing by zero and leaves the tax share at 0. For example, tax 8
		// on a total of 108 with an amount of 54 gives 4.00.
		if (ticket.getTotalAmount() > 0)
			transaction.setTaxAmount(NumberUtil.roundToTwoDigit(ticket.getTaxAmount() * amount / ticket.getTotalAmount()));
		transaction.setTransactionTime(new Date());
		transaction.setTerminalId(ticket.getTerminalId());
		transaction.setUser(ticket.getOwner());
		transaction.setCustomerId(ticket.getCustomerId());
		return transaction;
	}

	@Override
	public String toString() {
		return displayString;
	}
}
