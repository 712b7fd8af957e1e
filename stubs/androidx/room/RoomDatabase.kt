// Stand-in for androidx.room.RoomDatabase (Room is not on the classpath): only the query callback
// interface that e_2 holds.
package androidx.room

abstract class RoomDatabase {
    fun interface QueryCallback {
        fun onQuery(sql: String, bindArgs: List<Any?>)
    }
}
