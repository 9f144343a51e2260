/*
 * Takes a ticket payment from one of a member's credit books and refunds money to one. pay makes
 * sure the ticket has a customer and lets the user pick one of that member's credit book types for
 * the order type. It caps the payment at that book's member balance and passes the transaction to
 * the settle processor. The processor is kept in a field so doSetMember can notify its listeners.
 * doRefund makes the same member and book choice, asks for an amount no larger than the refundable
 * amount, and prorates the tax. It records the refund through PosTransactionService in one
 * Hibernate transaction, which is rolled back on any exception.
 */
package com.telvelix.payment;

import com.telvelix.CustomerSelectionChangeException;
import com.telvelix.Messages;
import com.telvelix.POSConstants;
import com.telvelix.PosException;
import com.telvelix.customer.CustomerSelectorDialog;
import com.telvelix.customer.CustomerSelectorFactory;
import com.telvelix.main.Application;
import com.telvelix.model.CreditBookType;
import com.telvelix.model.CustomPaymentTransaction;
import com.telvelix.model.Customer;
import com.telvelix.model.OrderType;
import com.telvelix.model.PaymentType;
import com.telvelix.model.PosTransaction;
import com.telvelix.model.RefundTransaction;
import com.telvelix.model.Ticket;
import com.telvelix.model.User;
import com.telvelix.model.dao.CreditBookDAO;
import com.telvelix.model.dao.CreditBookTypeDAO;
import com.telvelix.model.dao.TicketDAO;
import com.telvelix.services.PosTransactionService;
import com.telvelix.services.PostPaymentProcessor;
import com.telvelix.swing.PosUIManager;
import com.telvelix.ui.dialog.NumberSelectionDialog2;
import com.telvelix.ui.views.order.OrderController;
import com.telvelix.ui.views.payment.SettleTicketProcessor;
import com.telvelix.ui.views.payment.creditbook.CBTBtnwiseSelectionDialog;
import com.telvelix.ui.views.payment.creditbook.CreditBookTypesSelectionDialog;
import com.telvelix.util.NumberUtil;

import java.util.List;

import javax.swing.WindowConstants;

import net.xeoh.plugins.base.annotations.PluginImplementation;

import org.hibernate.Session;
import org.hibernate.Transaction;

@PluginImplementation
public class CreditBookPaymentPlugin extends AbstractPaymentPlugin implements PostPaymentProcessor {
    private static final String CREDIT_BOOK = "CREDIT BOOK"; //$NON-NLS-1$
    /**
     * Assigned at the start of each pay call and read by doSetMember. During doRefund it holds
     * whatever the last pay stored, or null if pay never ran, in which case the listener notice is
     * skipped.
     */
    private SettleTicketProcessor settleTicketProcessor;

    public CreditBookPaymentPlugin() {
    }

    @Override
    public String getName() {
        return CREDIT_BOOK;
    }

    /**
     * Returns without a transaction if the book dialog is canceled. It throws if there is no
     * customer yet, if the member has no book, or if the chosen book's balance is zero.
     */
    @Override
    public void pay(Ticket ticket, double tenderAmount, SettleTicketProcessor settleTicketProcessor) throws Exception {
        // This is set before doSetMember runs so that a newly attached customer can be announced
        // to this processor's listeners.
        this.settleTicketProcessor = settleTicketProcessor;

        // If the ticket had no customer, doSetMember saves the chosen one and then throws, so this
        // payment stops there. Past this point the member is never null.
        Customer member = doSetMember(ticket);

        OrderType orderType = ticket.getOrderType();
        List<CreditBookType> creditBookTypes = CreditBookTypeDAO.getInstance().getSFCreditBookTypesForMember(member.getId(), orderType);
        // A null or empty list means the member has no book usable for this order type. It fails
        // before any dialog opens.
        if (creditBookTypes == null || creditBookTypes.isEmpty()) {
            throw new PosException(Messages.getString("CreditBookPaymentPlugin.1")); //$NON-NLS-1$
        }
        CreditBookTypesSelectionDialog dialog = new CreditBookTypesSelectionDialog(member, creditBookTypes);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.setSize(PosUIManager.getSize(700, 500));
        dialog.open();

        if (dialog.isCanceled())
            return;

        CreditBookType creditBookType = dialog.getSelectedCreditBookType();
        double sfCreditBooksBalance = creditBookType.getMemberBalance();
        // A zero balance is rejected rather than turned into a zero-amount payment.
        if (NumberUtil.isZero(sfCreditBooksBalance))
            throw new PosException(Messages.getString("CreditBookPaymentPlugin.3")); //$NON-NLS-1$

        CustomPaymentTransaction transaction = (CustomPaymentTransaction) PaymentType.CREDIT_BOOK.createTransaction(ticket, tenderAmount);
        // The field name and book type id stored on the transaction tie the payment to the chosen
        // book.
        transaction.setCustomPaymentFieldName("CREDIT_BOOK_TYPE_ID");
        transaction.setCustomPaymentRef(creditBookType.getId());

        // Pay only what the selected credit book can cover
        if (sfCreditBooksBalance < transaction.getTenderAmount()) {
            // Due 50.00 with balance 30.00 gives a 30.00 payment and leaves 20.00 due. A balance
            // at or above the tender keeps the amount from createTransaction.
            transaction.setTenderAmount(sfCreditBooksBalance);
            // Amount is capped separately from tender. With an amount of 50.00 and a balance of
            // 30.00 it becomes 30.00, while an amount already below the balance stays unchanged.
            transaction.setAmount(Math.min(sfCreditBooksBalance, transaction.getAmount()));
        }

        try {
            settleTicketProcessor.settleTicket(transaction, this);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns the ticket's customer when one is set. Otherwise it opens a full-screen selector,
     * and a cancel or an empty selection throws PosException. A selection is stored on the ticket,
     * the order is saved and listeners are told, then CustomerSelectionChangeException is thrown.
     * The calling payment or refund therefore ends, and a retry finds the customer already on the
     * ticket.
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
                throw new PosException(Messages.getString("CreditBookPaymentPlugin.5")); //$NON-NLS-1$
            member = dialog.getSelectedCustomer();
            if (member == null) {
                throw new PosException(Messages.getString("CreditBookPaymentPlugin.5")); //$NON-NLS-1$
            }

            ticket.setCustomer(member);
            OrderController.saveOrder(ticket);
            if (settleTicketProcessor != null)
                settleTicketProcessor.doInformListenerPaymentUpdate();
            throw new CustomerSelectionChangeException(POSConstants.CUSTOMER + " " + member.getName() + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    + Messages.getString("PaymentView.57")); //$NON-NLS-1$
        }
        return member;
    }

    public String getId() {
        return CREDIT_BOOK;
    }

    @Override
    public void paymentDone(PosTransaction transaction, Session session) {

    }

    /**
     * Returns the amount reported by refundTicket, or null if the book dialog is canceled. Input
     * is rejected when it is zero, negative, or above the refundable amount.
     */
    public Double doRefund(Ticket ticket, List<PosTransaction> selectedTransactions) throws Exception {
        Session session = null;
        Transaction tx = null;
        try {
            Customer member = doSetMember(ticket);

            OrderType orderType = ticket.getOrderType();
            List<CreditBookType> creditBookTypes = CreditBookTypeDAO.getInstance().getSFCreditBookTypesForMember(member.getId(), orderType);
            if (creditBookTypes == null || creditBookTypes.isEmpty()) {
                throw new PosException(Messages.getString("CreditBookPaymentPlugin.7")); //$NON-NLS-1$
            }
            CBTBtnwiseSelectionDialog dialog = new CBTBtnwiseSelectionDialog(member, creditBookTypes);
            dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            dialog.setSize(PosUIManager.getSize(700, 500));
            dialog.open();
            if (dialog.isCanceled()) {
                return null;
            }

            CreditBookType creditBookType = dialog.getSelectedCreditBooktype();

            double refundableAmount = getRefundableAmount(ticket);
            // The refundable amount is offered as the default and is also the upper bound checked
            // below.
            double refundAmount = NumberSelectionDialog2.takeDoubleInput(Messages.getString("CreditBookPaymentPlugin.9"), refundableAmount); //$NON-NLS-1$

            if (refundAmount <= 0) {
                throw new PosException(Messages.getString("CreditBookPaymentPlugin.10")); //$NON-NLS-1$
            }

            if (refundAmount > refundableAmount) {
                throw new PosException(Messages.getString("CreditBookPaymentPlugin.11") + NumberUtil.round(refundableAmount)); //$NON-NLS-1$
            }
            double totalTransactionTaxAmount = calculateTaxAmount(ticket);
            // Tax is refunded in proportion to the paid amount. With 10.00 tax, 100.00 paid and a
            // 40.00 refund, this gives 10 * 40 / 100 = 4.00.
            Double refundTaxAmount = NumberUtil.roundToTwoDigit(totalTransactionTaxAmount * refundAmount / ticket.getPaidAmount());

            CreditBookDAO dao = CreditBookDAO.getInstance();
            // The session opens only after every dialog and check has passed, so a cancel or bad
            // input never opens one.
            session = dao.createNewSession();
            tx = session.beginTransaction();

            PosTransactionService transactionService = PosTransactionService.getInstance();
            RefundTransaction refundTransaction = transactionService.createRefundTransaction(ticket, null, refundAmount, true);
            refundTransaction.setPaymentType(PaymentType.CREDIT_BOOK);
            refundTransaction.setCustomPaymentFieldName("CREDIT BOOK ID");
            refundTransaction.setCustomPaymentRef(creditBookType.getId());

            User currentUser = Application.getCurrentUser();

            refundTransaction.setCustomerId(ticket.getCustomerId());
            // The transaction's user is the ticket owner, while the logged-in user is passed
            // separately to refundTicket.
            refundTransaction.setUser(ticket.getOwner());

            // The refund work runs in this session, so it commits or rolls back together with any
            // ticket update below.
            double refundedAmount = transactionService.refundTicket(ticket, refundTransaction, refundAmount, refundTaxAmount, currentUser, session);

            if (ticket.getCustomer() == null) {
                ticket.setCustomer(member);
                TicketDAO.getInstance().update(ticket, session);
            }
            tx.commit();
            return refundedAmount;

        } catch (Exception e) {
            // tx is still null when the failure happened before the session opened. In that case
            // there is nothing to roll back and the exception is simply rethrown.
            if (tx != null) {
                tx.rollback();
            }
            throw e;
        } finally {
            // The session is closed on every path, after either commit or rollback.
            if (session != null) {
                session.close();
            }
        }
    }

    @Override
    public void voidPayment(PosTransaction transaction, Session session) {
    }

    /**
     * Gives the same text as getName and getId.
     */
    public String getProductName() {
        return getName();
    }

}
