// Stand-in for the Flutter engine's platform views: Dart's requests to create and dispose a view.
package io.flutter.plugin.platform

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams
import io.flutter.plugin.common.StandardMessageCodec

interface PlatformView {
  fun getView(): View
  fun dispose()
}

/**
 * The codec is ignored and create gets params as passed, unlike Flutter, whose factory keeps the
 * codec to decode creation arguments.
 */
abstract class PlatformViewFactory(codec: StandardMessageCodec) {
  abstract fun create(context: Context, id: Int, args: Any?): PlatformView
}

class PlatformViewRegistry : HashMap<String, PlatformViewFactory>() {
  fun registerViewFactory(viewType: String, factory: PlatformViewFactory) = put(viewType, factory)
}

class PlatformViewsController(private val activity: Activity) {
  val registry = PlatformViewRegistry()
  private val views = HashMap<Int, PlatformView>()

  fun createView(id: Int, viewType: String, params: Any?): PlatformView {
    val view = registry.getValue(viewType).create(activity, id, params)
    activity.addContentView(view.getView(), LayoutParams(-1, -1))
    return view.also { views[id] = it }
  }

  fun disposeView(id: Int) {
    views.remove(id)?.dispose()
  }
}
