// Stands for xUtils 2's Selector: a query on one bean's table (conditions, order, limit).
package com.lidroid.xutils.db.sqlite;

public class Selector {

	private final Class<?> entityType;
	private final WhereBuilder where = new WhereBuilder();
	private final StringBuilder orderBy = new StringBuilder();
	private int limit = -1;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	// A second where adds to the first (AND).
	public Selector where(String columnName, String op, Object value) {
		// In xUtils, where replaces any earlier conditions. Code that calls where twice keeps both
		// conditions here but only the last one there.
		return and(columnName, op, value);
	}

	public Selector and(String columnName, String op, Object value) {
		where.expr("AND", columnName, op, value);
		return this;
	}

	public Selector and(WhereBuilder where) {
		this.where.expr("AND", where);
		return this;
	}

	public Selector or(String columnName, String op, Object value) {
		where.expr("OR", columnName, op, value);
		return this;
	}

	public Selector orderBy(String columnName) {
		return orderBy(columnName, false);
	}

	public Selector orderBy(String columnName, boolean desc) {
		orderBy.append(orderBy.length() > 0 ? ", \"" : "\"").append(columnName).append(desc ? "\" DESC" : "\"");
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public String[] getArgs() {
		return where.getArgs();
	}

	// What follows "SELECT * FROM table".
	@Override
	public String toString() {
		String w = where.toString();
		return (w.length() > 0 ? " WHERE " + w : "") + (orderBy.length() > 0 ? " ORDER BY " + orderBy : "")
				+ (limit >= 0 ? " LIMIT " + limit : "");
	}
}
