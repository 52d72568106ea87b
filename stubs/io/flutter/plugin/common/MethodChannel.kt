// Stand-in for the Flutter engine's method channels: calls travel in process as values, not bytes.
package io.flutter.plugin.common

abstract class BinaryMessenger {
  internal val handlers = HashMap<String, ((MethodCall, MethodChannel.Result) -> Unit)?>()
  val sentToDart = ArrayList<Pair<String, MethodCall>>()
}

class MethodCall(val method: String, val arguments: Any?) {
  @Suppress("UNCHECKED_CAST")
  fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
  interface Result {
    fun success(result: Any?)
    fun notImplemented()
  }

  fun setMethodCallHandler(handler: ((MethodCall, Result) -> Unit)?) {
    messenger.handlers[name] = handler
  }

  /**
   * This only records the call in sentToDart for tests to read, unlike Flutter, which encodes the
   * call and sends it to Dart.
   */
  fun invokeMethod(method: String, arguments: Any?) {
    messenger.sentToDart.add(name to MethodCall(method, arguments))
  }
}

object StandardMessageCodec {
  val INSTANCE = this
}
