/*
 * Drives the app under Robolectric as Dart would: it creates view 1 with url and muted taken from
 * system properties, then sends each comma-separated entry of the calls property to that view's
 * channel and prints the reply. At the end it prints everything the app sent to Dart. The main
 * looper is idled before each call and at the end, so posted player callbacks run first.
 */
package alvilix.xin.chat

import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer

/** The start (see README): plays Dart's side. */
@RunWith(RobolectricTestRunner::class)
class Example {
  @Test
  fun run() {
    ShadowLog.stream = System.out
    val duration = Integer.getInteger("duration", 10000)
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(duration, 0) }
    val engine = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine
    val dart = engine.dartExecutor
    val muted = System.getProperty("muted")?.toBoolean()
    val params = mapOf("url" to System.getProperty("url", ""), "muted" to muted)
    engine.platformViewsController.createView(1, "chaoxin/video_view", params)
    for (call in System.getProperty("calls", "").split(",").filter { it.isNotEmpty() }) {
      shadowOf(Looper.getMainLooper()).idle()
      // Appending = gives a bare name at least two parts. For example, play splits to play and an
      // empty value, and seekTo=1200 splits to seekTo and 1200.
      val (method, value) = "$call=".split("=")
      val key = if (method == "seekTo") "ms" else "muted"
      // true and false become Booleans and digits become Ints; anything else, including the empty
      // value, becomes null.
      val argument = mapOf(key to (value.toBooleanStrictOrNull() ?: value.toIntOrNull()))
      println("$call -> ${dart.callFromDart("chaoxin/video_view_1", method, argument)}")
    }
    shadowOf(Looper.getMainLooper()).idle()
    for ((channel, sent) in dart.sentToDart) {
      println("to Dart on $channel: ${sent.method} ${sent.arguments}")
    }
  }
}
