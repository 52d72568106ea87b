package alvilix.xin.chat

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Looper
import io.flutter.embedding.engine.dart.DartExecutor.NotImplemented
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class NativeVideoViewTest {
  private val players = ArrayList<MediaPlayer>()
  private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
  private val engine = activity.flutterEngine

  /**
   * The media info provider sets a duration of 5000 and no preparation delay. JUnit builds a new
   * instance for each test, so these shadow settings are applied again for every test.
   */
  init {
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(5000, 0) }
    ShadowMediaPlayer.setCreateListener { mp, _ -> players.add(mp) }
  }

  private fun view(id: Int, vararg params: Pair<String, Any>) = engine.platformViewsController
      .createView(id, "chaoxin/video_view", mapOf(*params)) as NativeVideoView

  /**
   * id defaults to 1. A channel with no handler leaves the reply at NotImplemented.
   */
  private fun call(method: String, vararg args: Pair<String, Any>, id: Int = 1) =
      engine.dartExecutor.callFromDart("chaoxin/video_view_$id", method, mapOf(*args))

  private fun sent() =
      engine.dartExecutor.sentToDart.map { "${it.second.method} ${it.second.arguments}" }

  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  @Test
  fun startPlaysFileOrUrlLooping() {
    assertEquals("alvilix.xin.chat", activity.packageName)
    view(1, "url" to "/a", "muted" to true)
    view(2, "url" to "https://h/v")
    idle()
    assertEquals(listOf("file:///a", "https://h/v"), players.map { "${shadowOf(it).sourceUri}" })
    // muted true is expected as left volume 0, and a missing muted as 1.
    assertEquals(listOf(0f, 1f), players.map { shadowOf(it).leftVolume })
    assertTrue(players[0].isLooping && players[0].isPlaying)
    // The 5000 in the message comes from the media info provider set in init.
    assertEquals("initialized {duration=5000, width=0, height=0}", sent()[0])
  }

  @Test
  fun callsDriveThePlayerBeforeAndAfterPrepare() {
    view(1, "url" to "/v")
    val mp = players[0]
    // seekTo and setMuted are sent before idle, so before preparation finishes, and must still
    // take effect.
    call("seekTo", "ms" to 1200)
    call("setMuted", "muted" to true)
    idle()
    assertTrue(mp.currentPosition >= 1200)
    assertEquals(0f, shadowOf(mp).leftVolume)
    assertEquals(true, call("pause"))
    assertFalse(mp.isPlaying)
    // A seekTo with no ms argument is expected to seek to 0.
    assertEquals(true, call("seekTo"))
    idle()
    assertEquals(0, mp.currentPosition)
    assertEquals(true, call("setMuted", "muted" to false))
    assertEquals(1f, shadowOf(mp).leftVolume)
    assertEquals(true, call("play"))
    assertTrue(mp.isPlaying)
    // stop is not handled, so the reply stays NotImplemented.
    assertEquals(NotImplemented, call("stop"))
  }

  @Test
  fun errorsAndCompletionReachDart() {
    ShadowMediaPlayer.addException(DataSource.toDataSource("file:///bad"), IllegalStateException())
    view(1, "url" to "/bad")
    view(2, "url" to "/v")
    shadowOf(players[1]).invokeErrorListener(1, 2)
    shadowOf(players[1]).invokeCompletionListener()
    val errors = listOf("error {what=-1, extra=-1}", "error {what=1, extra=2}", "completed null")
    assertEquals(errors, sent())
  }

  @Test
  fun surfaceResumesOnlyRequestedPlayback() {
    val view = view(1, "url" to "/v")
    val texture = SurfaceTexture(0)
    idle()
    // A pause made directly on the player, not through Dart, still leaves playback requested, so a
    // new surface resumes it; after a Dart pause it does not.
    players[0].pause()
    view.onSurfaceTextureAvailable(texture, 1, 1)
    assertTrue(players[0].isPlaying)
    call("pause")
    assertTrue(view.onSurfaceTextureDestroyed(texture))
    view.onSurfaceTextureAvailable(texture, 1, 1)
    assertFalse(players[0].isPlaying)
  }

  @Test
  fun disposedOrEmptyViewAnswersAndDoesNothing() {
    view(1, "url" to "/v")
    engine.platformViewsController.disposeView(1)
    view(2, "url" to "")
    val replies =
        (1..2).flatMap { id -> listOf("play", "pause", "seekTo").map { call(it, id = id) } }
    // Disposed view 1 answers NotImplemented to all three calls, while view 2 with an empty url
    // answers true to each.
    assertEquals(List(3) { NotImplemented } + List(3) { true }, replies)
    // Only one player is expected: the disposed view's, released to END. The empty url creates
    // none.
    assertEquals(listOf(ShadowMediaPlayer.State.END), players.map { shadowOf(it).state })
  }
}
