// Stand-in for the platform: a change in one collection of the platform's database.
package com.e2e.stingray.core.data.model.db;

import java.io.Serializable;

public class DbEvent implements Serializable {

    private String collection;
    private String id;
    private DbOperation operation;
    private String service;

    public String getCollection() {
        return collection;
    }

    public String getId() {
        return id;
    }

    public DbOperation getOperation() {
        return operation;
    }

    public String getService() {
        return service;
    }

    @Override
    public String toString() {
        return "DbEvent[" + collection + "/" + id + " " + operation + " by " + service + "]";
    }
}
