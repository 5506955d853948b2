/*
 * Takes the add-favorite request's reply and casts its data to String.
 */
package com.belmevex.heykorea.view.fragment.user;

import listener.ResponseCallback;

public final class AddCallback implements ResponseCallback {
    @Override
    public void onResponse(Object data) {
        String reply = (String) data;
    }
}
