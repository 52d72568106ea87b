/*
 * Hosts a Flutter platform view that plays one video through a MediaPlayer drawing onto a
 * TextureView, controlled over a per-view method channel. Play, pause, seek and mute requests that
 * arrive before the player is prepared are recorded in fields and applied by the prepared
 * listener. The surface can appear before or after preparation, so both the prepared listener and
 * onSurfaceTextureAvailable attach it. Player events go back to Dart as initialized, completed and
 * error calls.
 */
package alvilix.xin.chat

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.view.Surface
import android.view.TextureView
import android.view.View
import io.flutter.Log
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import java.io.File

/**
 * Video playback backed by Android MediaPlayer → TextureView.
 */
class NativeVideoView(
    context: Context,
    messenger: BinaryMessenger,
    viewId: Int,
    params: Map<String, Any?>,
) : PlatformView, TextureView.SurfaceTextureListener {

  private val textureView: TextureView = TextureView(context)
  /**
   * The view id in the channel name gives each view instance its own channel.
   */
  private val channel: MethodChannel =
      MethodChannel(messenger, "chaoxin/video_view_$viewId")

  private var player: MediaPlayer? = null
  private var surface: Surface? = null
  private var prepared = false
  private var playing = false
  /**
   * The mute state is kept so the prepared listener can apply it even when it was set before
   * preparation.
   */
  private var muted = (params["muted"] as? Boolean) ?: false
  private var seekPendingMs = 0

  companion object {
    private const val tag = "NativeVideoView"
  }

  init {
    textureView.surfaceTextureListener = this

    channel.setMethodCallHandler { call: MethodCall, result: MethodChannel.Result ->
      when (call.method) {
        "play" -> {
          playInternal()
          result.success(true)
        }
        "pause" -> {
          pauseInternal()
          result.success(true)
        }
        "seekTo" -> {
          seekToInternal(call.argument<Int>("ms") ?: 0)
          result.success(true)
        }
        "setMuted" -> {
          muted = call.argument<Boolean>("muted") ?: false
          val vol = if (muted) 0f else 1f
          player?.setVolume(vol, vol)
          result.success(true)
        }
        else -> result.notImplemented()
      }
    }

    // Initialize player + media source.
    val url = params["url"] as? String ?: ""
    if (url.isNotEmpty()) {
      val mp = MediaPlayer()
      try {
        mp.isLooping = true
        // Any string starting with "http" (so "https" too) is parsed as a URI, and anything else
        // is treated as a local file path, e.g. "/sdcard/a.mp4" becomes a file URI.
        val uri = if (url.startsWith("http")) Uri.parse(url) else Uri.fromFile(File(url))
        mp.setDataSource(context, uri)
        mp.setOnPreparedListener { _ ->
          prepared = true
          player = mp
          val vol = if (muted) 0f else 1f
          mp.setVolume(vol, vol)
          // A seek requested before preparation is replayed here. A pending value of 0 counts as
          // no pending seek.
          if (seekPendingMs > 0) seekToInternal(seekPendingMs)
          surface?.let { mp.setSurface(it) }
          Log.i(tag, "prepared ${mp.videoWidth}x${mp.videoHeight} url=$url")
          notify(
              "initialized",
              mapOf(
                  "duration" to mp.duration,
                  "width" to mp.videoWidth,
                  "height" to mp.videoHeight,
              )
          )
          // Playback always starts once prepared, whether or not play was requested.
          playInternal()
        }
        mp.setOnCompletionListener { _ -> notify("completed", null) }
        mp.setOnErrorListener { _, what, extra ->
          Log.e(tag, "playback error what=$what extra=$extra url=$url")
          notify("error", mapOf("what" to what, "extra" to extra))
          // Returning true marks the error as handled, so MediaPlayer does not also call the
          // completion listener.
          true
        }
        mp.setOnInfoListener { _, what, extra ->
          Log.i(tag, "info what=$what extra=$extra")
          false
        }
        // Attach surface immediately if available.
        val st = textureView.surfaceTexture
        if (st != null) {
          surface = Surface(st)
          mp.setSurface(surface!!)
        }
        player = mp
        mp.prepareAsync()
        Log.i(tag, "prepareAsync url=$url")
      } catch (e: Exception) {
        Log.e(tag, "setup failed: ${e.message}")
        mp.release()
        notify("error", mapOf("what" to -1, "extra" to -1))
      }
    }
  }

  private fun playInternal() {
    val mp = player ?: return
    // Before preparation, only the intent to play is recorded. The surface callback uses this flag
    // to resume later.
    if (!prepared) {
      playing = true
      return
    }
    try {
      mp.start()
      playing = true
    } catch (e: Exception) {
      Log.e(tag, "start failed: ${e.message}")
    }
  }

  private fun pauseInternal() {
    playing = false
    try { player?.pause() } catch (e: Exception) { Log.e(tag, "pause failed: ${e.message}") }
  }

  private fun seekToInternal(ms: Int) {
    // The target is stored first, and it is cleared only after a successful seek. A seek that
    // fails or comes early stays pending for the prepared listener.
    seekPendingMs = ms
    val mp = player ?: return
    if (!prepared) return
    try {
      mp.seekTo(ms)
      seekPendingMs = 0
    } catch (e: Exception) {
      Log.e(tag, "seek failed: ${e.message}")
    }
  }

  private fun notify(method: String, args: Any?) {
    channel.invokeMethod(method, args)
  }

  override fun getView(): View = textureView

  override fun onSurfaceTextureAvailable(st: SurfaceTexture, width: Int, height: Int) {
    surface = Surface(st)
    player?.setSurface(surface!!)
    Log.i(tag, "surface available prepared=$prepared playing=$playing")
    // Restarts playback when the surface arrives after preparation and play was wanted.
    if (prepared && playing) playInternal()
  }

  override fun onSurfaceTextureSizeChanged(st: SurfaceTexture, width: Int, height: Int) {}

  override fun onSurfaceTextureDestroyed(st: SurfaceTexture): Boolean {
    try { player?.setSurface(null) } catch (_: Exception) {}
    surface?.release()
    surface = null
    // Returning true lets the TextureView release the SurfaceTexture itself.
    return true
  }

  override fun onSurfaceTextureUpdated(st: SurfaceTexture) {}

  override fun dispose() {
    // The handler is removed first so no channel call can reach the player after it is released.
    channel.setMethodCallHandler(null)
    try { player?.release() } catch (e: Exception) { Log.e(tag, "dispose: ${e.message}") }
    player = null
    surface?.release()
    surface = null
    prepared = false
    playing = false
  }
}
