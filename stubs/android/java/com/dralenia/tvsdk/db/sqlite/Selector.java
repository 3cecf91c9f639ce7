/* Replacement for the maker's SDK (not served): a query on one bean's table for DbUtils.findAll / findFirst. */
package com.dralenia.tvsdk.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class Selector {

	private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=", "LIKE");

	private final Class<?> entityType;
	private final StringBuilder where = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/** Adds "columnName op value" (joined to earlier ones with AND); the value is bound as a parameter. */
	public Selector where(String columnName, String op, Object value) {
		String o = op.trim().toUpperCase();
		if (!OPERATORS.contains(o) || columnName.indexOf('`') >= 0) {
			throw new IllegalArgumentException("bad condition: " + columnName + " " + op);
		}
		if (where.length() > 0) {
			where.append(" AND ");
		}
		where.append('`').append(columnName).append('`');
		if (value == null && (o.equals("=") || o.equals("!=") || o.equals("<>"))) {
			where.append(o.equals("=") ? " IS NULL" : " IS NOT NULL");
			return this;
		}
		if (value == null) {
			throw new IllegalArgumentException("null value for " + op);
		}
		where.append(' ').append(o).append(" ?");
		args.add(toArg(value));
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The WHERE clause without the keyword, or null when there is none. */
	public String getWhere() {
		return where.length() == 0 ? null : where.toString();
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}

	/** A value as DbUtils stores it: dates as milliseconds, booleans as 1 or 0. */
	public static String toArg(Object value) {
		if (value instanceof Date) {
			return String.valueOf(((Date) value).getTime());
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "1" : "0";
		}
		return String.valueOf(value);
	}
}
