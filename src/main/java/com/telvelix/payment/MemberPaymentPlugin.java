/*
 * Charges a ticket to a member's account balance and reverses or refunds those charges. pay checks
 * for an eligible member and hands a member account transaction to the settle processor.
 * paymentDone, the PostPaymentProcessor callback, subtracts the amount from the balance and
 * records any shortfall below zero as credit spent. doRefund adds a chosen amount back to the
 * balance and records a refund on the ticket, saving member and ticket in one Hibernate
 * transaction. voidPayment undoes a payment or refund on the balance.
 */
package com.telvelix.payment;

import com.telvelix.CustomerSelectionChangeException;
import com.telvelix.Messages;
import com.telvelix.POSConstants;
import com.telvelix.PosException;
import com.telvelix.customer.CustomerSelectorDialog;
import com.telvelix.customer.CustomerSelectorFactory;
import com.telvelix.main.Application;
import com.telvelix.model.Customer;
import com.telvelix.model.CustomerAccountTransaction;
import com.telvelix.model.PaymentType;
import com.telvelix.model.PosTransaction;
import com.telvelix.model.RefundTransaction;
import com.telvelix.model.Ticket;
import com.telvelix.model.dao.CustomerDAO;
import com.telvelix.model.dao.TicketDAO;
import com.telvelix.services.PosTransactionService;
import com.telvelix.services.PostPaymentProcessor;
import com.telvelix.ui.dialog.NumberSelectionDialog2;
import com.telvelix.ui.views.order.OrderController;
import com.telvelix.ui.views.payment.SettleTicketProcessor;
import com.telvelix.util.NumberUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class MemberPaymentPlugin extends AbstractPaymentPlugin implements PostPaymentProcessor {
    private static final String MEMBER_ACCOUNT = "MEMBER ACCOUNT"; //$NON-NLS-1$
    /**
     * Set by pay and read by doSetMember to notify listeners when a customer gets attached. It is
     * null if pay has not run.
     */
    private SettleTicketProcessor settleTicketProcessor;

    public MemberPaymentPlugin() {
    }

    @Override
    public String getName() {
        return MEMBER_ACCOUNT;
    }

    @Override
    public void pay(Ticket ticket, double tenderAmount, SettleTicketProcessor settleTicketProcessor) throws Exception {
        this.settleTicketProcessor = settleTicketProcessor;
        // The returned member is not needed here. The call is made for its checks and refresh, and
        // it throws when a customer had to be chosen or the member is flagged.
        doSetMember(ticket);
        // The transaction uses the full tender with no balance cap. A balance that goes negative
        // is handled in paymentDone.
        CustomerAccountTransaction transaction = (CustomerAccountTransaction) PaymentType.MEMBER_ACCOUNT.createTransaction(ticket, tenderAmount);
        settleTicketProcessor.settleTicket(transaction, this);
    }

    public String getId() {
        return MEMBER_ACCOUNT;
    }

    @Override
    public void paymentDone(PosTransaction transaction, Session session) {
        Ticket ticket = transaction.getTicket();
        Customer member = ticket.getCustomer();

        // A balance of 20.00 charged 50.00 gives -30.00 and credit spent 30.00. A balance of 80.00
        // gives 30.00 and credit spent 0. Credit spent is overwritten each time, not accumulated.
        double customerBalance = member.getBalance() - transaction.getAmount();
        double customerCreditSpent = customerBalance < 0 ? -customerBalance : 0;

        member.setBalance(customerBalance);
        member.setCreditSpent(customerCreditSpent);

        CustomerDAO.getInstance().saveOrUpdate(member, session);

        ticket.updateCustomerRef(member);
    }

    /**
     * Returns the refund amount entered, after input is checked against the refundable amount and
     * the change commits.
     */
    public double doRefund(Ticket ticket, List<PosTransaction> selectedTransactions) throws Exception {
        Session session = null;
        Transaction tx = null;
        try {
            // Stock updating stays on only for this refund and is switched back off in the finally
            // block on every path.
            ticket.setShouldUpdateStock(true);

            Customer member = doSetMember(ticket);

            double refundableAmount = getRefundableAmount(ticket);
            double refundAmount = NumberSelectionDialog2.takeDoubleInput(Messages.getString("MemberPaymentPlugin.1"), refundableAmount); //$NON-NLS-1$

            if (refundAmount <= 0) {
                throw new PosException(Messages.getString("MemberPaymentPlugin.2")); //$NON-NLS-1$
            }

            if (refundAmount > refundableAmount) {
                throw new PosException(Messages.getString("MemberPaymentPlugin.3") + NumberUtil.round(refundableAmount)); //$NON-NLS-1$
            }
            double totalTransactionTaxAmount = calculateTaxAmount(ticket);
            // Tax is prorated by paid amount. With 10.00 tax, 100.00 paid and a 40.00 refund, this
            // gives 4.00.
            Double refundTaxAmount = NumberUtil.roundToTwoDigit(totalTransactionTaxAmount * refundAmount / ticket.getPaidAmount());

            session = CustomerDAO.getInstance().createNewSession();
            tx = session.beginTransaction();

            PosTransactionService transactionService = PosTransactionService.getInstance();
            RefundTransaction refundTransaction = transactionService.createRefundTransaction(ticket, null, refundAmount, true);
            refundTransaction.setPaymentType(PaymentType.MEMBER_ACCOUNT);
            refundTransaction.setCustomPaymentFieldName("MEMBER ID");
            refundTransaction.setCustomPaymentRef(member.getId());

            refundTransaction.setUser(ticket.getOwner());
            refundTransaction.setAmount(refundAmount);
            refundTransaction.setTaxAmount(refundTaxAmount);
            refundTransaction.setCustomerId(member.getId());

            // The refund raises the balance, so -30.00 plus 10.00 gives -20.00. Credit spent is
            // left as it was.
            member.setBalance(member.getBalance() + refundAmount);

            // The ticket's refund total is accumulated before the totals are recalculated. A due
            // amount of zero afterwards closes the ticket.
            ticket.setRefundAmount(ticket.getRefundAmount() + refundAmount);
            ticket.addTotransactions(refundTransaction);
            ticket.calculateRefundAmount();
            ticket.calculatePrice();

            if (NumberUtil.isZero(ticket.getDueAmount())) {
                ticket.setClosed(true);
            }

            // Member and ticket are saved in the same session, so the commit writes both and a
            // rollback writes neither.
            CustomerDAO.getInstance().saveOrUpdate(member, session);
            TicketDAO.getInstance().saveOrUpdate(ticket, session);

            tx.commit();
            return refundAmount;
        } catch (Exception e) {
            if (tx != null) {
                tx.rollback();
            }
            throw e;
        } finally {
            ticket.setShouldUpdateStock(false);
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * This works like the credit book selection: if no customer is set, one is picked, saved and
     * announced, and then CustomerSelectionChangeException ends the current action. A member that
     * is already set is rejected when flagged require-cash-or-credit, and is otherwise reloaded
     * from the database.
     */
    private Customer doSetMember(Ticket ticket) {
        Customer member = ticket.getCustomer();
        if (member == null) {
            CustomerSelectorDialog dialog = CustomerSelectorFactory.createCustomerSelectorDialog(ticket.getOrderType());
            dialog.setCreateNewTicket(false);
            if (ticket != null)
                dialog.setTicket(ticket);
            dialog.openUndecoratedFullScreen();
            if (dialog.isCanceled())
                throw new PosException(Messages.getString("MemberNotSelected")); //$NON-NLS-1$
            member = dialog.getSelectedCustomer();
            if (member == null) {
                throw new PosException(Messages.getString("MemberNotSelected")); //$NON-NLS-1$
            }

            ticket.setCustomer(member);
            OrderController.saveOrder(ticket);
            if (settleTicketProcessor != null)
                settleTicketProcessor.doInformListenerPaymentUpdate();
            throw new CustomerSelectionChangeException(POSConstants.CUSTOMER + " " + member.getName() + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    + Messages.getString("PaymentView.57")); //$NON-NLS-1$
        }

        if (member.isRequireCashOrCredit()) {
            throw new PosException(Messages.getString("MemberPaymentPlugin.7")); //$NON-NLS-1$
        }

        // Refreshing reloads stored values such as the balance before they are used in pay or
        // refund arithmetic.
        CustomerDAO.getInstance().refresh(member);

        return member;
    }

    @Override
    public void voidPayment(PosTransaction transaction, Session session) {
        // The customer id comes from the transaction and falls back to the ticket's. With neither
        // present, the void fails.
        String customerId = transaction.getCustomerId();
        if (StringUtils.isEmpty(customerId)) {
            customerId = transaction.getTicket().getCustomerId();
        }

        if (StringUtils.isEmpty(customerId)) {
            throw new PosException(Messages.getString("MemberPaymentPlugin.8")); //$NON-NLS-1$
        }

        Customer customer = CustomerDAO.getInstance().get(customerId);

        // Voiding a refund takes its amount back off the balance. Voiding a payment adds the
        // amount back and lowers credit spent by the same amount.
        if (transaction instanceof RefundTransaction) {
            customer.setBalance(customer.getBalance() - transaction.getAmount()); //reverse transaction
        }
        else {
            customer.setBalance(customer.getBalance() + transaction.getAmount()); //reverse transaction
            customer.setCreditSpent(customer.getCreditSpent() - transaction.getAmount());
        }

        // The change is written in the caller's session, so it commits or rolls back with the rest
        // of the void.
        CustomerDAO.getInstance().saveOrUpdate(customer, session);
    }

    /**
     * Gives the same text as getName and getId.
     */
    public String getProductName() {
        return getName();
    }

}
