// Stand-in for the Facebook SDK's AccessToken: the token of a signed-in Facebook user.
package com.facebook

class AccessToken(val token: String, val userId: String)
