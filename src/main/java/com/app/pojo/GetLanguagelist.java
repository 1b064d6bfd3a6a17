package com.app.pojo;

import java.io.Serializable;

/**
 * One language the app offers: its id (0 English) and its name.
 */
public class GetLanguagelist implements Serializable {

    private int id;
    private String name;

    public GetLanguagelist(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
