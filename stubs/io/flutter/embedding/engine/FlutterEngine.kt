// Stand-in for the Flutter engine: its messenger to Dart and its platform views.
package io.flutter.embedding.engine

import android.app.Activity
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.platform.PlatformViewsController

class FlutterEngine(activity: Activity) {
  val dartExecutor = DartExecutor()
  val platformViewsController = PlatformViewsController(activity)
}
