// Stand-in for Firebase Auth's credential type (see FirebaseAuth): it carries nothing, as every sign-in fails.
package com.google.firebase.auth;

public class AuthCredential {
    AuthCredential() {
    }
}
