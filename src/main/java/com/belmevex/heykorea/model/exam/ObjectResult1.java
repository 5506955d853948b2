/*
 * Mutable holder pairing an int type with a list of ObjectResult2. type is 0 and the list is null
 * until their setters run, and the list is stored and returned by reference.
 */
package com.belmevex.heykorea.model.exam;

import java.util.ArrayList;

public final class ObjectResult1 {
    private ArrayList<ObjectResult2> listObjectResult2;
    private int type;

    public ObjectResult1() {
    }

    public final ArrayList<ObjectResult2> getListObjectResult2() {
        return listObjectResult2;
    }

    public final int getType() {
        return type;
    }

    public final void setListObjectResult2(ArrayList<ObjectResult2> listObjectResult2) {
        this.listObjectResult2 = listObjectResult2;
    }

    public final void setType(int type) {
        this.type = type;
    }
}
