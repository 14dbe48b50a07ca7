/*
 * Holds the students read from a JSON array along with the DEServiceResponse of the call that
 * fetched them. load and loadDiary both empty the one shared list and refill it in array order.
 * They differ only in which DEStudent reader each element goes through, so whichever of the two
 * ran last decides the list's content.
 */
package com.zalrato.parents.models;

import com.zalrato.common.services.DEServiceResponse;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The students of the registered user, with the response of the call that loaded them.
 */
public class DEStudentList {

    /**
     * Starts as a response built with true, so a list that was never loaded still has a response
     * object to return.
     */
    private DEServiceResponse serviceResponse = new DEServiceResponse(true);
    private final ArrayList<DEStudent> studentList = new ArrayList<DEStudent>();

    public final DEServiceResponse getServiceResponse() {
        return this.serviceResponse;
    }

    public final void setServiceResponse(DEServiceResponse serviceResponse) {
        this.serviceResponse = serviceResponse;
    }

    public final ArrayList<DEStudent> getList() {
        return this.studentList;
    }

    /**
     * Clears first, so a reload replaces the students.
     */
    public final void load(JSONArray jsonArray) throws Exception {
        this.studentList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            DEStudent student = new DEStudent();
            student.load(jsonArray.getJSONObject(i));
            this.studentList.add(student);
        }
    }

    public final void loadDiary(JSONArray jsonArray) throws Exception {
        // Like load, this replaces the whole list; an element that fails leaves only the students
        // read before it.
        this.studentList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            DEStudent student = new DEStudent();
            student.loadDiary(jsonArray.getJSONObject(i));
            this.studentList.add(student);
        }
    }
}
