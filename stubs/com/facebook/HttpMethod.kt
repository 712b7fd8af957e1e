// Stand-in for the Facebook SDK's HttpMethod of a Graph request.
package com.facebook

/**
 * Only GET here; the Facebook SDK also has POST and DELETE.
 */
enum class HttpMethod { GET }
