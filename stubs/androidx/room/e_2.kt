// Stand-in for Room's generated query-callback holder androidx.room.e_2 (Room is not on the
// classpath): the callback b, the SQL c and its bind args d, run by app.dispatch.DispatchRunnable.
package androidx.room

class e_2(val b: RoomDatabase.QueryCallback, val c: String, val d: List<Any?>)
