// Stand-in for the Facebook SDK's LoginResult: the token a successful login hands back.
package com.facebook.login

import com.facebook.AccessToken

class LoginResult(val accessToken: AccessToken)
