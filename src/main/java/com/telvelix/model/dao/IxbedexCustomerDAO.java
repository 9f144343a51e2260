package com.telvelix.model.dao;

import com.telvelix.model.Customer;
import com.telvelix.model.MemberType;
import com.telvelix.swing.BeanTableModel;

import java.util.Arrays;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;
import org.hibernate.query.Query;

public class IxbedexCustomerDAO extends CustomerDAO {
	private static final IxbedexCustomerDAO instance = new IxbedexCustomerDAO();

	public static IxbedexCustomerDAO getInstance() {
		return instance;
	}

	/**
	 * Fills the model with the page (at its current row index) of the members whose name, member
	 * id or email holds the text, of the member type when one is given, and sets its row count.
	 * Hiding leaves out inactive members and those restricted from the POS.
	 */
	public void findCustomer(String text, MemberType memberType, BeanTableModel<Customer> model, boolean hideInactive) {
		// Names are joined as first, space, last, with a missing part read as empty, so text
		// spanning both names matches.
		String where = " where (lower(concat(coalesce(c.firstName, ''), ' ', coalesce(c.lastName, ''))) like :text" //$NON-NLS-1$
				+ " or lower(c.memberId) like :text or lower(c.email) like :text)"; //$NON-NLS-1$
		// Filtering by type compares the stored type name.
		if (memberType != null)
			where += " and c.memberTypeName = :memberType"; //$NON-NLS-1$
		if (hideInactive)
			where += " and c.active = true and c.restrictedFromPOS = false"; //$NON-NLS-1$
		try (Session session = createNewSession()) {
			Query<Long> count = session.createQuery("select count(c) from Customer c" + where, Long.class); //$NON-NLS-1$
			// Ordered by name so that pages follow one order.
			Query<Customer> query = session.createQuery("from Customer c" + where + " order by c.firstName, c.lastName", Customer.class); //$NON-NLS-1$ //$NON-NLS-2$
			// Both queries take the same parameters, so the count and the page cover the same
			// members.
			for (Query<?> q : Arrays.asList(count, query)) {
				// Null or blank text becomes "%%" and matches every member.
				q.setParameter("text", "%" + StringUtils.trimToEmpty(text).toLowerCase() + "%"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (memberType != null)
					q.setParameter("memberType", memberType.getName()); //$NON-NLS-1$
			}
			// The total is set before the page is read. The page starts at the model's current row
			// index and holds at most its page size.
			model.setNumRows(count.uniqueResult().intValue());
			model.setRows(query.setFirstResult(model.getCurrentRowIndex()).setMaxResults(model.getPageSize()).list());
		}
	}
}
