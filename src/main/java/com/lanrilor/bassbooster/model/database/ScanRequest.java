package com.lanrilor.bassbooster.model.database;

/**
 * Name plus paths; setPaths keeps the caller's array rather than a copy. DBManager carries a query
 * in it: the statement as the name, its arguments as the paths.
 */
public class ScanRequest {

    private String name;

    private String[] paths;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPaths(String[] paths) {
        this.paths = paths;
    }

    public String[] getPaths() {
        return paths;
    }
}
