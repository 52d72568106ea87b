// Stand-in for the Flutter engine's DartExecutor: the app's messenger, and Dart's side of it.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class DartExecutor : BinaryMessenger() {
  fun callFromDart(channel: String, method: String, arguments: Any?): Any? {
    var reply: Any? = NotImplemented
    handlers[channel]?.invoke(MethodCall(method, arguments), object : MethodChannel.Result {
      override fun success(result: Any?) { reply = result }
      override fun notImplemented() { reply = NotImplemented }
    })
    return reply
  }

  data object NotImplemented
}
