// Stand-in for Firebase Auth's Google provider (see FirebaseAuth): it makes a credential of a Google token.
package com.google.firebase.auth;

public final class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        // Both tokens are ignored, whereas Firebase's credential carries them.
        return new AuthCredential();
    }
}
