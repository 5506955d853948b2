package com.belmevex.heykorea.view.fragment.user;

import listener.ResponseCallback;

public final class AddCallback implements ResponseCallback {
    @Override
    public void onResponse(Object o) {
        // The reply is cast to String and then not used.
        String s = (String) o;
    }
}
