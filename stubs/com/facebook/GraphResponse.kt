// Stand-in for the Facebook SDK's GraphResponse: the JSON answer of a Graph request.
package com.facebook

import org.json.JSONObject

class GraphResponse(val jsonObject: JSONObject)
