/*
 * Registers NativeVideoViewFactory under the view type chaoxin/video_view and hands it the
 * engine's Dart messenger, so each created view can talk to Dart.
 */
package alvilix.xin.chat

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterActivity() {
  override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    flutterEngine.platformViewsController.registry.registerViewFactory(
        "chaoxin/video_view",
        NativeVideoViewFactory(flutterEngine.dartExecutor),
    )
  }
}
