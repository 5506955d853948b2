/*
 * Mutable pair of a question id and a list of answer strings. Both stay null until their setters
 * run, and the list is stored and returned by reference, so edits through either side affect the
 * same list.
 */
package com.belmevex.heykorea.model.exam;

import java.util.ArrayList;

public final class ObjResultExamSave {
    private String idQues;
    private ArrayList<String> listAnswer;

    public ObjResultExamSave() {
    }

    public final String getIdQues() {
        return idQues;
    }

    public final ArrayList<String> getListAnswer() {
        return listAnswer;
    }

    public final void setIdQues(String idQues) {
        this.idQues = idQues;
    }

    public final void setListAnswer(ArrayList<String> listAnswer) {
        this.listAnswer = listAnswer;
    }
}
