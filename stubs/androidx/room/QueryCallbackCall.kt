// Stand-in for Room's holder of one query-callback call, which Room keeps to itself: the callback,
// the SQL and its bind args, run by app.dispatch.DispatchRunnable.
package androidx.room

class QueryCallbackCall(val callback: RoomDatabase.QueryCallback, val sql: String, val bindArgs: List<Any?>)
