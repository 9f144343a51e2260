package com.ralvelor.inventory.report.dao;

import com.ralvelor.inventory.dao.InventoryDAO;
import com.ralvelor.inventory.report.InventoryStockData;
import com.telvelix.model.InventoryLocation;
import com.telvelix.model.InventoryTransaction;
import com.telvelix.model.InventoryTransactionType;
import com.telvelix.model.MenuGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;
import org.hibernate.query.Query;

public class ReportDAO {

	/**
	 * Quantity on hand and average cost per item and location, from the inventory transactions up
	 * to the date: IN adds at the "to" location, OUT takes from the "from" location, a transfer
	 * (UNCHANGED) does both. The average cost is that of the quantity brought in, weighted by
	 * quantity; without any, the item's cost. Only the given location (when one is given), items
	 * whose name contains the text, of the group, and variants only when asked.
	 */
	public List<InventoryStockData> getInventoryOnHandReportData(String itemName, InventoryLocation location, MenuGroup group, Date toDate,
			boolean includeVariants) {
		// Only transactions up to and including toDate count, so the result is the stock as of
		// that moment.
		String hql = "from InventoryTransaction t where t.transactionDate <= :toDate";
		if (StringUtils.isNotEmpty(itemName))
			hql += " and lower(t.menuItem.name) like :name";
		// A transaction matches when either side is the location; add() then drops the other side
		// of a transfer.
		if (location != null)
			hql += " and (t.fromInventoryLocation = :location or t.toInventoryLocation = :location)";
		if (group != null)
			hql += " and t.menuItem.menuGroup = :group";
		// Variants are items with a parent item; they are left out unless asked for.
		if (!includeVariants)
			hql += " and t.menuItem.parentMenuItem is null";
		List<InventoryTransaction> transactions;
		try (Session session = InventoryDAO.getInstance().createNewSession()) {
			// The sums do not need the date order. It fixes the row order, since rows keep the
			// order in which each item and location first appears.
			Query<InventoryTransaction> query = session.createQuery(hql + " order by t.transactionDate", InventoryTransaction.class);
			query.setParameter("toDate", toDate);
			if (StringUtils.isNotEmpty(itemName))
				query.setParameter("name", "%" + itemName.toLowerCase() + "%");
			if (location != null)
				query.setParameter("location", location);
			if (group != null)
				query.setParameter("group", group);
			transactions = query.list();
		}

		Map<String, InventoryStockData> rows = new LinkedHashMap<>();
		// Per row: [0] is the quantity brought in, and [1] is that quantity times its unit cost.
		Map<String, double[]> incoming = new LinkedHashMap<>();
		for (InventoryTransaction t : transactions) {
			// OUT adds nothing and IN takes nothing, so only a transfer (any other type) does
			// both, with the same quantity.
			if (t.getTransactionType() != InventoryTransactionType.OUT)
				add(rows, incoming, t, t.getToInventoryLocation(), t.getQuantity(), location);
			if (t.getTransactionType() != InventoryTransactionType.IN)
				add(rows, incoming, t, t.getFromInventoryLocation(), -t.getQuantity(), location);
		}
		for (Map.Entry<String, InventoryStockData> row : rows.entrySet()) {
			double[] in = incoming.get(row.getKey());
			InventoryStockData data = row.getValue();
			// Example: 10 in at 2.00 and 5 in at 3.20 give (20 + 16) / 15 = 2.40. A row with
			// nothing brought in gets the item's cost.
			data.setAvgCost(in[0] > 0 ? in[1] / in[0] : data.getMenuItemCost());
		}
		return new ArrayList<>(rows.values());
	}

	private void add(Map<String, InventoryStockData> rows, Map<String, double[]> incoming, InventoryTransaction t, InventoryLocation at, double quantity,
			InventoryLocation only) {
		if (only != null && !only.equals(at))
			return;
		// One row per item and location, for example "42_7"; a missing location gives "42_null".
		String key = t.getMenuItem().getId() + "_" + (at == null ? null : at.getId());
		InventoryStockData data = rows.get(key);
		if (data == null) {
			// incoming gets its entry together with the row, so the loop at the end always finds
			// one.
			rows.put(key, data = new InventoryStockData(t.getMenuItem(), at));
			incoming.put(key, new double[2]);
		}
		data.setQuantityInHand(data.getQuantityInHand() + quantity);
		// Outgoing and zero quantities change the quantity on hand but not the average cost.
		if (quantity > 0) {
			double[] in = incoming.get(key);
			in[0] += quantity;
			in[1] += quantity * t.getUnitCost();
		}
	}
}
