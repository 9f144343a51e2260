/*
 * Persisted sales ticket that owns its items, discounts, payment transactions and an optional
 * gratuity, and keeps cached totals. calculatePrice rebuilds the totals: it prices every item,
 * sums the non-voided ones, adds the gratuity and totals the live payments. It then takes refunds
 * from calculateRefundAmount and derives the due amount and the paid flag. The totals are plain
 * fields, so getters and PaymentType's factory see stale numbers until calculatePrice runs after a
 * change. A customer is kept as an id plus name properties and is looked up through CustomerDAO.
 */
package com.telvelix.model;

import com.telvelix.main.Application;
import com.telvelix.model.dao.CustomerDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.model.util.TicketUtil;
import com.telvelix.util.NumberUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Entity
@Table(name = "TICKET")
public class Ticket extends PropertyEntity {
	private Date createDate = new Date();
	private Date closingDate;
	private boolean closed;
	private boolean paid;
	private boolean taxExempt;
	private String customerId;
	private String note;
	private String creditCardType;
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "OWNER_ID")
	private User owner;
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "TERMINAL_ID")
	private Terminal terminal;
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "SHIFT_ID")
	private Shift shift;
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "SALES_AREA_ID")
	private SalesArea salesArea;
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "ORDER_TYPE_ID")
	private OrderType orderType;
	private double subtotalAmount;
	private double discountAmount;
	private double taxAmount;
	private double serviceCharge;
	private double totalAmount;
	private double paidAmount;
	private double refundAmount;
	private double dueAmount;
	private double totalSurchargeAmount;
	/**
	 * Items are saved and deleted with the ticket. The mapping goes through each item's ticket
	 * field, so an item added without addToticketItems has no back-link.
	 */
	@OneToMany(mappedBy = "ticket", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
	@Fetch(FetchMode.SUBSELECT)
	private List<TicketItem> ticketItems = new ArrayList<>();
	/**
	 * One-directional: the TICKET_ID column on the discount rows is written from this side, and a
	 * discount removed from the list is deleted.
	 */
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
	@JoinColumn(name = "TICKET_ID")
	@Fetch(FetchMode.SUBSELECT)
	private List<TicketDiscount> discounts = new ArrayList<>();
	/**
	 * Saved with the ticket, but with no orphan removal, so taking a transaction out of the set
	 * does not delete its row.
	 */
	@OneToMany(mappedBy = "ticket", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@Fetch(FetchMode.SUBSELECT)
	private Set<PosTransaction> transactions = new HashSet<>();
	/**
	 * Mapped by the gratuity's ticket field; setGratuity sets that link.
	 */
	@OneToOne(mappedBy = "ticket", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	private Gratuity gratuity;
	/**
	 * Not persisted, so it is false again on every ticket that is loaded.
	 */
	@Transient
	private boolean shouldUpdateStock;

	/**
	 * Used by JPA when loading; it leaves terminal and owner unset.
	 */
	public Ticket() {
	}

	// A new ticket belongs to the current terminal and the signed-in user.
	public Ticket(boolean createNew) {
		// With false this behaves like the no-argument constructor.
		if (createNew) {
			terminal = DataProvider.get().getCurrentTerminal();
			owner = Application.getCurrentUser();
		}
	}

	public void calculatePrice() {
		// The totals are reset first so that repeated calls do not add up; paidAmount is reset
		// further down.
		subtotalAmount = discountAmount = taxAmount = serviceCharge = totalAmount = 0;
		for (TicketItem item : ticketItems) {
			// Each item is priced before the voided check, so voided items still update their own
			// figures but add nothing here.
			item.calculatePrice();
			if (item.isVoided())
				continue;
			subtotalAmount += item.getSubtotalAmount();
			discountAmount += item.getDiscountAmount();
			taxAmount += item.getTaxAmount();
			serviceCharge += item.getServiceCharge();
			totalAmount += item.getTotalAmount();
		}
		// Only the final sum is rounded. For example, items totalling 45.50 with a 5.00 gratuity
		// give 50.50.
		totalAmount = NumberUtil.roundToTwoDigit(totalAmount + getGratuityAmount());
		paidAmount = 0;
		for (PosTransaction t : transactions) {
			// Only live payments count, so voided rows, refunds and void transactions are left
			// out.
			if (!t.isVoided() && !(t instanceof RefundTransaction) && !(t instanceof VoidTransaction))
				paidAmount += t.getAmount();
		}
		paidAmount = NumberUtil.roundToTwoDigit(paidAmount);
		calculateRefundAmount();
		// For example, a total of 50.50 with 60.00 paid and 9.50 refunded gives 0.00 due.
		dueAmount = NumberUtil.roundToTwoDigit(totalAmount - paidAmount + refundAmount);
		// Paid needs some payment, so a zero total with no payments stays unpaid, while an
		// overpayment gives a negative due and is still paid.
		paid = paidAmount > 0 && dueAmount <= 0;
	}

	/**
	 * Public, but it updates only refundAmount, so calling it alone leaves dueAmount and paid
	 * stale.
	 */
	public void calculateRefundAmount() {
		double refund = 0;
		for (PosTransaction t : transactions) {
			if (t instanceof RefundTransaction && !t.isVoided())
				refund += t.getAmount();
		}
		refundAmount = NumberUtil.roundToTwoDigit(refund);
	}

	/**
	 * Sets the back-link the mapping needs; the totals change only at the next calculatePrice.
	 */
	public void addToticketItems(TicketItem item) {
		item.setTicket(this);
		ticketItems.add(item);
	}

	/**
	 * Sets the transaction's ticket so the TICKET_ID column is written, and does not recalculate.
	 */
	public void addTotransactions(PosTransaction transaction) {
		transaction.setTicket(this);
		transactions.add(transaction);
	}

	/**
	 * Queries CustomerDAO on every call, and gives null when no customer id is set.
	 */
	public Customer getCustomer() {
		return customerId == null ? null : CustomerDAO.getInstance().get(customerId);
	}

	public void setCustomer(Customer customer) {
		TicketUtil.setCustomer(this, customer);
	}

	/**
	 * The customer must be non-null. Only the id and the two name properties are written, not tax
	 * exemption or the other customer keys.
	 */
	public void updateCustomerRef(Customer customer) {
		customerId = customer.getId();
		addProperty("CUSTOMER_NAME", customer.getFirstName());
		addProperty("CUSTOMER_LAST_NAME", customer.getLastName());
	}

	/**
	 * Clears the id field, the tax exemption and every customer property key; removing a key that
	 * is absent does nothing.
	 */
	public void removeCustomer() {
		customerId = null;
		taxExempt = false;
		for (String key : new String[] { "CUSTOMER_ID", "CUSTOMER_NAME", "CUSTOMER_LAST_NAME", "CUSTOMER_MOBILE", "CUSTOMER_ZIP_CODE", "customer.taxExempt" })
			removeProperty(key);
	}

	public double getGratuityAmount() {
		return gratuity == null ? 0 : gratuity.getAmount();
	}

	public Gratuity getGratuity() {
		return gratuity;
	}

	/**
	 * Sets the gratuity's ticket before storing it, so both sides agree when the ticket is saved.
	 */
	public void setGratuity(Gratuity gratuity) {
		if (gratuity != null)
			gratuity.setTicket(this);
		this.gratuity = gratuity;
	}

	/**
	 * Null when there is no terminal; PaymentType copies this onto new transactions.
	 */
	public Integer getTerminalId() {
		return terminal == null ? null : terminal.getId();
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getClosingDate() {
		return closingDate;
	}

	public void setClosingDate(Date closingDate) {
		this.closingDate = closingDate;
	}

	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	/**
	 * There is no setter; only calculatePrice sets this flag.
	 */
	public boolean isPaid() {
		return paid;
	}

	public boolean isTaxExempt() {
		return taxExempt;
	}

	public void setTaxExempt(boolean taxExempt) {
		this.taxExempt = taxExempt;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getCreditCardType() {
		return creditCardType;
	}

	public void setCreditCardType(String creditCardType) {
		this.creditCardType = creditCardType;
	}

	public User getOwner() {
		return owner;
	}

	public void setOwner(User owner) {
		this.owner = owner;
	}

	public Terminal getTerminal() {
		return terminal;
	}

	public void setTerminal(Terminal terminal) {
		this.terminal = terminal;
	}

	public Shift getShift() {
		return shift;
	}

	public void setShift(Shift shift) {
		this.shift = shift;
	}

	public SalesArea getSalesArea() {
		return salesArea;
	}

	public void setSalesArea(SalesArea salesArea) {
		this.salesArea = salesArea;
	}

	public OrderType getOrderType() {
		return orderType;
	}

	public void setOrderType(OrderType orderType) {
		this.orderType = orderType;
	}

	/**
	 * This and the other cached totals hold whatever the last calculatePrice produced.
	 */
	public double getSubtotalAmount() {
		return subtotalAmount;
	}

	public double getDiscountAmount() {
		return discountAmount;
	}

	public double getTaxAmount() {
		return taxAmount;
	}

	public double getServiceCharge() {
		return serviceCharge;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	public double getPaidAmount() {
		return paidAmount;
	}

	public double getRefundAmount() {
		return refundAmount;
	}

	/**
	 * Overwritten by the next calculatePrice or calculateRefundAmount.
	 */
	public void setRefundAmount(double refundAmount) {
		this.refundAmount = refundAmount;
	}

	public double getDueAmount() {
		return dueAmount;
	}

	/**
	 * calculatePrice never sets this value and does not add it to totalAmount.
	 */
	public double getTotalSurchargeAmount() {
		return totalSurchargeAmount;
	}

	public void setTotalSurchargeAmount(double totalSurchargeAmount) {
		this.totalSurchargeAmount = totalSurchargeAmount;
	}

	/**
	 * Returns the live list; use addToticketItems so each item gets its ticket.
	 */
	public List<TicketItem> getTicketItems() {
		return ticketItems;
	}

	public List<TicketDiscount> getDiscounts() {
		return discounts;
	}

	/**
	 * Returns the live set; use addTotransactions so each transaction gets its ticket.
	 */
	public Set<PosTransaction> getTransactions() {
		return transactions;
	}

	public boolean isShouldUpdateStock() {
		return shouldUpdateStock;
	}

	public void setShouldUpdateStock(boolean shouldUpdateStock) {
		this.shouldUpdateStock = shouldUpdateStock;
	}
}
