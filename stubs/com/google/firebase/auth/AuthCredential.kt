// Stand-in for Firebase Auth's AuthCredential: a provider and the token it issued.
package com.google.firebase.auth

class AuthCredential(val provider: String, val token: String?)
