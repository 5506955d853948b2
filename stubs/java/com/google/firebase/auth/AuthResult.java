// Stand-in for Firebase Auth's sign-in result type (see FirebaseAuth); no sign-in ever gives one.
package com.google.firebase.auth;

public interface AuthResult {
}
