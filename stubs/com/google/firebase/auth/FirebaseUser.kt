// Stand-in for Firebase Auth's FirebaseUser: the user a credential signed in.
package com.google.firebase.auth

class FirebaseUser(val providerId: String, val uid: String)
