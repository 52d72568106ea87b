// Stand-in for the Flutter engine's Log: hands on to android.util.Log.
package io.flutter

object Log {
  fun i(tag: String, message: String) { android.util.Log.i(tag, message) }
  fun e(tag: String, message: String) { android.util.Log.e(tag, message) }
}
