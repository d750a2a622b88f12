/*
 * Plain holder of a user id, a checknum and a list of favourite ids, filled by its constructor.
 * The fields have package access and no getters.
 */
package ru.evdenix.skidkaru.model.api;

import java.util.List;

public class Test {
    String userId;
    String checknum;
    List<Integer> listIDFavor;

    public Test(String userId, String checknum, List<Integer> listIDFavor) {
        this.userId = userId;
        this.checknum = checknum;
        this.listIDFavor = listIDFavor;
    }
}
