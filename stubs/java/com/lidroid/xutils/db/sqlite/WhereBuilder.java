// Stands for xUtils 2's WhereBuilder: a WHERE clause whose values are bound as SQL parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;

public class WhereBuilder {

	private final StringBuilder sql = new StringBuilder();
	private final ArrayList<String> args = new ArrayList<String>();

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder().expr(null, columnName, op, value);
	}

	WhereBuilder expr(String conj, String columnName, String op, Object value) {
		if (sql.length() > 0) {
			sql.append(' ').append(conj).append(' ');
		}
		sql.append('"').append(columnName).append("\" ");
		if (value == null) {
			sql.append("=".equals(op) || "==".equals(op) ? "IS NULL" : "IS NOT NULL");
		} else {
			sql.append(op).append(" ?");
			// xUtils inlines values and expands a collection for IN or BETWEEN; here a collection
			// binds as one string.
			args.add(String.valueOf(value));
		}
		return this;
	}

	WhereBuilder expr(String conj, WhereBuilder where) {
		if (sql.length() > 0) {
			sql.append(' ').append(conj).append(' ');
		}
		sql.append('(').append(where.sql).append(')');
		args.addAll(where.args);
		return this;
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}

	@Override
	public String toString() {
		return sql.toString();
	}
}
