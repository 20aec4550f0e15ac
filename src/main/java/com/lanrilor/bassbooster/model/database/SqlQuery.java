package com.lanrilor.bassbooster.model.database;

/**
 * A statement plus its arguments; setArgs keeps the caller's array rather than a copy. DBManager
 * builds its music queries in it.
 */
public class SqlQuery {

    private String sql;

    private String[] args;

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public void setArgs(String[] args) {
        this.args = args;
    }

    public String[] getArgs() {
        return args;
    }
}
